/*
 * Checks MonteCarloTreeSearch.getTransition on positions built with play(). The search must take
 * an immediate four for whichever side moves and block an opponent's single threat. On a nearly
 * full board it must pick an open column without changing the GameLogic it was given.
 */
package com.galmemex.foxandgeese.mcts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.galmemex.foxandgeese.core.GameLogic;

import org.junit.Test;

public class MonteCarloTreeSearchTest {

    /**
     * Built once and shared by the tests, with the iteration count for AI key 2.
     */
    private final MonteCarloTreeSearch hard =
            new MonteCarloTreeSearch(MonteCarloTreeSearch.iterationsForAiKey(2));

    /** Plays the columns in turn, GEESE first. */
    private static GameLogic play(int... columns) {
        // Each column is one moveStone, so the side to move alternates from GEESE.
        GameLogic logic = new GameLogic(GameLogic.GEESE);
        for (int column : columns) {
            logic.moveStone(column);
        }
        return logic;
    }

    @Test
    public void takesAnImmediateWinForEitherSide() {
        // GEESE holds column 0 rows 0..2
        assertEquals(0, hard.getTransition(play(0, 6, 0, 6, 0, 5)).getColIndex());
        // FOX holds column 4 rows 0..2
        assertEquals(4, hard.getTransition(play(0, 4, 6, 4, 0, 4, 6)).getColIndex());
    }

    @Test
    public void blocksTheOpponentsFour() {
        // GEESE holds row 0 columns 1..3, FOX to move must take column 4
        assertEquals(4, hard.getTransition(play(1, 0, 2, 6, 3)).getColIndex());
        // FOX holds column 5 rows 0..2, GEESE to move must take column 5
        assertEquals(5, hard.getTransition(play(0, 5, 1, 5, 0, 5)).getColIndex());
    }

    @Test
    public void picksAPlayableColumnAndLeavesTheGameUnchanged() {
        // FOX moves first here, so after its single drop in column 6 the move count is 1 and GEESE
        // is to move.
        GameLogic logic = new GameLogic(GameLogic.FOX);
        // columns 0..4 full without four in a row
        for (int x = 0; x < 5; x++) {
            for (int y = 0; y < 6; y++) {
                logic.setValue(x, y, (x / 2 + y) % 2 == 0 ? GameLogic.GEESE : GameLogic.FOX);
            }
        }
        // After this drop only columns 5 and 6 have free cells.
        logic.moveStone(6);
        int[][] before = new int[7][];
        // Each column is cloned so later changes to the board's arrays cannot show in the copy.
        for (int x = 0; x < 7; x++) {
            before[x] = logic.getArray()[x].clone();
        }
        for (int level = 0; level < 3; level++) {
            int column = new MonteCarloTreeSearch(MonteCarloTreeSearch.iterationsForAiKey(level))
                    .getTransition(logic).getColIndex();
            // At every level the chosen column's top cell must be free.
            assertEquals(GameLogic.EMPTY, logic.getValue(column, 5));
        }
        // The board, turn, winner, move count and FOX's score must all be as they were before the
        // searches.
        assertArrayEquals(before, logic.getArray());
        assertEquals(GameLogic.GEESE, logic.getTurnPlayerKey());
        assertEquals(GameLogic.TEAM_WIN_NONE, logic.getWinTeamKey());
        assertEquals(1, logic.getNumGameMove());
        assertEquals(10f, logic.getScore(GameLogic.FOX), 0f);
    }
}
