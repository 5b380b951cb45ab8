/*
 * Prepares and starts every transition on a view, collects the animators they create and hands
 * them to transitionManager along with a TransitionEndAction that finishes them and calls onEnd.
 * Layout is awaited first only when animating and at least one transition can start. Any failure
 * still calls onEnd, with its errors swallowed.
 */
package app.icons

import android.animation.Animator
import android.view.View
import app.bridge.AdHelper
import effects.Transition
import media.ExtractorInputAdapter
import viewtools.Base64Decoder

internal suspend fun startTransition(
    animate: Boolean,
    transitions: ArrayList<Transition>,
    view: View,
    transitionManager: AdHelper,
    transitionData: ExtractorInputAdapter,
    isReverse: Boolean,
    onEnd: (() -> Unit)?,
) {
    try {
        if (animate && transitions.isNotEmpty() && transitions.any {
                it.canStart()
            }
        ) {
            Base64Decoder.waitForLayout(view)
        }

        Base64Decoder.prepareView(view)

        transitions.forEach { transition ->
            transition.prepare(view)
            transition.start(view, isReverse)
        }

        val animations = arrayListOf<Animator>()

        // Transitions that return no animator add nothing, and an empty list still reaches
        // animateViewsIn.
        transitions.forEach { transition ->
            transition.createAnimator(view, isReverse)?.let { animations.add(it) }
        }

        transitionManager.animateViewsIn(
            view,
            transitionData,
            transitions,
            animations,
            TransitionEndAction(transitions, isReverse, onEnd),
        )
    } catch (_: Throwable) {
        try {
            onEnd?.invoke()
        } catch (_: Throwable) {
        }
    }
}
