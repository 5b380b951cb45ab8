package jalverex

import android.os.Handler
import android.os.HandlerThread
import scheduling.TaskScheduler

class DetectorTaskManagerFactory: Function0<TaskScheduler> {
    companion object {
        val instance = DetectorTaskManagerFactory()
    }

    override fun invoke(): TaskScheduler {
        // Each call starts a new handler thread, so every scheduler posts its tasks to its own
        // looper.
        val workerThread = HandlerThread("JalveRexDetectorTaskManager").apply { start() }
        val thread = Handler(workerThread.looper)
        return TaskScheduler(thread)
    }
}
