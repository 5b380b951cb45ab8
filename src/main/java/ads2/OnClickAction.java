package ads2;

import dispatch.Dispatcher;
import results.ResultHolder;
import util.Base64Decoder;
import util.CheckResult;
import types.Unit;
import coroutine.Continuation;
import intrinsics.CoroutineSingletons;
import app.icons.Clickable;
import lambda.SuspendLambdaBase;
import clicks.ClickEvent;
import functions.FunctionTwo;
import scope.CoroutineScopeRef;
import data.DataSource;

/**
 * Resolves the ad handle for key and posts a click event. It never suspends and returns Unit on
 * every path.
 */
public final class OnClickAction extends SuspendLambdaBase implements FunctionTwo {
    public final AdController host;
    public final String key;
    public Object scope;
    public final CheckResult handler;
    public final DataSource listener;

    public OnClickAction(AdController controller, String p, Continuation arg, CheckResult p2, DataSource p3) {
        this.host = controller;
        this.key = p;
        this.handler = p2;
        this.listener = p3;
        super(2, arg);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Each call gets a fresh copy, so this instance's scope stays unset and the same action
        // can be started many times.
        OnClickAction v0 = new OnClickAction(this.host, this.key, continuation, this.handler, this.listener);
        v0.scope = obj;
        return v0;
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        return ((OnClickAction)this.create(((CoroutineScopeRef)obj), ((Continuation)obj2))).invokeSuspend(Unit.INSTANCE);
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
        // A missing handle is reported under "onClickResolved" and ends the call without posting
        // an event.
        if(v0_2 == null) {
            AdController.reportMissing(v3, "onClickResolved", v0_1);
            return v3_1;
        }

        v0_2 = Base64Decoder.cast(Clickable.class, v0_2);
        // A handle that is not Clickable is reported with the expected type name and not posted.
        if(v0_2 == null) {
            AdController.reportWrongType(v3, "onClickResolved", v0_1, Clickable.class.getSimpleName());
            return v3_1;
        }

        Dispatcher.post(new ClickEvent(v0_2, this.handler, this.listener));
        return v3_1;
    }
}
