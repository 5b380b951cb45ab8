/*
 * Runs expiration tasks through BidTokenTaskManager, passing scheduling delays as milliseconds,
 * and cancels them through the same manager.
 */
package io.bidmachine;

import java.util.concurrent.TimeUnit;

import expiration.ExpirationTask;

public final class BidTokenTaskScheduler implements ExpirationHandler.TaskScheduler {
    @Override
    public final void scheduleTask(ExpirationTask task, long delay) {
        BidTokenTaskManager.schedule(task, delay, TimeUnit.MILLISECONDS);
    }

    @Override
    public final void cancelTask(ExpirationTask task) {
        BidTokenTaskManager.cancel(task);
    }
}
