/*
 * Tracks a video ad through Open Measurement by turning each MediaTracker callback into a Runnable
 * posted with ThreadUtils.runOnUiThread, where the task reads the session's event objects. Loading
 * is signalled with VAST properties built once at construction. Two atomic flags gate the one-time
 * events. viewRegistered lets only the first registerAdView post the load task, which then posts
 * the impression task. skipped limits skip reporting to one and is also set by the complete task.
 */
package adsession

import ad.tasks.ActionRunnable
import jobs.SessionTask
import android.view.View
import android.view.ViewGroup
import com.iab.omid.library.appodeal.adsession.AdEvents
import com.iab.omid.library.appodeal.adsession.media.Position
import com.iab.omid.library.appodeal.adsession.media.VastProperties
import java.util.concurrent.atomic.AtomicBoolean
import utils.ThreadUtils
import tracking.MediaTracker

/**
 * Open Measurement session for video ads.
 */
class VideoAdSession(val friendlyObstructions: ArrayList<*>, duration: Float?) :
    AdSessionBase(), MediaTracker {

    val vastProperties: VastProperties

    init {
        // A zero or positive duration gives skippable properties, with the duration as skip offset
        // and autoplay true; for example, 5f. A null or negative duration, such as -1f, gives
        // non-skippable properties.
        vastProperties = if (duration != null && duration >= 0) {
            VastProperties.createVastPropertiesForSkippableMedia(duration, true, Position.STANDALONE)
        } else {
            VastProperties.createVastPropertiesForNonSkippableMedia(true, Position.STANDALONE)
        }
    }

    /**
     * Set by the first trackSkip, so the skip event is sent at most once, or by the complete event,
     * after which no skip is sent.
     */
    val skipped = AtomicBoolean(false)

    override fun signalLoaded(adEvents: AdEvents) {
        // Called by the view-registered task before the impression is attempted.
        adEvents.loaded(vastProperties)
    }

    override fun trackStart(durationMs: Float, volume: Float) {
        // The duration stays in milliseconds here; MediaStartTask converts it.
        ThreadUtils.runOnUiThread(MediaStartTask(this, durationMs, volume))
    }

    override fun trackFirstQuartile() {
        ThreadUtils.runOnUiThread(MediaEventTask(this, MediaEventTask.MEDIA_EVENT_FQ))
    }

    override fun trackMidpoint() {
        ThreadUtils.runOnUiThread(MediaEventTask(this, MediaEventTask.MEDIA_EVENT_MID))
    }

    override fun trackThirdQuartile() {
        ThreadUtils.runOnUiThread(MediaEventTask(this, MediaEventTask.MEDIA_EVENT_TQ))
    }

    override fun trackComplete() {
        ThreadUtils.runOnUiThread(MediaEventTask(this, MediaEventTask.MEDIA_EVENT_COMPLETE))
    }

    override fun registerAdView(view: View) {
        // Later calls return here, so this path posts the load task at most once per session.
        if (!viewRegistered.compareAndSet(false, true)) return
        ThreadUtils.runOnUiThread(AdEventTask(this, AdEventTask.AD_EVENT_VIEW_REGISTERED))
    }

    override fun trackStartPlaying(view: View, container: ViewGroup) {
        ThreadUtils.runOnUiThread(ActionRunnable(19, this, container))
    }

    override fun trackEndPlaying(view: View) {
        ThreadUtils.runOnUiThread(SessionTask(this, 25))
    }

    override fun trackSkip() {
        if (!skipped.compareAndSet(false, true)) return
        ThreadUtils.runOnUiThread(MediaEventTask(this, MediaEventTask.MEDIA_EVENT_SKIP))
    }

    override fun trackPause() {
        ThreadUtils.runOnUiThread(MediaEventTask(this, MediaEventTask.MEDIA_EVENT_PAUSE))
    }

    override fun trackResume() {
        ThreadUtils.runOnUiThread(MediaEventTask(this, MediaEventTask.MEDIA_EVENT_RESUME))
    }

    override fun trackVolumeChange(volume: Float) {
        ThreadUtils.runOnUiThread(MediaVolumeTask(this, volume))
    }
}
