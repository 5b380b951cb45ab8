/*
 * Unit tests for GameLogic on a seven-column, six-row board where GEESE and FOX take turns,
 * covering landing, wins, ties, scores, moves, copies and line lookup. play builds positions from
 * real moves in a fresh GEESE-first game. fullBoardWithoutFour fills every cell through setValue,
 * and tests then empty a cell and set whose turn it is before a final move.
 */
package com.galmemex.foxandgeese.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galmemex.foxandgeese.mcts.Transition;
import com.galmemex.foxandgeese.ui.Tuple;

import java.util.LinkedList;
import java.util.NoSuchElementException;

import org.junit.Test;

public class GameLogicTest {

    /** Plays the columns in turn, GEESE first. */
    private static GameLogic play(int... columns) {
        GameLogic logic = new GameLogic(GameLogic.GEESE);
        for (int column : columns) {
            logic.moveStone(column);
        }
        return logic;
    }

    /** A full board without four in a row: columns in pairs, colours alternating by row. */
    private static GameLogic fullBoardWithoutFour() {
        GameLogic logic = new GameLogic(GameLogic.GEESE);
        for (int x = 0; x < 7; x++) {
            for (int y = 0; y < 6; y++) {
                // Columns pair up as 0–1, 2–3 and 4–5, with 6 alone, and colours alternate by row.
                // Row 0 reads G G F F G G F, so no row has more than two alike and every column
                // alternates.
                logic.setValue(x, y, (x / 2 + y) % 2 == 0 ? GameLogic.GEESE : GameLogic.FOX);
            }
        }
        return logic;
    }

    @Test
    public void dropLandsInLowestEmptyCellOfItsColumn() {
        // Both stones land in column 3, and after two moves the turn is back with GEESE.
        GameLogic logic = play(3, 3);
        assertEquals(GameLogic.GEESE, logic.getValue(3, 0));
        assertEquals(GameLogic.FOX, logic.getValue(3, 1));
        assertEquals(GameLogic.EMPTY, logic.getValue(3, 2));
        assertEquals(GameLogic.GEESE, logic.getTurnPlayerKey());
    }

    @Test
    public void fourInARowWinsForTheMover() {
        // GEESE fills row 0 from columns 0 to 3, while FOX stacks on row 1. In the FOX case, FOX
        // takes column 1 rows 0 to 3 and GEESE has only three in column 0.
        assertEquals(GameLogic.GEESE, play(0, 0, 1, 1, 2, 2, 3).getWinTeamKey());
        assertEquals(GameLogic.FOX, play(0, 1, 0, 1, 0, 1, 2, 1).getWinTeamKey());
        // rising diagonal (0,0) (1,1) (2,2) (3,3) for GEESE
        assertEquals(GameLogic.GEESE, play(0, 1, 1, 2, 2, 3, 2, 3, 3, 6, 3).getWinTeamKey());
        // falling diagonal (3,0) (2,1) (1,2) (0,3) for GEESE
        assertEquals(GameLogic.GEESE, play(3, 2, 2, 1, 1, 0, 1, 0, 0, 6, 0).getWinTeamKey());
        assertEquals(GameLogic.MODE_WIN_NORMAL, play(0, 0, 1, 1, 2, 2, 3).getWinModeKey());
    }

    @Test
    public void winnerDoesNotChangeAfterwards() {
        GameLogic logic = play(0, 0, 1, 1, 2, 2, 3);
        // Four more moves after the win leave the winner as GEESE.
        logic.moveStone(4);
        logic.moveStone(4);
        logic.moveStone(4);
        logic.moveStone(4);
        assertEquals(GameLogic.GEESE, logic.getWinTeamKey());
    }

    @Test
    public void fullBoardWithoutFourIsATie() {
        GameLogic logic = fullBoardWithoutFour();
        // (6,5) held GEESE, since (3+5)%2 is 0, so the GEESE drop restores the full pattern and
        // nobody has four.
        logic.setValue(6, 5, GameLogic.EMPTY);
        logic.setTurnPlayerKey(GameLogic.GEESE);
        logic.moveStone(6);
        assertEquals(GameLogic.TEAM_WIN_BOTH, logic.getWinTeamKey());
        assertEquals(GameLogic.MODE_WIN_TIE, logic.getWinModeKey());
    }

