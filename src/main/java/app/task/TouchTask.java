/*
 * Touch listener that routes events by opcode to one of five static handlers, casting target to
 * the type each expects. For any other opcode it treats target as a ValueCallback and runs tap
 * timing on it.
 */
package app.task;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.chartboost.sdk.impl.bm;
import com.chartboost.sdk.impl.mh;
import com.chartboost.sdk.impl.r2_2;
import com.unity3d.ads.adplayer.AndroidWebViewContainer;
import com.vungle.ads.internal.o1_2;
import com.vungle.ads.internal.ui.view.j;

import input.ValueCallback;

public final class TouchTask implements View.OnTouchListener {
    public final int opcode;
    public final Object target;

    public TouchTask(Object target, int opcode) {
        this.opcode = opcode;
        this.target = target;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (this.opcode) {
            case 0:
                return o1_2.a((o1_2) this.target, view, motionEvent);
            case 1:
                return j.a((j) this.target, view, motionEvent);
            case 2:
                return bm.a((GestureDetector) this.target, view, motionEvent);
            case 3:
                return r2_2.a((mh) this.target, view, motionEvent);
            case 4:
                return AndroidWebViewContainer.a((AndroidWebViewContainer) this.target, view, motionEvent);
            default:
                // getClass throws NullPointerException when target is null, before any field is
                // read.
                ValueCallback valueCallback = (ValueCallback) this.target;
                valueCallback.getClass();
                // getAction returns 1 for MotionEvent.ACTION_UP, so only finger-up events count as
                // taps, and this branch never consumes the event.
                if (motionEvent.getAction() == 1) {
                    long elapsed = System.currentTimeMillis() - valueCallback.lastTapTime;
                    boolean expired = true;
                    // rapidTap survives only when the previous tap was 0 to 300 ms earlier. With a
                    // tap at 1000 and another at 1250, elapsed is 250 and onTap still sees
                    // rapidTap true. An elapsed time of 400, or a negative value after a clock
                    // change, clears rapidTap first.
                    if (elapsed >= 0 && elapsed <= 300L) {
                        expired = false;
                    }
                    if (expired) {
                        valueCallback.rapidTap = false;
                    }
                    valueCallback.onTap();
                    valueCallback.rapidTap = true;
                    valueCallback.lastTapTime = System.currentTimeMillis();
                }
                return false;
        }
    }
}
