/*
 * Adapts an AdProcessCallback to the AdProcessListener contract by handing it to AdapterBase.
 */
package io.bidmachine;

import ads.bidmachine.media.AdapterBase;
import contracts.AdProcessListener;

public final class AdProcessCallbackWrapper extends AdapterBase implements AdProcessListener {
    public AdProcessCallbackWrapper(AdProcessCallback callback) {
        super(callback);
    }
}
