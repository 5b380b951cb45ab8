package ads2;

import dispatch.Dispatcher;
import results.ResultHolder;
import util.Base64Decoder;
import types.Unit;
import coroutine.Continuation;
import intrinsics.CoroutineSingletons;
import app.icons.Repeatable;
import lambda.SuspendLambdaBase;
import functions.FunctionTwo;
import scope.CoroutineScopeRef;

/**
 * Resolves key to a Repeatable handle and posts the helper with code 11. It returns Unit on every
 * path.
 */
public final class RepeatAction extends SuspendLambdaBase implements FunctionTwo {
    public final AdController host;
    public final String key;
    public Object scope;

    public RepeatAction(AdController controller, String p, Continuation arg) {
        this.host = controller;
        this.key = p;
        super(2, arg);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // A new instance per start keeps one run's scope from leaking into another run of the same
        // action.
        RepeatAction v0 = new RepeatAction(this.host, this.key, continuation);
        v0.scope = obj;
        return v0;
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        return ((RepeatAction)this.create(((CoroutineScopeRef)obj), ((Continuation)obj2))).invokeSuspend(Unit.INSTANCE);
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
        if(v2_1 == null) {
            AdController.reportMissing(v0_1, "repeat", v1);
            return v0_2;
        }

        v2_1 = Base64Decoder.cast(Repeatable.class, v2_1);
        // A handle of another type is reported under "repeat" with the expected class name and
        // skipped.
        if(v2_1 == null) {
            AdController.reportWrongType(v0_1, "repeat", v1, Repeatable.class.getSimpleName());
            return v0_2;
        }

        Dispatcher.post(new FirebaseMessagingHelper(v2_1, 11));
        return v0_2;
    }
}
