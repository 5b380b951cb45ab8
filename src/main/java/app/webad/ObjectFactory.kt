package app.webad

import tracking.TrackingState

/**
 * Creates a new [TrackingState] each time it is invoked.
 */
object ObjectFactory : () -> Any {
    /**
     * Each call returns a new instance; none is shared between calls.
     */
    override fun invoke(): Any =
        TrackingState()
}
