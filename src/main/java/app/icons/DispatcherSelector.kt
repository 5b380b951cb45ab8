package app.icons

import ve.L

/**
 * kind 0 selects the first dispatcher object; any other value selects the second.
 */
class DispatcherSelector(private val kind: Int) : () -> Any {

    override fun invoke(): Any {
        // Reading the holder field makes sure its class is initialized first.
        L.a
        return when (kind) {
            0 -> Ae.o_2.a.g
            else -> Ce.d_2.e
        }
    }

    companion object {
        val defaultDispatcher = DispatcherSelector(0)
        val mainDispatcher = DispatcherSelector(1)

    }
}
