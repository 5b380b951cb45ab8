package app.util;

import androidx.appcompat.widget.ActionBarContextView;

import java.util.Arrays;

import listeners.AnimationListener;

/**
 * items holds an Object[] for append but an ActionBarContextView for the animation callbacks.
 * Using one instance both ways throws ClassCastException.
 */
public final class GrowableArray implements AnimationListener {
    public Object items;

    public int size;
    public boolean dirty;

    @Override
    public void onAnimationCancel() {
        this.dirty = true;
    }

    @Override
    public void onAnimationStart() {
        ActionBarContextView.a((ActionBarContextView) this.items);
        this.dirty = false;
    }

    @Override
    public void onAnimationEnd() {
        // A cancel between start and end skips the end handling.
        if (this.dirty) {
            return;
        }
        ActionBarContextView ac = (ActionBarContextView) this.items;
        ac.g = null;
        ActionBarContextView.b(ac, this.size);
    }

    public void append(Object quadList) {
        // A null element throws here, before the array changes.
        quadList.getClass();
        int backupBufferSize = ((Object[]) this.items).length;
        int index = this.size + 1;
        // size + 1 wraps negative once size is Integer.MAX_VALUE.
        if (index < 0) {
            throw new IllegalArgumentException("cannot store more than Integer.MAX_VALUE elements");
        }
        int el;
        if (index <= backupBufferSize) {
            el = backupBufferSize;
        } else {
            // Grows by about half plus one, so length 10 becomes 16.
            el = (backupBufferSize >> 1) + backupBufferSize + 1;
            if (el < index) {
                int highestOneBit = Integer.highestOneBit(this.size);
                el = highestOneBit + highestOneBit;
            }
            if (el < 0) {
                el = Integer.MAX_VALUE;
            }
        }
        // dirty forces a fresh copy even when the length does not change.
        if (el > backupBufferSize || this.dirty) {
            this.items = Arrays.copyOf((Object[]) this.items, el);
            this.dirty = false;
        }
        ((Object[]) this.items)[this.size++] = quadList;
    }
}
