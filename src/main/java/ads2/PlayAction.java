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
 * Same lookup as pause, but it posts the helper with code 10. The handle must still be Pausable.
 */
public final class PlayAction extends SuspendLambdaBase implements FunctionTwo {
    public Object scope;
    public final AdController host;
    public final String key;

    public PlayAction(AdController controller, String p, Continuation arg) {
        this.host = controller;
        this.key = p;
        super(2, arg);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Copies the captured fields into a new instance for each start, leaving this one's scope
        // unset.
        PlayAction v0 = new PlayAction(this.host, this.key, continuation);
        v0.scope = obj;
        return v0;
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        return ((PlayAction)this.create(((CoroutineScopeRef)obj), ((Continuation)obj2))).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object arg11) {
        CoroutineSingletons v0 = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultHolder.throwOnFailure(arg11);
        Object v2 = this.scope;
        AdController v0_1 = this.host;
        String v1 = this.key;
        Object v2_1 = v0_1.getHandle(v1);
        Unit v0_2 = Unit.INSTANCE;
        // Missing and wrong-type handles are both reported under "play" and end the call without
        // posting.
        if(v2_1 == null) {
            AdController.reportMissing(v0_1, "play", v1);
            return v0_2;
        }

        v2_1 = Base64Decoder.cast(Pausable.class, v2_1);
        if(v2_1 == null) {
            AdController.reportWrongType(v0_1, "play", v1, Pausable.class.getSimpleName());
            return v0_2;
        }

        Dispatcher.post(new FirebaseMessagingHelper(v2_1, 10));
        return v0_2;
    }
}
