/*
 * Shares its fields between two roles. As an animation listener, items is an ActionBarContextView,
 * and dirty marks a cancel so that onAnimationEnd skips its calls. As an append-only buffer, items
 * is an Object[] with size filled slots, and dirty forces a copy on the next append.
 */
package app.util;

import androidx.appcompat.widget.ActionBarContextView;

import java.util.Arrays;

import listeners.AnimationListener;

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
        if (this.dirty) {
            return;
        }
        ActionBarContextView view = (ActionBarContextView) this.items;
        view.g = null;
        ActionBarContextView.b(view, this.size);
    }

    public void append(Object element) {
        // getClass throws NullPointerException on a null element.
        element.getClass();
        int capacity = ((Object[]) this.items).length;
        int index = this.size + 1;
        // A size of Integer.MAX_VALUE makes size + 1 wrap negative, which is rejected here.
        if (index < 0) {
            throw new IllegalArgumentException("cannot store more than Integer.MAX_VALUE elements");
        }
        int newCapacity;
        if (index <= capacity) {
            newCapacity = capacity;
        } else {
            // Growth is 1.5x plus one, so capacity 4 needing 5 gets 7 and capacity 0 gets 1. A
            // result that is still short falls back to twice the highest one bit of size, and an
            // overflow is capped at Integer.MAX_VALUE.
            newCapacity = (capacity >> 1) + capacity + 1;
            if (newCapacity < index) {
                int highestOneBit = Integer.highestOneBit(this.size);
                newCapacity = highestOneBit + highestOneBit;
            }
            if (newCapacity < 0) {
                newCapacity = Integer.MAX_VALUE;
            }
        }
        // A dirty array is copied even without growth, and dirty is then cleared.
        if (newCapacity > capacity || this.dirty) {
            this.items = Arrays.copyOf((Object[]) this.items, newCapacity);
            this.dirty = false;
        }
        ((Object[]) this.items)[this.size++] = element;
    }
}
