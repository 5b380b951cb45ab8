// Stand-in for Google Mobile Ads' reward: the game grants its own amount, so it carries nothing.
package com.google.android.gms.ads.rewarded;

public class RewardItem {
}
