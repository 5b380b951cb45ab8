/*
 * Starts the launcher through GameRunner and checks that the game reaches its home screen. It also
 * checks the services the launcher sets up once the game lets it: reward and interstitial ads, the
 * support delegate, the push userId tag, the crash user id, and the GDPR settings handed to each
 * ad network. A second test checks that BBLogger events and crash reports reach the recording
 * Firebase classes. Each test starts its own launcher, and tearDown stops it.
 */
package com.galmemex.foxandgeese;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.galmemex.foxandgeese.ui.BBButton;
import com.galmemex.foxandgeese.ui.BBScreen;
import com.galmemex.foxandgeese.ui.HomeScreen;
import com.galmemex.foxandgeese.util.BBLogger;
import com.galmemex.foxandgeese.util.GameManager;
import com.galmemex.foxandgeese.util.NativeListener;
import com.google.ads.mediation.inmobi.InMobiConsent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.helpshift.support.Support;
import com.onesignal.OneSignal;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, as the README runs it: the launcher brings the game to its home screen and the
 * game lets it start its services.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final GameRunner game = new GameRunner();

    @After
    public void tearDown() {
        game.stop();
    }

    @Test
    public void launcherRunsTheGameToItsHomeScreen() {
        AndroidLauncher launcher = game.start();
        // screen() is the HomeScreen, while the libGDX game's current screen is a BBScreen whose
        // stage already exists.
        assertTrue(game.screen() instanceof HomeScreen);
        assertTrue(game.onGame(() -> GameManager.getI().getGame().getScreen()) instanceof BBScreen);
        assertTrue(game.onGame(() -> game.screen().getStage() != null));
        // Runs on the game thread because it reads the screen's actors.
        game.run(StartTest::printScreen);

        // onInitCore, on the main thread: ads, support, push tags, crash user, GDPR consent.
        game.idleMain();
        AtomicBoolean loaded = new AtomicBoolean();
        game.run(() -> GameManager.getI().getGameListener().isRewardAdLoaded(new NativeListener() {
            @Override
            public void isRewardAdLoaded(boolean isLoaded) {
                loaded.set(isLoaded);
            }
        }));
        AtomicBoolean shown = new AtomicBoolean();
        game.run(() -> GameManager.getI().getGameListener().playInterstitialAd(new NativeListener() {
            @Override
            public void playAdd(boolean displayed) {
                shown.set(displayed);
            }
        }));
        // The second idle delivers the ad callbacks made from the main thread, before the flags
        // are read.
        game.idleMain();
        assertTrue(loaded.get());
        assertTrue(shown.get());
        assertTrue(Support.getDelegate() != null);
        String userId = game.onGame(() -> GameManager.getI().getPref().getUserId());
        assertEquals(userId, OneSignal.getTags().get("userId"));
        assertEquals(userId, FirebaseCrashlytics.getInstance().getUserId());
        // optBoolean defaults to true here, so this passes only if the key exists and is false.
        // None of InMobi, AppLovin or Fyber is given consent.
        assertFalse(InMobiConsent.getConsent().optBoolean("gdpr_consent_available", true));
        assertEquals("1", InMobiConsent.getConsent().optString("gdpr"));
        assertFalse(AppLovinPrivacySettings.hasUserConsent(launcher));
        assertFalse(InneractiveAdManager.getGdprConsent());
    }

    /**
     * What the start shows: the screen and the labels of the buttons on it.
     */
    private static void printScreen() {
        System.out.println("screen: " + GameManager.getI().getUIScreen().getClass().getSimpleName());
        for (Actor actor : GameManager.getI().getUIScreen().getChildren()) {
            // Hidden buttons and buttons without a label are skipped.
            if (actor.isVisible() && actor instanceof BBButton && ((BBButton) actor).getLabel() != null) {
                System.out.println("button: " + ((BBButton) actor).getLabel().getText());
            }
        }
    }

    @Test
    public void theGamesEventsAndCrashReportsReachThePlatform() {
        AndroidLauncher launcher = game.start();
        // Sizes taken before logging, so the checks read the entries this test adds.
        int events = FirebaseAnalytics.getInstance(launcher).getEvents().size();
        int exceptions = FirebaseCrashlytics.getInstance().getExceptions().size();
        game.run(() -> {
            BBLogger.event("TEST_EVENT");
            BBLogger.logFirebaseCrash("TestKey", "test text");
        });
        assertEquals("TEST_EVENT", FirebaseAnalytics.getInstance(launcher).getEvents().get(events).name());
        assertEquals("TestKey : test text", FirebaseCrashlytics.getInstance().getExceptions().get(exceptions).getMessage());
    }
}
