/*
 * Decides whether an ad click led to real engagement and reports it through the tracking object
 * held in the params. runEngagedClickCheck captures screenshots of the view after a click,
 * compares them and reports an event with action 3 when the change passes the thresholds.
 * scheduleSemanticReport instead reports a given action after a fixed timeout. Both paths read the
 * shared config for the creative type and score, and both end in reportEngagedClick. Coroutines
 * run on the main dispatcher under a supervisor job.
 */
package app.webad

import ads.StringHelpers
import android.graphics.Bitmap
import android.os.SystemClock
import android.view.View
import clicktracking.CreativeInfo
import clicktracking.CreativeType
import clicktracking.EngagedClickEvent
import clicktracking.EngagedClickParams
import clicktracking.PostClickThresholds
import com.google.android.gms.internal.play_billing.s0_2
import io.bidmachine.EngagedClickTrackingObjectImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import screenshot.ScreenshotComparator
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.time.Duration.Companion.milliseconds

internal class EngagedClickTracker(private val engagedClickParams: EngagedClickParams) {
    internal val imageProcessor = ScreenshotComparator(engagedClickParams)
    /**
     * A configured timeout of zero or less falls back to 2500 ms, so 0 gives 2500 and 800 stays
     * 800.
     */
    internal val timeoutMillis = if (engagedClickParams.engagedClickTimeoutMs > 0) engagedClickParams.engagedClickTimeoutMs.toLong() else 2500L
    /**
     * Holds the pending delayed report jobs, and finished ones are pruned each time a new one is
     * scheduled.
     */
    private val jobs = ArrayList<Job>()
    /**
     * SupervisorJob keeps one failing launch from cancelling the other jobs in this scope.
     */
    internal val scope = CoroutineScope(
        SupervisorJob() + Dispatchers.Main.immediate
    )

    internal var semanticJob: Job? = null
    private var postClickJob: Job? = null

    internal var diffBase = 0.0
    internal var scaleFactor = 0.0
    private var reported = false
    internal var viewRef: WeakReference<View>? = null

    internal var config: CreativeInfo = engagedClickParams.creativeInfo as CreativeInfo

    private val postClickStarted = AtomicBoolean(false)
    internal val semanticStarted = AtomicBoolean(false)

    suspend fun runEngagedClickCheck(view: View, thresholds: PostClickThresholds, startTime: Long) {
        // Reads both baselines once, so the whole check uses the values current when it started.
        val baseDiff = diffBase
        val baseScale = scaleFactor
        // A single before/after comparison is enough when the expected change is already large
        val singleComparison = thresholds.diffFactor * baseDiff > 1.0

        delay(100L.milliseconds)
        // Waits 100 ms for the view to settle, and returns without reporting if the first capture
        // fails.
        val startBitmap: Bitmap = imageProcessor.capture(view) ?: return

        val diff: Double
        val reference: Double
        // In the single-comparison case, one capture taken 50 ms later is compared with the start
        // image and measured against scaleFactor rather than diffBase.
        if (singleComparison) {
            delay(50L.milliseconds)
            val screenshot = imageProcessor.capture(view) ?: return
            diff = imageProcessor.computeDiff(startBitmap, screenshot)
            reference = baseScale
        } else {
            var maxDiff = 0.0
            var previous: Bitmap = startBitmap
            // Takes three captures 250 ms apart and compares each one with the previous image,
            // keeping the largest step. A failed capture skips that step and keeps the old image.
            // For example, steps of 0.1, 0.4 and 0.2 give a diff of 0.4.
            repeat(3) {
                delay(250L.milliseconds)
                val bitmap = imageProcessor.capture(view) ?: return@repeat
                val stepDiff = imageProcessor.computeDiff(previous, bitmap)
                s0_2.a("EngagedClick", "postClick phase computed diff=$stepDiff", false)
                if (stepDiff > maxDiff) {
                    maxDiff = stepDiff
                }
                previous = bitmap
            }
            diff = maxDiff
            reference = baseDiff
        }

        s0_2.a("EngagedClick", "postClick Phase finished. diff=$diff", false)

        // Both tests must pass. With minDiff 0.05, diffFactor 2 and reference 0.1, the diff must
        // be at least 0.2.
        if (diff >= thresholds.minDiff && diff >= thresholds.diffFactor * reference) {
            s0_2.a("EngagedClick", "EngagedClick reported", false)
            reported = true
            val creative = config
            reportEngagedClick(
                EngagedClickEvent(
                    3,
                    creative.type,
                    creative.score,
                    diff,
                    reference,
                    SystemClock.elapsedRealtime() - startTime
                )
            )
        }
    }

    fun scheduleSemanticReport(engagedClickAction: Int) {
        val action = StringHelpers.getActionName(engagedClickAction)
        s0_2.a("EngagedClick", "scheduleSemanticReport: $action", false)

        val startTime = SystemClock.elapsedRealtime()
        jobs.removeAll { !it.isActive }

        // Each call launches its own job, so repeated calls each report once after the timeout.
        // These events carry null diff and reference values.
        jobs.add(scope.launch {
            delay(timeoutMillis)
            val creative = config
            reportEngagedClick(
                EngagedClickEvent(
                    engagedClickAction,
                    creative.type,
                    creative.score,
                    null,
                    null,
                    SystemClock.elapsedRealtime() - startTime
                )
            )
        })
    }

    fun reportEngagedClick(event: EngagedClickEvent) {
        s0_2.a("EngagedClick", "reportEngagedClick: $event", false)
        // Returns without reporting when no tracking object is set.
        val trackingObject = engagedClickParams.trackingObject as EngagedClickTrackingObjectImpl? ?: return
        trackingObject.reportEngagedClick(event)
    }

    companion object {
        val playableFormats = listOf(
            CreativeType.PLAYABLE,
            CreativeType.LIKELY_PLAYABLE,
            CreativeType.INTERACTIVE_HTML
        )
    }
}
