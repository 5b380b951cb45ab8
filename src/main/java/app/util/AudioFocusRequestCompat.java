/*
 * Holds one audio focus request in public final fields that the constructor sets once, and on
 * newer levels also builds the platform request from them. DebugLogger.sdkLevel is tested twice,
 * so listener is already in its final form before the platform request is built. Instances act as
 * value objects: equals and hashCode agree on focusGain, listener, handler, attributes and
 * willPauseWhenDucked.
 */
package app.util;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.os.Handler;

import common.DebugLogger;

import java.util.Objects;

import media.AudioAttrs;

public final class AudioFocusRequestCompat {
    public final int focusGain;
    public final AudioManager.OnAudioFocusChangeListener listener;
    public final Object request;
    public final Handler handler;
    public final AudioAttrs attributes;
    public final boolean willPauseWhenDucked;

    public AudioFocusRequestCompat(int focusGain, AudioManager.OnAudioFocusChangeListener listener, Handler handler, AudioAttrs attrs, boolean willPauseWhenDucked) {
        this.focusGain = focusGain;
        this.handler = handler;
        this.attributes = attrs;
        this.willPauseWhenDucked = willPauseWhenDucked;
        // Below API 26 the listener is wrapped so that changes arrive on the handler's looper.
        // From API 26 the platform request gets the raw listener and the handler instead.
        if (DebugLogger.sdkLevel < 26) {
            // From here on listener is the wrapper, so this.listener, equals and hashCode all see
            // the wrapper, not the caller's listener.
            listener = new FocusChangeForwarder(listener, handler, 0);
        }
        this.listener = listener;
        if (DebugLogger.sdkLevel >= 26) {
            // The builder comes from a_2.f(focusGain); attrs must be non-null here, and
            // attrs.toPlatform().value is cast to AudioAttributes, so the cast throws
            // ClassCastException if it holds another type.
            this.request = com.google.android.gms.common.a_2.f(focusGain).setAudioAttributes((AudioAttributes) attrs.toPlatform().value).setWillPauseWhenDucked(willPauseWhenDucked).setOnAudioFocusChangeListener(listener, handler).build();
        } else {
            // request is built only on API 26 and later, and stays null below it.
            this.request = null;
        }
    }

    /**
     * request is left out of equality. Below API 26 each instance wraps the listener in its own
     * FocusChangeForwarder, which has no equals of its own, so two requests built from the same
     * listener compare unequal.
     */
    public final boolean equals(Object obj) {
        // The same reference returns true at once; otherwise the type is checked, then the
        // primitives, then the three references through null-tolerant Objects.equals.
        if (this != obj) {
            if (!(obj instanceof AudioFocusRequestCompat)) {
                return false;
            }
            AudioFocusRequestCompat other = (AudioFocusRequestCompat) obj;
            if (this.focusGain != other.focusGain || this.willPauseWhenDucked != other.willPauseWhenDucked || !Objects.equals(this.listener, other.listener) || !Objects.equals(this.handler, other.handler) || !Objects.equals(this.attributes, other.attributes)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Hashes the same five fields that equals compares, in a fixed order.
     */
    public final int hashCode() {
        Object[] values = new Object[5];
        values[0] = Integer.valueOf(this.focusGain);
        values[1] = this.listener;
        values[2] = this.handler;
        values[3] = this.attributes;
        values[4] = Boolean.valueOf(this.willPauseWhenDucked);
        // Equal instances compare the same values in the same order, so they always get the same
        // hash.
        return Objects.hash(values);
    }
}
