// Stand-in for Google Mobile Ads' start-up status.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
