/*
 * Resolves an ad handle by key on the controller and, if it is Pausable, posts a
 * FirebaseMessagingHelper built from the handle and the code 10. create binds a copy of this
 * action to a scope and continuation, and invoke runs that copy's invokeSuspend straight away with
 * Unit. A missing or wrongly typed handle is reported under "play", and nothing is posted.
 */
package ads2;

import dispatch.Dispatcher;
import results.ResultHolder;
import util.Base64Decoder;
import types.Unit;
import coroutine.Continuation;
import app.icons.Pausable;
import lambda.SuspendLambdaBase;
import functions.FunctionTwo;
import scope.CoroutineScopeRef;

public final class PlayAction extends SuspendLambdaBase implements FunctionTwo {
    /**
     * Assigned only in create; the body does not use it.
     */
    public Object scope;
    public final AdController host;
    public final String key;

    public PlayAction(AdController controller, String key, Continuation completion) {
        this.host = controller;
        this.key = key;
        super(2, completion);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        PlayAction action = new PlayAction(this.host, this.key, continuation);
        action.scope = value;
        return action;
    }

    @Override
    public Object invoke(Object scope, Object completion) {
        return ((PlayAction)this.create(((CoroutineScopeRef)scope), ((Continuation)completion))).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultHolder.throwOnFailure(result);
        AdController controller = this.host;
        String key = this.key;
        Object handle = controller.getHandle(key);
        Unit unit = Unit.INSTANCE;
        if(handle == null) {
            AdController.reportMissing(controller, "play", key);
            return unit;
        }

        // Play requires Pausable, the same interface the pause action checks, so one handle type
        // serves both.
        handle = Base64Decoder.cast(Pausable.class, handle);
        if(handle == null) {
            AdController.reportWrongType(controller, "play", key, Pausable.class.getSimpleName());
            return unit;
        }

        // The code 10 is what sets this post apart from the pause (9) and repeat (11) posts.
        Dispatcher.post(new FirebaseMessagingHelper(handle, 10));
        return unit;
    }
}
