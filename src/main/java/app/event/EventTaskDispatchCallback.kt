package app.event

import app.event.params.EventTaskBucketParams
import app.event.params.EventType

/**
 * Runs the received bucket list, or the base list when none is received, as a sequence.
 */
internal class EventTaskDispatchCallback(
    /**
     * Buckets used when the callback receives no list.
     */
    private val baseEventTaskBucketParamsList: List<EventTaskBucketParams>,
    /**
     * Extras passed on to every task.
     */
    private val taskParamsList: List<Any?>?,
    /**
     * [EventTaskManager] that executes the buckets.
     */
    private val manager: EventTaskManager,
    private val eventType: EventType
) : (List<EventTaskBucketParams>?) -> Unit {

    /**
     * A null list falls back to the base buckets; an empty list does not, so nothing runs. The
     * extras list goes unchanged to every bucket.
     */
    override fun invoke(value: List<EventTaskBucketParams>?) {
        EventTaskManager.runSequence(
            value ?: baseEventTaskBucketParamsList,
            taskParamsList,
            manager,
            eventType
        )
    }
}
