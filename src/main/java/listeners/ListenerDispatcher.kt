/*
 * Consumer that routes each value by mode. Mode 0 forwards it to the consumer held in target. Mode
 * 1 posts a ResultWrapper to the DeviceAdapter held in target. Any other mode drains every
 * consumer queued in ResultCache under the ad unit id held in target and passes the result to
 * each.
 */
package listeners

import functional.Consumer
import results.ResultCache
import results.ResultWrapper
import bridge.DeviceAdapter

/**
 * Passes a value on depending on [mode]: to a single consumer, to a [DeviceAdapter],
 * or to all consumers pending under the key held in [target].
 */
class ListenerDispatcher(
    var target: Any?,
    val mode: Int
) : Consumer<Any?> {

    /**
     * This gives a null target with mode 0, so accept throws until target is assigned.
     */
    constructor() : this(null, 0)

    @Suppress("UNCHECKED_CAST")
    override fun accept(value: Any?) {
        when (mode) {
            0 -> {
                val listener = target as Consumer<Any?>?
                    ?: throw NullPointerException("Listener is not set.")
                listener.accept(value)
            }

            1 -> {
                val result = value as ResultWrapper? ?: ResultWrapper(-3)
                val adapter = target as DeviceAdapter
                adapter.postResult(result)
            }

            else -> {
                val result = value as ResultWrapper?
                val adUnitId = target as String
                // The queue is taken and removed while holding the lock, so each queued listener
                // is notified once. The callbacks then run after the lock is released.
                val listeners = synchronized(ResultCache.lock) {
                    // With no queue for this id, accept returns without notifying anyone.
                    val pending = ResultCache.pendingListeners.get(adUnitId) as ArrayList<*>? ?: return
                    ResultCache.pendingListeners.remove(adUnitId)
                    pending
                }
                for (listener in listeners) {
                    (listener as Consumer<Any?>).accept(result)
                }
            }
        }
    }
}
