/*
 * Looks up this app's recorded process exits and reports the earliest ANR exit that is newer than
 * minTimestamp. It passes that exit's description, minTimestamp and the exit's own timestamp to
 * AnrTracker.trackAnr. It runs as a suspend function that takes a scope and does not use it.
 */
package io.bidmachine

import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.content.Context
import kotlinx.coroutines.CoroutineScope

/**
 * Reports the earliest ANR exit recorded after [minTimestamp] through AnrTracker.
 */
internal class HistoricalAnrReporter(
    private val activityManager: ActivityManager,
    private val context: Context,
    private val minTimestamp: Long
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Any error from the exit query or from the tracker is swallowed, so a failed lookup just
        // reports nothing.
        try {
            // Passing 0 for both pid and max count asks for every stored record of this package,
            // and sorting by ascending timestamp makes firstOrNull pick the oldest match; with
            // ANRs at 150 and 300 and minTimestamp 100, 150 is reported.
            activityManager
                .getHistoricalProcessExitReasons(context.packageName, 0, 0)
                .sortedBy { it.timestamp }
                .asSequence()
                .filter { info ->
                    info.reason == ApplicationExitInfo.REASON_ANR &&
                            info.timestamp > minTimestamp
                }
                .firstOrNull()?.let {
                    AnrTracker.trackAnr(
                        it.description,
                        minTimestamp,
                        it.timestamp
                    )
                }
        } catch (ignored: Throwable) {
        }
    }
}
