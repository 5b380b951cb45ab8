/*
 * Receives a network adapter's initialization result for a NetworkInitManager that it holds only
 * weakly. Once the manager has been collected, results are dropped. On success it logs under the
 * network name, records or clears the header bidding init event, and removes the manager from the
 * pending set. Failures are passed to the manager.
 */
package io.bidmachine;

import java.lang.ref.WeakReference;

import common.Logger;
import tracking.EventParams;
import tracking.EventTracker;

public final class WeakNetworkInitCallback implements InternalNetworkInitializationCallback {
    public final WeakReference<NetworkInitManager> weakReference;

    public WeakNetworkInitCallback(NetworkInitManager networkInitManager) {
        weakReference = new WeakReference<>(networkInitManager);
    }

    @Override
    public final void onSuccess(NetworkAdapter adapter) {
        NetworkInitManager networkInitManager = weakReference.get();
        if (networkInitManager != null) {
            DeferredLogTask logTask = new DeferredLogTask(adapter, 2);
            String networkName = networkInitManager.networkName;
            Logger.logWithTag(networkName, logTask);
            EventTracker eventTracker = networkInitManager.eventTracker;
            // Only header bidding adapters finish the tracked init event, with the network name
            // attached; for any other adapter the started event is cleared instead.
            if (adapter instanceof HeaderBiddingAdapter) {
                EventParams eventParams = new EventParams();
                eventParams.networkName = networkName;
                eventTracker.eventFinish(TrackEventType.HeaderBiddingNetworkInitialize, null, eventParams, null);
            } else {
                eventTracker.clearEvent(TrackEventType.HeaderBiddingNetworkInitialize);
            }
            // Removing the manager here drops the static reference that pendingInits keeps to it.
            NetworkInitManager.pendingInits.remove(networkInitManager);
        }
    }

    @Override
    public final void onFail(NetworkAdapter adapter, String message) {
        NetworkInitManager networkInitManager = weakReference.get();
        if (networkInitManager != null) {
            networkInitManager.onInitFailed(message);
        }
    }
}
