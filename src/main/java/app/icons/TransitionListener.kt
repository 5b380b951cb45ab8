/*
 * Callbacks for a transition run, where only cancel and start must be implemented and the rest
 * default to doing nothing.
 */
package app.icons

import android.view.ViewGroup
import payload.TransitionPayload

interface TransitionListener {
    fun onPrepare(rootContainer: ViewGroup) {}
    fun onStart() {}
    fun onEnd() {}
    fun cancel()
    fun start(transitionData: TransitionPayload)
}
