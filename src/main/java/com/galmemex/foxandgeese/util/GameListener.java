/*
 * Declares the calls the shared game code makes to the platform, each an abstract method. The
 * methods taking a NativeListener return void, so any answer comes through that listener. The
 * others return device facts directly or trigger an action. GameManager keeps the one instance
 * passed to start, and BBLogger and rewardUser reach it from there.
 */
package com.galmemex.foxandgeese.util;

import com.badlogic.gdx.pay.PurchaseManager;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * What the platform offers the game: ads, billing, analytics, crash logs, reviews, push
 * notifications, support and device facts. The Android launcher implements it.
 */
public interface GameListener {

    int getOS();

    void initCore();

    void reloadRewardAd();

    void playRewardAd();

    String getCountryCode();

    String getDeviceName();

    void isRewardAdLoaded(NativeListener nativeListener);

    void playInterstitialAd(NativeListener nativeListener);

    void reloadInterstitialAd();

    void shareLink(String link);

    void crashLogCrashlytics(String logKey, String logString);

    void logCrashlytics(String logKey, String logString);

    String getDeviceId();

    String getLanguage();

    void logEvent(String name, HashMap<String, String> params);

    LinkedList<String> popOpenNotification();

    boolean hasNativeReview();

    void showNativeReview();

    void updateHelpShiftNotificationCount();

    int getHelpShiftNotificationCount();

    float getKeyboardHeight();

    PurchaseManager getPurchaseManager();

    void queueReview();

    void openHelpShift();

    void getSurvey(NativeListener nativeListener);

    void showSurvey();
}
