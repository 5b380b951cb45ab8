// Stand-in for the AdMob mediation adapter; the game uses only its class, as a key for extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
