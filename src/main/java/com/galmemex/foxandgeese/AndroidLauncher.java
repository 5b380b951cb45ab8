/*
 * Starts the libGDX game on Android and connects it to the native services it needs: AdMob ads,
 * Firebase analytics and crash logging, OneSignal push, Play in-app review, Helpshift support and
 * Google Play billing. onCreate builds a GameListener and hands it to FoxAndGeese, and the game
 * reaches the platform only through its methods. Ads and review data are kept in single-slot
 * fields: a load callback fills each slot, and showing an ad empties it again until the game asks
 * for a reload. The game must call initCore once its preferences are ready, because onInitCore
 * reads them to set up ads, support, push and consent. Opened notifications wait in a static queue
 * until the game drains them.
 */
package com.galmemex.foxandgeese;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import androidx.multidex.MultiDex;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.android.googlebilling.PurchaseManagerGoogleBilling;
import com.galmemex.foxandgeese.util.BBLogger;
import com.galmemex.foxandgeese.util.GameListener;
import com.galmemex.foxandgeese.util.GameManager;
import com.galmemex.foxandgeese.util.NativeListener;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.ads.mediation.inmobi.InMobiConsent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.OnFailureListener;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.helpshift.Core;
import com.helpshift.HelpshiftUser;
import com.helpshift.InstallConfig;
import com.helpshift.delegate.AuthenticationFailureReason;
import com.helpshift.exceptions.InstallException;
import com.helpshift.support.ApiConfig;
import com.helpshift.support.Metadata;
import com.helpshift.support.Support;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that owns every native service and the state the game reads back through the
 * GameListener built in onCreate.
 */
public class AndroidLauncher extends AndroidApplication {

    /**
     * Holds at most one loaded rewarded ad. It is null when nothing is loaded or a load failed,
     * and it is set back to null as soon as the ad is shown, so the same ad is never shown twice.
     */
    private RewardedAd rewardedVideoAd;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Holds at most one loaded interstitial, following the same rules as rewardedVideoAd: load
     * callbacks fill it and playAdmobAd empties it.
     */
    private InterstitialAd interstitialAdAdmob = null;
    private PurchaseManagerGoogleBilling purchaseManager;
    /**
     * Filled only by queueReview. When it is non-null, manager has been created as well, and
     * showNativeReview relies on that.
     */
    private ReviewInfo reviewInfo;
    private ReviewManager manager;

    /**
     * Stays at -1 until the keyboard is first measured taller than 150 px. After that it keeps the
     * last such height, even once the keyboard closes.
     */
    private float keyboardSize = -1f;
    /**
     * Unread support message count. The notification-count handlers and the Helpshift delegate
     * write it, and getHelpShiftNotificationCount only reads it.
     */
    private int helpShiftCounter = 0;

    private String testIdAdmob = "3bc6cac1-da45-447e-9a60-8648fde0a31c";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        HeightProvider heightProvider = new HeightProvider(this);
        heightProvider.init().setHeightListener(new HeightProvider.HeightListener() {
            @Override public void onHeightChanged(int height) {
                // Heights of 150 or less are ignored, so a closed keyboard (0) does not overwrite
                // the value. For example, a reading of 820 followed by 0 leaves keyboardSize at
                // 820.
                if(height > 150){
                    keyboardSize = height;
                }
            }
        });

        // Consent is set to true here only so the SDK can start. onInitCore later replaces it with
        // the player's stored GDPR choice.
        AppLovinSdk.initializeSdk(this);
        AppLovinPrivacySettings.setHasUserConsent( true, this );

        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        mFirebaseAnalytics  = FirebaseAnalytics.getInstance(this);

