/*
 * A single callback; the clicked actor is passed so one listener can serve the whole board.
 */
package com.galmemex.foxandgeese.core;

/**
 * Hears clicks on the actors of the board.
 */
public interface GridListener {

    void clicked(GridActor gridActor);
}
