/*
 * Forwards an engaged-click report to the ad callback as a one-entry map under
 * engaged_click_context. When the report cannot be turned into a context value, nothing is
 * forwarded.
 */
package io.bidmachine

import callbacks.TaskHandler
import engagement.EngagedClickReport

internal class EngagedClickTrackingObjectImpl(private val unifiedAdCallback: TaskHandler) {

    fun reportEngagedClick(engagedClickReport: EngagedClickReport): Unit = engagedClickReport
        .toContextValue()
        .let { contextValue ->
            if (contextValue == null) {
                return
            }
            unifiedAdCallback.onEngagedClick(
                mapOf("engaged_click_context" to contextValue)
            )
        }
}
