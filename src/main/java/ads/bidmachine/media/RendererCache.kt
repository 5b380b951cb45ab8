/*
 * Lazily creates one process-wide RenderCache by double-checked locking: the volatile field is
 * read without the lock, then read again under the lock before building, so concurrent first
 * callers share one instance.
 */
package ads.bidmachine.media

import cachepolicy.CachePolicy
import rendercache.RenderCache
import fetcher.RendererFetcher
import lazyutil.LazyFactory
import lazyvalue.Lazy
import android.content.Context
import app.media.cache.MediaCache
import serial.Serializer
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

public object RendererCache
{
    @Volatile
    @JvmField
    public var cacheInstance: RenderCache? = null
    @JvmField
    public val initialized = AtomicBoolean(false)
    @JvmField
    public val rendererLazy: Lazy<MediaCache> = LazyFactory.create(DefaultSuppliers.NEW_INSTANCE)
    @JvmField
    public val lock = Any()

    @JvmStatic
    public fun getRendererCache(context: Context): RenderCache
    {
        return cacheInstance ?: synchronized(lock) {
            cacheInstance ?: run {
                // The cache folder lives under noBackupFilesDir and the fetcher's temp folder
                // under cacheDir; the fetcher and the cache share one serializer and the default
                // policy.
                val cacheFolder = File(context.noBackupFilesDir, "bm/renderer/cache")
                val tempFolder = File(context.cacheDir, "bm/renderer/temp")
                val cacheSerializer = Serializer()
                val policy = CachePolicy.DEFAULT
                val rendererFetcher = RendererFetcher(context, tempFolder, policy, cacheSerializer)
                val renderer = RenderCache(cacheFolder, rendererFetcher, rendererLazy.value, policy, cacheSerializer)
                cacheInstance = renderer
                renderer
            }
        }
    }
}
