/*
 * Resolves an ad handle by key on the controller and, if it is Progressive, posts a
 * ProgressRunnable that will call fade with the stored start time, end time and volume. create
 * copies all three values along with the controller and key into a new instance bound to a scope
 * and continuation. invoke runs that copy at once with Unit. A missing or wrongly typed handle is
 * reported under "progress", and nothing is posted.
 */
package ads2;

import dispatch.Dispatcher;
import results.ResultHolder;
import util.Base64Decoder;
import types.Unit;
import coroutine.Continuation;
import app.icons.Progressive;
import lambda.SuspendLambdaBase;
import functions.FunctionTwo;
import scope.CoroutineScopeRef;

public final class ProgressAction extends SuspendLambdaBase implements FunctionTwo {
    public final AdController host;
    public final String key;
    public Object scope;
    /**
     * These three values are passed on untouched with no range checks here, so whatever the caller
     * gives reaches fade as is.
     */
    public final long startTime;
    public final long endTime;
    public final float volume;

    public ProgressAction(AdController controller, String key, Continuation completion, long startTime, long endTime, float volume) {
        this.host = controller;
        this.key = key;
        this.startTime = startTime;
        this.endTime = endTime;
        this.volume = volume;
        super(2, completion);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // Every captured value must be copied here, or the running copy would fade with different
        // arguments.
        ProgressAction action = new ProgressAction(this.host, this.key, continuation, this.startTime, this.endTime, this.volume);
        action.scope = value;
        return action;
    }

    @Override
    public Object invoke(Object scope, Object completion) {
        return ((ProgressAction)this.create(((CoroutineScopeRef)scope), ((Continuation)completion))).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultHolder.throwOnFailure(result);
        AdController controller = this.host;
        String key = this.key;
        Object handle = controller.getHandle(key);
        Unit unit = Unit.INSTANCE;
        if(handle == null) {
            AdController.reportMissing(controller, "progress", key);
            return unit;
        }

        // A null here means the handle exists but is not Progressive.
        handle = Base64Decoder.cast(Progressive.class, handle);
        if(handle == null) {
            AdController.reportWrongType(controller, "progress", key, Progressive.class.getSimpleName());
            return unit;
        }

        // The fade itself runs later, when Dispatcher runs the posted task.
        Dispatcher.post(new ProgressRunnable(handle, this.startTime, this.endTime, this.volume));
        return unit;
    }
}
