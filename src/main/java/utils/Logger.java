package utils;

import android.util.Log;

/**
 * Logs failures under one tag.
 */
public final class Logger {

    private static final String TAG = "Logger";

    private Logger() {
    }

    public static void error(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }
}
