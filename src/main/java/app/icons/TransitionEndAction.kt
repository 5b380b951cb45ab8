/*
 * Acts as the completion callback for startTransition, where immediate receives isReverse. For a
 * non-null view it finishes every transition and, unless immediate, schedules a ViewTask for the
 * next frame. It then calls onComplete and swallows any error.
 */
package app.icons

import android.view.View
import effects.Transition
import viewtools.FrameScheduler
import viewtools.ViewTask

internal class TransitionEndAction(
    private val transitions: ArrayList<Transition>,
    private val immediate: Boolean,
    private val onComplete: (() -> Unit)?,
) :
    (View?) -> Unit {
    override fun invoke(view: View?) {
        if (view != null) {
            transitions.forEach { transition ->
                transition.finish(view)
            }
            if (!immediate) {
                FrameScheduler.runOnNextFrame(
                    ViewTask(view, 1),
                )
            }
        }
        try {
            onComplete?.invoke()
        } catch (_: Throwable) {
        }
    }
}
