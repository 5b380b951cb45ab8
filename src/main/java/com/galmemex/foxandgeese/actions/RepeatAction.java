/*
 * Adds each step's delta to a clock and fires run whenever the clock reaches the period, then
 * starts again from zero.
 */
package com.galmemex.foxandgeese.actions;

import com.badlogic.gdx.scenes.scene2d.Action;

/**
 * Runs run() every given number of seconds, for as long as its actor lives; with runAtStart also
 * once at its first step.
 */
public abstract class RepeatAction extends Action {

    private final float seconds;
    private float time;

    public RepeatAction(float seconds) {
        this(seconds, false);
    }

    public RepeatAction(float seconds, boolean runAtStart) {
        this.seconds = seconds;
        // Starting at seconds makes the first act fire at once; starting at 0 waits a full period.
        this.time = runAtStart ? seconds : 0;
    }

    public abstract void run();

    @Override
    public boolean act(float delta) {
        time += delta;
        if (time >= seconds) {
            time = 0;
            run();
        }
        // Returning false keeps the action on its actor for good.
        return false;
    }
}
