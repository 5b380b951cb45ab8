/*
 * Resolves an ad handle by key on the controller and, if it is an AdForm, posts a ShowTask
 * carrying the handle, both callbacks, the device adapter and the value 1. Unlike the other
 * actions, a failed lookup also invokes onFailure, so the caller hears about it directly. create
 * copies every captured value into a new instance bound to a scope and continuation, and invoke
 * runs that copy at once with Unit.
 */
package ads2;

import dispatch.Dispatcher;
import results.ResultHolder;
import util.Base64Decoder;
import types.Unit;
import coroutine.Continuation;
import app.event.ResumeAction;
import bridge.DeviceAdapter;
import forms.AdForm;
import lambda.SuspendLambdaBase;
import functions.FunctionTwo;
import scope.CoroutineScopeRef;

public final class ShowAction extends SuspendLambdaBase implements FunctionTwo {
    public final AdController host;
    public final String key;
    /**
     * This callback is invoked here on a failed lookup and is also handed to ShowTask.
     */
    public final ResumeAction onFailure;
    public final DeviceAdapter view;
    /**
     * This callback is never called here; it reaches ShowTask unchanged.
     */
    public final ResumeAction onSuccess;
    public Object scope;

    public ShowAction(AdController controller, String key, ResumeAction onFailure, Continuation completion,
            DeviceAdapter view, ResumeAction onSuccess) {
        this.host = controller;
        this.key = key;
        this.onFailure = onFailure;
        this.view = view;
        this.onSuccess = onSuccess;
        super(2, completion);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        ShowAction action = new ShowAction(this.host, this.key, this.onFailure, continuation,
                this.view, this.onSuccess);
        action.scope = value;
        return action;
    }

    @Override
    public Object invoke(Object scope, Object completion) {
        return ((ShowAction)this.create(((CoroutineScopeRef)scope), ((Continuation)completion))).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultHolder.throwOnFailure(result);
        AdController controller = this.host;
        String key = this.key;
        Object handle = controller.getHandle(key);
        ResumeAction onFailure = this.onFailure;
        Unit unit = Unit.INSTANCE;
        // The failure callback runs whenever the ad cannot be resolved.
        if(handle == null) {
            AdController.reportMissing(controller, "show", key);
            // The report is made before the callback, so it is logged even if onFailure throws.
            onFailure.invoke();
            return unit;
        }

        // A null here means the handle exists but is not an AdForm.
        handle = Base64Decoder.cast(AdForm.class, handle);
        if(handle == null) {
            AdController.reportWrongType(controller, "show", key, AdForm.class.getSimpleName());
            onFailure.invoke();
            return unit;
        }

        // this.onFailure is the same object as the local onFailure above, so ShowTask gets the
        // callback already used for lookup failures.
        Dispatcher.post(new ShowTask(handle, this.onFailure, this.view, this.onSuccess, 1));
        return unit;
    }
}
