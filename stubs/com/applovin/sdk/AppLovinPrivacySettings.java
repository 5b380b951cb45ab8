// Stand-in for the AppLovin ad SDK's privacy settings: it keeps the user's consent.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {

    private static volatile boolean hasUserConsent;

    public static void setHasUserConsent(boolean consent, Context context) {
        hasUserConsent = consent;
    }

    public static boolean hasUserConsent(Context context) {
        return hasUserConsent;
    }
}
