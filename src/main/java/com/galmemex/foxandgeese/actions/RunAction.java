/*
 * Adds up delta until delay is reached, then runs once and returns true so the actor drops it;
 * restart sets the clock back for reuse.
 */
package com.galmemex.foxandgeese.actions;

import com.badlogic.gdx.scenes.scene2d.Action;

/**
 * Runs run() once, after a delay in seconds.
 */
public abstract class RunAction extends Action {

    private final float delay;
    private float time = 0;

    public RunAction(float delay) {
        this.delay = delay;
    }

    public abstract void run();

    @Override
    public boolean act(float delta) {
        time += delta;
        // A delay of 0 or less runs on the first act.
        if (time < delay) {
            return false;
        }
        run();
        return true;
    }

    @Override
    public void restart() {
        time = 0;
    }
}
