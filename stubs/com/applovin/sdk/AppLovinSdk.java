// Stand-in for the AppLovin ad SDK's start-up: there is nothing to start.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {

    /**
     * Empty, where the real SDK starts its set-up.
     */
    public static void initializeSdk(Context context) {
    }
}
