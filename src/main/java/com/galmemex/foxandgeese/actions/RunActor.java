/*
 * A repeating timer in the form of an actor, so it ticks only while it is on a stage; super.act
 * runs first so its own actions still run.
 */
package com.galmemex.foxandgeese.actions;

import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * An invisible actor that runs run() every given number of seconds.
 */
public abstract class RunActor extends Actor {

    private final float seconds;
    private float time = 0;

    public RunActor(float seconds) {
        this.seconds = seconds;
    }

    public abstract void run();

    @Override
    public void act(float delta) {
        super.act(delta);
        time += delta;
        if (time >= seconds) {
            // Overshoot is dropped: a 1 s period with 0.6 s frames fires at 1.2 s and then at 2.4
            // s.
            time = 0;
            run();
        }
    }
}
