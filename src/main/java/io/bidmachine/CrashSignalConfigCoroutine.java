/*
 * A suspendable two-argument lambda that applies the crash signal config to crash files stored on
 * the device. When crash tracking is enabled, pending crashes are reported; otherwise the crash
 * directory is emptied. invoke builds a fresh copy through create and runs its body straight away
 * with Unit.
 */
package io.bidmachine;

import android.content.Context;

import continuation.Continuation;
import files.FileUtils;
import functions.Function2;
import io.bidmachine.protobuf.SdkCrashSignalConfig;
import lambdas.SuspendLambda;
import result.ResultUtils;
import unit.Unit;

public final class CrashSignalConfigCoroutine extends SuspendLambda implements Function2 {
    public final SdkCrashSignalConfig config;
    public final Context context;
    public Object pendingValue;

    @Override
    public final Object invokeSuspend(Object result) {
        // A failed result passed in from the caller is rethrown here, before the config is read.
        ResultUtils.throwOnFailure(result);
        boolean crashTrackingEnabled;
        try {
            crashTrackingEnabled = config.getCrashTrackingEnabled();
        } catch (Throwable t) {
            // If the flag cannot be read, the coroutine ends without reporting or deleting
            // anything.
            return Unit.INSTANCE;
        }
        try {
            if (crashTrackingEnabled) {
                CrashTracker.INSTANCE.reportPendingCrashes(context);
            } else {
                // Deleting stored crashes when tracking is off keeps old files from being sent
                // once tracking is turned back on.
                FileUtils.clearDirectory(CrashTrackerKt.crashDir(context));
            }
        } catch (Throwable t) {
            // failures while handling stored crashes are ignored
        }
        return Unit.INSTANCE;
    }

    public CrashSignalConfigCoroutine(SdkCrashSignalConfig config, Context context, Continuation continuation) {
        super(2, continuation);
        this.config = config;
        this.context = context;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        CrashSignalConfigCoroutine coroutine = new CrashSignalConfigCoroutine(config, context, completion);
        coroutine.pendingValue = value;
        return coroutine;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // Each call works on a new instance, so the config and context fields are shared while
        // per-run state is not.
        CrashSignalConfigCoroutine coroutine = (CrashSignalConfigCoroutine) create(scope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }
}
