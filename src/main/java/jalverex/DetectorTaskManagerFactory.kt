package jalverex

import android.os.Handler
import android.os.HandlerThread
import scheduling.TaskScheduler

class DetectorTaskManagerFactory: Function0<TaskScheduler> {
    companion object {
        val instance = DetectorTaskManagerFactory()
        private val workerThread by lazy { HandlerThread("JalveRexDetectorTaskManager").apply { start() } }
    }

    override fun invoke(): TaskScheduler {
        // Every scheduler posts its tasks to the looper of the one shared handler thread.
        return TaskScheduler(Handler(workerThread.looper))
    }
}
