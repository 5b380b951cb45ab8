/*
 * Hears every global layout pass of the window's decor view and reports the gap between the root
 * view's bottom and the bottom of the visible frame. init registers the listener and
 * setHeightListener sets where values go; either order works, because while no listener is set a
 * pass only skips its report.
 */
package com.galmemex.foxandgeese;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells how far the visible part of the activity's window is shrunk from below, which is the
 * height of the soft keyboard while it shows.
 */
public class HeightProvider implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface HeightListener {
        void onHeightChanged(int height);
    }

    private final Activity activity;
    private HeightListener heightListener;

    public HeightProvider(Activity activity) {
        this.activity = activity;
    }

    public HeightProvider init() {
        activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(this);
        return this;
    }

    public HeightProvider setHeightListener(HeightListener heightListener) {
        this.heightListener = heightListener;
        return this;
    }

    @Override
    public void onGlobalLayout() {
        View decorView = activity.getWindow().getDecorView();
        Rect visible = new Rect();
        decorView.getWindowVisibleDisplayFrame(visible);
        if (heightListener != null) {
            // Example: a root 2000 px tall whose visible frame ends at 1200 reports 800; it
            // reports 0 when the visible frame reaches the root's bottom.
            heightListener.onHeightChanged(decorView.getRootView().getHeight() - visible.bottom);
        }
    }
}
