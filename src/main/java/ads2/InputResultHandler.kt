/*
 * Handles a CheckResult for one placement. A valid result launches an OnClickAction on the main
 * dispatcher in the environment's scope. The controller's active session is closed whether or not
 * the result is valid.
 */
package ads2

import com.google.android.gms.internal.play_billing.s0_2
import util.CheckResult
import common.ResultCallback
import data.DataSource
import kotlinx.coroutines.launch

class InputResultHandler(
    val adManager: AdController,
    val placementId: String,
    val origin: DataSource
) : ResultCallback<CheckResult> {

    override fun onSuccess(input: CheckResult) {
        if (input.valid) {
            adManager.environment.scope().launch(
                adManager.environment.dispatchers.main(),
                block = OnClickAction(adManager, placementId, null, input, origin)
            )
        }
        adManager.activeSession?.close()
    }

    override fun onFailure(e: Throwable) {
        s0_2.c(e)
    }
}
