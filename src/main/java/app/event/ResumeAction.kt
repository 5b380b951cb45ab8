package app.event

import app.continuation.ContinuationWrapper

/**
 * A callback that resumes a [ContinuationWrapper] upon invocation.
 */
internal class ResumeAction(private val cont: ContinuationWrapper) : () -> Unit {
    /**
     * Releases the coroutine awaiting this runner so the next one can start.
     */
    override fun invoke() {
        cont.resume()
    }
}
