package com.galmemex.foxandgeese.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galmemex.foxandgeese.GameRunner;
import com.galmemex.foxandgeese.ui.GenericBox;
import com.galmemex.foxandgeese.ui.HomeScreen;
import com.galmemex.foxandgeese.util.GameManager;
import com.galmemex.foxandgeese.util.Server;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {

    private final GameRunner game = new GameRunner();
    private final Board board = new Board(game);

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

    @Test
    public void friendsPlayByTouchAndFourInAColumnWins() {
        startGame("Play a friend");
        assertEquals(Server.PVP, GameManager.getI().getServerKey());
        for (int column : new int[]{0, 1, 0, 1, 0, 1, 0}) {
            board.drop(column);
        }
        game.waitFor(board::isOver);
        assertEquals("You win!", board.title());
        assertEquals("Four in a row.", board.body());

        game.tap(game.findIconButton(game.screen(), "png/ui/back"));
        game.waitFor(() -> game.screen() instanceof HomeScreen);
    }

    @Test
    public void computerAnswersEachMoveUntilTheGameEnds() {
        startGame("Play the computer");
        assertEquals(Server.PVC, GameManager.getI().getServerKey());
        assertTrue(board.playToEnd() >= 4);
        String title = board.title();
        assertTrue(title, title.equals("You lose") || title.equals("You win!") || title.equals("Tie"));
    }

    @Test
    public void backInAGameAsksFirstAndTheExitBoxLeadsHome() {
        startGame("Play the computer");
        game.tap(game.findIconButton(game.screen(), "png/ui/back"));
        GenericBox exitBox = game.shownBox("Do you really want to leave?");
        game.tap(game.findButton(exitBox, "Yes"));
        game.waitFor(() -> game.screen() instanceof HomeScreen);
    }
}
