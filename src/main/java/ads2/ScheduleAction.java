/*
 * Resolves an ad handle by key on the controller and, if it is Schedulable, posts a
 * ScheduleRunnable that carries the handle and the stored delay. The delay is not checked here;
 * ScheduleRunnable decides whether the task is posted at once or later. create binds a copy to a
 * scope and continuation, and invoke runs that copy straight away with Unit. A missing or wrongly
 * typed handle is reported under "schedule", and nothing is posted.
 */
package ads2;

import dispatch.Dispatcher;
import results.ResultHolder;
import util.Base64Decoder;
import types.Unit;
import coroutine.Continuation;
import app.icons.Schedulable;
import lambda.SuspendLambdaBase;
import functions.FunctionTwo;
import scope.CoroutineScopeRef;

public final class ScheduleAction extends SuspendLambdaBase implements FunctionTwo {
    public Object scope;
    /**
     * The delay is in milliseconds, because ScheduleRunnable adds it to System.currentTimeMillis
     * and converts it with TimeUnit.MILLISECONDS.
     */
    public final long delay;
    public final AdController host;
    public final String key;

    public ScheduleAction(AdController controller, String key, Continuation completion, long delay) {
        this.host = controller;
        this.key = key;
        this.delay = delay;
        super(2, completion);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        ScheduleAction action = new ScheduleAction(this.host, this.key, continuation, this.delay);
        action.scope = value;
        return action;
    }

    @Override
    public Object invoke(Object scope, Object completion) {
        return ((ScheduleAction)this.create(((CoroutineScopeRef)scope), ((Continuation)completion))).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultHolder.throwOnFailure(result);
        AdController controller = this.host;
        String key = this.key;
        Object handle = controller.getHandle(key);
        Unit unit = Unit.INSTANCE;
        if(handle == null) {
            AdController.reportMissing(controller, "schedule", key);
            return unit;
        }

        // A null here means the handle exists but is not Schedulable.
        handle = Base64Decoder.cast(Schedulable.class, handle);
        if(handle == null) {
            AdController.reportWrongType(controller, "schedule", key, Schedulable.class.getSimpleName());
            return unit;
        }

        Dispatcher.post(new ScheduleRunnable(handle, this.delay));
        return unit;
    }
}
