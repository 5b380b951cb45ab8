/*
 * Requires a Number argument, otherwise throwing, and returns an empty string.
 */
package app.ads.ui

import kotlin.jvm.internal.Lambda

object EmptyStringMapper : Lambda<Any?>(1), (Any?) -> Any? {
    override fun invoke(value: Any?): Any {
        (value as Number).toInt()
        return ""
    }
}