        // Every call the game makes into the platform passes through this object. Methods that
        // touch ad or UI state post their work to the UI thread, because the ad load callbacks
        // write those fields there.
        GameListener gl = new GameListener() {

            @Override public int getOS() {
                return GameManager.OS_ANDROID;
            }

            @Override public void initCore() {
                onInitCore();
            }

            @Override public void reloadRewardAd() {
                loadRewardedVideo();
            }

            @Override public void playRewardAd() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Does nothing when no ad is loaded. The slot is cleared straight after
                        // show, so the game must call reloadRewardAd to get another ad. The reward
                        // of 2 is granted only when the user earns it.
                        if(rewardedVideoAd != null) {
                            rewardedVideoAd.show(AndroidLauncher.this, new OnUserEarnedRewardListener() {
                                @Override public void onUserEarnedReward(RewardItem rewardItem) {
                                    GameManager.getI().rewardUser(2);
                                }
                            });
                            rewardedVideoAd = null;
                        }
                    }
                });
            }

            @Override public String getCountryCode() {
                return  getContext().getResources().getConfiguration().locale.getCountry();
            }

            @Override public String getDeviceName() {
                return Build.MODEL;
            }

            // The answer goes back through nl instead of a return value, because the check runs
            // later on the UI thread where rewardedVideoAd is written.
            @Override public void isRewardAdLoaded(final NativeListener nl) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        if(rewardedVideoAd != null) {
                            nl.isRewardAdLoaded(true);
                        }else {
                            nl.isRewardAdLoaded(false);
                        }
                    }
                });
            }

            // Tries to show the cached interstitial and reports the outcome to the game through
            // nativeListener. On failure it also logs whether the device was online, to tell load
            // problems apart from connectivity.
            @Override public void playInterstitialAd(final NativeListener nativeListener) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        BBLogger.i("playInterstitialAd");
                        boolean adDisplayed = playAdmobAd();
                        if(adDisplayed){
                            BBLogger.event("SHOW_AD_SUCCESS");
                        }else{
                            BBLogger.event("SHOW_AD_FAIL");
                            if(GameManager.getI().getOnlineServerNew().hasInternet()){
                                BBLogger.event("SHOW_AD_FAIL_ONLINE");
                            }else{
                                BBLogger.event("SHOW_AD_FAIL_OFFLINE");
                            }
                        }
                        nativeListener.playAdd(adDisplayed);
                    }
                });
            }

            @Override public void reloadInterstitialAd() {
                loadAdmobInterstitial();
            }

            @Override public void shareLink(final String link) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // A plain-text send intent wrapped in a chooser with an empty title, so
                        // the user picks the target app.
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, link);
                        sendIntent.setType("text/plain");
                        startActivity(Intent.createChooser(sendIntent, ""));
                    }
                });
            }

            @Override public void crashLogCrashlytics(String logKey, String logString) {
                // Adds a breadcrumb line that Crashlytics attaches to the next crash report. No
                // report is sent on its own.
                FirebaseCrashlytics.getInstance().log(logKey + " : " + logString);
            }

            @Override public void logCrashlytics(String logKey, String logString) {
                // Records a non-fatal exception built from the key and text, so it shows up as its
                // own report, unlike crashLogCrashlytics.
                FirebaseCrashlytics.getInstance().recordException(new Exception(logKey + " : " + logString));
            }

            @Override public String getDeviceId() {
                return Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            }

            @Override public String getLanguage() {
                return Locale.getDefault().getLanguage();
            }

            // Copies each string pair into a Bundle. A null params map logs the event with an
            // empty bundle, and nothing is sent while analytics is null.
            @Override public void logEvent(String name, HashMap<String, String> params) {
                Bundle bundle = new Bundle();
                if(params != null) {
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        bundle.putString(entry.getKey(), entry.getValue());
                    }
                }
                if(mFirebaseAnalytics != null) {
                    mFirebaseAnalytics.logEvent(name, bundle);
                }
            }

            // Drains the shared queue while holding the class lock that notificationOpened also
            // uses. An entry without a readable "data" value throws, is logged and skipped, and is
            // still removed by the clear, so it is never retried. The result is an empty list when
            // nothing is queued.
            @Override public LinkedList<String> popOpenNotification() {
                BBLogger.i("popOpenNotification");
                LinkedList<String> results = new LinkedList<>();
                synchronized (AndroidLauncher.class) {
                    for(OSNotificationOpenResult openResult : getOpenResults()) {
                        try {
                            BBLogger.i("werwer result " + openResult.notification.payload.additionalData);
                            String data = openResult.notification.payload.additionalData.getString("data");
                            results.add(data);
                        } catch (Exception e) {
                            BBLogger.e("iwuhriuwehr ", e);
                        }
                    }
                    getOpenResults().clear();
                }
                return results;
            }

            @Override public boolean hasNativeReview(){
                return reviewInfo != null;
            }

            // Returns at once unless queueReview has already cached a ReviewInfo. manager is
            // always set whenever reviewInfo is non-null, so the launch call can use it here.
            @Override public void showNativeReview(){
                BBLogger.i("showNativeReview debug 0");
                if(reviewInfo == null){
                    return;
                }
                final long timeStart = System.currentTimeMillis();

                Task<Void> flow = manager.launchReviewFlow(AndroidLauncher.this, reviewInfo);
                flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override public void onComplete(Task<Void> task) {
                        // A flow that completes almost instantly most likely showed no dialog,
                        // so the user is pointed to the store instead.
                        if((System.currentTimeMillis() - timeStart) < 10){
                            BBLogger.event("REVIEW_FAIL_DELAY");
                            GameManager.getI().getHomeScreen().getSendToStoreBox().fadeInMessageWithKey("", "goToStoreAndroid");
                        }else{
                            BBLogger.event("REVIsEW_SUCCESS_1");
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // Problem in triggering the flow
                        BBLogger.event("REVIEW_FAIL_1");
                    }
                });
                BBLogger.i("showNativeReview debug 0");
            }

            // Asks Helpshift again for the unread count. The success handler reads the int under
            // "value" from the Bundle in msg.obj, and the failure handler leaves the counter as it
            // is.
            @Override public void updateHelpShiftNotificationCount() {
                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        try {
                            Handler success = new Handler() {
                                @Override public void handleMessage(Message msg) {
                                    super.handleMessage(msg);
                                    Bundle data = (Bundle) msg.obj;
                                    helpShiftCounter = data.getInt("value");
                                }
                            };
                            Handler failure = new Handler();
                            Support.getNotificationCount(success, failure);
                        } catch (Exception e) {
                            BBLogger.e(e);
                        }
                    }
                });
            }

            @Override public int getHelpShiftNotificationCount() {
                return helpShiftCounter;
            }

            @Override public float getKeyboardHeight() {
                return keyboardSize;
            }

            @Override public PurchaseManager getPurchaseManager() {
                return purchaseManager;
            }

            // Creates the review manager and asks for a ReviewInfo only when none is cached. A
            // failed request leaves reviewInfo null, so a later call tries again.
            @Override public void queueReview() {
                if(reviewInfo == null) {
                    BBLogger.i("queueReview");
                    manager = ReviewManagerFactory.create(getContext());
                    Task<ReviewInfo> request = manager.requestReviewFlow();
                    request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                        @Override public void onComplete(Task<ReviewInfo> task) {
                            if (task.isSuccessful()) {
                                reviewInfo = task.getResult();
                                BBLogger.event("SUCCESS_REVIEW_0");
                            } else {
                                reviewInfo = null;
                                BBLogger.event("FAIL_REVIEW_0");
                            }
                        }
                    });
                } else {
                    BBLogger.i("queueReview is loaded already");
                }
            }

            // Opens the FAQ screen with the player's stats as custom metadata. Contact-us is
            // turned off when support is locked for this player, and any exception is logged
            // rather than passed to the game.
            @Override public void openHelpShift() {
                try {
                    BBLogger.i("openHelpShift");
                    String[] tags = {"android"};
                    HashMap<String, Object> data = new HashMap<>();
                    data.put("elo", GameManager.getI().getPref().getElo());
                    data.put("credits", GameManager.getI().getPref().getCredits());
                    data.put("deviceId", GameManager.getI().getPref().getDeviceId());
                    data.put("appOpen", GameManager.getI().getPref().getAppOpen());
                    data.put("playedGames", GameManager.getI().getPref().getPlayedGames());
                    data.put("clientVersion", GameManager.CLIENT_VERSION);
                    data.put("isLockedChat", GameManager.getI().getPref().isLockedChat());
                    data.put("isLockedUser", GameManager.getI().getPref().isUserLocked());
                    data.put("isAdfree", GameManager.getI().getPref().isAdFree());
                    Metadata metaData = new Metadata(data, tags);

                    Core.setSDKLanguage(getLanguage());

                    Integer enableContactUs = Support.EnableContactUs.ALWAYS;
                    if (GameManager.getI().getPref().isLockSupport()) {
                        enableContactUs = Support.EnableContactUs.NEVER;
                    }
                    ApiConfig cfg = new ApiConfig.Builder()
                            .setCustomMetadata(metaData)
                            .setEnableContactUs(enableContactUs)
                            .build();
                    Support.showFAQs(AndroidLauncher.this, cfg);
                } catch (Exception e) {
                    BBLogger.e("openHelpShift Error", e);
                }
            }

            @Override public void getSurvey(NativeListener nativeListener){
            }

            @Override public void showSurvey(){
            }
        };

        // The completion status is only printed. Ad loads are started separately through initCore
        // and the reload methods.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override public void onInitializationComplete(InitializationStatus initializationStatus) {
                System.out.println("onInitializationComplete " + initializationStatus);
            }
        });

        // Created before initialize so the game gets a non-null manager from getPurchaseManager
        // when it starts.
        purchaseManager = new PurchaseManagerGoogleBilling(this);
        initialize(new FoxAndGeese(gl), config);
    }

    /**
     * This list is static, so it is shared by every instance of the activity. The OneSignal open
     * handler adds to it and popOpenNotification drains it, both holding the class's lock, as
     * they run on different threads. It is created lazily by getOpenResults.
     */
    private static LinkedList<OSNotificationOpenResult> openResults;

    /**
     * Creates the shared queue on first use. Both callers reach it while holding the class lock.
     */
    private LinkedList<OSNotificationOpenResult> getOpenResults() {
        if(openResults == null) {
            openResults = new LinkedList<>();
        }
        return  openResults;
    }

    /**
     * Starts OneSignal so in-focus notifications still appear as system notifications, and queues
     * each opened one for popOpenNotification. It then sends every stored key/value pair as a tag.
     * Failures are logged, and the game keeps running without push.
     */
    private void initOneSignal() {
        try {
            OneSignal.startInit(this).inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .setNotificationOpenedHandler(new OneSignal.NotificationOpenedHandler() {
                    @Override public void notificationOpened(OSNotificationOpenResult result) {
                        BBLogger.i("notificationOpened");
                        synchronized (AndroidLauncher.class) {
                            getOpenResults().add(result);
                        }
                    }
                })
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init();

            Map<String, String> oneSignalData = GameManager.getI().getPref().getOneSignalData();
            for(Map.Entry<String, String> entry : oneSignalData.entrySet()) {
                OneSignal.sendTag(entry.getKey(), entry.getValue());
            }
        } catch (Exception e) {
            BBLogger.e("initOneSignal error", e);
        }
    }

    /**
     * Runs the native setup on the UI thread in this order: ads, support, push, crash user keys,
     * then consent for each ad network. A single try wraps all of it, so an exception stops the
     * remaining steps and is only logged.
     */
    public void onInitCore() {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    initAdmob();
                    initHelpshift();
                    initOneSignal();
                    FirebaseCrashlytics.getInstance().setUserId(GameManager.getI().getPref().getUserId());
                    FirebaseCrashlytics.getInstance().setCustomKey("userName", GameManager.getI().getPref().getUserName());

                    // GDPR to InMobi
                    JSONObject gdprObject = new JSONObject();
                    // A JSONException here is logged, and the object is still passed on with
                    // whatever fields were added before the error.
                    try {
                        gdprObject.put("gdpr_consent_available", GameManager.getI().getPref().isGDPR());
                        gdprObject.put("gdpr", "1");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    InMobiConsent.updateGDPRConsent(gdprObject);

                    // GDPR to AppLovin
                    AppLovinPrivacySettings.setHasUserConsent( GameManager.getI().getPref().isGDPR(), getContext());

                    // GDPR to Inneractive
                    InneractiveAdManager.setGdprConsent( GameManager.getI().getPref().isGDPR() );
                    InneractiveAdManager.setGdprConsentString("GDPR_Settings_Consent");
                } catch (Exception e){
                    BBLogger.e("onInitCore ", e);
                }
            }
        });
    }

    /**
     * Shows the cached interstitial once and empties the slot. It returns false without showing
     * anything when no ad is loaded.
     */
    private boolean playAdmobAd() {
        BBLogger.i("interstitialAdAdmob " + interstitialAdAdmob);
        if(interstitialAdAdmob != null) {
            BBLogger.event("SHOW_ADMOB_SUCCESS");
            interstitialAdAdmob.show(this);
            interstitialAdAdmob = null;
            return true;
        }else{
            BBLogger.event("SHOW_ADMOB_FAIL");
            return false;
        }
    }

    /**
     * Starts both ad loads only while no rewarded ad is cached. Each loader also checks its own
     * slot, so a cached ad is never replaced.
     */
    public void initAdmob() {
        BBLogger.i("initAdmob");

        // Init Admob
        if (rewardedVideoAd == null) {
            loadAdmobInterstitial();
            loadRewardedVideo();
        }
    }

    /**
     * Builds the AdMob extras that switch non-personalized ads. For example, a stored GDPR flag of
     * true gives npa "0" and false gives npa "1".
     */
    private Bundle getGDPRConsentAdmob() {
        String npa = GameManager.getI().getPref().isGDPR() ? "0" : "1"; // 0 == NPA disabled == GDPR enabled
        BBLogger.i("Adrequest NPA = " + npa);
        Bundle extras = new Bundle();
        extras.putString("npa", npa);
        return extras;
    }

    /**
     * Requests a rewarded ad only when the slot is empty. A failed load leaves it null, so the
     * next reloadRewardAd tries again.
     */
    private void loadRewardedVideo() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (rewardedVideoAd == null) {
                    String admobId = GameManager.getI().getAdmobRewardIdAndroid();

                    AdRequest adRequest = new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, getGDPRConsentAdmob()).build();

                    RewardedAd.load(AndroidLauncher.this, admobId, adRequest, new RewardedAdLoadCallback() {
                        @Override public void onAdLoaded(RewardedAd ad) {
                            super.onAdLoaded(ad);
                            rewardedVideoAd = ad;
                        }

                        @Override public void onAdFailedToLoad(LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            rewardedVideoAd = null;
                        }
                    });
                }
            }
        });
    }

    /**
     * Same single-slot loading as loadRewardedVideo, but for interstitials. The test-device check
     * is only logged and does not change the request.
     */
    private void loadAdmobInterstitial() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (interstitialAdAdmob == null) {
                    String admobId = GameManager.getI().getAdmobInterstitialIdAndroid();

                    AdRequest adRequest = new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, getGDPRConsentAdmob()).build();
                    boolean isDebug = adRequest.isTestDevice(getContext());
                    BBLogger.i("is test device self check = " + isDebug);

                    InterstitialAd.load(AndroidLauncher.this, admobId, adRequest, new InterstitialAdLoadCallback() {
                        @Override public void onAdLoaded(InterstitialAd ad) {
                            super.onAdLoaded(ad);
                            BBLogger.i("onAdLoaded: " + ad.toString());
                            interstitialAdAdmob = ad;
                        }

                        @Override public void onAdFailedToLoad(LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            BBLogger.i("onAdFailedToLoad: " + loadAdError.toString());
                            interstitialAdAdmob = null;
                        }
                    });
                }
            }
        });
    }

    @Override public void onResume() {
        super.onResume();
    }

    @Override public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Core.init must register Support before Core.install. After install it fetches the unread
     * count, logs the player in with their id and name, and sets a delegate that keeps
     * helpShiftCounter up to date. Only InstallException is caught here, and other errors reach
     * the catch in onInitCore.
     */
    private void initHelpshift() {
        InstallConfig installConfig = new InstallConfig.Builder().build();

        Core.init(Support.getInstance());
        try {
            Core.install(getApplication(), GameManager.getI().getHelpshiftApiKey(), GameManager.getI().getHelpshiftDomain(), GameManager.getI().getHelpshiftAppIdAndroid(), installConfig);

            Handler success = new Handler() {
                @Override public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    Bundle data = (Bundle) msg.obj;
                    helpShiftCounter = data.getInt("value");
                }
            };
            Handler failure = new Handler();
            Support.getNotificationCount(success, failure);

            // Login
            HelpshiftUser user = new HelpshiftUser.Builder(GameManager.getI().getPref().getUserId(), null).setName(GameManager.getI().getPref().getUserName()).build();
            Core.login(user);

            // The counter is reset to 0 when a support session begins or ends, and set to the new
            // unread total when a notification arrives. The other callbacks only log.
            Support.setDelegate(new Support.Delegate() {
                @Override public void sessionBegan() {
                    BBLogger.i("Helpshift: sessionBegan");
                    helpShiftCounter = 0;
                }

                @Override public void sessionEnded() {
                    BBLogger.i("Helpshift: sessionEnded");
                    helpShiftCounter = 0;
                }

                @Override public void newConversationStarted(String s) {
                    BBLogger.i("Helpshift: newConversationStarted");
                }

                @Override public void conversationEnded() {
                    BBLogger.i("Helpshift: conversationEnded");
                }

                @Override public void userRepliedToConversation(String s) {
                    BBLogger.i("Helpshift: userRepliedToConversation");
                }

                @Override public void userCompletedCustomerSatisfactionSurvey(int i, String s) {
                    BBLogger.i("Helpshift: userCompletedCustomerSatisfactionSurvey");
                }

                @Override public void displayAttachmentFile(File file) {
                    BBLogger.i("Helpshift: displayAttachmentFile");
                }

                @Override public void displayAttachmentFile(Uri uri) {

                }

                @Override public void didReceiveNotification(int newMessagesCount) {
                    BBLogger.i("Helpshift: didReceiveNotification with unread " + newMessagesCount);
                    helpShiftCounter = newMessagesCount;
                }

                @Override public void authenticationFailed(HelpshiftUser helpshiftUser, AuthenticationFailureReason authenticationFailureReason) {
                    BBLogger.i("Helpshift: authenticationFailed");
                }
            });

        } catch (InstallException e) {
            BBLogger.e("Helpshift", e);
        }
    }

    @Override protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Loads the secondary dex files in attachBaseContext, before any class in them is used by
        // onCreate.
        MultiDex.install(this);
    }
}
