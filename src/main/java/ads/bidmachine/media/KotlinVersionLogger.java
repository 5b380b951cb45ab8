/*
 * A coroutine body that logs the running Kotlin runtime version under the BidMachine tag. invoke
 * builds a fresh instance through create, runs invokeSuspend at once with Unit and returns Unit,
 * so the work finishes without suspending.
 */
package ads.bidmachine.media;

import async.CoroutineScope;
import coroutines.Continuation;
import functions.FunctionTwo;
import lambdas.SuspendLambda;
import results.ResultHolder;
import runtime.KotlinVersion;
import runtime.Unit;
import utils.Logger;

public final class KotlinVersionLogger extends SuspendLambda implements FunctionTwo{
	@Override
	public final Continuation create(final Object value,final Continuation completion){
		// Arity 2 matches the two arguments taken by invoke.
		return new KotlinVersionLogger(2,completion);
	}

	@Override
	public final Object invoke(final Object scope,final Object completion){
		Object created = create(((CoroutineScope)scope),((Continuation)completion));
		Unit unit = Unit.INSTANCE;
		((KotlinVersionLogger)created).invokeSuspend(unit);
		return unit;
	}

	@Override
	public final Object invokeSuspend(final Object result){
	          // A failed result is rethrown here, before anything is logged.
	          ResultHolder.throwOnFailure(result);
	          Logger.log("BidMachine","Kotlin runtime version is " + KotlinVersion.CURRENT);
	          return Unit.INSTANCE;
	}

    public KotlinVersionLogger(final int arity,final Continuation completion){
    	super(arity,completion);
    }
}
