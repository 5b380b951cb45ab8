package app.event

/**
 * Describes a task target and its value for logging purposes.
 */
internal class TargetDescription(
    private val target: String?,
    private val value: String?,
    private val type: Int
) : () -> String {

    /**
     * Type 0 omits the "value -" label; all other types include it.
     */
    override fun invoke(): String {
        return when (type) {
            0 -> "target - $target, $value"
            else -> "target - $target, value - $value"
        }
    }
}
