/*
 * Names the two screen kinds a UIScreen is built for, read back through getScreenActor.
 */
package com.galmemex.foxandgeese.ui;

/**
 * The kinds of screen.
 */
public enum ScreenActor {
    HOME,
    GAME
}
