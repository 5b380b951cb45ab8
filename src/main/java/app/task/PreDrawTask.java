/*
 * Pre-draw listener that forwards to one of two static handlers chosen by opcode, casting target
 * to match: 0 goes to c1_2.d and any other value goes to ul.k.
 */
package app.task;

import android.view.ViewTreeObserver;

import com.chartboost.sdk.impl.ul;
import com.vungle.ads.internal.c1_2;

public final class PreDrawTask implements ViewTreeObserver.OnPreDrawListener {
    public final int opcode;
    public final Object target;

    public PreDrawTask(Object target, int opcode) {
        this.opcode = opcode;
        this.target = target;
    }

    /**
     * The handler's boolean goes straight back to ViewTreeObserver, where false cancels the
     * current draw pass.
     */
    @Override
    public final boolean onPreDraw() {
        switch (this.opcode) {
            case 0:
                return c1_2.d((c1_2) this.target);
            default:
                return ul.k((ul) this.target);
        }
    }
}
