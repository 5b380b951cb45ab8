/*
 * Builds an error message whose prefix is chosen by kind (0 missing parameters, 1 direction, 2
 * base, any other value easing), followed by name and then detail in parentheses.
 */
package ads.bidmachine.media

import callbacks.ResultCallback

public class ErrorMessage(
    @JvmField public val name: String,
    @JvmField public val detail: String,
    @JvmField public val kind: Int
) : ResultCallback
{
    override fun get(): String
    {
        return when (kind) {
            0 -> "Not enough parameters - ".plus(name).plus(" (").plus(detail).plus(")")
            1 -> "Unsupported animation direction - ".plus(name).plus(" (").plus(detail).plus(")")
            2 -> "Unsupported animation base - ".plus(name).plus(" (").plus(detail).plus(")")
            else -> "Unsupported animation easing - ".plus(name).plus(" (").plus(detail).plus(")")
        }
    }
}
