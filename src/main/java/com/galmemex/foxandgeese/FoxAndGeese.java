/*
 * Keeps the platform's GameListener and, in create, sets up shared state before anything reads it.
 * The order matters: GameManager.start must run before getI is called, and initCore runs before
 * music is updated and the home screen is shown.
 */
package com.galmemex.foxandgeese;

import com.badlogic.gdx.Game;
import com.galmemex.foxandgeese.ui.BBScreen;
import com.galmemex.foxandgeese.util.GameListener;
import com.galmemex.foxandgeese.util.GameManager;

/**
 * The libGDX game: it sets up the game's shared parts, lets the platform start its services and
 * shows the home screen.
 */
public class FoxAndGeese extends Game {

    private final GameListener gameListener;

    public FoxAndGeese(GameListener gameListener) {
        this.gameListener = gameListener;
    }

    @Override
    public void create() {
        GameManager.start(this, gameListener);
        gameListener.initCore();
        GameManager.getI().getAssetManager().updateMusic();
        setScreen(new BBScreen(BBScreen.HOME_SCREEN));
    }

    @Override
    public void dispose() {
        // Game.dispose only hides the current screen, so the screen is disposed here, and then the
        // shared manager.
        super.dispose();
        if (getScreen() != null) {
            getScreen().dispose();
        }
        GameManager.getI().dispose();
    }
}
