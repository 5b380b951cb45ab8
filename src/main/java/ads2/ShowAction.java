package ads2;

import dispatch.Dispatcher;
import results.ResultHolder;
import util.Base64Decoder;
import types.Unit;
import coroutine.Continuation;
import intrinsics.CoroutineSingletons;
import app.event.ResumeAction;
import bridge.DeviceAdapter;
import forms.AdForm;
import lambda.SuspendLambdaBase;
import functions.FunctionTwo;
import scope.CoroutineScopeRef;

/**
 * Resolves an AdForm handle and posts a ShowTask. If the lookup or type check fails, it calls
 * onFailure directly instead.
 */
public final class ShowAction extends SuspendLambdaBase implements FunctionTwo {
    public final AdController host;
    public final String key;
    public final ResumeAction onFailure;
    public final DeviceAdapter view;
    public final ResumeAction onSuccess;
    public Object scope;

    /**
     * Mind the order: onFailure comes before the continuation, and onSuccess comes last.
     */
    public ShowAction(AdController controller, String p, ResumeAction arg3, Continuation arg4,
            DeviceAdapter arg5, ResumeAction arg6) {
        this.host = controller;
        this.key = p;
        this.onFailure = arg3;
        this.view = arg5;
        this.onSuccess = arg6;
        super(2, arg4);
    }

    @Override
    public final Continuation create(Object obj, Continuation arg) {
        // create keeps the constructor's argument order, so the two callbacks stay in their
        // places.
        ShowAction v0 = new ShowAction(this.host, this.key, this.onFailure, ((Continuation)arg),
                this.view, this.onSuccess);
        v0.scope = obj;
        return v0;
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        return ((ShowAction)this.create(((CoroutineScopeRef)obj), ((Continuation)obj2))).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons v0 = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultHolder.throwOnFailure(result);
        Object v2 = this.scope;
        AdController v3 = this.host;
        String v5 = this.key;
        Object v0_1 = v3.getHandle(v5);
        ResumeAction v1 = this.onFailure;
        Unit v3_1 = Unit.INSTANCE;
        // The failure callback runs whenever the ad cannot be resolved.
        if(v0_1 == null) {
            AdController.reportMissing(v3, "show", v5);
            v1.invoke();
            return v3_1;
        }

        v0_1 = Base64Decoder.cast(AdForm.class, v0_1);
        if(v0_1 == null) {
            AdController.reportWrongType(v3, "show", v5, AdForm.class.getSimpleName());
            // onFailure runs here, on the calling coroutine, after the report, once for each
            // failed show.
            v1.invoke();
            return v3_1;
        }

        v1 = this.onSuccess;
        DeviceAdapter v5_1 = this.view;
        // onSuccess is never called here. Both callbacks are handed to ShowTask.
        Dispatcher.post(new ShowTask(v0_1, this.onFailure, v5_1, v1, 1));
        return v3_1;
    }
}
