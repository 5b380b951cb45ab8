/*
 * Trims the given MediaCache again and again, pausing for its ttl between passes, until the scope
 * is no longer active; runCatching keeps one failed trim from ending the loop.
 */
package app.media.cache

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

class CacheTrimLoop(val cache: MediaCache) {

    suspend fun run(scope: CoroutineScope) {
        while (scope.isActive) {
            runCatching {
                MediaCache.trimCache(cache)
            }
            delay(cache.ttl)
        }
    }
}
