/*
 * Runnable that sends the head event of a ReferrerResultHandler's queue and drives that sender's
 * retry loop. Action 0 checks SDK initialization and connectivity, then reads the head payload
 * while holding the queue lock. It parses the payload into a Request and passes it to
 * ReferrerResultHandler.handle. On success it deletes that row, resets the retry interval to 15
 * and asks the sender for the next event. On failure or any throwable it reposts itself on the
 * sender's main-thread handler with a doubling delay capped at 300 seconds, and any other action
 * only calls sendNext.
 */
package app.tracking;

import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.util.Log;

import logging.Logger;
import persistence.EventStore;
import threading.MainThreadHandler;

public final class EventSendTask implements Runnable {
    /**
     * Selects the branch in run: 0 makes one send attempt, and any other value just calls sendNext
     * on the sender.
     */
    public final int action;
    /**
     * Owner of the queue, context, main-thread handler and retry interval, whose fields this task
     * reads and updates directly.
     */
    public final ReferrerResultHandler sender;

    public EventSendTask(ReferrerResultHandler sender, int action) {
        this.action = action;
        this.sender = sender;
    }

    public void run() {
        switch (this.action) {
            case 0:
                // Returning here posts no retry, unlike the failure paths below, so the loop does
                // not continue from this task.
                if (!SdkCore.instance.initialized) {
                    ReferrerResultHandler.logger.debug("Singular is not initialized!");
                    SdkCore.reportError("ie10");
                    return;
                }

                final ConnectivityManager connectivityManager = NetworkMonitor.getConnectivityManager(this.sender.context);
                final boolean connected;
                // A missing ConnectivityManager is treated the same as being offline.
                if (connectivityManager == null) {
                    NetworkMonitor.logger.debug("connectivityManager is null, returning false");
                    connected = false;
                } else {
                    connected = NetworkMonitor.isConnected(connectivityManager);
                }
                if (!connected) {
                    ReferrerResultHandler.logger.debug("Oops, not connected to internet!");
                    SdkCore.reportError("ne10");
                    return;
                }

                try {
                    // retrieve first item from queue:
                    final String serializedPayload;
                    // The row is deleted only after a successful send, under this same lock.
                    synchronized (this.sender.queue) {
                        serializedPayload = this.sender.queue.store.nextPayload();
                    }

                    // An empty queue ends the attempt without scheduling another run.
                    if (serializedPayload == null) {
                        ReferrerResultHandler.logger.info("Queue currently empty, nothing to send. pending next wakeup.");
                        return;
                    }
                    // A parse or send failure throws into the catch block below and is retried
                    // with the same back off.
                    final Request nextRequest = Request.parse(serializedPayload);
                    if (Logger.isLoggable(Log.INFO)) {
                        Log.i("Singular", ReferrerResultHandler.logger.formatMessage("api = ".concat(nextRequest.getClass().getName())));
                    }

                    ReferrerResultHandler.handle(nextRequest);

                    // Success is checked only after handle has processed the request.
                    if (nextRequest.isSuccessful(SdkCore.instance)) {
                        // if event was sent successfully, remove it from queue and continue sending flow with next event, overriding rc for the sent event:
                        PrefStore.of(this.sender.context, "pref_retry_count").remove("rc-" + Long.toString(nextRequest.getRetryCount()));
                        // Before this, the retry-count preference keyed by "rc-" plus the
                        // request's retry count is dropped.
                        synchronized (this.sender.queue) {
                            final EventStore store = this.sender.queue.store;
                            SQLiteDatabase database = null;
                            try {
                                database = ((EventDatabaseHelper) store.helper).getWritableDatabase();
                                EventStore.removeFirst(database);
                            } finally {
                                // The database is closed even when removeFirst throws, and that
                                // throw then reaches the outer catch, which schedules a retry.
                                if (database != null) {
                                    database.close();
                                }
                            }
                        }

                        // cancel pending retries and continue with the next event
                        this.sender.handler.getHandler().removeCallbacksAndMessages(this);
                        // Resetting to 15 means the next failure waits 15 s again, not the grown
                        // interval.
                        this.sender.retryInterval = 15;
                        this.sender.sendNext();
                    } else {
                        ReferrerResultHandler.logger.debug("BAD event send, SLEEPING FOR apiRetryInterval=" + this.sender.retryInterval);
                        SdkCore.reportError("e12");
                        // event not sent, sleep with exponential back off:
                        this.sender.handler.getHandler().removeCallbacksAndMessages(this);
                        MainThreadHandler retryHandler = this.sender.handler;
                        // The delay uses the interval before doubling, so successive failures wait
                        // 15, 30, 60, 120 and 240 s. After that, 480 is capped to 300 and every
                        // later wait is 300 s.
                        int delayMillis = this.sender.retryInterval * 1000;
                        retryHandler.getHandler().postDelayed(this, delayMillis);
                        this.sender.retryInterval *= 2;
                        if (this.sender.retryInterval > 300) {
                            this.sender.retryInterval = 300;
                        }
                    }
                } catch (Throwable throwable) {
                    // An exception is logged and reported, then retried with the same back off.
                    ReferrerResultHandler.logger.errorf("caught general throwable while processing an event: %s", StringUtils.stackTraceOf(throwable));
                    SdkCore.reportError("e11");
                    this.sender.handler.getHandler().removeCallbacksAndMessages(this);
                    // Same schedule as the failure branch, with the delay computed in long
                    // arithmetic through 1000L.
                    this.sender.handler.getHandler().postDelayed(this, this.sender.retryInterval * 1000L);
                    this.sender.retryInterval = Math.min(this.sender.retryInterval * 2, 300);
                }

                return;
            // Any action other than 0 skips every check and just triggers the sender's next send.
            default:
                this.sender.sendNext();
        }
    }
}
