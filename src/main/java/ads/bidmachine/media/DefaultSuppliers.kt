/*
 * Function0 whose kind picks the result of each invoke: kind 0 returns the current wall-clock time
 * in milliseconds, and any other kind returns a new MediaCache.
 */
package ads.bidmachine.media

import app.media.cache.MediaCache
import kotlin.jvm.internal.Lambda

class DefaultSuppliers(arity: Int, private val kind: Int) : Lambda<Any>(arity), Function0<Any> {

    override fun invoke(): Any {
        return when (kind) {
            0 -> System.currentTimeMillis()
            else -> MediaCache()
        }
    }

    companion object {
        val CURRENT_TIME = DefaultSuppliers(0, 0)
        val NEW_INSTANCE = DefaultSuppliers(0, 1)
    }
}
