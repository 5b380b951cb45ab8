/*
 * restart counts TURN_TIME seconds down, showing the whole seconds left rounded up, and the actor
 * hides itself at zero. act and onPauseAct both feed the same countDown, so time passes through
 * either path, and nothing counts while isRunning is false. At zero its parent must be a
 * GameScreen, because the parent is cast to call onCountDownEnd.
 */
package com.galmemex.foxandgeese.core;

import com.galmemex.foxandgeese.ui.BBActor;
import com.galmemex.foxandgeese.ui.BBLabel;
import com.galmemex.foxandgeese.util.BBAssetManager;

/**
 * The seconds left for one's own online turn. When they run out it tells the game screen it is
 * on.
 */
public class Countdown extends BBActor {

    /**
     * Read only in restart, so a change takes effect from the next turn.
     */
    public static float TURN_TIME = 20;

    private final BBLabel label;
    private float time = 0;
    private boolean isRunning = false;

    public Countdown() {
        label = layout(addLabel(BBAssetManager.FONT_L, BBAssetManager.BUTTON_BLUE, "00"));
        // Sized to the label packed around "00", two digits wide.
        setSize(label.getWidth(), label.getHeight());
        setTouchableFalse();
        setVisible(false);
    }

    public void restart() {
        time = TURN_TIME;
        isRunning = true;
        setVisible(true);
        updateLabel();
    }

    public void disableCountdown() {
        isRunning = false;
        setVisible(false);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        countDown(delta);
    }

    /**
     * While the app is paused the turn's time goes on.
     */
    public void onPauseAct(float delta) {
        countDown(delta);
    }

    private void countDown(float delta) {
        if (!isRunning) {
            return;
        }
        time -= delta;
        updateLabel();
        if (time <= 0) {
            // Disabling comes before the callback, so a restart called from onCountDownEnd stays
            // in effect.
            disableCountdown();
            ((GameScreen) getParent()).onCountDownEnd();
        }
    }

    private void updateLabel() {
        // ceil rounds up, so 19.2 s shows 20 and 0.3 s shows 1; max turns a negative overshoot
        // into 0.
        label.setText(String.valueOf((int) Math.ceil(Math.max(time, 0))));
    }
}
