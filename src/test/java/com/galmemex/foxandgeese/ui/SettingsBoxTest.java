/*
 * Exercises the settings box that the home screen's settings icon opens: the toggles and the prefs
 * they write, music, the GDPR consent dialog, the player name, the country label and flag, the
 * restore code and the colour choice. open() taps the icon and returns the first SettingsBox
 * found, asserting it is visible; prefs are read through GameManager on the game thread. Stopping
 * and starting the same runner keeps the stored prefs, which the restart checks rely on. tearDown
 * resets the default locale and stops the StandInServer only when a test started one.
 */
package com.galmemex.foxandgeese.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.galmemex.foxandgeese.GameRunner;
import com.galmemex.foxandgeese.core.GameScreen;
import com.galmemex.foxandgeese.core.Stone;
import com.galmemex.foxandgeese.server.StandInServer;
import com.galmemex.foxandgeese.util.GameManager;
import com.galmemex.foxandgeese.util.PlainClient;
import com.galmemex.foxandgeese.util.Pref;

import java.io.IOException;
import java.util.Locale;
import java.util.function.Function;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The settings box as the home screen's settings button opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsBoxTest {

    private final GameRunner game = new GameRunner();
    private StandInServer server;

    @After
    public void tearDown() {
        game.stop();
        // One test switches the default locale to German; resetting it keeps later tests in US
        // English.
        Locale.setDefault(Locale.US);
        if (server != null) {
            server.stop();
            System.clearProperty("foxandgeese.server");
        }
    }

    private SettingsBox open() {
        game.tap(game.findIconButton(game.screen(), "png/ui/settings"));
        SettingsBox box = game.findAll(game.screen(), SettingsBox.class).get(0);
        assertTrue(game.onGame(box::isVisible));
        return box;
    }

    private Pref pref() {
        return GameManager.getI().getPref();
    }

    private void tapToggle(SettingsBox box, int type) {
        // The toggle for a type is looked up on the game thread and then tapped.
        game.tap(game.onGame(() -> box.getToggles().get(type)));
    }

    private String countryText(SettingsBox box) {
        return game.onGame(() -> box.countryLabel.getText());
    }

    @Test
    public void eachToggleWritesItsPrefAndKeepsItAcrossARestart() {
        game.start();
        SettingsBox box = open();
        // Each row pairs a toggle type with the Pref getter it writes.
        Object[][] toggles = {
                {SettingsBox.SOUND, (Function<Pref, Boolean>) Pref::isSound},
                {SettingsBox.MUSIC, (Function<Pref, Boolean>) Pref::isMusic},
                {SettingsBox.VIBRATION, (Function<Pref, Boolean>) Pref::isVibration},
                {SettingsBox.EMOJI, (Function<Pref, Boolean>) Pref::isEmoji},
                {SettingsBox.CHAT, (Function<Pref, Boolean>) Pref::isChat},
                {SettingsBox.COLOR, (Function<Pref, Boolean>) Pref::isColorBlack}};
        for (Object[] toggle : toggles) {
            @SuppressWarnings("unchecked")
            Function<Pref, Boolean> read = (Function<Pref, Boolean>) toggle[1];
            boolean before = game.onGame(() -> read.apply(pref()));
            tapToggle(box, (Integer) toggle[0]);
            // Every tap must flip its pref from whatever it was.
            assertEquals("toggle " + toggle[0], !before, game.onGame(() -> read.apply(pref())));
        }

        // A restart reads the prefs back from storage, so each toggle must open checked exactly
        // when its stored value is true.
        game.stop();
        game.start();
        SettingsBox restarted = open();
        for (Object[] toggle : toggles) {
            @SuppressWarnings("unchecked")
            Function<Pref, Boolean> read = (Function<Pref, Boolean>) toggle[1];
            boolean stored = game.onGame(() -> read.apply(pref()));
            assertEquals("toggle " + toggle[0], stored, game.onGame(() -> restarted.getToggles().get((Integer) toggle[0]).isChecked()));
        }
        // Sound was flipped once above, so this shows it started on and the off value survived the
        // restart.
        assertFalse(game.onGame(() -> pref().isSound()));
    }

    @Test
    public void theMusicToggleStartsAndStopsTheMusic() {
        game.start();
        SettingsBox box = open();
        // Music plays on the home screen from the start; each tap of its toggle stops or restarts
        // it.
        assertTrue(game.onGame(() -> GameManager.getI().getAssetManager().isMusicPlaying()));
        tapToggle(box, SettingsBox.MUSIC);
        assertFalse(game.onGame(() -> GameManager.getI().getAssetManager().isMusicPlaying()));
        tapToggle(box, SettingsBox.MUSIC);
        assertTrue(game.onGame(() -> GameManager.getI().getAssetManager().isMusicPlaying()));
    }

    @Test
    public void gdprOffClearsConsentAndOnByHandOnlyOpensTheDialog() {
        game.start();
        SettingsBox box = open();
        // Consent starts off, so this tap only opens the dialog and leaves the pref false; Yes is
        // what stores consent.
        tapToggle(box, SettingsBox.GDPR);
        assertFalse(game.onGame(() -> pref().isGDPR()));
        GenericBox dialog = game.shownBox("May we and our partners use your data to show you ads that suit you?");
        assertNotNull(dialog);
        game.tap(game.findButton(dialog, "Yes"));
        assertTrue(game.onGame(() -> pref().isGDPR()));
        game.waitFor(() -> !dialog.isVisible());

        // Turning it off clears consent at once and shows no dialog.
        tapToggle(box, SettingsBox.GDPR);
        assertFalse(game.onGame(() -> pref().isGDPR()));
        assertEquals(null, game.shownBox("May we and our partners use your data to show you ads that suit you?"));
    }

    @Test
    public void aNameIsKeptOnCloseOnlyWhenLongerThanTwoAndNotForced() {
        game.start();
        SettingsBox box = open();
        BBTextField name = game.findAll(box, BBTextField.class).get(0);
        // A two-letter name is dropped on close, so the stored name stays "Guest".
        game.run(() -> name.setText("Al"));
        game.run(box::fadeOut);
        assertEquals("Guest", game.onGame(() -> pref().getUserName()));

        game.run(box::fadeIn);
        game.run(() -> name.setText("Alice"));
        game.run(box::fadeOut);
        assertEquals("Alice", game.onGame(() -> pref().getUserName()));

        // With the forcedName flag stored in the "foxandgeese" preferences, a typed name is
        // ignored on close.
        game.run(() -> Gdx.app.getPreferences("foxandgeese").putBoolean("forcedName", true).flush());
        game.run(box::fadeIn);
        game.run(() -> name.setText("Bobby"));
        game.run(box::fadeOut);
        assertEquals("Alice", game.onGame(() -> pref().getUserName()));
    }

    @Test
    public void theCountryShowsInTheDevicesLanguageCutPast18() {
        Locale.setDefault(Locale.GERMANY);
        game.start();
        SettingsBox box = open();
        // "Vereinigtes Königreich" has 22 characters, so it shows as its first 15 plus "...", 18
        // in all; "Vereinigte Staaten" has exactly 18 and stays whole.
        String[][] countries = {{"gb", "Vereinigtes K\u00f6n..."}, {"us", "Vereinigte Staaten"}};
        for (String[] country : countries) {
            game.tap(box.countryLabel);
            CountryFlagBox picker = game.onGame(() -> GameManager.getI().getHomeScreen().getCountryFlagBox());
            game.tap(game.onGame(() -> findFlag(picker, country[0])));
            // Picking a flag closes the picker and writes the country code.
            game.waitFor(() -> !picker.isVisible());
            assertEquals(country[0], game.onGame(() -> pref().getCountry()));
            assertEquals(country[1], countryText(box));
        }

        // A code with no flag of its own shows the png/flag/wd image.
        game.run(() -> pref().setCountry("xx"));
        game.run(box::updateNation);
        assertTrue(game.onGame(() -> shows(box, "png/flag/wd")));
    }

    private static Image findFlag(CountryFlagBox picker, String code) {
        for (com.badlogic.gdx.scenes.scene2d.Actor child : picker.getChildren()) {
            // A flag is matched by its texture, not by its place in the picker.
            if (child instanceof Image && isImage((Image) child, "png/flag/" + code)) {
                return (Image) child;
            }
        }
        return null;
    }

    private static boolean isImage(Image image, String name) {
        // The texture is compared by identity, so only the one the asset manager loaded for that
        // name matches.
        return image.getDrawable() instanceof TextureRegionDrawable
                && ((TextureRegionDrawable) image.getDrawable()).getRegion().getTexture() == GameManager.getI().getAssetManager().getTexture(name);
    }

    private static boolean shows(SettingsBox box, String name) {
        // The flag shows as an Image child of the country label.
        for (com.badlogic.gdx.scenes.scene2d.Actor child : box.countryLabel.getChildren()) {
            if (child instanceof Image && isImage((Image) child, name)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theRestoreCodeShowsAfterTheStartAndARestoredPlayerStaysOverARestart() throws IOException {
        server = new StandInServer(0, 40, 10);
        server.start();
        System.setProperty("foxandgeese.server", "localhost:" + server.getPort());
        game.start();
        SettingsBox box = open();
        BBButton restore = game.findIconButton(box, "png/ui/restore_user");
        // Waits until the restore button's row is visible; its code then has six characters and
        // appears in exactly one label of that row.
        game.waitFor(() -> restore.getParent().isVisible());
        String code = game.onGame(() -> GameManager.getI().getOnlineServerNew().getRestoreCode());
        assertEquals(6, code.length());
        assertEquals(1, game.findAll(restore.getParent(), BBLabel.class).stream()
                .filter(label -> game.onGame(label::getText).equals(code)).count());

        game.tap(restore);
        LoginBox login = game.onGame(() -> game.screen().getLoginBox());
        // An unknown code leaves the player a guest, with an error text in the login box.
        game.run(() -> login.getCodeField().setText("nope00"));
        game.tap(game.findButton(login, "OK"));
        game.waitFor(() -> login.getInfoText().equals("This code is not known."));
        assertEquals("Guest", game.onGame(() -> pref().getUserName()));

        PlainClient other = new PlainClient(server.getPort(), "second");
        // The client is sent its own restore code; entering it in the app takes over user
        // "second".
        String otherCode = other.expect("send_restore_code", game::idleMain).optString("restoreCode");
        other.close();
        game.run(() -> login.getCodeField().setText(otherCode));
        game.tap(game.findButton(login, "OK"));
        game.waitFor(() -> pref().getUserId().equals("second"));
        game.waitFor(() -> !game.onGame(() -> game.screen().getLoginBox().isVisible()));
        SettingsBox shown = open();
        // The restored player's name and country show in a freshly opened box.
        assertEquals("Second", game.onGame(() -> game.findAll(shown, BBTextField.class).get(0).getText()));
        assertEquals("France", countryText(shown));
        game.run(shown::fadeOut);

        // After a restart the restored name, credits and country are still stored.
        game.stop();
        game.start();
        assertEquals("Second", game.onGame(() -> pref().getUserName()));
        assertEquals(50, (int) game.onGame(() -> pref().getCredits()));
        assertEquals("fr", game.onGame(() -> pref().getCountry()));
    }

    @Test
    public void aNewInstallShowsTheDevicesCountry() {
        // Qualifiers set before start make the device Italian in Italy, so a new install shows
        // Italia with its flag.
        RuntimeEnvironment.setQualifiers("it-rIT");
        game.start();
        SettingsBox box = open();
        assertEquals("Italia", countryText(box));
        assertTrue(game.onGame(() -> shows(box, "png/flag/it")));
    }

    @Test
    public void withColoursOnTheFoxsStonesAreBlack() {
        game.start();
        SettingsBox box = open();
        // Turning the colour toggle on and closing the box applies to the next game's stones: FOX
        // black, all others white.
        tapToggle(box, SettingsBox.COLOR);
        game.run(box::fadeOut);
        game.waitFor(() -> !box.isVisible());
        game.tap(game.findButton(game.screen(), "Play the computer"));
        game.waitFor(() -> game.screen() instanceof GameScreen);
        for (Stone stone : game.findAll(game.screen(), Stone.class)) {
            assertEquals(stone.getKey() == Stone.FOX ? Color.BLACK : Color.WHITE, game.onGame(() -> stone.getImage().getColor()));
        }
    }
}
