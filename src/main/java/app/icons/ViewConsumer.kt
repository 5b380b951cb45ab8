/*
 * Turns a view into a call to com.facebook.appevents.j.b together with the stored transition set,
 * listener and shared copy-on-write list of views.
 */
package app.icons

import android.view.View
import scenes.TransitionSet
import java.util.concurrent.CopyOnWriteArrayList

internal class ViewConsumer(
    val transitionSet: TransitionSet,
    val listener: TransitionListener,
    val views: CopyOnWriteArrayList<Any?>,
): (View) -> Unit {
    override fun invoke(view: View) {
         com.facebook.appevents.j.b(transitionSet, listener, view, views)
    }
}
