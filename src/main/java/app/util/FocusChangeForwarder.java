/*
 * Receives audio focus changes and reposts each one as an ActionTask on a handler bound to the
 * given handler's looper, so the delegate runs on that looper's thread. Mode 0 posts opcode 0
 * through DebugLogger.post, and any other mode posts opcode 11 through Util.post. Both opcodes end
 * in delegate.onAudioFocusChange with the same code.
 */
package app.util;

import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import common.DebugLogger;

import util.Util;

public final class FocusChangeForwarder implements AudioManager.OnAudioFocusChangeListener {
    public final AudioManager.OnAudioFocusChangeListener delegate;

    public final int mode;
    public final Handler handler;

    /**
     * Both branches store the delegate and build the same new Handler on the given handler's
     * looper; a null handler throws NullPointerException.
     */
    public FocusChangeForwarder(AudioManager.OnAudioFocusChangeListener listener, Handler handler, int mode) {
        this.mode = mode;
        switch (mode) {
            case 1:
                this.delegate = listener;
                Looper looper = handler.getLooper();
                String buildInfo = Util.buildInfo;
                this.handler = new Handler(looper, null);
                return;
            default:
                this.delegate = listener;
                Looper looper2 = handler.getLooper();
                int sdkLevel = DebugLogger.sdkLevel;
                this.handler = new Handler(looper2, null);
                return;
        }
    }

    @Override // android.media.AudioManager.OnAudioFocusChangeListener
    public final void onAudioFocusChange(int focusChange) {
        switch (this.mode) {
            case 0:
                DebugLogger.post(this.handler, new ActionTask(focusChange, 0, this));
                return;
            default:
                Util.post(this.handler, new ActionTask(focusChange, 11, this));
                return;
        }
    }
}
