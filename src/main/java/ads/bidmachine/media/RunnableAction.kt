/*
 * Adapts a Runnable to Function0 of Unit; every kind runs the same Runnable once per invoke.
 */
package ads.bidmachine.media

import kotlin.jvm.internal.Lambda

class RunnableAction(private val value: Runnable, private val kind: Int) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke(): Unit {
        return when (kind) {
            0 -> value.run()
            1 -> value.run()
            else -> value.run()
        }
    }
}
