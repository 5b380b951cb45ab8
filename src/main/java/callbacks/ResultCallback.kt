/*
 * A single-method supplier; get may return any value, including null.
 */
package callbacks

/**
 * Supplies a result when asked.
 */
interface ResultCallback {
    fun get(): Any?
}
