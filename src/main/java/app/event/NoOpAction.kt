/*
 * Completion callback that does nothing, used when no follow-up is needed.
 */
package app.event

internal val NoOpAction: () -> Unit = object : () -> Unit {
    override fun invoke() {
        // no-op
    }
}
