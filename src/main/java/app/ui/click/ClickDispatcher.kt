/*
 * Routes a click to one of several behaviours, where kind decides both how target is cast and what
 * runs. Most kinds forward to a method on the target. The input kinds clear text or toggle
 * password masking. The player-dialog kinds rebuild track parameters from the current ones and
 * then dismiss the popup. A kind outside the listed values treats the target as an animation
 * controller. A target whose type does not fit its kind throws ClassCastException.
 */
package app.ui.click

import ads.bidmachine.media.AdapterBase
import ads.bidmachine.media.MultiActionLambda
import android.text.method.PasswordTransformationMethod
import android.view.View
import com.mbridge.msdk.config.dynamic.baseview.ComponentTextView
import com.mbridge.msdk.config.dynamic.baseview.webview.ComponentWebView
import com.ogury.ad.internal.s1_2
import tracks.MutablePlayerState
import tracks.PlayerStateBuilder
import inputfields.ActionHolder
import inputfields.PasswordInput
import inputfields.SearchInput
import app.bridge3.ExoPlayerImpl
import callbacks.CallbackOwner
import playerui.AnimationController
import playerui.DialogHolder
import playerui.OptionViewHolder
import playerui.PlayerDialog

/**
 * Click listener that runs one of several actions on [target], selected by [kind].
 */
class ClickDispatcher(
    val target: Any,
    val kind: Int,
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> ComponentTextView.a(target as ComponentTextView, v)
            1 -> {
                val input = target as SearchInput
                val editText = input.editText
                // Clearing happens only when the input has an edit text. refreshState then runs
                // after the text is emptied.
                if (editText != null) {
                    editText.text?.clear()
                    input.refreshState()
                }
            }
            2 -> (target as ActionHolder).performAction()
            3 -> {
                val input = target as PasswordInput
                val editText = input.editText
                if (editText != null) {
                    // The cursor position is read before the transformation method is swapped so
                    // it can be put back afterwards: a cursor at 5 stays at 5. A negative value
                    // means there is no selection and nothing is restored.
                    val selectionEnd = editText.selectionEnd
                    val current = input.editText
                    // A field whose text is masked is unmasked by removing the method. Any other
                    // state becomes masked.
                    if (current != null && current.transformationMethod is PasswordTransformationMethod) {
                        input.editText.transformationMethod = null
                    } else {
                        input.editText.transformationMethod = PasswordTransformationMethod.getInstance()
                    }
                    if (selectionEnd >= 0) {
                        input.editText.setSelection(selectionEnd)
                    }
                    input.refreshToggle()
                }
            }
            4 -> ComponentWebView.a(target as ComponentWebView, v)
            5 -> s1_2.a(target as s1_2, v)
            // this target needs no handling on click
            6 -> Unit
            7 -> (target as CallbackOwner).callback.invoke()
            8 -> (target as MultiActionLambda).invoke()
            9 -> {
                val dialog = target as PlayerDialog
                // Each click inverts the expanded state, so false becomes true and true becomes
                // false.
                dialog.setExpanded(!dialog.expanded)
            }
            10 -> {
                val dialog = (target as DialogHolder).playerDialog
                val player = dialog.player
                // Nothing changes unless a player exists and reports command 29 as available.
                if (player != null && (player as AdapterBase).isCommandAvailable(29)) {
                    // The new parameters start from the player's current ones. Only the overrides
                    // of track type 1 are cleared and that type is re-enabled, while other
                    // settings carry over.
                    val parameters = (dialog.player as ExoPlayerImpl).getTrackParameters() as MutablePlayerState
                    val builder = PlayerStateBuilder(parameters)
                    builder.clearOverridesOfType(1)
                    builder.setTrackTypeDisabled(1, false)
                    (dialog.player as ExoPlayerImpl).setTrackParameters(builder.build())
                    // The settings entry at index 1 gets a new description from a string resource
                    // before the popup closes.
                    dialog.settingsAdapter.descriptions[1] = dialog.resources.getString(2131951795)
                    dialog.popupWindow.dismiss()
                }
            }
            11 -> {
                val holder = target as OptionViewHolder
                val position = holder.bindingAdapterPosition
                val dialog = holder.playerDialog
                val anchor = dialog.anchorView
                // Positions 0 and 1 open the first and second option lists at the dialog's anchor
                // view. Any other position, including -1 for a holder that is not bound, just
                // dismisses the popup.
                if (position == 0) {
                    dialog.showPopup(dialog.firstOptionAdapter, anchor)
                } else if (position == 1) {
                    dialog.showPopup(dialog.secondOptionAdapter, anchor)
                } else {
                    dialog.popupWindow.dismiss()
                }
            }
            12 -> {
                val dialog = (target as DialogHolder).playerDialog
                val player = dialog.player
                if (player != null && (player as AdapterBase).isCommandAvailable(29)) {
                    val parameters = (dialog.player as ExoPlayerImpl).getTrackParameters() as MutablePlayerState
                    val builder = PlayerStateBuilder(parameters)
                    // Clears type 3 overrides and resets the text language, role and
                    // selection-flag preferences. Unlike kind 10, it does not touch the type's
                    // enabled state or the descriptions.
                    builder.clearOverridesOfType(3)
                    builder.resetTextLanguages()
                    builder.resetTextRoles()
                    builder.resetTextSelectionFlags()
                    (dialog.player as ExoPlayerImpl).setTrackParameters(builder.build())
                    dialog.popupWindow.dismiss()
                }
            }
            else -> {
                val controller = target as AnimationController
                // The animation is prepared on every click. An animator starts only when the
                // clicked view's id matches one of the two ids, and any other view starts none.
                controller.prepareAnimation()
                if (v.id == 2131362091) {
                    controller.primaryAnimator.start()
                } else if (v.id == 2131362090) {
                    controller.secondaryAnimator.start()
                }
            }
        }
    }
}
