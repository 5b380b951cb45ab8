/*
 * Queue contract for PendingTask work. post wraps an optional RendererInitializer in a MultiHolder
 * guard, which is null when there is no listener, and then enqueues the task.
 */
package app.rtsp;

import holders.MultiHolder;

public interface TaskQueue {
    void enqueue(PendingTask task);

    default void post(final RendererInitializer listener, Runnable runnable) {
        MultiHolder guard = listener == null ? null : new MultiHolder(listener, 1);
        enqueue(new PendingTask(guard, runnable));
    }

    void quit();

    void start();
}
