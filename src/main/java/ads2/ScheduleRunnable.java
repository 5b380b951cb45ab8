/*
 * Wraps a Schedulable target in a ScheduledTask, records its delay and absolute deadline, then
 * either queues it on the main handler after the delay or posts it to the Dispatcher at once.
 */
package ads2;

import dispatch.Dispatcher;
import handlers.MainHandler;
import app.icons.Clickable;
import app.icons.Schedulable;
import app.icons.ScheduledTask;
import app.icons.Task;
import java.util.concurrent.TimeUnit;
import tasks.TaskQueue;

public final class ScheduleRunnable implements Task {
    public final long delay;
    public final Object target;

    public ScheduleRunnable(Object target, long delay) {
        this.target = target;
        this.delay = delay;
    }

    @Override
    public final void run() {
        // The target must be both Schedulable and Clickable, or one of these casts throws
        // ClassCastException.
        ScheduledTask task = new ScheduledTask(((Clickable)((Schedulable)this.target)));
        task.delay = this.delay;
        // Example: a delay of 500 at time T gives a deadline of T + 500; a delay of 0 or a
        // negative delay still sets a deadline, but the task is posted at once below.
        task.deadline = System.currentTimeMillis() + this.delay;
        // A positive delay goes to the main handler, otherwise the task is posted at once.
        if(task.delay > 0) {
            // This line has no effect beyond throwing NullPointerException if executor is null.
            Dispatcher.executor.getClass();
            TaskQueue.track(task, false);
            // toMillis on a millisecond value returns it unchanged, so the handler waits exactly
            // delay milliseconds.
            MainHandler.handler.postDelayed(task, TimeUnit.MILLISECONDS.toMillis(task.delay));
            return;
        }

        Dispatcher.post(task);
    }
}
