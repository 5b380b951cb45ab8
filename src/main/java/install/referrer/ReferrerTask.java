/*
 * Runs one deferred action, chosen by an integer kind set at construction, against a target object
 * and a long value stored with it. run() casts the target to the type its kind expects, so the
 * constructor's target must match the kind or run() throws ClassCastException. The default branch
 * gathers install attribution for a session: it reads a Meta referrer from a Facebook or Instagram
 * content provider, reads a preinstall payload from privileged providers, and starts the Google
 * and Samsung referrer clients. It then waits up to three seconds on a shared latch and calls
 * finishReferrers. Other kinds stop or time a session, post a handler message, unregister a
 * Flutter texture, or save a paused session and drop its network callback.
 */
package install.referrer;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import attribution.MetaReferrerReader;
import attribution.NetworkMonitor;
import attribution.PrefStore;
import attribution.ReflectionUtils;
import attribution.SessionData;
import attribution.SessionRegistry;
import attribution.SingularSession;
import attribution.Utils;

import callbacks.ReferrerCallback;

import com.android.installreferrer.api.InstallReferrerClient;
import com.google.android.gms.internal.ads.Wh;

import handlers.SamsungReferrerHandler;

import host.ListenerHost;

import io.flutter.embedding.engine.FlutterJNI;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import logging.Logger;

import referrers.GoogleReferrer;
import referrers.GoogleReferrerHandler;
import referrers.PreinstallReferrer;
import referrers.SamsungReferrer;

import util.LogHelper;

/**
 * Immutable once built: all three fields are final, so one instance always performs the same
 * action with the same value however many times it is run.
 */
public final class ReferrerTask implements Runnable {
    /**
     * Selects the branch of run(); any value other than 0 to 5, including negatives, falls to the
     * default attribution branch.
     */
    public final int kind;
    /**
     * Passed on unchanged to whichever branch runs; depending on the kind it acts as a session
     * time, a message payload or a texture id.
     */
    public final long timestamp;
    /**
     * Cast inside run() to the type its kind expects, for example Session2 for kind 0 and
     * SingularSession for the default branch.
     */
    public final Object target;