    @Test
    public void fillingTheLastCellWithAFourIsAWin() {
        GameLogic logic = fullBoardWithoutFour();
        // column 6 rows 2..4 hold FOX, GEESE, FOX; make rows 2..4 FOX and drop FOX on top
        logic.setValue(6, 3, GameLogic.FOX);
        logic.setValue(6, 5, GameLogic.EMPTY);
        logic.setTurnPlayerKey(GameLogic.FOX);
        logic.moveStone(6);
        assertEquals(GameLogic.FOX, logic.getWinTeamKey());
        assertEquals(GameLogic.MODE_WIN_NORMAL, logic.getWinModeKey());
    }

    @Test
    public void scoresMoveByFive() {
        // After a normal win the winner scores 15 and the loser 5, both through getScore and
        // through getTeamReward.
        GameLogic geeseWin = play(0, 0, 1, 1, 2, 2, 3);
        assertEquals(15f, geeseWin.getScore(GameLogic.GEESE), 0f);
        assertEquals(5f, geeseWin.getScore(GameLogic.FOX), 0f);
        GameLogic foxWin = play(0, 1, 0, 1, 0, 1, 2, 1);
        assertEquals(15f, foxWin.getTeamReward(GameLogic.FOX), 0f);
        assertEquals(5f, foxWin.getTeamReward(GameLogic.GEESE), 0f);
    }

    @Test
    public void transitionsListOnlyColumnsWithRoom() {
        // Six drops fill all six rows of column 2, leaving the other six columns.
        GameLogic logic = play(2, 2, 2, 2, 2, 2);
        LinkedList<Transition> transitions = logic.getAllTransitions();
        assertEquals(6, transitions.size());
        for (Transition transition : transitions) {
            assertTrue(transition.getColIndex() != 2);
        }
    }

    @Test(expected = NoSuchElementException.class)
    public void randomTransitionThrowsOnAFullBoard() {
        // A full board has no transitions, and picking one then throws NoSuchElementException.
        fullBoardWithoutFour().getRandomTransition();
    }

    @Test
    public void copySharesNoBoard() {
        // The copy owns its board: its move to column 1 leaves the original empty there, and it
        // keeps the original's stone at (0,0).
        GameLogic logic = play(0);
        GameLogic copy = logic.copyGameLogic();
        assertNotSame(logic.getArray(), copy.getArray());
        copy.moveStone(1);
        assertEquals(GameLogic.EMPTY, logic.getValue(1, 0));
        assertEquals(GameLogic.GEESE, copy.getValue(0, 0));
    }

    @Test
    public void connect4ReturnsTheFourCellsOfTheLine() {
        // The rising diagonal is returned in order from (0,0) to (3,3); FOX has no line, which
        // gives null.
        GameLogic logic = play(0, 1, 1, 2, 2, 3, 2, 3, 3, 6, 3);
        LinkedList<Tuple<Integer>> line = logic.getConnect4(GameLogic.GEESE);
        assertEquals(4, line.size());
        for (int i = 0; i < 4; i++) {
            assertTrue(line.get(i).isEqualValue(new Tuple<>(i, i)));
        }
        assertNull(logic.getConnect4(GameLogic.FOX));
    }

    @Test
    public void allMillsTakesOnlyALineThatIsFullInOneColour() {
        // Six GEESE already hold four in a row, yet getAllMills stays null until all seven cells
        // of the row are GEESE. It then returns the row from (0,0) to (6,0).
        assertNull(play(0, 0).getAllMills());
        GameLogic logic = new GameLogic(GameLogic.GEESE);
        for (int x = 0; x < 7; x++) {
            logic.setValue(x, 0, x < 6 ? GameLogic.GEESE : GameLogic.FOX);
        }
        assertNull(logic.getAllMills());
        logic.setValue(6, 0, GameLogic.GEESE);
        LinkedList<Tuple<Integer>> line = logic.getAllMills();
        assertTrue(line.getFirst().isEqualValue(new Tuple<>(0, 0)));
        assertTrue(line.getLast().isEqualValue(new Tuple<>(6, 0)));
    }
}
