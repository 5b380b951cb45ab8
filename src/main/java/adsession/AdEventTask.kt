/*
 * Reports ad-level Open Measurement events for a session. The view-registered branch signals
 * loaded and then posts the shown task, which records the impression. Any other event code is sent
 * as a click. Each branch reads its event object from the session and logs any Throwable instead
 * of rethrowing it.
 */
package adsession

import com.iab.omid.library.appodeal.adsession.media.InteractionType
import utils.Logger
import utils.ThreadUtils

/**
 * Ad session task for ad type agnostic events, e.g. ad view load, clicks, impressions.
 */
class AdEventTask(val session: AdSessionBase, val eventType: Int) : Runnable {

    override fun run() {
        when (eventType) {

            AD_EVENT_VIEW_REGISTERED -> {
                try {
                    val tracker = session.adEvents
                    // Returning here leaves run entirely, so when the view or the ad events are
                    // missing, neither loaded is signalled nor the shown task posted.
                    if (session.adView == null || tracker == null) {
                        return
                    }
                    session.signalLoaded(tracker)
                    Logger.d(session.tag, "onAdLoaded")
                } catch (e: Throwable) {
                    Logger.e(e)
                }
                // Also reached after a caught exception, so the impression attempt follows even a
                // failed load signal.
                ThreadUtils.runOnUiThread(AdEventTask(session, AD_EVENT_SHOWN))
            }

            AD_EVENT_SHOWN -> {
                try {
                    val tracker = session.adEvents
                    // The compareAndSet clears the pending flag, so the impression fires once per
                    // time the flag is set, and only after registration.
                    if (session.adView != null && tracker != null && session.viewRegistered.get() && session.impressionPending.compareAndSet(true, false)) {
                        tracker.impressionOccurred()
                        Logger.d(session.tag, "onAdShown")
                    }
                } catch (e: Throwable) {
                    Logger.e(e)
                }
            }

            // ad click
            else -> {
                try {
                    val tracker = session.mediaEvents
                    if (tracker != null) {
                        tracker.adUserInteraction(InteractionType.CLICK)
                        Logger.d(session.tag, "onAdClicked")
                    }
                } catch (e: Throwable) {
                    Logger.e(e)
                }
            }
        }
    }

    companion object {
        const val AD_EVENT_VIEW_REGISTERED = 1
        const val AD_EVENT_SHOWN = 0
    }
}