    /**
     * Each case returns straight away, so exactly one branch runs per call.
     */
    @Override
    public final void run() {
        long time = this.timestamp;
        Object target = this.target;
        switch (kind) {
            case 0:
                Session2 session = (Session2) target;
                session.handleTime(time);
                return;
            case 1:
                ReferrerState referrerState = (ReferrerState) target;
                // The session is reached through the state's wrapper, which must be an
                // AdViewWrapper, and is checked for initialisation before it is stopped at the
                // stored time.
                Session2 wrapperSession = ((AdViewWrapper) referrerState.wrapper).session;
                AdViewWrapper.checkInitialized(wrapperSession);
                wrapperSession.stopSession(time);
                // Clears the state's reference to its pending task once the stop has run.
                referrerState.task = null;
                return;
            case 2:
                ListenerHost listenerHost = (ListenerHost) target;
                // Nothing is posted when the host has no handler; otherwise the stored long is
                // boxed as the message object.
                if (ListenerHost.getHandler(listenerHost) != null) {
                    Long value = time;
                    ListenerHost.getHandler(listenerHost).obtainMessage(106, value).sendToTarget();
                }
                return;
            case 3:
                ((Wh) target).b.C(time, true);
                return;
            case 4:
                FlutterJNI flutterJNI = (FlutterJNI) target;
                // Unregisters only while the engine is attached; here the stored long is used as
                // the texture id.
                if (flutterJNI.isAttached()) {
                    flutterJNI.unregisterTexture(time);
                }
                return;
            case 5:
                SessionData sessionData = (SessionData) target;
                // Records the pause time in memory before it is written, so the saved value and
                // the in-memory one match.
                sessionData.lastSessionPauseTime = time;
                SingularSession owner = sessionData.session;
                try {
                    // Saves id, pause time and sequence to the session preference store; a failure
                    // is only logged, at ERROR level when that is loggable, and the teardown below
                    // still runs.
                    PrefStore store = PrefStore.open(owner.context, "singular-pref-session");
                    store.put("id", sessionData.id);
                    store.put("lastSessionPauseTime", sessionData.lastSessionPauseTime);
                    store.put("seq", sessionData.seq);
                } catch (Throwable e) {
                    String message = Utils.describe(e);
                    if (Logger.isLoggable(Log.ERROR)) {
                        String threadName = "" + Thread.currentThread().getName();
                        Log.e("Singular", "Session [" + threadName + "] - " + message);
                    }
                }
                // Marks the session inactive and removes it from the registry whether or not the
                // save succeeded.
                sessionData.active = false;
                SessionRegistry.get().removeSession();
                // Unregisters the shared network callback only when a ConnectivityManager is
                // available; with no registered callback it logs and skips.
                ConnectivityManager manager = NetworkMonitor.getConnectivityManager(owner.context);
                if (manager != null) {
                    ConnectivityManager.NetworkCallback networkCallback = NetworkMonitor.callback;
                    Logger networkLogger = NetworkMonitor.logger;
                    if (networkCallback == null) {
                        networkLogger.info("NetworkMonitor: NetworkCallback not registered, skipping unregister");
                    } else {
                        try {
                            manager.unregisterNetworkCallback(networkCallback);
                            networkLogger.info("NetworkMonitor: unregisterNetworkChangeListener() - NetworkCallback unregistered");
                        } catch (Throwable e) {
                            LogHelper.logFailure(e,
                                    new StringBuilder("NetworkMonitor: Error unregistering NetworkCallback: "),
                                    networkLogger);
                        }
                        // Cleared even when unregistering threw, so a later teardown takes the
                        // not-registered path instead of retrying.
                        NetworkMonitor.callback = null;
                    }
                }
                // Resets the paused flag on the global session instance, not on the owner taken
                // from sessionData.
                SingularSession.instance.state.paused = false;
                return;

            default:
                // With no global session instance the task does nothing, and finishReferrers is
                // not called.
                if (SingularSession.instance != null) {
                    SingularSession singularSession = (SingularSession) target;
                    // When fetching is disabled, all referrer reads are skipped and
                    // finishReferrers runs at once with the stored time.
                    if (singularSession.fetchEnabled) {
                        Logger metaLogger = MetaReferrerReader.logger;
                        Application context = singularSession.context;
                        // Meta install referrer, read from the Facebook or Instagram content provider
                        if (context == null) {
                            metaLogger.warn("fetchReferrer: context is null, cannot fetch Meta referrer");
                            // Every failure path in the Meta read sets metaReferrer to null, so a
                            // previous value never survives a failed fetch.
                            singularSession.metaReferrer = null;
                        } else {
                            String facebookAppId = SingularSession.instance.state.facebookAppId;
                            if (Utils.isBlank(facebookAppId)) {
                                metaLogger.info("fetchReferrer: Facebook App ID is null or empty, skipping Meta referrer fetch");
                                singularSession.metaReferrer = null;
                            } else {
                                Cursor cursor = null;
                                try {
                                    String[] columns = {"install_referrer", "is_ct", "actual_timestamp"};
                                    Uri uri;
                                    // The Facebook provider is preferred; the Instagram provider
                                    // is tried only when Facebook's cannot be resolved, and the
                                    // app id is appended as the last path segment.
                                    if (context.getPackageManager().resolveContentProvider("com.facebook.katana.provider.InstallReferrerProvider", 0) != null) {
                                        uri = Uri.parse("content://com.facebook.katana.provider.InstallReferrerProvider/" + facebookAppId);
                                    } else if (context.getPackageManager().resolveContentProvider("com.instagram.contentprovider.InstallReferrerProvider", 0) != null) {
                                        uri = Uri.parse("content://com.instagram.contentprovider.InstallReferrerProvider/" + facebookAppId);
                                    } else {
                                        uri = null;
                                    }
                                    if (uri == null) {
                                        metaLogger.info("fetchReferrer: neither Facebook nor Instagram content provider found");
                                        singularSession.metaReferrer = null;
                                    } else {
                                        // Only the first row of the result is read; an empty or
                                        // null cursor leaves metaReferrer null.
                                        cursor = context.getContentResolver().query(uri, columns, null, null, null);
                                        if (cursor != null) {
                                            if (cursor.moveToFirst()) {
                                                int referrerColumn = cursor.getColumnIndex("install_referrer");
                                                int timestampColumn = cursor.getColumnIndex("actual_timestamp");
                                                int isCtColumn = cursor.getColumnIndex("is_ct");
                                                // Type 3 is Cursor.FIELD_TYPE_STRING; a missing
                                                // column or non-string value gives null for the
                                                // referrer and -1 for the two numeric fields.
                                                String installReferrer = (referrerColumn == -1 || cursor.getType(referrerColumn) != 3) ? null : cursor.getString(referrerColumn);
                                                // parseInt on a non-numeric string throws
                                                // NumberFormatException, which the catch below turns
                                                // into a null metaReferrer.
                                                int actualTimestamp = (timestampColumn == -1 || cursor.getType(timestampColumn) != 3) ? -1 : Integer.parseInt(cursor.getString(timestampColumn));
                                                int isCt = (isCtColumn == -1 || cursor.getType(isCtColumn) != 3) ? -1 : Integer.parseInt(cursor.getString(isCtColumn));
                                                HashMap<String, Object> metaReferrerMap = new HashMap<>();
                                                metaReferrerMap.put("facebook_install_referrer", installReferrer);
                                                metaReferrerMap.put("facebook_actual_timestamp", Integer.valueOf(actualTimestamp));
                                                metaReferrerMap.put("facebook_is_ct", Integer.valueOf(isCt));
                                                singularSession.metaReferrer = metaReferrerMap;
                                            } else {
                                                cursor.close();
                                                metaLogger.info("fetchReferrer: cursor is empty, no Meta referrer data available");
                                                singularSession.metaReferrer = null;
                                            }
                                        } else {
                                            metaLogger.info("fetchReferrer: cursor is null, no Meta referrer data available");
                                            singularSession.metaReferrer = null;
                                        }
                                    }
                                } catch (Exception e) {
                                    // The finally block closes the cursor on every path, including
                                    // after an exception.
                                    metaLogger.warn("Failed to fetch Meta/Facebook referrer: " + Utils.describe(e));
                                    singularSession.metaReferrer = null;
                                } finally {
                                    if (cursor != null) {
                                        cursor.close();
                                    }
                                }
                            }
                        }
                        // preinstall referrer payloads offered by privileged content providers
                        if (context != null) {
                            HashMap<String, Object> dtMap = new HashMap<>();
                            Logger preinstallLogger = PreinstallReferrer.logger;
                            String dtReferrer = null;
                            try {
                                // API level 33 and up use the queryIntentContentProviders overload
                                // taking a separately built flags argument; older levels pass an
                                // int flag.
                                List<ResolveInfo> providers = Build.VERSION.SDK_INT >= 33
                                        ? context.getPackageManager().queryIntentContentProviders(new Intent("com.singular.preinstall.READ_PERMISSION_SINGULAR"),
                                        io.flutter.embedding.engine.renderer.c_2.a())
                                        : context.getPackageManager().queryIntentContentProviders(new Intent("com.singular.preinstall.READ_PERMISSION_SINGULAR"),
                                        131072);
                                ArrayList<String> payloads = new ArrayList<>();
                                for (ResolveInfo info : providers) {
                                    // A provider counts only if its package holds INSTALL_PACKAGES
                                    // (checkPermission returns 0, PERMISSION_GRANTED); blank
                                    // payloads are dropped.
                                    if (context.getPackageManager().checkPermission("android.permission.INSTALL_PACKAGES", info.providerInfo.packageName) == 0) {
                                        String payload = PreinstallReferrer.readPayload(context, info);
                                        if (!Utils.isBlank(payload)) {
                                            payloads.add(payload);
                                        }
                                    }
                                }
                                // Only the first collected payload is kept: with granted providers
                                // yielding "a" then "b", dtReferrer becomes "a" and both are
                                // logged.
                                if (!payloads.isEmpty()) {
                                    preinstallLogger.info("Payload read successfully from URI: " + payloads);
                                    dtReferrer = payloads.get(0);
                                }
                            } catch (Throwable e) {
                                LogHelper.logFailure(e,
                                        new StringBuilder("Failed to read content provider intent action: "),
                                        preinstallLogger);
                            }
                            // On failure or no payload, singularSession.dtReferrer keeps its earlier
                            // value, unlike metaReferrer, which is reset to null on every failure
                            // path.
                            if (dtReferrer == null) {
                                preinstallLogger.info("No payloads found in content providers.");
                            }
                            // The value goes into dtMap and is read straight back, so dtReferrer
                            // ends up as the payload string itself.
                            if (dtReferrer != null) {
                                dtMap.put("dt_referrer", dtReferrer);
                                if (dtMap.containsKey("dt_referrer")) {
                                    singularSession.dtReferrer = dtMap.get("dt_referrer").toString();
                                }
                            }
                        }
                        // Start time taken before either client connects and passed to the Google
                        // callback.
                        long start = Utils.clock.now();
                        // counted down by the Google and the Samsung referrer
                        CountDownLatch latch = new CountDownLatch(2);
                        // The Google callback and the Samsung handler share one latch and one
                        // session, so either can report before the wait below ends.
                        GoogleReferrerCallback googleCallback = new GoogleReferrerCallback(singularSession, latch, start);
                        try {
                            // A failure building or connecting the Google client is only logged;
                            // the Samsung referrer is still attempted.
                            InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(context).build();
                            GoogleReferrerHandler googleReferrerHandler = new GoogleReferrerHandler(referrerClient, googleCallback, context);
                            referrerClient.startConnection(googleReferrerHandler);
                        } catch (Throwable e) {
                            LogHelper.logFailure(e, new StringBuilder("google: failed to get referrer value - "), GoogleReferrer.logger);
                        }
                        // The Samsung path reports through this callback; each failure before a
                        // connection starts completes it with null instead of leaving it pending.
                        SamsungReferrerHandler samsungReferrerHandler = new SamsungReferrerHandler(singularSession, latch, 3, false);
                        ReferrerCallback callback = new ReferrerCallback(samsungReferrerHandler, 21);
                        SamsungReferrer instance = new SamsungReferrer(context, callback);
                        Logger samsungLogger = SamsungReferrer.logger;
                        if (context == null) {
                            samsungLogger.warn("context can not be null");
                            callback.complete(null);
                        } else {
                            // the Samsung referrer library is reached by reflection
                            Object client;
                            try {
                                Class<?>[] parameterTypes = {Context.class};
                                Object[] arguments = {context};
                                // Calls the static newBuilder(Context) and then build() on the
                                // Samsung client class by name, so a device without that library
                                // ends in the catch with a null client.
                                client = ReflectionUtils.invoke(ReflectionUtils.invokeOnClass(null,
                                        Class.forName("com.samsung.android.sdk.sinstallreferrer.api.InstallReferrerClient"),
                                        "newBuilder", parameterTypes, arguments), "build", null);
                            } catch (Throwable e) {
                                samsungLogger.error("could not create install referrer client %s", e.getMessage());
                                samsungLogger.warn("createInstallReferrerClient: returning null, failed to create install referrer client for package: com.samsung.android.sdk.sinstallreferrer.api");
                                client = null;
                            }
                            instance.client = client;
                            // Stored on the SamsungReferrer first so the later startConnection
                            // call can reach it through the instance.
                            if (instance.client == null) {
                                samsungLogger.warn("startConnection: referrer client is null, cannot start connection");
                                callback.complete(null);
                            } else {
                                Class<?> listenerClass;
                                try {
                                    listenerClass = Class.forName("com.samsung.android.sdk.sinstallreferrer.api.InstallReferrerStateListener");
                                } catch (Exception e) {
                                    samsungLogger.error("getInstallReferrerStateListenerClass %s", e.getMessage());
                                    samsungLogger.warn("getInstallReferrerStateListenerClass: returning null, failed to get listener class for package: com.samsung.android.sdk.sinstallreferrer.api");
                                    listenerClass = null;
                                }
                                // The listener interface is also loaded by name; if it is absent
                                // no proxy can be made and the callback completes with null.
                                if (listenerClass == null) {
                                    samsungLogger.warn("startConnection: listener class is null, cannot create listener proxy");
                                    callback.complete(null);
                                } else {
                                    Object listener = null;
                                    try {
                                        // The SamsungReferrer instance is the proxy's
                                        // InvocationHandler, so every listener call from the
                                        // Samsung library is routed into it.
                                        listener = Proxy.newProxyInstance(listenerClass.getClassLoader(), new Class[]{listenerClass}, instance);
                                    } catch (Exception e) {
                                        samsungLogger.error("InstallReferrer proxy exception %s", e.getMessage());
                                    }
                                    if (listener == null) {
                                        samsungLogger.warn("startConnection: listener proxy is null, cannot start connection");
                                        callback.complete(null);
                                    } else {
                                        // Starts the connection by reflection with the proxy as
                                        // the state listener; an exception here is only logged.
                                        try {
                                            ReflectionUtils.invoke(instance.client, "startConnection", new Class[]{listenerClass}, listener);
                                        } catch (Exception e) {
                                            samsungLogger.error("startConnection error %s", e.getMessage());
                                        }
                                    }
                                }
                            }
                        }
                        try {
                            // Blocks this thread for at most three seconds; the result of await is
                            // ignored, so finishReferrers runs whether both referrers reported or
                            // the wait timed out.
                            latch.await(3L, TimeUnit.SECONDS);
                        } catch (InterruptedException e) {
                            String referrerLogMsg = "InterruptedException while waiting for install referrer: " + Utils.describe(e);
                            if (Logger.isLoggable(Log.DEBUG)) {
                                String threadName = "" + Thread.currentThread().getName();
                                Log.d("Singular", "Instance [" + threadName + "] - " + referrerLogMsg);
                            }
                            // An interrupted wait is logged at DEBUG and recorded as an error
                            // code, then processing continues to finishReferrers.
                            SingularSession.recordError("e44");
                        }
                        // Called with the stored long, after all referrer reads have finished or
                        // timed out.
                        SingularSession.finishReferrers(time);
                    } else {
                        // Fetching disabled: no referrer reads, only the finish step.
                        SingularSession.finishReferrers(time);
                    }
                }
                return;
        }
    }

    /**
     * Builds a kind 0 task that passes the stored time to the session's handleTime.
     */
    public ReferrerTask(Session2 session, long timestamp) {
        this.kind = 0;
        this.timestamp = timestamp;
        // getClass() throws NullPointerException for a null session, so a null target fails here
        // rather than later in run().
        session.getClass();
        this.target = session;
    }

    /**
     * Builds a kind 1 task that stops the wrapper's session; a null state is rejected at once by
     * getClass().
     */
    public ReferrerTask(ReferrerState referrerState, long timestamp) {
        this.kind = 1;
        this.timestamp = timestamp;
        referrerState.getClass();
        this.target = referrerState;
    }

    /**
     * Builds a kind 4 task; the target is not null-checked, so a null engine fails only when run()
     * calls isAttached.
     */
    public ReferrerTask(long timestamp, FlutterJNI flutterJNI) {
        this.kind = 4;
        this.timestamp = timestamp;
        this.target = flutterJNI;
    }

    /**
     * Covers the kinds with no dedicated constructor (2, 3, 5 and the default); nothing checks
     * that the target suits the kind.
     */
    public ReferrerTask(Object target, long timestamp, int kind) {
        this.kind = kind;
        this.target = target;
        this.timestamp = timestamp;
    }
}
