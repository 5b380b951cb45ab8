package ads2;

import dispatch.Dispatcher;
import results.ResultHolder;
import util.Base64Decoder;
import types.Unit;
import coroutine.Continuation;
import intrinsics.CoroutineSingletons;
import app.icons.Progressive;
import lambda.SuspendLambdaBase;
import functions.FunctionTwo;
import scope.CoroutineScopeRef;

/**
 * Posts a fade of the resolved Progressive handle from startTime to endTime at the given volume.
 * It never suspends.
 */
public final class ProgressAction extends SuspendLambdaBase implements FunctionTwo {
    public final AdController host;
    public final String key;
    public Object scope;
    public final long startTime;
    public final long endTime;
    public final float volume;

    public ProgressAction(AdController controller, String p, Continuation arg, long startTime, long endTime, float volume) {
        this.host = controller;
        this.key = p;
        this.startTime = startTime;
        this.endTime = endTime;
        this.volume = volume;
        super(2, arg);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Timing and volume are copied into each new instance, so every start fades with the same
        // values.
        ProgressAction v0 = new ProgressAction(this.host, this.key, continuation, this.startTime, this.endTime, this.volume);
        v0.scope = obj;
        return v0;
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        return ((ProgressAction)this.create(((CoroutineScopeRef)obj), ((Continuation)obj2))).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons v0 = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultHolder.throwOnFailure(result);
        Object v2 = this.scope;
        AdController v3 = this.host;
        String v0_1 = this.key;
        Object v0_2 = v3.getHandle(v0_1);
        Unit v3_1 = Unit.INSTANCE;
        if(v0_2 == null) {
            AdController.reportMissing(v3, "progress", v0_1);
            return v3_1;
        }

        v0_2 = Base64Decoder.cast(Progressive.class, v0_2);
        // Only a Progressive handle is accepted. Anything else is reported under "progress" and
        // dropped.
        if(v0_2 == null) {
            AdController.reportWrongType(v3, "progress", v0_1, Progressive.class.getSimpleName());
            return v3_1;
        }

        float v6 = this.volume;
        long v4 = this.startTime;
        long v8 = this.endTime;
        // The constructor takes start, end, then volume. Swapping the two longs would pass them to
        // fade in the wrong order.
        Dispatcher.post(new ProgressRunnable(v0_2, v4, v8, v6));
        return v3_1;
    }
}
