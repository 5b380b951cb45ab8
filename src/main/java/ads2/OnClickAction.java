/*
 * Looks up an ad handle by key on the controller, checks that it is a Clickable, and posts a
 * ClickEvent carrying that handle, the stored check result and the data source to the Dispatcher.
 * create copies the captured fields into a new instance bound to the given scope and continuation.
 * invoke builds that copy and runs its invokeSuspend at once with Unit. A missing or wrongly typed
 * handle is reported through AdController under "onClickResolved", and nothing is posted.
 */
package ads2;

import dispatch.Dispatcher;
import results.ResultHolder;
import util.Base64Decoder;
import util.CheckResult;
import types.Unit;
import coroutine.Continuation;
import app.icons.Clickable;
import lambda.SuspendLambdaBase;
import clicks.ClickEvent;
import functions.FunctionTwo;
import scope.CoroutineScopeRef;
import data.DataSource;

public final class OnClickAction extends SuspendLambdaBase implements FunctionTwo {
    public final AdController host;
    public final String key;
    /**
     * Set only by create from the value it receives; invokeSuspend never reads it.
     */
    public Object scope;
    public final CheckResult checkResult;
    public final DataSource origin;

    public OnClickAction(AdController controller, String key, Continuation completion, CheckResult checkResult, DataSource origin) {
        this.host = controller;
        this.key = key;
        this.checkResult = checkResult;
        this.origin = origin;
        super(2, completion);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        OnClickAction action = new OnClickAction(this.host, this.key, continuation, this.checkResult, this.origin);
        action.scope = value;
        return action;
    }

    @Override
    public Object invoke(Object scope, Object completion) {
        // The casts throw ClassCastException if scope is not a CoroutineScopeRef or completion is
        // not a Continuation.
        return ((OnClickAction)this.create(((CoroutineScopeRef)scope), ((Continuation)completion))).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultHolder.throwOnFailure(result);
        AdController controller = this.host;
        String key = this.key;
        Object handle = controller.getHandle(key);
        Unit unit = Unit.INSTANCE;
        if(handle == null) {
            AdController.reportMissing(controller, "onClickResolved", key);
            return unit;
        }

        // cast yields null when the handle is not a Clickable, which the check below turns into a
        // wrong-type report naming the class.
        handle = Base64Decoder.cast(Clickable.class, handle);
        if(handle == null) {
            AdController.reportWrongType(controller, "onClickResolved", key, Clickable.class.getSimpleName());
            return unit;
        }

        // Only the posting happens here; the event is handled wherever Dispatcher runs it.
        Dispatcher.post(new ClickEvent(handle, this.checkResult, this.origin));
        return unit;
    }
}
