/*
 * Plays whole games through the app's own screens: each test taps a home-screen button, waits for
 * the GameScreen, drops stones through Board and reads the end box's title and body. setUp starts
 * a fresh GameRunner and tearDown stops it, so every test begins on the home screen. The computer
 * test feeds a GameLogic mirror with both sides' moves. From the mirror, winningColumns predicts
 * wins and forced blocks before the computer answers, and computersColumn finds the answer as a
 * FOX stone in one of the mirror's landing cells.
 */
package com.galmemex.foxandgeese.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galmemex.foxandgeese.GameRunner;
import com.galmemex.foxandgeese.ui.AIStrengthBox;
import com.galmemex.foxandgeese.ui.GenericBox;
import com.galmemex.foxandgeese.ui.HomeScreen;
import com.galmemex.foxandgeese.ui.Tuple;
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
        // The screen changes on the game thread some frames after the tap; without this wait the
        // next Board call could still find the home screen.
        game.waitFor(() -> game.screen() instanceof GameScreen);
    }

    @Test
    public void friendsPlayByTouchAndFourInAColumnWins() {
        startGame("Play a friend");
        assertEquals(Server.PVP, GameManager.getI().getServerKey());
        // Turns alternate, so the first player's four drops land in column 0 rows 0 to 3, while
        // column 1 holds only three stones when the seventh drop completes the four.
        for (int column : new int[]{0, 1, 0, 1, 0, 1, 0}) {
            board.drop(column);
        }
        game.waitFor(board::isOver);
        assertEquals("You win!", board.title());
        assertEquals("Four in a row.", board.body());

        // Once the game is over, back leads home with no confirmation box, unlike in a running
        // game.
        game.tap(game.findIconButton(game.screen(), "png/ui/back"));
        game.waitFor(() -> game.screen() instanceof HomeScreen);
    }

    /** The columns where the team's drop makes four at once. */
    private static java.util.List<Integer> winningColumns(GameLogic logic, int team) {
        // Only columns where getStonePosition gives a landing cell are tried, so full columns are
        // skipped. For example, with the team's stones in column 2 rows 0 to 2 and nothing else
        // near, the list is [2].
        java.util.List<Integer> columns = new java.util.ArrayList<>();
        for (int column = 0; column < 7; column++) {
            if (logic.getStonePosition(column) != null) {
                // The drop is tried on a copy with the team forced to move, so the caller's logic
                // and turn stay untouched and either side can be asked at any time.
                GameLogic copy = logic.copyGameLogic();
                copy.setTurnPlayerKey(team);
                copy.moveStone(column);
                if (copy.getWinTeamKey() == team) {
                    columns.add(column);
                }
            }
        }
        return columns;
    }

    /** The column of the computer's newest stone, as the board shows it. */
    private int computersColumn(GameLogic mirror) {
        for (int column = 0; column < 7; column++) {
            // The mirror does not yet hold the computer's move, so its landing cells are the only
            // places that stone can appear; -1 means none has appeared yet, which the waitFor
            // below polls on.
            if (mirror.getStonePosition(column) != null && board.hasStone(GameLogic.FOX, column, mirror.getStonePosition(column).getY())) {
                return column;
            }
        }
        return -1;
    }

    @Test
    public void theHardComputerAnswersLegallyTakesItsWinAndBlocksMine() {
        game.run(() -> GameManager.getI().getPref().setAiKey(AIStrengthBox.AI_HARD));
        startGame("Play the computer");
        assertEquals(Server.PVC, GameManager.getI().getServerKey());
        // GEESE moves first, matching the board, where the first drop is always mine.
        GameLogic mirror = new GameLogic(GameLogic.GEESE);
        int checks = 0;
        while (mirror.getWinTeamKey() == GameLogic.TEAM_WIN_NONE) {
            // the friend makes one threat where one can, else drops into the first free column
            int mine = mirror.getAllTransitions().getFirst().getColIndex();
            for (int column = 0; column < 7; column++) {
                if (mirror.getStonePosition(column) != null) {
                    GameLogic copy = mirror.copyGameLogic();
                    copy.moveStone(column);
                    if (copy.getWinTeamKey() == GameLogic.TEAM_WIN_NONE && winningColumns(copy, GameLogic.GEESE).size() == 1) {
                        mine = column;
                    }
                }
            }
            board.drop(mine);
            mirror.moveStone(mine);
            // A won or full board gets no computer answer, so waiting for one would never end.
            if (mirror.getWinTeamKey() != GameLogic.TEAM_WIN_NONE) {
                break;
            }
            // Both lists come from the mirror after my drop and before the answer, which is the
            // position the computer searched.
            java.util.List<Integer> wins = winningColumns(mirror, GameLogic.FOX);
            java.util.List<Integer> threats = winningColumns(mirror, GameLogic.GEESE);
            game.waitFor(() -> computersColumn(mirror) >= 0);
            int answer = computersColumn(mirror);
            // A win goes before a block; two or more threats cannot all be blocked, so those
            // rounds are not checked.
            if (!wins.isEmpty()) {
                assertTrue("takes its win", wins.contains(answer));
                checks++;
            } else if (threats.size() == 1) {
                assertEquals("blocks", threats.get(0), (Integer) answer);
                checks++;
            }
            mirror.moveStone(answer);
        }
        // Guards against a run in which no round had a win or a single threat, which would check
        // nothing.
        assertTrue(checks >= 1);
        game.waitFor(board::isOver);
        assertEquals(mirror.getWinTeamKey() == GameLogic.FOX ? "You lose" : mirror.getWinTeamKey() == GameLogic.GEESE ? "You win!" : "Tie", board.title());
    }

    /** A finger's touch at the centre of a board cell. */
    private void touchCell(int column, int row) {
        // Looks through the Shine actors on the game thread for the one at (column, row) and taps
        // it; null comes back when no cell matches.
        game.tap(game.onGame(() -> {
            for (Shine cell : game.findAll(game.screen(), Shine.class)) {
                if (cell.getGridPosition().isEqualValue(new Tuple<>(column, row))) {
                    return cell;
                }
            }
            return null;
        }));
    }

    private int stonesOnTheBoard() {
        int stones = 0;
        for (int column = 0; column < 7; column++) {
            for (int row = 0; row < 6; row++) {
                stones += (board.hasStone(GameLogic.GEESE, column, row) ? 1 : 0) + (board.hasStone(GameLogic.FOX, column, row) ? 1 : 0);
            }
        }
        return stones;
    }

    @Test
    public void aTouchOnACellThatIsNotLitChangesNothing() {
        startGame("Play a friend");
        // Six alternating drops fill column 0 rows 0 to 5, so the first touchable column becomes
        // 1.
        for (int i = 0; i < 6; i++) {
            board.drop(0);
        }
        game.waitFor(() -> board.firstTouchableColumn() == 1);
        // Row 5 of the full column is not lit; after two seconds of frames the count must still be
        // six.
        touchCell(0, 5);
        game.step(2);
        assertEquals(6, stonesOnTheBoard());
        // With six stones down the first player moves again, taking column 1 rows 0 to 2 while the
        // other side takes column 2; the next drop in column 1 is then GEESE's fourth.
        for (int column : new int[]{1, 2, 1, 2, 1, 2}) {
            board.drop(column);
        }
        assertTrue(board.hasStone(GameLogic.GEESE, 1, 0));
        board.drop(1);
        game.waitFor(board::isOver);
        assertEquals("You win!", board.title());
    }

    @Test
    public void theAnswerForALeftGameDoesNotReachTheNextGame() {
        startGame("Play the computer");
        board.drop(3);
        // Once my stone lies, the computer searches; all on the game thread, so its answer waits
        // until the next game runs.
        game.run(() -> {
            while (!board.hasStone(GameLogic.GEESE, 3, 0)) {
                game.step(.1f);
            }
            game.tap(game.findIconButton(game.screen(), "png/ui/back"));
            game.tap(game.findButton(game.shownBox("Do you really want to leave?"), "Yes"));
            game.tap(game.findButton(game.screen(), "Play the computer"));
            while (!(game.screen() instanceof GameScreen)) {
                game.step(.1f);
            }
            // The old game's search thread must end before the run returns, so any answer it posts
            // meets the new game.
            while (Thread.getAllStackTraces().keySet().stream().anyMatch(thread -> thread.getName().equals("computer move"))) {
                GameRunner.sleep(10);
            }
        });
        // Two seconds of frames give a stale answer time to land; an empty board shows it was
        // dropped, and the new game's computer still answers my next drop.
        game.step(2);
        assertEquals(0, stonesOnTheBoard());
        board.drop(3);
        game.waitFor(() -> stonesOnTheBoard() == 2);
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
