/*
 * Plays online games between the app and a PlainClient named "second", both connected to a
 * StandInServer started for each test. startGame builds the server from the turn limit and the
 * grace field, points the app at it through the foxandgeese.server property, and only then starts
 * the app. startOnline then makes the client search and waits until the two are paired. Moves
 * cross in both directions: move() drops my stone by touch and expects it at the client as a
 * "transition", or sends the client's move and waits for its FOX stone. tearDown stops the app,
 * the client and the server, then clears the property.
 */
package com.galmemex.foxandgeese.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.galmemex.foxandgeese.GameRunner;
import com.galmemex.foxandgeese.server.StandInServer;
import com.galmemex.foxandgeese.ui.AIStrengthBox;
import com.galmemex.foxandgeese.ui.BBButton;
import com.galmemex.foxandgeese.ui.GenericBox;
import com.galmemex.foxandgeese.ui.HomeScreen;
import com.galmemex.foxandgeese.util.GameManager;
import com.galmemex.foxandgeese.util.PlainClient;

import java.io.IOException;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Online games started from the home screen against a second, plain client, through the
 * stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineGameTest {

    private final GameRunner game = new GameRunner();
    private final Board board = new Board(game);
    private StandInServer server;
    private PlainClient other;
    private boolean iAmFirst;
    private JSONObject start;
    /**
     * Read only when startGame builds the server, so a test must change it before calling
     * startOnline.
     */
    private float grace = 1;

    private void startGame(float turnLimit) {
        // Port 0 is passed and the real port is always read back through getPort.
        server = new StandInServer(0, turnLimit, grace);
        server.start();
        // The property must be set before start so that the app's first login already reaches this
        // server.
        pointAtServer();
        game.start();
    }

    private void pointAtServer() {
        System.setProperty("foxandgeese.server", "localhost:" + server.getPort());
    }

    private void startOnline(float turnLimit) throws IOException {
        startGame(turnLimit);
        // stored after the start's login, as the settings box stores it
        game.run(() -> GameManager.getI().getPref().setUserName("Alice"));
        game.tap(game.findButton(game.screen(), "Play online"));
        // The app has already tapped Play online and is searching, so the client's find_game pairs
        // the two.
        other = new PlainClient(server.getPort(), "second");
        other.send("find_game");
        // expect is handed idleMain so the app's main-thread work can go on while the client
        // waits.
        start = other.expect("start_game", game::idleMain);
        // The start message names the player to move; if that is not the client, the app moves
        // first.
        iAmFirst = !start.optString("turnPlayer").equals(other.userId);
        game.waitFor(() -> game.screen() instanceof GameScreen);
    }

    @After
    public void tearDown() throws IOException {
        game.stop();
        // A test that closes the client itself leaves this null.
        if (other != null) {
            other.close();
        }
        server.stop();
        // Cleared so no later test inherits this server's address.
        System.clearProperty("foxandgeese.server");
    }

    /** Ends the game's connection; it cannot connect again until pointAtServer. */
    private void dropMyConnection() {
        // Port 0 makes every reconnect attempt fail until pointAtServer restores the address, so
        // the outage lasts as long as the test wants.
        System.setProperty("foxandgeese.server", "localhost:0");
        GameManager.getI().getOnlineServerNew().endConnection();
        game.waitFor(() -> game.shownBox("Trying to connect again...") != null);
    }

    private int credits() {
        return game.onGame(() -> GameManager.getI().getPref().getCredits());
    }

    private String myId() {
        return game.onGame(() -> GameManager.getI().getPref().getUserId());
    }

    /** The move of the side to move: mine by touch, the other's through the server. */
    private void move(boolean mine, int column, int row) {
        if (mine) {
            // My turn is awaited through the board, and the countdown must be showing then.
            game.waitFor(() -> board.firstTouchableColumn() >= 0);
            assertTrue(game.onGame(() -> game.findAll(game.screen(), Countdown.class).get(0).isVisible()));
            board.drop(column);
            assertEquals(column, other.expect("transition", game::idleMain).optInt("colIndex"));
        } else {
            other.send("transition", "colIndex", column);
            // The row must be the landing row, since the stone is looked for there.
            game.waitFor(() -> board.hasStone(GameLogic.FOX, column, row));
        }
    }

    @Test
    public void movesReachTheOtherBoardAndTheGameRunsToItsEnd() throws IOException {
        startOnline(60);
        assertEquals("Alice", start.optJSONObject("you").optString("name"));
        for (int turn = 0; turn < 7; turn++) {
            boolean mine = iAmFirst == (turn % 2 == 0);
            move(mine, mine ? 0 : 6, turn / 2);
        }
        game.waitFor(board::isOver);
        assertEquals(iAmFirst ? "You win!" : "You lose", board.title());
        // The client's game_over names the same winner by user id.
        assertEquals(iAmFirst ? myId() : other.userId, other.expect("game_over", game::idleMain).optString("winner"));
    }

    @Test
    public void anAcceptedTieEndsBothGamesAsATie() throws IOException {
        startOnline(60);
        other.send("tie_request");
        game.waitFor(() -> game.shownBox("Your opponent offers a tie. Do you agree?") != null);
        game.tap(game.findButton(game.shownBox(null), "Yes"));
        game.waitFor(board::isOver);
        assertEquals("Tie", board.title());
        assertEquals("Both players agreed to a tie.", board.body());
        other.expect("tie_yes", game::idleMain);
        assertEquals("", other.expect("game_over", game::idleMain).optString("winner"));
    }

    @Test
    public void theTieButtonShowsOnTheEighthOwnTurnAndADeclineIsShown() throws IOException {
        startOnline(60);
        BBButton tie = game.findIconButton(game.screen(), "png/ui/tie");
        GameLogic mirror = new GameLogic(GameLogic.GEESE);
        int myMoves = 0;
        for (int turn = 0; ; turn++) {
            boolean mine = iAmFirst == (turn % 2 == 0);
            // Stopping here, before my eighth move, leaves the board at the point where the tie
            // button should first appear.
            if (mine && myMoves == 7) {
                break;
            }
            if (mine) {
                game.waitFor(() -> board.firstTouchableColumn() >= 0);
                // The tie button stays hidden before each of my first seven moves.
                assertFalse(game.onGame(tie::isVisible));
                myMoves++;
            }
            // turn/6 gives each column six stones of alternating sides, so no column holds four of
            // one side; with me first, my seven moves are turns 0 to 12 and the loop stops at turn
            // 14.
            int column = turn / 6;
            // The landing row is read from the mirror before the mirror takes the move.
            move(mine, column, mirror.getStonePosition(column).getY());
            mirror.moveStone(column);
        }
        game.waitFor(() -> board.firstTouchableColumn() >= 0 && tie.isVisible());
        game.tap(tie);
        // Confirming sends tie_request to the client; its tie_no must bring up the decline box
        // while the game goes on.
        game.tap(game.findButton(game.shownBox("Your opponent will be asked to agree to a tie."), "Yes"));
        other.expect("tie_request", game::idleMain);
        other.send("tie_no");
        game.waitFor(() -> game.shownBox("Your opponent wants to play on.") != null);
        assertFalse(board.isOver());
    }

    @Test
    public void theOthersGiveUpMakesMeWin() throws IOException {
        startOnline(60);
        game.tap(game.findIconButton(game.screen(), "png/ui/back"));
        GenericBox exitBox = game.shownBox("Do you really want to leave?");
        // The exit box is left open while the client gives up.
        other.send("giveup_me");
        game.waitFor(board::isOver);
        assertEquals("You win!", board.title());
        assertEquals("The game was given up.", board.body());
        assertEquals(myId(), other.expect("game_over", game::idleMain).optString("winner"));
        // The game's end brings the emoji row in front of the still open exit box; a touch beside
        // the box at the screen's bottom edge, under the row's empty width, closes it.
        game.touchAt(game.screen().getStage(), new Vector2(20, 5));
        game.waitFor(() -> !game.onGame(exitBox::isVisible));
    }

    @Test
    public void leavingThroughTheExitBoxGivesTheGameUp() throws IOException {
        startOnline(60);
        game.tap(game.findIconButton(game.screen(), "png/ui/back"));
        game.tap(game.findButton(game.shownBox("Do you really want to leave?"), "Yes"));
        game.waitFor(() -> game.screen() instanceof HomeScreen);
        // Leaving sends giveup_me, and the server then names the client as winner.
        other.expect("giveup_me", game::idleMain);
        assertEquals(other.userId, other.expect("game_over", game::idleMain).optString("winner"));
    }

    @Test
    public void aDroppedPlayerBringsLeftRoomAndAGiveUp() throws IOException {
        startOnline(60);
        // Closing the client's connection ends the game as given up, which reaches the app as my
        // win.
        other.close();
        other = null;
        game.waitFor(board::isOver);
        assertEquals("You win!", board.title());
        assertEquals("The game was given up.", board.body());
    }

    @Test
    public void afterATimeOutTheGameGoesOnAgainstTheComputerToItsEnd() throws IOException {
        // A one-second turn limit makes the server send time_out almost at once; the board then
        // plays the rest out.
        startOnline(1);
        JSONObject timeOut = other.expect("time_out", game::idleMain);
        assertNotNull(timeOut.optString("turnPlayer"));
        assertTrue(board.playToEnd() >= 1);
    }

    @Test
    public void aPauseLongerThanTheGiveUpTimeGoesOnAgainstTheComputer() throws IOException {
        // A long turn limit keeps the server's time-out away, so only the pause counts.
        startOnline(600);
        game.getController().pause();
        game.waitFor(() -> true);
        // One second short of getGiveUpTime the strength is unchanged; two more seconds pass it.
        game.step(GameManager.getI().getGiveUpTime() - 1);
        assertEquals(AIStrengthBox.AI_MEDIUM, (int) game.onGame(() -> GameManager.getI().getPref().getAiKey()));
        game.step(2);
        // the time-out sets the computer to its hardest
        assertEquals(AIStrengthBox.AI_HARD, (int) game.onGame(() -> GameManager.getI().getPref().getAiKey()));
        game.getController().resume();
        assertTrue(board.playToEnd() >= 1);
    }

    @Test
    public void chatReachesBothPlayers() throws IOException {
        startOnline(60);
        other.send("chat", "from", other.userId, "text", "hello");
        // The client's line shows as the opponent's bubble and lights the chat button's badge;
        // opening the chat clears it.
        game.waitFor(() -> game.screen().getChatBox().getYourChatBubble().isVisible());
        BBButton chat = game.findIconButton(game.screen(), "png/ui/chat");
        assertTrue(game.onGame(() -> chat.getNotificationBadge().isVisible()));
        game.tap(chat);
        assertFalse(game.onGame(() -> chat.getNotificationBadge().isVisible()));
        game.run(() -> game.findAll(game.screen().getChatBox(), com.galmemex.foxandgeese.ui.BBTextField.class).get(0).setText("hi"));
        game.tap(game.findButton(game.screen().getChatBox(), "Send"));
        assertEquals("hi", other.expect("chat", game::idleMain).optString("text"));
    }

    @Test
    public void theOthersMoveWhileMyConnectionIsDownIsOnMyBoardAfterIReconnect() throws IOException {
        // A longer grace keeps the game alive on the server while my connection is down.
        grace = 10;
        startOnline(60);
        if (iAmFirst) {
            move(true, 0, 0);
        }
        dropMyConnection();
        other.send("transition", "colIndex", 6);
        pointAtServer();
        // Column 6 is still empty, so the client's stone lands in row 0 and shows once the app
        // reconnects.
        game.waitFor(() -> board.hasStone(GameLogic.FOX, 6, 0));
    }

    @Test
    public void aReturnPastTheGracePeriodEndsMyGameAsGivenUpAndCountsTheLoss() throws IOException {
        // With the default grace of 1 the server ends the game while the app cannot reconnect.
        startOnline(60);
        int credits = credits();
        int elo = game.onGame(() -> GameManager.getI().getPref().getElo());
        dropMyConnection();
        assertEquals(other.userId, other.expect("game_over", game::idleMain).optString("winner"));
        pointAtServer();
        game.waitFor(board::isOver);
        assertNotNull(game.shownBox("The connection was lost, so the game counts as given up."));
        // The loss costs the online server's stake in credits and its getEloLoose in Elo.
        assertEquals(credits - GameManager.getI().getOnlineServerNew().getStake(), credits());
        assertEquals(elo - GameManager.getI().getOnlineServerNew().getEloLoose(), (int) game.onGame(() -> GameManager.getI().getPref().getElo()));
    }

    @Test
    public void aChatLineSentAfterTheEndReachesTheOtherPlayer() throws IOException {
        startOnline(60);
        other.send("giveup_me");
        game.waitFor(board::isOver);
        other.send("chat", "from", other.userId, "text", "gg");
        game.waitFor(() -> game.screen().getChatBox().getYourChatBubble().isVisible());
    }

    @Test
    public void afterTheSearchBoxIsClosedAnotherSearchStartsNoGameForMe() throws IOException {
        startGame(60);
        int credits = credits();
        // startGame alone leaves the app at home; Play online opens the search box, and OK closes
        // it.
        game.tap(game.findButton(game.screen(), "Play online"));
        game.waitFor(() -> GameManager.getI().getOnlineServerNew().hasInternet());
        GenericBox search = game.shownBox("Looking for an opponent...");
        game.tap(game.findButton(search, "OK"));
        game.waitFor(() -> !search.isVisible() && !GameManager.getI().getOnlineServerNew().hasInternet());
        other = new PlainClient(server.getPort(), "second");
        other.send("find_game");
        PlainClient third = new PlainClient(server.getPort(), "third");
        third.send("find_game");
        // The "you" part of start_game describes the opponent, so the third client was paired with
        // the second and the app was not.
        assertEquals(other.userId, third.expect("start_game", game::idleMain).optJSONObject("you").optString("userId"));
        third.close();
        assertTrue(game.screen() instanceof HomeScreen);
        // No game started, so no credits were taken.
        assertEquals(credits, credits());
        // a later search finds the second player, who searches again
        other.send("find_game");
        game.tap(game.findButton(game.screen(), "Play online"));
        game.waitFor(() -> game.screen() instanceof GameScreen);
    }
}
