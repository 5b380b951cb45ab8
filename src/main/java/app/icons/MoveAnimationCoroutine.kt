/*
 * Animates a view from its current size and position to those of a helper view laid out in the
 * same container. The helper is configured by viewSetup, attached, laid out and measured, and its
 * bounds become the target. Size changes run through a ValueAnimator whose updates go to
 * SizeUpdateListener, while position changes run through translation. Both animators go to
 * transitionManager together with TranslationEndAction, which restores the starting translation
 * and then runs endAction. If anything fails before that hand-off, endAction runs directly
 * instead.
 */
package app.icons

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.view.View
import app.bridge.AdHelper
import containers.ContainerView
import effects.Transition
import listeners.SizeUpdateListener
import media.ExtractorInputAdapter
import viewtools.Base64Decoder

internal suspend fun moveAnimation(
    view: View,
    transitionManager: AdHelper,
    transitionData: ExtractorInputAdapter,
    transitions: ArrayList<Transition>,
    endAction: SignalCollector,
    viewSetup: ViewConsumer,
) {
    // started becomes true only once animateViewsIn has returned, and any Throwable on the way
    // counts as not started.
    val started = try {
        // Without a ContainerView parent there is nowhere to place the helper view, so the move is
        // skipped.
        val container = view.parent as? ContainerView
        if (container == null) {
            false
        } else {
            val helperContainer = View(view.context)
            viewSetup(helperContainer)
            // The result of attachView decides whether the animation is built at all, and a false
            // result takes the not-started path.
            if (Base64Decoder.attachView(6, helperContainer, null, container)) {
                Base64Decoder.waitForLayout(helperContainer)
                // The helper's bounds are the target geometry, and the view's own bounds, read
                // below, are the start.
                val bounds = Base64Decoder.getBounds(helperContainer)
                Base64Decoder.measureView(helperContainer)
                val viewBounds = Base64Decoder.getBounds(view)
                val startTranslationX = view.translationX
                val startTranslationY = view.translationY
                val widthAnimation = PropertyValuesHolder.ofInt(
                    "width",
                    viewBounds.width(),
                    bounds.width(),
                )

                val heightAnimation = PropertyValuesHolder.ofInt(
                    "height",
                    viewBounds.height(),
                    bounds.height(),
                )

                val resizeAnimation = ValueAnimator.ofPropertyValuesHolder(
                    widthAnimation,
                    heightAnimation,
                ).apply {
                    addUpdateListener(SizeUpdateListener(view))
                }

                // The position is animated by the bounds difference on top of the current
                // translation. For example, with the view's left at 100, the helper's left at 40
                // and a starting translationX of 5, X animates from 5 to -55.
                val positionAnimation = ObjectAnimator.ofPropertyValuesHolder(
                    view,
                    PropertyValuesHolder.ofFloat(
                        View.TRANSLATION_X,
                        startTranslationX,
                        startTranslationX + (bounds.left - viewBounds.left),
                    ),
                    PropertyValuesHolder.ofFloat(
                        View.TRANSLATION_Y,
                        startTranslationY,
                        startTranslationY + (bounds.top - viewBounds.top),
                    ),
                )

                val animations = listOf(resizeAnimation, positionAnimation)

                transitionManager.animateViewsIn(
                    view,
                    transitionData,
                    transitions,
                    animations,
                    TranslationEndAction(startTranslationX, startTranslationY, endAction),
                )

                true
            } else {
                false
            }
        }
    } catch (_: Throwable) {
        false
    }

    // The fallback makes sure the caller's end action still runs when nothing was started, and its
    // own errors are swallowed.
    if (!started) {
        try {
            endAction.invoke()
        } catch (_: Throwable) {
        }
    }
}
