/*
 * Subclasses supply a plain int, a long between two bounds and the backing java.util.Random.
 */
package app.random.base

import java.util.Random

/**
 * A source of random numbers.
 */
abstract class RandomSourceBase {
    abstract fun nextIntValue(): Int

    abstract fun nextLongInRange(from: Long, until: Long): Long

    abstract val random: Random
}
