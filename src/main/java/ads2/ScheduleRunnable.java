package ads2;

import dispatch.Dispatcher;
import handlers.MainHandler;
import app.icons.Clickable;
import app.icons.Schedulable;
import app.icons.ScheduledTask;
import app.icons.Task;
import java.util.concurrent.TimeUnit;
import tasks.TaskQueue;

/**
 * target must implement both Schedulable and Clickable, because run casts it through both.
 */
public final class ScheduleRunnable implements Task {
    public final long delay;
    public final Object target;

    public ScheduleRunnable(Object arg1, long arg2) {
        this.target = arg1;
        this.delay = arg2;
    }

    @Override
    public final void run() {
        ScheduledTask v0 = new ScheduledTask(((Clickable)((Schedulable)this.target)));
        long v4 = this.delay;
        v0.delay = v4;
        // The deadline is absolute: a delay of 1500 at time T gives T + 1500 ms.
        v0.deadline = System.currentTimeMillis() + v4;
        v4 = v0.delay;
        // A positive delay goes to the main handler, otherwise the task is posted at once.
        if(v4 > 0) {
            // Throws NullPointerException here, before tracking, if the executor is unset.
            Dispatcher.executor.getClass();
            TaskQueue.track(v0, false);
            MainHandler.handler.postDelayed(v0, TimeUnit.MILLISECONDS.toMillis((((long)v0.delay))));
            return;
        }

        Dispatcher.post(v0);
    }
}
