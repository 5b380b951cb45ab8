/*
 * Wraps a named HandlerThread and a Handler bound to its looper, and holds the last PendingTask
 * run there plus a completion task. Call startThread before using the thread, handler or task
 * fields, since they stay null until then.
 */
package app.rtsp;

import android.os.Handler;
import android.os.HandlerThread;

public final class LooperThread {
    public final String threadName;
    public final int threadPriority;
    public HandlerThread thread;
    public Handler handler;
    public PendingTask pending;
    public TaskRunnable task;

    public LooperThread(String threadName, int threadPriority) {
        this.threadName = threadName;
        this.threadPriority = threadPriority;
    }

    public final synchronized void startThread(TaskRunnable task) {
        thread = new HandlerThread(threadName, threadPriority);
        thread.start();
        handler = new Handler(thread.getLooper());
        this.task = task;
    }
}
