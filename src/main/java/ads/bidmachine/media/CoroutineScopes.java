/*
 * Holds one shared coroutine scope, built from a new job and the default dispatcher passed to
 * z0_2.r.
 */
package ads.bidmachine.media;

import async.CoroutineLauncher;
import async.Dispatchers;
import io.bidmachine.z0_2;
import scopes.ContextScope;

public abstract class CoroutineScopes {
	public static final ContextScope scope =CoroutineLauncher.createScope((z0_2.r(CoroutineLauncher.newJob(),Dispatchers.DEFAULT)));
}
