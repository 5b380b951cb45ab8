/*
 * Acts as the completion callback for moveAnimation. When a view is given it restores the view's
 * starting translation, then runs endAction and swallows any error it throws.
 */
package app.icons

import android.view.View

internal class TranslationEndAction(
    private val translationX: Float,
    private val translationY: Float,
    private val endAction: SignalCollector,
) : (View?) -> Unit {
    override fun invoke(view: View?) {
        if (view != null) {
            view.translationX = translationX
            view.translationY = translationY
        }
        try {
            endAction.invoke()
        } catch (_: Throwable) {
        }
    }
}
