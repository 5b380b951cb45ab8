/*
 * Non-interactive view whose watermark drawable is applied as its background later, through a
 * DeferredAction posted to UiThread.
 */
package app.ads.ui

import util.UiThread
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View

class WatermarkView(context: Context) : View(context) {
    init {
        isClickable = false
        isFocusable = false
    }

    fun setWatermark(drawable: Drawable?) {
        UiThread.post(DeferredAction(0, this, drawable))
    }
}
