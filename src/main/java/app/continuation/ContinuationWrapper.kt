/*
 * A one-method contract; resume takes no value and returns nothing.
 */
package app.continuation

/**
 * A suspended coroutine that can be resumed.
 */
interface ContinuationWrapper {
    fun resume()
}
