/*
 * Schedules expiration tasks on the main thread handler and keeps each task's cancelled flag in
 * step with the handler queue.
 */
package io.bidmachine;

import common.ThreadUtils;
import expiration.ExpirationTask;

public final class HandlerTaskScheduler implements ExpirationHandler.TaskScheduler {
    @Override
    public final void scheduleTask(ExpirationTask task, long delay) {
        // The flag is reset first, so a task that was cancelled before can be posted again.
        task.cancelled.set(false);
        ThreadUtils.mainHandler.postDelayed(task, delay);
    }

    @Override
    public final void cancelTask(ExpirationTask task) {
        // The flag is set as well as removing the posted callback, so anything checking the flag
        // sees the cancellation.
        task.cancelled.set(true);
        ThreadUtils.mainHandler.removeCallbacks(task);
    }
}
