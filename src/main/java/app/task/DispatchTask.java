/*
 * Runnable that packs one of four deferred calls into a shared set of untyped slots. Run casts
 * primary, secondary and tertiary to the types its opcode expects and passes delay along. Opcode 0
 * hands a metric type, delay and text to AnalyticsClient.b, and opcode 2 hands a looper and
 * callback to a_2.a in the config manager package. Opcode 1 drives EngineLoader startup and then
 * gets a StartupCallback onto a handler, and any other opcode calls TTAppEventLogger.b. A wrong
 * object in a slot fails with ClassCastException only when run executes.
 */
package app.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import callbacks.StartupCallback;

import com.tiktok.TikTokBusinessSdk;
import com.tiktok.appevents.TTAppEventLogger;
import com.vungle.ads.internal.AnalyticsClient;
import com.vungle.ads.internal.protos.Sdk;
import com.vungle.ads.internal.util.t_2;

import core.EngineLoader;

import reporting.CrashReporter;

import startup.StartupClient;

import workers.InitWorker;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

public final class DispatchTask implements Runnable {
    public final int opcode;
    public final Object primary;
    public final long delay;
    public final Object secondary;
    public final Object tertiary;

    /**
     * Both constructors fill the same fields and differ only in where delay sits in the parameter
     * list.
     */
    public DispatchTask(Object primary, long delay, Object secondary, Object tertiary, int opcode) {
        this.opcode = opcode;
        this.primary = primary;
        this.delay = delay;
        this.secondary = secondary;
        this.tertiary = tertiary;
    }

    @Override
    public final void run() {
        switch (this.opcode) {
            case 0:
                AnalyticsClient.b((Sdk.SDKMetric.SDKMetricType) this.primary, this.delay, (t_2) this.secondary, (String) this.tertiary);
                return;
            case 1:
                StartupClient client = (StartupClient) this.primary;
                Context context = CrashReporter.appContext;
                EngineLoader loader = (EngineLoader) this.secondary;
                // startInitialization runs before the checks below, and it must leave settings
                // non-null or the second check throws.
                loader.startInitialization(context);
                Context appContext = CrashReporter.appContext;
                StartupCallback callback = new StartupCallback(client, loader, this.delay, 2);
                // Both checks throw IllegalStateException: this branch must run on the main
                // looper's thread, and the loader must already hold settings.
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    throw new IllegalStateException("ensureInitializationComplete must be called on the main thread");
                }
                if (loader.settings == null) {
                    throw new IllegalStateException("ensureInitializationComplete must be called after startInitialization");
                }
                boolean initialized = loader.initialized;
                // tertiary must be the Handler that receives the callback on both paths. On the
                // uninitialized path, InitWorker gets it together with the application context and
                // the callback.
                Handler handler = (Handler) this.tertiary;
                // Already initialized: post the callback directly, otherwise finish initialization on the loader's executor
                if (initialized) {
                    handler.post(callback);
                    return;
                } else {
                    ((ExecutorService) loader.executor).execute(new InitWorker(loader, appContext, handler, callback, 0));
                    return;
                }
            case 2:
                com.mbridge.msdk.config.manager.a_2.a((com.mbridge.msdk.config.manager.a_2) this.primary, this.delay,
                        (Looper) this.secondary, (com.mbridge.msdk.config.manager.callback.a_2) this.tertiary);
                return;
            default:
                TTAppEventLogger.b((TTAppEventLogger) this.primary, (AtomicBoolean) this.secondary, (TikTokBusinessSdk.TTInitCallback) this.tertiary, this.delay);
                return;
        }
    }

    public DispatchTask(Object primary, Object secondary, Object tertiary, long delay, int opcode) {
        this.opcode = opcode;
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
        this.delay = delay;
    }
}
