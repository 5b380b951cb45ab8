/*
 * Supplies cache parameters for a source through a Kotlin suspend-style continuation.
 */
package ads.bidmachine.media;

import kotlin.coroutines.Continuation;

public interface CacheParamsProvider{
	Object getCacheParams(Object source,Continuation continuation);
}
