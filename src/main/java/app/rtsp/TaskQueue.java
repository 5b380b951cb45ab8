package app.rtsp;

import holders.MultiHolder;

public interface TaskQueue {
    void enqueue(PendingTask pendingQueue);

    /**
     * A null listener queues the runnable with no guard; otherwise the listener is wrapped as the
     * task's guard.
     */
    default void post(final RendererInitializer playbackInfoListener, Runnable runnable) {
        MultiHolder prepareManager = playbackInfoListener == null ? null : new MultiHolder(playbackInfoListener, 1);
        enqueue(new PendingTask(prepareManager, runnable));
    }

    void quit();

    void start();
}
