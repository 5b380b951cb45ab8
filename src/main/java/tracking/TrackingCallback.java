/*
 * Packs one int value and a kind selector into a single object that acts as several callback
 * types. invoke passes the value to a player listener as a repeat mode or audio session id, or
 * stores it as a discontinuity reason on a player state. get formats the value into a log message.
 * onApplyWindowInsets treats the value as the set of inset types to change.
 */
package tracking;

import C0.WindowInsetsImpl29;
import C0.WindowInsetsImpl30;
import C0.WindowInsetsImpl;
import C0.WindowInsetsCompat;
import C0.WindowInsetsImpl20;
import C0.InsetsListener;

import Ea.PlayerListener;

import Ha.Consumer;

import Ma.PlayerHolder;
import Ma.PlayerState;

import android.os.Build;
import android.view.View;

import g1.PlayerEventListener;

import j1.ValueCallback;

import app.bridge3.ExoPlayerImpl;

import p5.PlayerHolderAlt;
import p5.PlayerStateAlt;

import q1.PlayerHolderBase;
import q1.PlayerStateBase;

import ed.ResultCallback;

import i6.TrackingEventHolder;

import u0.InsetsType;

public final class TrackingCallback implements ResultCallback, Consumer, InsetsListener, ValueCallback, TrackingEventHolder {
    // Selects which of the shared callback behaviours this instance performs.
    public final int kind;
    /**
     * The int every method works from; depending on kind and method it is a repeat mode, audio
     * session id, discontinuity reason, logged number, percentage or inset type mask.
     */
    public final int value;

    public TrackingCallback(int value, int kind) {
        this.kind = kind;
        this.value = value;
    }

    /**
     * Kinds other than 1, 2, 3, 9, 10 and 11 take the default branch, so target must then be a
     * PlayerHolderBase or the cast throws.
     */
    @Override
    public final void invoke(Object target) {
        switch (this.kind) {
            case 1:
                ((PlayerListener) target).onRepeatModeChanged(value);
                return;
            case 2:
                ((PlayerListener) target).onAudioSessionIdChanged(value);
                return;
            case 3:
                // Cases 3, 11 and the default share one pattern: a value of 1 sets isSeeking,
                // which this method never resets, so later reasons leave it true.
                PlayerHolder holder = (PlayerHolder) target;
                PlayerState playerState = (PlayerState) holder;
                if (value == 1) {
                    playerState.isSeeking = true;
                }
                playerState.discontinuityReason = value;
                return;
            case 9:
                PlayerEventListener eventListener = (PlayerEventListener) target;
                int ignored = ExoPlayerImpl.initMarker;
                eventListener.onRepeatModeChanged(value);
                return;
            case 10:
                PlayerEventListener eventListener2 = (PlayerEventListener) target;
                int alsoIgnored = ExoPlayerImpl.initMarker;
                eventListener2.onAudioSessionIdChanged(value);
                return;
            case 11:
                PlayerHolderAlt altHolder = (PlayerHolderAlt) target;
                PlayerStateAlt altState = (PlayerStateAlt) altHolder;
                if (value == 1) {
                    altState.isSeeking = true;
                }
                altState.discontinuityReason = value;
                return;
            default:
                PlayerHolderBase baseHolder = (PlayerHolderBase) target;
                PlayerStateBase baseState = (PlayerStateBase) baseHolder;
                if (value == 1) {
                    baseState.isSeeking = true;
                }
                baseState.discontinuityReason = value;
                return;
        }
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        WindowInsetsImpl impl;
        // Picks the insets builder for the running API level: 30 and up, then 29, else the oldest
        // builder, so the same call works on every version.
        if (Build.VERSION.SDK_INT >= 30) {
            impl = new WindowInsetsImpl30(insets);
        } else if (Build.VERSION.SDK_INT >= 29) {
            impl = new WindowInsetsImpl29(insets);
        } else {
            impl = new WindowInsetsImpl20(insets);
        }
        // Sets the inset types named by value to NONE, then returns the newly built insets rather
        // than the argument.
        impl.setInsets(this.value, InsetsType.NONE);
        return impl.build();
    }

    @Override
    public final Object get() {
        // Kinds 5 to 7 and the default print value as a percentage, for example kind 6 with value
        // 25 gives "Video at first quartile: 25%".
        switch (this.kind) {
            case 0:
                return "Sending event to server - " + value;
            case 5:
                return "Video started: " + value + "%";
            case 6:
                return "Video at first quartile: " + value + "%";
            case 7:
                return "Video at midpoint: " + value + "%";
            // Every kind other than 0, 5, 6 and 7 lands here, so each of them reports the third
            // quartile.
            default:
                return "Video at third quartile: " + value + "%";
        }
    }

    /**
     * The three object arguments are not stored; only value and kind are kept, so this behaves
     * like the two-argument constructor.
     */
    public TrackingCallback(Object first, Object second, int value, Object third, int kind) {
        this.kind = kind;
        this.value = value;
    }
}
