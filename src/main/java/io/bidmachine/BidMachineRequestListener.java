/*
 * Reacts to ad request outcomes; only expiry has an effect, and success and failure are ignored.
 */
package io.bidmachine;

import errors.AdError;
import models.AdResult;

public final class BidMachineRequestListener implements AdRequest.AdRequestListener {
    @Override
    public final void onRequestSuccess(AdRequest adRequest, AdResult bidResponse) {
    }

    @Override
    public final void onRequestExpired(AdRequest adRequest) {
        // An expired request is released from BidMachineFetcher, so it is no longer available
        // there.
        BidMachineFetcher.release(adRequest);
    }

    @Override
    public final void onRequestFailed(AdRequest adRequest, AdError error) {
    }
}
