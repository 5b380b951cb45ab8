// Stand-in for the Inneractive (Fyber) ad SDK's consent settings: it keeps what it is given.
package com.fyber.inneractive.sdk.external;

public class InneractiveAdManager {

    private static volatile Boolean gdprConsent;
    private static volatile String gdprConsentString;

    public static void setGdprConsent(boolean consent) {
        gdprConsent = consent;
    }

    public static void setGdprConsentString(String consentString) {
        gdprConsentString = consentString;
    }

    public static Boolean getGdprConsent() {
        return gdprConsent;
    }

    public static String getGdprConsentString() {
        return gdprConsentString;
    }
}
