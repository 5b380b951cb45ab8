package ads2;

import dispatch.Dispatcher;
import results.ResultHolder;
import util.Base64Decoder;
import types.Unit;
import coroutine.Continuation;
import intrinsics.CoroutineSingletons;
import app.icons.Pausable;
import lambda.SuspendLambdaBase;
import functions.FunctionTwo;
import scope.CoroutineScopeRef;

/**
 * Looks up the handle for key and posts a pause request when it is Pausable. It always returns
 * Unit without suspending.
 */
public final class PauseAction extends SuspendLambdaBase implements FunctionTwo {
    public Object scope;
    public final AdController host;
    public final String key;

    public PauseAction(AdController controller, String p, Continuation arg) {
        this.host = controller;
        this.key = p;
        super(2, arg);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Each invocation gets its own copy, so the scope field of this instance is never written.
        PauseAction v0 = new PauseAction(this.host, this.key, continuation);
        v0.scope = obj;
        return v0;
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        return ((PauseAction)this.create(((CoroutineScopeRef)obj), ((Continuation)obj2))).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons v0 = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultHolder.throwOnFailure(result);
        Object v2 = this.scope;
        AdController v0_1 = this.host;
        String v3 = this.key;
        Object v2_1 = v0_1.getHandle(v3);
        Unit v0_2 = Unit.INSTANCE;
        if(v2_1 == null) {
            AdController.reportMissing(v0_1, "pause", v3);
            return v0_2;
        }

        v2_1 = Base64Decoder.cast(Pausable.class, v2_1);
        // A handle of another type is reported under "pause" with the expected class name, and
        // nothing is posted.
        if(v2_1 == null) {
            AdController.reportWrongType(v0_1, "pause", v3, Pausable.class.getSimpleName());
            return v0_2;
        }

        Dispatcher.post(new FirebaseMessagingHelper(v2_1, 9));
        return v0_2;
    }
}
