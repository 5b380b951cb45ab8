/*
 * Returns the renderer cache for ConfigRegistry's current context, or null when no configuration
 * is current.
 */
package ads2

import config.ConfigRegistry
import ads.bidmachine.media.RendererCache

object CacheSnapshotProvider : () -> Any? {
    override fun invoke(): Any? {
        return ConfigRegistry.current?.let {
            RendererCache.getRendererCache(it.context)
        }
    }
}
