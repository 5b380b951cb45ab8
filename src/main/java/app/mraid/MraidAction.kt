/*
 * Runs one deferred operation on the owner's MraidAdView, chosen by op. Ops 0 to 6 map to show,
 * refresh, hide, update, expand, notify shown and restart. Any other value releases the view and
 * clears owner.adView. Every branch does nothing when owner.adView is null.
 */
package app.mraid

import adview.ViewState
import ads.Base64Decoder
import icons.IconTask

/** A deferred action on the controller's MraidAdView, selected by [op]. */
class MraidAction(
    val owner: MraidController,
    val op: Int,
) : IconTask {
    override fun execute() {
        when (op) {
            // The ready script runs at most once. The compareAndSet calls short-circuit in order,
            // so readyPending is only claimed after readyEventFired flips and pageLoaded is true.
            // The view is made visible either way.
            OP_SHOW -> owner.adView?.let { view ->
                if (view.readyEventFired.compareAndSet(false, true) &&
                    view.pageLoaded.get() &&
                    view.readyPending.compareAndSet(false, true)
                ) {
                    view.bridge.evaluate("mraid.fireReadyEvent();")
                }
                view.setVisible(true)
            }
            OP_REFRESH -> owner.adView?.refreshLayout()
            OP_HIDE -> owner.adView?.setVisible(false)
            OP_UPDATE -> if (owner.adView != null) owner.update()
            // Skipping an already EXPANDED view keeps repeated expand ops from re-dispatching the
            // ad or reporting onShown again.
            OP_EXPAND -> owner.adView?.let { view ->
                if (view.viewState != ViewState.EXPANDED) {
                    view.adSession?.let { session ->
                        val active = session.activeAd
                        // The view is cleared and the ad re-dispatched only when the session has
                        // an active ad that Base64Decoder.isAttached reports as not attached to
                        // this view.
                        if (active != null && !Base64Decoder.isAttached(active, view)) {
                            // Failures while clearing the old children are ignored.
                            try {
                                view.removeAllViews()
                            } catch (ignored: Throwable) {
                            }
                            Base64Decoder.dispatch(2, active, null, view)
                        }
                    }
                    // expandLocked is cleared before the state moves to EXPANDED.
                    view.expandLocked.set(false)
                    view.setViewState(ViewState.EXPANDED)
                    // Cancel the tracker's pending job before reporting the interaction.
                    view.engagedClickTracker?.let { tracker ->
                        tracker.pendingJob?.a(null)
                        tracker.pendingJob = null
                        tracker.onInteraction(1)
                    }
                    view.adSession?.listener?.onShown()
                }
            }
            OP_NOTIFY_SHOWN -> owner.adView?.bridge?.listener?.onShown()
            OP_RESTART -> owner.adView?.restart()
            else -> {
                // This is the fallback for unknown op values, for example 7. It releases the view
                // and drops the owner's reference.
                owner.adView?.release()
                owner.adView = null
            }
        }
    }

    companion object {
        const val OP_SHOW = 0
        const val OP_REFRESH = 1
        const val OP_HIDE = 2
        const val OP_UPDATE = 3
        const val OP_EXPAND = 4
        const val OP_NOTIFY_SHOWN = 5
        const val OP_RESTART = 6
    }
}
