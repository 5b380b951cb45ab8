/*
 * name() returns each constant in the lower-case spelling written here, such as "end_game".
 */
package com.galmemex.foxandgeese.util;

/**
 * Events a client reports to the game server for its records.
 */
public enum ClientEvents {
    end_game,
    timeout
}
