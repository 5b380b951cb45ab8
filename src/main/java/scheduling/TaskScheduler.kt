package scheduling

import android.os.Handler

/**
 * Schedules tasks on the given handler's looper.
 */
class TaskScheduler(val handler: Handler)
