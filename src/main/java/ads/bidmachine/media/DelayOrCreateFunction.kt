package ads.bidmachine.media

import android.content.Context
import kotlin.jvm.internal.Lambda

/**
 * Kind 0 blocks the calling thread for input milliseconds and needs a Number. Other kinds need a
 * Context.
 */
class DelayOrCreateFunction(arity: Int, private val kind: Int) : Lambda<Any>(arity), Function1<Any, Any> {
    override fun invoke(input: Any): Any =
        when (kind) {
            0 -> Thread.sleep((input as Number).toLong())
            else -> TrackingOptions(input as Context)
        }


    companion object {
        val DELAY = DelayOrCreateFunction(1, 0)
        val CREATE = DelayOrCreateFunction(1, 1)
    }
}
