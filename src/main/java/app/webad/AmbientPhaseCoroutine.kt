package app.webad

import android.graphics.Bitmap
import android.webkit.WebView

import com.google.android.gms.internal.play_billing.s0_2

import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The "ambient" phase of [EngagedClickTracker]'s click check.
 *
 * Waits [windowDurationMillis], takes a base screenshot of [view] and starts a
 * [shotCapture] in [scope]. Then, up to six times, waits 250 ms, takes a
 * new screenshot and diffs it against the previous one:
 *   - a diff of at least 0.9 restarts the phase once (guarded by
 *     [EngagedClickTracker.semanticStarted]) with a 50 ms delay,
 *   - otherwise the largest diff is kept in [EngagedClickTracker.scaleFactor].
 *
 * Returns early if no base screenshot can be taken.
 */
internal suspend fun ambientPhase(
    windowDurationMillis: Long,
    host: EngagedClickTracker,
    view: WebView,
    scope: CoroutineScope,
) {
    delay(windowDurationMillis.milliseconds)

    // With no base screenshot, no diffs run and scaleFactor is left as it was.
    val firstShot = host.imageProcessor.capture(view) ?: return
    s0_2.a("EngagedClick", "ambient phase base Shot", false)
    scope.launch { shotCapture(host, view, firstShot) }

    var counter = 0
    var previousShot: Bitmap = firstShot
    while (counter < 6) {
        delay(250.milliseconds)
        val currentScreenshot = host.imageProcessor.capture(view)
        // A failed capture still uses up one of the six tries and keeps previousShot, so the next
        // diff covers a longer span.
        if (currentScreenshot == null) {
            counter++
            continue
        }
        val diff = host.imageProcessor.computeDiff(previousShot, currentScreenshot)
        previousShot = currentScreenshot

        s0_2.a(
            "EngagedClick",
            "ambient phase computed diff=" + diff, false,
        )

        // compareAndSet allows only one restart while semanticStarted stays true; later large
        // diffs count as ordinary values.
        if (diff >= 0.9 &&
            host.semanticStarted.compareAndSet(false, true)
        ) {
            s0_2.a("EngagedClick", "ambient phase RESTARTED", false)
            // If the view is gone or is not a WebView, returns without resetting the scores.
            val restartView = host.viewRef?.get() as? WebView ?: return
            host.semanticJob?.cancel(null)
            host.semanticJob = null
            host.scaleFactor = 0.0
            host.diffBase = 0.0
            // The restarted phase runs in host.scope with a 50 ms initial wait.
            host.semanticJob = host.scope.launch {
                ambientPhase(50, host, restartView, this)
            }
            return
        }
        // Keep the largest diff seen so far.
        if (diff > host.scaleFactor) {
            host.scaleFactor = diff
        }
        counter++
    }
    return
}
