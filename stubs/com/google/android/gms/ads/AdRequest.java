// Stand-in for Google Mobile Ads' ad request. Nothing here reads the network extras.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Bundle;

public class AdRequest {

    /**
     * Always false here, unlike the real check against registered test devices.
     */
    public boolean isTestDevice(Context context) {
        return false;
    }

    public static class Builder {

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
