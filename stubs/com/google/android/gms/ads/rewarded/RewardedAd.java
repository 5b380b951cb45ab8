// Stand-in for Google Mobile Ads' rewarded ad. A load needs no network: the callback gets a new ad
// on the main looper after load returns. Only a test's own call may hold the loads and later end
// them loaded or failed (with a LoadAdError). Showing one draws nothing and reports the reward on
// the main looper after show returns.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

import java.util.ArrayList;
import java.util.List;

public class RewardedAd {

    private static List<RewardedAdLoadCallback> heldLoads;

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        if (heldLoads != null) {
            heldLoads.add(callback);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> callback.onAdLoaded(new RewardedAd()));
        }
    }

    /**
     * For tests: later loads wait until endHeldLoads.
     */
    public static void holdLoads() {
        heldLoads = new ArrayList<>();
    }

    /**
     * For tests: ends the held loads on the main looper, loaded or failed; later loads end at once.
     */
    public static void endHeldLoads(boolean loaded) {
        List<RewardedAdLoadCallback> held = heldLoads == null ? List.of() : heldLoads;
        heldLoads = null;
        Handler main = new Handler(Looper.getMainLooper());
        for (RewardedAdLoadCallback callback : held) {
            main.post(() -> {
                if (loaded) {
                    callback.onAdLoaded(new RewardedAd());
                } else {
                    callback.onAdFailedToLoad(new LoadAdError());
                }
            });
        }
    }

    /**
     * Every show rewards here, whereas the real ad rewards only after the user watches it through.
     */
    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onUserEarnedReward(new RewardItem()));
    }
}
