package com.galmemex.foxandgeese.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.galmemex.foxandgeese.GameRunner;
import com.galmemex.foxandgeese.ui.EndGameBox;
import com.galmemex.foxandgeese.ui.GenericBox;
import com.galmemex.foxandgeese.ui.HomeScreen;
import com.galmemex.foxandgeese.util.GameManager;
import com.galmemex.foxandgeese.util.Server;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {

    private final GameRunner game = new GameRunner();

    @Before
    public void setUp() {
        game.start();
    }

    @After
    public void tearDown() {
        game.stop();
    }

    private void startGame(String button) {
        game.tap(game.findButton(game.screen(), button));
        game.waitFor(() -> game.screen() instanceof GameScreen);
    }

    /** The shine a finger can drop into this column, or null. */
    private Shine touchableShine(int column) {
        for (Shine shine : game.findAll(game.screen(), Shine.class)) {
            if (game.onGame(() -> shine.isActive() && shine.getTouchable() == Touchable.enabled
                    && shine.getGridPosition().getX() == column)) {
                return shine;
            }
        }
        return null;
    }

    private EndGameBox endGameBox() {
        return game.findAll(game.screen(), EndGameBox.class).get(0);
    }

    private boolean isEndGameBoxShown() {
        EndGameBox box = endGameBox();
        return game.onGame(box::isVisible);
    }

    /** Waits for a touchable shine in the column and drops there. */
    private void drop(int column) {
        game.waitFor(() -> touchableShine(column) != null);
        game.tap(touchableShine(column));
    }

    @Test
    public void friendsPlayByTouchAndFourInAColumnWins() {
        startGame("Play a friend");
        assertEquals(Server.PVP, GameManager.getI().getServerKey());
        for (int column : new int[]{0, 1, 0, 1, 0, 1, 0}) {
            drop(column);
        }
        game.waitFor(this::isEndGameBoxShown);
        assertEquals("You win!", game.onGame(() -> endGameBox().getTitleText()));
        assertEquals("Four in a row.", game.onGame(() -> endGameBox().getBodyText()));

        game.tap(game.findIconButton(game.screen(), "png/ui/back"));
        game.waitFor(() -> game.screen() instanceof HomeScreen);
    }

    @Test
    public void computerAnswersEachMoveUntilTheGameEnds() {
        startGame("Play the computer");
        assertEquals(Server.PVC, GameManager.getI().getServerKey());
        int moves = 0;
        while (!isEndGameBoxShown()) {
            game.waitFor(() -> isEndGameBoxShown() || firstTouchableColumn() >= 0);
            if (!isEndGameBoxShown()) {
                game.tap(touchableShine(firstTouchableColumn()));
                moves++;
            }
        }
        assertTrue(moves >= 4);
        String title = game.onGame(() -> endGameBox().getTitleText());
        assertTrue(title, title.equals("You lose") || title.equals("You win!") || title.equals("Tie"));
    }

    private int firstTouchableColumn() {
        for (int column = 0; column < 7; column++) {
            if (touchableShine(column) != null) {
                return column;
            }
        }
        return -1;
    }
}
