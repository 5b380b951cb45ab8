/*
 * Drives each GameListener method the launcher gives the game, through GameRunner under
 * Robolectric, and checks what reaches the platform side: recorded FirebaseAnalytics events,
 * Crashlytics logs and exceptions, started intents, Support configs and OneSignal handlers. Every
 * test gets a freshly started launcher in setUp and stops it in tearDown. Calls into the game go
 * through game.run or game.onGame, and work handed to the Android main thread only takes effect
 * after game.idleMain. The recorded lists keep growing across calls, so checks take their size
 * first as a mark and look only at entries added after it.
 */
package com.galmemex.foxandgeese;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;
import com.galmemex.foxandgeese.ui.GenericBox;
import com.galmemex.foxandgeese.util.GameListener;
import com.galmemex.foxandgeese.util.GameManager;
import com.galmemex.foxandgeese.util.NativeListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.helpshift.support.ApiConfig;
import com.helpshift.support.Support;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;

/**
 * Each member of the listener that the running launcher gave the game, called as the game calls it.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformServicesTest {

    /**
     * JUnit builds a new instance for each test method, so every test has its own runner.
     */
    private final GameRunner game = new GameRunner();
    private AndroidLauncher activity;

    @Before
    public void setUp() {
        // idleMain runs the main-thread start work, such as ad loading and support setup, before
        // any test calls the listener.
        activity = game.start();
        game.idleMain();
    }

    @After
    public void tearDown() {
        // unreadCount is static and set to 4 by the HelpShift count test, so it is reset here to
        // keep that value out of later tests.
        Support.unreadCount = 0;
        game.stop();
    }

    /**
     * Looked up through GameManager's singleton on every call rather than kept in a field.
     */
    private static GameListener gl() {
        return GameManager.getI().getGameListener();
    }

    private static List<FirebaseAnalytics.Event> events() {
        return FirebaseAnalytics.getInstance(null).getEvents();
    }

    /**
     * Keeps only entries from index mark to the end, in logged order, whose names start with
     * prefix; with mark 5 and ten events, only events 5 to 9 are looked at.
     */
    private static List<String> eventsSince(int mark, String prefix) {
        return events().subList(mark, events().size()).stream().map(FirebaseAnalytics.Event::name)
                .filter(name -> name.startsWith(prefix)).collect(Collectors.toList());
    }

    /**
     * The displayed flag is appended in the order playAdd reports it; idleMain lets a callback
     * made from the main thread arrive before the caller reads the list.
     */
    private void playInterstitial(List<Boolean> shown) {
        game.run(() -> gl().playInterstitialAd(new NativeListener() {
            @Override public void playAdd(boolean displayed) {
                shown.add(displayed);
            }
        }));
        game.idleMain();
    }

    @Test
    public void interstitialPlaysOnceThenFailsOfflineOrOnlineUntilReloaded() throws Exception {
        List<Boolean> shown = new ArrayList<>();
        int mark = events().size();
        playInterstitial(shown);
        playInterstitial(shown);
        // Port 0 binds any free port, and the property points the online server at it so connect
        // finds a listening socket and hasInternet becomes true.
        try (ServerSocket server = new ServerSocket(0)) {
            System.setProperty("foxandgeese.server", "localhost:" + server.getLocalPort());
            GameManager.getI().getOnlineServerNew().connect();
            // Polls until the connection is up, so the third play is judged online.
            game.waitFor(() -> GameManager.getI().getOnlineServerNew().hasInternet());
            playInterstitial(shown);
        } finally {
            // Cleared in finally so no later test tries to connect to the closed socket.
            System.clearProperty("foxandgeese.server");
        }
        game.run(() -> gl().reloadInterstitialAd());
        game.idleMain();
        playInterstitial(shown);
        // Trace: loaded ad shown (true), none left offline (false), none left online (false),
        // reloaded (true).
        assertEquals(List.of(true, false, false, true), shown);
        assertEquals(List.of("SHOW_AD_SUCCESS", "SHOW_AD_FAIL", "SHOW_AD_FAIL_OFFLINE", "SHOW_AD_FAIL",
                "SHOW_AD_FAIL_ONLINE", "SHOW_AD_SUCCESS"), eventsSince(mark, "SHOW_AD_"));
    }

    /**
     * before and the query share one game.run, so the answer shows the state right after before;
     * the answer arrives only once idleMain has run.
     */
    private List<Boolean> rewardAdLoaded(Runnable before) {
        List<Boolean> loaded = new ArrayList<>();
        game.run(() -> {
            before.run();
            gl().isRewardAdLoaded(new NativeListener() {
                @Override public void isRewardAdLoaded(boolean isLoaded) {
                    loaded.add(isLoaded);
                }
            });
        });
        game.idleMain();
        return loaded;
    }

    @Test
    public void rewardAdPlaysOnceForTwoCreditsAndIsReloaded() {
        int credits = game.onGame(() -> GameManager.getI().getPref().getCredits());
        assertEquals(List.of(true), rewardAdLoaded(() -> { }));
        assertEquals(List.of(false), rewardAdLoaded(() -> gl().playRewardAd()));
        assertEquals(credits + 2, (int) game.onGame(() -> GameManager.getI().getPref().getCredits()));
        assertEquals(List.of(true), rewardAdLoaded(() -> { }));
    }

    @Test
    public void shareLinkStartsAChooserForPlainText() {
        game.run(() -> gl().shareLink("play with me"));
        game.idleMain();
        // The share text is wrapped in an ACTION_SEND intent inside a chooser, not started
        // directly.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("play with me", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void crashLogsWriteALineAndRecordAnException() {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        int logs = crashlytics.getLogs().size();
        int exceptions = crashlytics.getExceptions().size();
        game.run(() -> gl().crashLogCrashlytics("board", "full"));
        assertEquals(List.of("board : full"), crashlytics.getLogs().subList(logs, crashlytics.getLogs().size()));
        assertEquals(exceptions, crashlytics.getExceptions().size());
        game.run(() -> gl().logCrashlytics("server", "lost"));
        assertEquals(logs + 1, crashlytics.getLogs().size());
        assertEquals(exceptions + 1, crashlytics.getExceptions().size());
        assertEquals("server : lost", crashlytics.getExceptions().get(exceptions).getMessage());
    }

    @Test
    public void logEventSendsTheParamsAsABundleAlsoWithoutParams() {
        // Only names starting with GAME_ are kept, because other events can be logged in between.
        int mark = events().size();
        HashMap<String, String> params = new HashMap<>(Map.of("level", "3", "side", "fox"));
        game.run(() -> {
            gl().logEvent("GAME_WON", params);
            gl().logEvent("GAME_LOST", null);
        });
        List<FirebaseAnalytics.Event> logged = events().stream().skip(mark)
                .filter(e -> e.name().startsWith("GAME_")).collect(Collectors.toList());
        assertEquals(2, logged.size());
        Bundle won = logged.get(0).params();
        assertEquals("GAME_WON", logged.get(0).name());
        assertEquals(2, won.size());
        assertEquals("3", won.getString("level"));
        assertEquals("fox", won.getString("side"));
        assertEquals("GAME_LOST", logged.get(1).name());
        // A null map still gives an event with an empty Bundle, not one without params.
        assertTrue(logged.get(1).params().isEmpty());
    }

    @Test
    public void deviceFactsComeFromAndroid() {
        // ANDROID_ID is set before the query, so the device id comes from the secure settings.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        assertEquals(GameManager.OS_ANDROID, (int) game.onGame(() -> gl().getOS()));
        // Country and language match the locale Robolectric runs with.
        assertEquals("US", game.onGame(() -> gl().getCountryCode()));
        assertEquals(Build.MODEL, game.onGame(() -> gl().getDeviceName()));
        assertEquals("a1b2c3d4", game.onGame(() -> gl().getDeviceId()));
        assertEquals("en", game.onGame(() -> gl().getLanguage()));
    }

    /** The keyboard shrinks the window's visible frame from below by its height. */
    private float keyboardHeightAfter(int keyboard) {
        // With root height H and keyboard k, the display is set to H minus k;
        // dispatchOnGlobalLayout makes the launcher's layout listener measure again.
        View decor = activity.getWindow().getDecorView();
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(decor.getRootView().getHeight() - keyboard);
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        return game.onGame(() -> gl().getKeyboardHeight());
    }

    @Test
    public void keyboardHeightKeepsTheLastOneOver150() {
        // 40 is not over 150, so the starting -1 stays. 300 is taken, and a closed keyboard (0)
        // keeps 300 rather than resetting it.
        assertEquals(-1f, keyboardHeightAfter(40), 0);
        assertEquals(300f, keyboardHeightAfter(300), 0);
        assertEquals(300f, keyboardHeightAfter(0), 0);
    }

    private static void open(String additionalData) throws Exception {
        // Calls the handler the launcher registered directly, with the JSON as the notification's
        // additional data.
        OneSignal.getNotificationOpenedHandler().notificationOpened(new OSNotificationOpenResult(new JSONObject(additionalData)));
    }

    @Test
    public void openedNotificationsGiveTheirDataOnceAndWithoutDataAreDropped() throws Exception {
        open("{\"data\":\"invite:42\"}");
        open("{\"other\":1}");
        open("{\"data\":\"gift\"}");
        assertEquals(List.of("invite:42", "gift"), game.onGame(() -> gl().popOpenNotification()));
        assertEquals(List.of(), game.onGame(() -> gl().popOpenNotification()));
    }

    @Test
    public void nativeReviewThatEndsAtOnceShowsTheSendToStoreBox() {
        GenericBox box = GameManager.getI().getHomeScreen().getSendToStoreBox();
        assertFalse(game.onGame(() -> gl().hasNativeReview()));
        game.run(() -> gl().queueReview());
        assertTrue(game.onGame(() -> gl().hasNativeReview()));
        assertFalse(game.onGame(box::isVisible));
        // The flow ends at once; only a first call, while its classes load, may take over 10 ms.
        game.waitFor(() -> {
            gl().showNativeReview();
            return box.isVisible() && box.isFadeIn();
        });
        assertEquals("Do you like the game? Please rate it in the store.", game.onGame(box::getBodyText));
    }

    @Test
    public void helpShiftFaqCarriesTheMetadataAndLockedSupportTurnsContactUsOff() {
        game.run(() -> {
            GameManager.getI().getPref().setCredits(321);
            gl().openHelpShift();
        });
        ApiConfig open = Support.getShownConfig();
        assertEquals(Support.EnableContactUs.ALWAYS, open.getEnableContactUs());
        assertEquals(321, open.getCustomMetadata().getData().get("credits"));
        assertEquals(1000, open.getCustomMetadata().getData().get("elo"));
        assertEquals(GameManager.CLIENT_VERSION, open.getCustomMetadata().getData().get("clientVersion"));
        assertEquals(List.of("android"), List.of(open.getCustomMetadata().getTags()));
        game.run(() -> {
            // The lockSupport flag in the "foxandgeese" preferences turns Contact Us from ALWAYS
            // to NEVER on the next open.
            Gdx.app.getPreferences("foxandgeese").putBoolean("lockSupport", true).flush();
            gl().openHelpShift();
        });
        assertEquals(Support.EnableContactUs.NEVER, Support.getShownConfig().getEnableContactUs());
    }

    @Test
    public void helpShiftMetadataCarriesTheDeviceIdAndCountsTheAppOpens() {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        game.run(() -> gl().openHelpShift());
        int opens = (Integer) Support.getShownConfig().getCustomMetadata().getData().get("appOpen");
        game.stop();
        activity = game.start();
        game.run(() -> gl().openHelpShift());
        assertEquals("a1b2c3d4", Support.getShownConfig().getCustomMetadata().getData().get("deviceId"));
        assertEquals(opens + 1, Support.getShownConfig().getCustomMetadata().getData().get("appOpen"));
    }

    @Test
    public void helpShiftCountFollowsTheServiceAndTheDelegate() {
        Support.unreadCount = 4;
        game.run(() -> gl().updateHelpShiftNotificationCount());
        game.idleMain();
        assertEquals(4, (int) game.onGame(() -> gl().getHelpShiftNotificationCount()));
        Support.getDelegate().didReceiveNotification(7);
        assertEquals(7, (int) game.onGame(() -> gl().getHelpShiftNotificationCount()));
        Support.getDelegate().sessionBegan();
        assertEquals(0, (int) game.onGame(() -> gl().getHelpShiftNotificationCount()));
    }

    @Test
    public void purchaseManagerAnswersUnpaid() {
        PurchaseManager manager = game.onGame(() -> gl().getPurchaseManager());
        List<String> calls = new ArrayList<>();
        PurchaseObserver observer = (PurchaseObserver) Proxy.newProxyInstance(PurchaseObserver.class.getClassLoader(),
                new Class<?>[] {PurchaseObserver.class}, (proxy, method, args) -> {
                    // args is null for methods without arguments, as for handleInstall. A
                    // Transaction[] argument adds its length, so handleRestore0 means a restore
                    // with no transactions.
                    calls.add(method.getName() + (args != null && args[0] instanceof Transaction[] ? ((Transaction[]) args[0]).length : ""));
                    return null;
                });
        manager.install(observer, new PurchaseManagerConfig(), true);
        manager.purchaseRestore();
        manager.purchase("credits_100");
        assertTrue(manager.installed());
        assertEquals(List.of("handleInstall", "handleRestore0", "handlePurchaseCanceled"), calls);
        assertSame(Information.UNAVAILABLE, manager.getInformation("credits_100"));
    }
}
