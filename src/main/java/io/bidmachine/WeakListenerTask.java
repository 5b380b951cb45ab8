/*
 * An expiration task that holds its listener weakly, so a pending task does not keep the listener
 * alive.
 */
package io.bidmachine;

import java.lang.ref.WeakReference;

import expiration.ExpirationTask;

public final class WeakListenerTask extends ExpirationTask {
    public final WeakReference<ExpirationHandler.Listener> listenerWeakReference;

    public WeakListenerTask(ExpirationHandler.Listener listener) {
        this.listenerWeakReference = new WeakReference<>(listener);
    }
}
