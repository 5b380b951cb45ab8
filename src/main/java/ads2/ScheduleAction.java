package ads2;

import dispatch.Dispatcher;
import results.ResultHolder;
import util.Base64Decoder;
import types.Unit;
import coroutine.Continuation;
import intrinsics.CoroutineSingletons;
import app.icons.Schedulable;
import lambda.SuspendLambdaBase;
import functions.FunctionTwo;
import scope.CoroutineScopeRef;

/**
 * Resolves a Schedulable handle and posts a ScheduleRunnable that applies the delay. This
 * coroutine itself never waits.
 */
public final class ScheduleAction extends SuspendLambdaBase implements FunctionTwo {
    public Object scope;
    public final long delay;
    public final AdController host;
    public final String key;

    public ScheduleAction(AdController controller, String p, Continuation arg, long arg3) {
        this.host = controller;
        this.key = p;
        this.delay = arg3;
        super(2, arg);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // The delay is carried into each fresh instance along with the key.
        ScheduleAction v0 = new ScheduleAction(this.host, this.key, continuation, this.delay);
        v0.scope = obj;
        return v0;
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        return ((ScheduleAction)this.create(((CoroutineScopeRef)obj), ((Continuation)obj2))).invokeSuspend(Unit.INSTANCE);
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
            AdController.reportMissing(v3, "schedule", v0_1);
            return v3_1;
        }

        v0_2 = Base64Decoder.cast(Schedulable.class, v0_2);
        if(v0_2 == null) {
            // A handle that is not Schedulable is reported under "schedule", and the delay is then
            // dropped.
            AdController.reportWrongType(v3, "schedule", v0_1, Schedulable.class.getSimpleName());
            return v3_1;
        }

        long v6 = this.delay;
        // A delay of zero or less makes the runnable post its task right away instead of delaying
        // it.
        Dispatcher.post(new ScheduleRunnable(v0_2, v6));
        return v3_1;
    }
}
