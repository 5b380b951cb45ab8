/*
 * Holds the storage, listener set and threshold that a trim reads. trimCache asks each enabled
 * listener's manager to clear when free storage is low. Nothing happens if stats() returns null or
 * the free ratio is at or above threshold. Each clear is launched on that manager's own scope, and
 * trimCache returns without waiting for it.
 */
package app.media.cache

import android.os.Environment

import java.util.concurrent.CopyOnWriteArraySet

import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

import kotlinx.coroutines.launch

import ads.bidmachine.media.RequestHolder

import mediafile.CacheLogMessages

import policy.CachePolicy
import policy.ScopeFactory

import ratios.Ratio

class MediaCache {
    val ttl: Duration = 10.seconds
    val storage = FileStorage(Environment.getDataDirectory())
    /**
     * CopyOnWriteArraySet iterates over a snapshot, so listeners can be added or removed while a
     * trim loops without a ConcurrentModificationException.
     */
    val listeners = CopyOnWriteArraySet<RequestHolder>()
    val lazyScope = lazy(ScopeFactory(CachePolicy.instance, 3))
    val threshold: Double = Ratio.normalize(0.1)

    companion object {
        @JvmStatic
        fun trimCache(cache: MediaCache) {
            val stats = cache.storage.stats()
            if (stats != null && stats.freeRatio < cache.threshold) {
                for (request in cache.listeners) {
                    val manager = request.manager
                    val settings = manager.settings
                    if (settings.config.enabled) {
                        manager.logger.log("MediaFileCacheManager", CacheLogMessages.lowStorage)
                        manager.scope.value.launch { settings.clear(manager) }
                    }
                }
            }
        }
    }
}
