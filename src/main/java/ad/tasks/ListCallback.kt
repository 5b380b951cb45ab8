/*
 * Returns the result of one of two static d50 functions, passing the eight stored values and the
 * invocation argument. Kind 0 selects a and any other value selects b.
 */
package ad.tasks

import com.inmobi.media.b50
import com.inmobi.media.d50
import com.inmobi.media.k40
import com.inmobi.media.q40
import functions.Invokable
import kotlin.jvm.internal.z_2
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicInteger

/** Hands the received list to [d50.a] when [kind] is 0, otherwise to [d50.b]. */
class ListCallback(
    val source: d50,
    val zoom: z_2,
    val fetched: ArrayList<*>,
    val remaining: AtomicInteger,
    val nodes: q40,
    val visited: z_2,
    val forward: b50,
    val backward: k40,
    val kind: Int
) : Invokable {

    /**
     * A non-List argument fails with ClassCastException; null passes on.
     */
    override fun invoke(arg: Any?): Any? = if (kind == 0)
        d50.a(source, zoom, fetched, remaining, nodes, visited, forward, backward, arg as List<*>?)
    else
        d50.b(source, zoom, fetched, remaining, nodes, visited, forward, backward, arg as List<*>?)
}
