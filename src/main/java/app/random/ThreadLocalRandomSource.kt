/*
 * Uses the calling thread's ThreadLocalRandom for each call rather than a shared instance.
 */
package app.random

import app.random.base.RandomSourceBase
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

/**
 * Random source backed by [ThreadLocalRandom.current].
 */
class ThreadLocalRandomSource : RandomSourceBase() {
    override fun nextIntValue(): Int {
        // The upper bound is exclusive, so results run from 0 to 99,999,999.
        return ThreadLocalRandom.current().nextInt(0, 100000000)
    }

    override fun nextLongInRange(from: Long, until: Long): Long {
        // ThreadLocalRandom throws IllegalArgumentException when from >= until.
        return ThreadLocalRandom.current().nextLong(from, until)
    }

    /**
     * Each read returns the current thread's instance, so do not cache it across threads.
     */
    override val random: Random
        get() = ThreadLocalRandom.current()
}
