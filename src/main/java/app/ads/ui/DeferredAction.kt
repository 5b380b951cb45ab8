/*
 * Runnable UI task that applies one deferred change chosen by kind. The change is one of: setting
 * a WatermarkView background, forwarding session events or detector results to a listener, showing
 * a ControllerView in an AdLayout, attaching a layout to a task, rendering banner or native assets
 * into a container, or creating and loading a controller's view. Target and argument are cast only
 * when execute runs, so a mismatch with kind throws ClassCastException then, not at construction.
 */
package app.ads.ui

import T.CallbackAdapter
import ads2.AdController
import ads2.TaskState
import app.icons.UiTask
import banner.BannerPresenter
import layout.AdLayout
import model.AdEvent
import model.AdMarkup
import model.DetectorResult
import nativead.NativePresenter
import session.AdSession
import util.Base64Decoder
import views.ControllerView
import android.graphics.drawable.Drawable
import android.view.ViewGroup
import com.google.android.gms.internal.play_billing.s0_2

class DeferredAction(
    val kind: Int,
    val target: Any,
    val argument: Any?
) : UiTask {
    override fun execute() {
        when (kind) {
            0 -> (target as WatermarkView).setBackground(argument as Drawable?)
            1 -> (target as AdSession).let { session ->
                session.listener?.onAdEvent(session, argument as AdEvent)
            }
            2 -> (target as AdSession).let { session ->
                session.listener?.onDetectorResult(session, argument as DetectorResult)
            }
            3 -> {
                val view = argument as ControllerView
                target as AdLayout
                // Adding only when absent keeps repeated executions from inserting the same view
                // twice. Showing, raising and the visibility notice still run on every execution.
                if (!Base64Decoder.containsView(view, target)) {
                    Base64Decoder.addView(
                        2,
                        view,
                        Base64Decoder.defaultLayoutParams(),
                        target
                    )
                }
                Base64Decoder.showView(view)
                view.bringToFront()
                val controller = view.controller
                controller.notifyVisibility(true)
            }
            4 -> {
                val task = target as TaskState
                val layout = argument as AdLayout
                task.attach(layout, layout.contentView)
                layout.isAttached = true
                layout.tracker.start()
                layout.onAttached()
            }
            5 -> {
                val presenter = target as BannerPresenter
                val container = argument as ViewGroup
                val assets = presenter.assets
                // With no assets nothing renders. The secondary asset renders into the same
                // container after the primary, and a missing renderer on either skips just that
                // asset.
                if (assets != null) {
                    val primary = assets.primary
                    primary.renderer?.render(primary.content, container)
                    val secondary = assets.secondary
                    if (secondary != null) {
                        secondary.renderer?.render(secondary.content, container)
                    }
                }
            }
            6 -> {
                val presenter = target as NativePresenter
                val container = argument as ViewGroup
                val source = presenter.contentSource
                val renderer = presenter.renderer
                if (renderer != null && source != null) {
                    // Each execution calls createContent again before rendering. Nothing renders
                    // unless both renderer and source are set.
                    renderer.render(source.createContent(), container)
                }
            }
            else -> {
                val controller = target as AdController
                // Guarding on containerView means that once a view exists, later executions
                // neither build nor load another.
                if (controller.containerView == null) {
                    val view = ControllerView(controller.context, argument as AdMarkup)
                    val loadCallback =
                        CallbackAdapter(controller, 15)
                    view.setListener(loadCallback)
                    s0_2.a(view.logTag, "load", false)
                    view.controller.load()
                    controller.containerView = view
                }
            }
        }
    }
}
