// Stand-in for Firebase Crashlytics: it keeps the log lines, non-fatal exceptions, user id and
// custom keys it is given, for a test to read.
package com.google.firebase.crashlytics;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private final List<String> logs = new CopyOnWriteArrayList<>();
    private final List<Throwable> exceptions = new CopyOnWriteArrayList<>();
    private final Map<String, String> customKeys = new ConcurrentHashMap<>();
    private volatile String userId;

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        logs.add(message);
    }

    public void recordException(Throwable throwable) {
        exceptions.add(throwable);
    }

    public void setUserId(String identifier) {
        userId = identifier;
    }

    public void setCustomKey(String key, String value) {
        customKeys.put(key, value);
    }

    /**
     * Only this stub has these getters; the real Crashlytics sends what it is given with its
     * reports and offers no way to read it back.
     */
    public List<String> getLogs() {
        return logs;
    }

    public List<Throwable> getExceptions() {
        return exceptions;
    }

    public String getUserId() {
        return userId;
    }

    public Map<String, String> getCustomKeys() {
        return customKeys;
    }
}
