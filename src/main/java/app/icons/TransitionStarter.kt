/*
 * Stores every argument of manager.runTransition so the call can be passed around as a plain
 * function and run later. Invoking it forwards the same view, direction flag, transition, optional
 * container id, callbacks and options.
 */
package app.icons

import android.view.View
import callbacks.TransitionCallbacks
import motion.TransitionManager
import referrer.InstallReferrerListener

internal class TransitionStarter(
    private val manager: TransitionManager,
    private val view: View,
    private val isEntering: Boolean,
    private val transition: InstallReferrerListener,
    private val containerId: Int?,
    private val callbacks: TransitionCallbacks,
    private val options: ValueCallback,
) : () -> Unit {
    override fun invoke() {
        manager.runTransition(view, isEntering, transition, containerId, callbacks, options)
    }
}
