/*
 * The i and e methods pick Gdx.app or System.out on each call. iStrange only prefixes the text.
 * event and logFirebaseCrash log locally first, then forward when GameManager has a listener.
 */
package com.galmemex.foxandgeese.util;

import com.badlogic.gdx.Gdx;

/**
 * The game's log. It writes through libGDX's Gdx.app while one runs, else to standard output.
 * Events and crash reports also go to the platform's listener.
 */
public class BBLogger {

    private static final String TAG = "Game";

    public static void i(String text) {
        if (Gdx.app != null) {
            Gdx.app.log(TAG, text);
        } else {
            // For example, i("ready") prints "Game: ready".
            System.out.println(TAG + ": " + text);
        }
    }

    public static void iStrange(String text) {
        i("STRANGE " + text);
    }

    public static void e(String text, Throwable throwable) {
        if (Gdx.app != null) {
            Gdx.app.error(TAG, text, throwable);
        } else {
            System.out.println(TAG + ": " + text);
            throwable.printStackTrace(System.out);
        }
    }

    public static void e(Throwable throwable) {
        // String.valueOf turns a null message into "null" rather than failing.
        e(String.valueOf(throwable.getMessage()), throwable);
    }

    /**
     * An analytics event, handed to the platform once the game runs.
     */
    public static void event(String name) {
        i("event " + name);
        // getI makes a bare GameManager if none exists; its listener stays null until start, so
        // the event is then only logged.
        GameListener gameListener = GameManager.getI().getGameListener();
        if (gameListener != null) {
            gameListener.logEvent(name, null);
        }
    }

    /**
     * A crash report without a crash, handed to the platform once the game runs.
     */
    public static void logFirebaseCrash(String key, String text) {
        i("crash log " + key + " : " + text);
        GameListener gameListener = GameManager.getI().getGameListener();
        if (gameListener != null) {
            gameListener.logCrashlytics(key, text);
        }
    }
}
