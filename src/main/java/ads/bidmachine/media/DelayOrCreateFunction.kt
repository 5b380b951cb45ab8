package ads.bidmachine.media

import android.content.Context
import kotlin.jvm.internal.Lambda

/**
 * Kind 0 blocks the calling thread for p1 milliseconds and needs a Number. Other kinds need a
 * Context.
 */
class DelayOrCreateFunction(arity: Int, private val kind: Int) : Lambda<Any>(arity), Function1<Any, Any> {
    override fun invoke(p1: Any): Any =
        when (kind) {
            0 -> Thread.sleep((p1  as Number).toLong())
            else -> TrackingOptions(p1  as Context)
        }


    companion object {
        val DELAY = DelayOrCreateFunction(1, 0)
        val CREATE = DelayOrCreateFunction(1, 1)
    }
}
