/*
 * Makes a SemaphoreSegment linked to previous with the given id, and passes 0 as the third
 * constructor argument.
 */
package semaphore

import functions.FunctionTwo

val SemaphoreSegmentFactory = object : FunctionTwo<Long, SemaphoreSegment, SemaphoreSegment> {
    override fun invoke(id: Long, previous: SemaphoreSegment): SemaphoreSegment {
        val segmentSize = SemaphoreSegmentSupport.SEGMENT_SIZE
        return SemaphoreSegment(id, previous, 0)
    }
}
