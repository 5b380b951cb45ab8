/*
 * Flushes the result sink whenever a check result arrives. The result is not read, and kind does
 * not change the outcome.
 */
package app.bidmachine

import tasks.CheckResult
import tasks.ResultCallback
import results.ResultSink

class ForwardingCallback(
    val handler: ResultSink,
    val kind: Int,
) : ResultCallback<CheckResult> {
    override fun accept(input: CheckResult) {
        when (kind) {
            0 -> handler.flush()
            else -> handler.flush()
        }
    }
}
