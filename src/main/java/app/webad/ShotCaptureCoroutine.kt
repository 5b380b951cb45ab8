package app.webad

import android.graphics.Bitmap
import android.webkit.WebView

import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.delay

/**
 * After 50 ms takes a screenshot of [activeView] and stores its diff against
 * [baseShot] in [EngagedClickTracker.diffBase].
 */
internal suspend fun shotCapture(
    host: EngagedClickTracker,
    activeView: WebView,
    baseShot: Bitmap,
) {
    // Waits 50 ms after the base screenshot before taking the comparison shot.
    delay(50.milliseconds)
    // If capture returns null, diffBase keeps its previous value.
    host.imageProcessor.capture(activeView)?.let { shot ->
        host.diffBase = host.imageProcessor.computeDiff(baseShot, shot)
    }
}
