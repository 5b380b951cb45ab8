/*
 * Checks the home screen's RewardButton against the ad loads. The RewardedAd hooks holdLoads and
 * endHeldLoads keep a load pending and later answer it as loaded or failed. Meanwhile pollSeconds
 * advances frames and delivers the main-thread answers.
 */
package com.galmemex.foxandgeese.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galmemex.foxandgeese.GameRunner;
import com.galmemex.foxandgeese.util.GameManager;
import com.google.android.gms.ads.rewarded.RewardedAd;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RewardButtonTest {

    private final GameRunner game = new GameRunner();

    @After
    public void tearDown() {
        // Any load still held is answered as failed before the runner stops.
        RewardedAd.endHeldLoads(false);
        game.stop();
    }

    private RewardButton button() {
        List<RewardButton> buttons = game.findAll(game.screen(), RewardButton.class);
        assertEquals(1, buttons.size());
        return buttons.get(0);
    }

    private boolean shown(RewardButton button) {
        // Both flags must agree, so a button caught mid-fade counts as neither shown nor hidden.
        return game.onGame(() -> button.isFadeIn() && button.isVisible());
    }

    private boolean hidden(RewardButton button) {
        return game.onGame(() -> !button.isFadeIn() && !button.isVisible());
    }

    /** Lets the button ask for the ad a few times, with the answers delivered. */
    private void pollSeconds(int seconds) {
        for (int i = 0; i < seconds; i++) {
            // Steps of 1.1 seconds make each round pass more than a full second of game time.
            game.step(1.1f);
            game.idleMain();
        }
    }

    private int credits() {
        return game.onGame(() -> GameManager.getI().getPref().getCredits());
    }

    @Test
    public void loadedAdShowsButtonWhoseClickPaysTwoCreditsAndHidesItUntilTheNextLoad() {
        game.start();
        RewardButton button = button();
        game.waitFor(() -> shown(button));
        int before = credits();

        // Holding loads first keeps the reload after the reward pending, so the button stays
        // hidden until that load is answered.
        RewardedAd.holdLoads();
        game.tap(button);
        game.idleMain();
        assertEquals(before + 2, credits());
        game.waitFor(() -> hidden(button));
        pollSeconds(3);
        assertTrue(hidden(button));

        RewardedAd.endHeldLoads(true);
        game.waitFor(() -> shown(button));
    }

    @Test
    public void buttonStaysHiddenWhenTheAdFailsToLoad() {
        // The first load is held from the start and then fails, so the button never shows.
        RewardedAd.holdLoads();
        game.start();
        RewardButton button = button();
        RewardedAd.endHeldLoads(false);
        pollSeconds(3);
        assertTrue(hidden(button));
    }
}
