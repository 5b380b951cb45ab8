/*
 * Holds one detector's state for an ad element: atomic started, stopped and completed flags, its
 * detection tasks, and an optional pending task. reschedule cancels that pending task and, while
 * the detector is active, schedules it again after the configured delay. The scheduler is created
 * lazily on first use. Because the factory's schedulers all post to one handler thread, every
 * detector's tasks run on that thread.
 */
package jalverex

import detectionmodel.DetectorParams
import listeners.JalveRexDetectorListener
import scheduling.TaskScheduler
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

class JalveRexDetector(
    val elementId: Int,
    val adElementName: String,
    val jalveRexDetectorParams: DetectorParams,
    val jalveRexDetectorListener: JalveRexDetectorListener,
) {

    /**
     * True only after start and before either completion or stop.
     */
    val isActive: Boolean
        get() = started.get() && completed.get().not() && stopped.get().not()

    @Volatile
    var timestamp: Long = 0

    val taskManager: Lazy<TaskScheduler> = lazy(LazyThreadSafetyMode.SYNCHRONIZED, DetectorTaskManagerFactory.instance)
    var pendingTask: DetectorTaskState? = null
    val tasks = CopyOnWriteArrayList<DetectionTask>()
    val started = AtomicBoolean(false)
    val stopped = AtomicBoolean(false)
    val completed = AtomicBoolean(false)
    val lock = Any()

    // Cancels the pending task and schedules it again while detection is still active
    fun reschedule() {
        synchronized(lock) {
            synchronized(lock) {
                pendingTask?.let { taskManager.value.cancel(it) }
            }
            if (isActive) {
                pendingTask?.let { taskManager.value.schedule(it, jalveRexDetectorParams.delayMillis) }
            }
        }
    }
}
