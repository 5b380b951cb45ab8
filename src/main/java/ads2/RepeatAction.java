/*
 * Resolves an ad handle by key on the controller and, if it is Repeatable, posts a
 * FirebaseMessagingHelper built from the handle and the code 11. create binds a copy of this
 * action to a scope and continuation, and invoke runs that copy's invokeSuspend straight away with
 * Unit. A missing or wrongly typed handle is reported under "repeat", and nothing is posted.
 */
package ads2;

import dispatch.Dispatcher;
import results.ResultHolder;
import util.Base64Decoder;
import types.Unit;
import coroutine.Continuation;
import app.icons.Repeatable;
import lambda.SuspendLambdaBase;
import functions.FunctionTwo;
import scope.CoroutineScopeRef;

public final class RepeatAction extends SuspendLambdaBase implements FunctionTwo {
    public final AdController host;
    public final String key;
    /**
     * Assigned only in create; the body does not use it.
     */
    public Object scope;

    public RepeatAction(AdController controller, String key, Continuation completion) {
        this.host = controller;
        this.key = key;
        super(2, completion);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        RepeatAction action = new RepeatAction(this.host, this.key, continuation);
        action.scope = value;
        return action;
    }

    @Override
    public Object invoke(Object scope, Object completion) {
        return ((RepeatAction)this.create(((CoroutineScopeRef)scope), ((Continuation)completion))).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultHolder.throwOnFailure(result);
        AdController controller = this.host;
        String key = this.key;
        Object handle = controller.getHandle(key);
        Unit unit = Unit.INSTANCE;
        if(handle == null) {
            AdController.reportMissing(controller, "repeat", key);
            return unit;
        }

        // A null here means the handle exists but is not Repeatable.
        handle = Base64Decoder.cast(Repeatable.class, handle);
        if(handle == null) {
            AdController.reportWrongType(controller, "repeat", key, Repeatable.class.getSimpleName());
            return unit;
        }

        // The code 11 is what sets this post apart from the pause (9) and play (10) posts.
        Dispatcher.post(new FirebaseMessagingHelper(handle, 11));
        return unit;
    }
}
