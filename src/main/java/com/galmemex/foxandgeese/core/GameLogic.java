/*
 * Holds a 7-column by 6-row gravity board for a two-team four-in-a-row game between GEESE and FOX,
 * along with the turn, move count, win state and per-team scores. moveStone drops the current
 * team's stone into a column and runs updateEndGame to detect a four-in-a-row or a full board. It
 * then adjusts scores on a win and hands the turn to the other team. getAllTransitions,
 * getRandomTransition and copyGameLogic let a caller list the open columns and play them out on
 * separate copies of the state. Other helpers scan lines for open or completed fours, find uniform
 * runs along rows and columns split at the centre cell (3,3), and render the board as text for
 * logging. Cells are read through getValue, which yields OUT off the board, while setValue writes
 * with no bounds check.
 */
package com.galmemex.foxandgeese.core;

import com.galmemex.foxandgeese.mcts.Transition;
import com.galmemex.foxandgeese.ui.Tuple;
import com.galmemex.foxandgeese.util.BBLogger;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;

public class GameLogic {

    /**
     * Values stored in winTeamKey; TEAM_WIN_BOTH marks a tie, and the field's default of 0 means
     * no winner yet.
     */
    public static int TEAM_WIN_NONE = 0;
    public static int TEAM_WIN_GEESE = 1;
    public static int TEAM_WIN_FOX = 2;
    public static int TEAM_WIN_BOTH = 3;

    /**
     * Holds a TEAM_WIN_* value; once it is non-zero, updateEndGame returns without changing it.
     */
    private int winTeamKey;

    /**
     * Values stored in winModeKey: updateEndGame sets NORMAL or TIE, and setTieByUser sets
     * TIE_AGREE.
     */
    public static int MODE_WIN_NORMAL = 0;
    public static int MODE_WIN_NO_MOVE = 1;
    public static int MODE_WIN_GIVEUP_MOVE = 2;
    public static int MODE_WIN_TIE = 3;
    public static int MODE_WIN_TIE_AUTO = 4;
    public static int MODE_WIN_TIE_AGREE = 5;

    private int winModeKey;

    /**
     * Cell codes; GEESE and FOX equal TEAM_WIN_GEESE and TEAM_WIN_FOX, which updateEndGame relies
     * on, and getValue also returns OUT for any coordinate off the board.
     */
    public static int EMPTY = 0;
    public static int GEESE = 1;
    public static int FOX = 2;
    public static int OUT = -1;

    /**
     * The team (GEESE or FOX) whose stone moveStone places next; it is flipped at the end of every
     * moveStone call.
     */
    private int turnPlayerKey;

    // 0 = empty
    // 1 = geese
    // 2 = fox
    // -1 = outside the field
    private int[][] array = new int[7][6];

    private boolean isDebugLog = false;

    private int aiTeamKey = FOX;

    /**
     * Both scores start at 10 via resetScore; moveStone shifts 5 points from loser to winner, and
     * addScore adds a tenth of another state's scores.
     */
    private float geeseScore;
    private float foxScore;

    /**
     * Only stored and returned here; copyGameLogic does not carry it over, so a copy starts at 0.
     */
    private int depth;
    private int numGameMove = 0;


    public GameLogic(int turnPlayerKey) {
        this.turnPlayerKey = turnPlayerKey;
        resetScore();
    }

    public void resetScore() {
        geeseScore = 10f;
        foxScore = 10f;
    }

    /**
     * Builds an independent state: cells, move count, turn, win keys and scores are carried over,
     * but depth and the debug flag are not.
     */
    public GameLogic copyGameLogic() {
        GameLogic newGameLogic = new GameLogic(turnPlayerKey);

        // Copies cell by cell into the new object's own array, so later moves on either board
        // leave the other untouched.
        for (int x = 0; x < 7; x++)
            for (int y = 0; y < 6; y++)
                newGameLogic.getArray()[x][y] = array[x][y];

        newGameLogic.setNumGameMove(numGameMove);
        newGameLogic.setTurnPlayerKey(turnPlayerKey);
        newGameLogic.setWinModeKey(winModeKey);
        newGameLogic.setWinTeamKey(winTeamKey);

        newGameLogic.setGeeseScore(geeseScore);
        newGameLogic.setFoxScore(foxScore);
        return newGameLogic;
    }

    public void resetStones() {
        for (int x = 0; x < 7; x++) {
            for (int y = 0; y < 6; y++) {
                array[x][y] = EMPTY;
            }
        }
    }

    /**
     * Counts the rows, columns and diagonals that still contain a window of four cells holding
     * only this team or EMPTY, which means the team could still complete four there.
     */
    public int getPossible4(int team) {
        int numPossible = 0;
        int countInLine = 0;
        // get all possible 4er
        for (int y = 0; y < 6; y++) {
            countInLine = 0;
            for (int x = 0; x < 7; x++) {
                if (getValue(x, y) == team || getValue(x, y) == EMPTY)
                    countInLine++;
                else
                    countInLine = 0;

                // The break counts each line at most once, so an empty row of 7 cells adds 1
                // rather than the 4 windows it contains.
                if (countInLine == 4) {
                    numPossible++;
                    break;
                }
            }
        }

        for (int x = 0; x < 7; x++) {
            countInLine = 0;
            for (int y = 0; y < 6; y++) {
                if (getValue(x, y) == team || getValue(x, y) == EMPTY)
                    countInLine++;
                else
                    countInLine = 0;

                if (countInLine == 4) {
                    numPossible++;
                    break;
                }
            }
        }

        int x;
        // m == 0 walks the diagonals x - y = i - 2 (offsets -2 to 3), and m == 1 walks x + y = 8 -
        // i (sums 8 down to 3); j is the row. Together these cover every diagonal with at least
        // four cells.
        for (int m = 0; m <= 1; m++)
            for (int i = 0; i < 6; i++) {
                countInLine = 0;
                for (int j = 0; j < 7; j++) {
                    if (m == 0)
                        x = j-2+i;
                    else
                        x = 8-j-i;

                    // Off-board cells lie only at the ends of a diagonal, so skipping them without
                    // resetting the count cannot join two separate runs; for example, i = 0 with m
                    // == 0 starts at x = -2 and first reaches (0,2).
                    if (isOutOfField(x, j))
                        continue;

                    if (getValue(x, j) == team || getValue(x, j) == EMPTY)
                        countInLine++;
                    else
                        countInLine = 0;

                    if (countInLine == 4) {
                        numPossible++;
                        break;
                    }
                }
            }

        // Logs on every call, including calls made during search.
        BBLogger.i("numPossible = " + numPossible);
        return numPossible;
    }

    /**
     * Returns the first four consecutive cells of this team, checking rows, then columns, then
     * diagonals; a run of five returns its first four cells.
     */
    public LinkedList<Tuple<Integer>> getConnect4(int team) {
        LinkedList<Tuple<Integer>> startConnect4 = new LinkedList<Tuple<Integer>>();
        // get all possible 4er
        for (int y = 0; y < 6; y++) {
            // One list is reused for every line and cleared at the start of each; the list that
            // gets returned is that same object.
            startConnect4.clear();
            for (int x = 0; x < 7; x++) {
                if (getValue(x, y) == team) {
                    startConnect4.add(new Tuple<Integer>(x, y));
                } else {
                    startConnect4.clear();
                }
                if (startConnect4.size() == 4) {
                    return startConnect4;
                }
            }
        }

        for (int x = 0; x < 7; x++) {
            startConnect4.clear();
            for (int y = 0; y < 6; y++) {
                if (getValue(x, y) == team) {
                    startConnect4.add(new Tuple<Integer>(x, y));
                } else {
                    startConnect4.clear();
                }
                if (startConnect4.size() == 4) {
                    return startConnect4;
                }
            }
        }

        int x;
        // m == 0 walks rising diagonals, and any other m uses x = 8 - j - i. For example, i = 2
        // with m == 0 visits (0,0) through (5,5), and then (6,6) falls off the board.
        for (int m = 0; m <= 2; m++)
            for (int i = 0; i < 6; i++) {
                startConnect4.clear();
                for (int j = 0; j < 7; j++) {
                    if (m == 0)
                        x = j-2+i;
                    else
                        x = 8-j-i;

                    // Clearing on an off-board cell stops a run from bridging the gap across the
                    // board's edge.
                    if (isOutOfField(x, j)) {
                        startConnect4.clear();
                        continue;
                    }
                    if (getValue(x, j) == team) {
                        startConnect4.add(new Tuple<Integer>(x, j));
                    } else {
                        startConnect4.clear();
                    }
                    if (startConnect4.size() == 4) {
                        return startConnect4;
                    }
                }
            }

        // null signals that the team has no four-in-a-row anywhere.
        return null;
    }

    /**
     * True only when no cell is EMPTY; it does not check for a win by itself.
     */
    public boolean isTie() {
        for (int i = 0; i < 7; i++)
            for (int j = 0; j < 6; j++) {
                if (getValue(i, j) == EMPTY)
                    return false;
            }

        return true;
    }

    public void updateEndGame() {
        // calculate end game

        if (winTeamKey != TEAM_WIN_NONE) {
            BBLogger.i("already game over");
            return;
        }
        winTeamKey = TEAM_WIN_NONE;

        // Only the team in turnPlayerKey is checked. moveStone calls this before switching the
        // turn, so the check covers the team that just moved, and assigning turnPlayerKey works
        // because the team codes match TEAM_WIN_GEESE and TEAM_WIN_FOX.
        if (getConnect4(turnPlayerKey) != null) {
            winModeKey = MODE_WIN_NORMAL;
            winTeamKey = turnPlayerKey;
            return;
        }

        // This runs after the four-in-a-row test, so a last stone that both fills the board and
        // completes a four counts as a win, not a tie.
        if (isTie()) {
            winTeamKey = TEAM_WIN_BOTH;
            winModeKey = MODE_WIN_TIE;
        }
    }

    /**
     * Sets the tie unconditionally, replacing any result already recorded.
     */
    public void setTieByUser() {
        winModeKey = MODE_WIN_TIE_AGREE;
        winTeamKey = TEAM_WIN_BOTH;
    }

    /**
     * Lists cells in column-major order (x outer, y inner); the result is empty when the team has
     * no stones.
     */
    public LinkedList<Tuple<Integer>> getAllFieldStones(int team) {
        LinkedList<Tuple<Integer>> returnList = new LinkedList<Tuple<Integer>>();

        for (int x = 0; x < 7; x++) {
            for (int y = 0; y < 6; y++) {
                if (getValue(x, y) == team)
                    returnList.add(new Tuple<Integer>(x, y));
            }
        }

        return returnList;
    }

    /**
     * Does nothing unless setDebugLog(true) has been called; printFieldForce always logs.
     */
    public void printField() {
        if (!isDebugLog)
            return;
        printFieldForce();
    }

    public void printFieldForce() {
        BBLogger.i(getFieldString());
    }

    /**
     * Builds rows from top to bottom: the y == 6 pass prints the column numbers as a header ("6
     * 0123456"), and each board row is prefixed with its y and shows one symbol per cell. A value
     * outside the four cell codes appends nothing.
     */
    public String getFieldString() {
        StringBuilder game = new StringBuilder("game:\n");
        String num;
        String out = "\u2b1b\ufe0f";
        String empty = "\u2b1c\ufe0f";
        String geese = "\ud83d\udd35";
        String fox = "\ud83d\udd34";
        int currentStone;
        for (int y = 6; y >= 0; y--) {
            game.append(y);
            game.append(" ");
            for (int x = 0; x < 7; x++) {
                num = "";

                if (y == 6) {
                    num += x;
                } else {
                    currentStone = array[x][y];
                    if (currentStone == OUT)
                        num = out;
                    else if (currentStone == EMPTY)
                        num = empty;

                    else if (currentStone == GEESE)
                        num = geese;
                    else if (currentStone == FOX)
                        num = fox;
                }

                game.append(num);
            }
            game.append("\n");
        }
        return game.toString();
    }

    /**
     * Gives the same result and order as getAllFieldStones.
     */
    public LinkedList<Tuple<Integer>> getAllStones(int team) {
        LinkedList<Tuple<Integer>> allStones = new LinkedList<Tuple<Integer>>();
        for (int i = 0; i < 7; i++)
            for (int j = 0; j < 6; j++)
                if (getValue(i, j) == team)
                    allStones.add(new Tuple<Integer>(i, j));

        return allStones;
    }

    /**
     * Squared Euclidean distance, e.g. from (1,1) to (4,5) is 9 + 16 = 25, so len returns 5.
     */
    private float len2(Tuple<Integer> fromStone, Tuple<Integer> toStone) {
        float x = toStone.getX() - fromStone.getX();
        float y = toStone.getY() - fromStone.getY();
        return x * x + y * y;
    }

    private float len(Tuple<Integer> fromStone, Tuple<Integer> toStone) {
        return (float) Math.sqrt(len2(fromStone, toStone));
    }

    /**
     * Integer division truncates toward zero, so (1,1) to (3,3) gives (2,2), while (0,0) to (1,0)
     * gives (0,0), the starting cell itself.
     */
    private Tuple<Integer> getIntermediateStone(Tuple<Integer> fromStone, Tuple<Integer> toStone) {
        int xDiff = (toStone.getX() - fromStone.getX()) / 2;
        int yDiff = (toStone.getY() - fromStone.getY()) / 2;

        return new Tuple<Integer>(fromStone.getX() + xDiff, fromStone.getY() + yDiff);
    }

    /**
     * Only getAllTransitions offers columns whose top cell is free, so a column taken from it
     * always has room for the stone.
     */
    public void moveStone(int x) {
        numGameMove++;
        // Scans from y = 0 upward and fills the lowest empty cell, the same cell getStonePosition
        // reports.
        for (int i = 0; i <= 5; i++) {
            if (getValue(x, i) == EMPTY) {
                setValue(x, i, turnPlayerKey);
                break;
            }
        }

        updateEndGame();

        // These checks run whenever winTeamKey names a team after updateEndGame. Starting from
        // 10/10, a fox win gives 15/5.
        if (winTeamKey == TEAM_WIN_FOX) {
            foxScore += 5f;
            geeseScore -= 5f;
        }

        if (winTeamKey == TEAM_WIN_GEESE) {
            geeseScore += 5f;
            foxScore -= 5f;
        }

        // The turn is flipped even on a winning move, so after a win turnPlayerKey names the
        // losing team.
        if (turnPlayerKey == FOX)
            turnPlayerKey = GEESE;
        else
            turnPlayerKey = FOX;
    }

    private void getNumPossibleFours(int team) {
        //verticalTop
        int currentColor;
        int wantedColor;
        int numOfWantedColor;

        for (int x = 0; x < 7; x++) {
            numOfWantedColor = 0;
            for (int y = 0; y < 6; y++) {
                currentColor = getValue(x, y);
                wantedColor = team;
                if (currentColor == wantedColor)
                    numOfWantedColor++;
                else if (currentColor == EMPTY)
                    numOfWantedColor++;
            }
        }

        for (int y = 0; y < 6; y++) {
            numOfWantedColor = 0;
            for (int x = 0; x < 7; x++) {
                currentColor = getValue(x, y);
                wantedColor = team;
                if (currentColor == wantedColor)
                    numOfWantedColor++;
                else if (currentColor == EMPTY)
                    numOfWantedColor++;
            }
        }
        for (int y = 0; y < 6; y++) {
            numOfWantedColor = 0;
            for (int x = 0; x < 7; x++) {
                currentColor = getValue(x, y);
                wantedColor = team;
                if (currentColor == wantedColor)
                    numOfWantedColor++;
                else if (currentColor == EMPTY)
                    numOfWantedColor++;
            }
        }
    }

    /**
     * Collects this team's stones that are (inMill true) or are not (inMill false) part of a three
     * found by getMill.
     */
    public LinkedList<Tuple<Integer>> getMillStones(int team, boolean inMill) {
        LinkedList<Tuple<Integer>> millStones = new LinkedList<Tuple<Integer>>();

        for (int x = 0; x < 7; x++)
            for (int y = 0; y < 6; y++)
                if (getValue(x, y) == team) {
                    Tuple<Integer> currentStone = new Tuple<Integer>(x, y);
                    boolean isInMill = getMill(currentStone) != null;
                    if (isInMill && inMill)
                        millStones.add(currentStone);
                    else if (!isInMill && !inMill)
                        millStones.add(currentStone);
                }

        // If no stone matches the filter, every stone of the team is returned instead, so the
        // result is empty only when the team has no stones.
        if (millStones.isEmpty())
            return getAllFieldStones(team);

        return millStones;
    }

    /**
     * Finds a three of the stone's value along its column or row and returns the two end cells of
     * that run, or null if there is none. Lines stop at the board edge and at the centre (3,3).
     */
    public LinkedList<Tuple<Integer>> getMill(Tuple<Integer> stone) {
        LinkedList<Tuple<Integer>> millPos = null;
        if (getValue(stone) == OUT || getValue(stone) == EMPTY) {
            return millPos;
        }

        // The stone itself is added so it counts once in both numSameInX and numSameInY.
        LinkedList<Tuple<Integer>> allFirst = getAllLineNeighbors(stone);
        allFirst.add(stone);

        int numSameInX = 0;
        int numSameInY = 0;
        int connectionToX = stone.getX();
        int connectionToY = stone.getY();
        int connectionFromX = stone.getX();
        int connectionFromY = stone.getY();

        for (Tuple<Integer> first : allFirst) {
            if (getValue(first) != getValue(stone))
                continue;

            // Only column neighbours vary in y and only row neighbours vary in x, so the y bounds
            // come from the column line and the x bounds from the row line.
            if (first.getX() < connectionFromX)
                connectionFromX = first.getX();

            if (first.getY() < connectionFromY)
                connectionFromY = first.getY();

            if (first.getX() > connectionToX)
                connectionToX = first.getX();

            if (first.getY() > connectionToY)
                connectionToY = first.getY();

            // Uses equals because the coordinates are boxed Integers, and == would compare
            // references.
            if (first.getX().equals(stone.getX()))
                numSameInX++;
            if (first.getY().equals(stone.getY()))
                numSameInY++;
        }

        // Needs exactly three matching cells in the column, the stone included. Example: stone
        // (2,1) with matches at (2,0) and (2,2) gives [(2,0),(2,2)]. The column is tried before
        // the row.
        if (numSameInX == 3)
            millPos = new LinkedList<Tuple<Integer>>(Arrays.asList(new Tuple<Integer>(stone.getX(), connectionFromY), new Tuple<Integer>(stone.getX(), connectionToY)));
        else if (numSameInY == 3)
            millPos = new LinkedList<Tuple<Integer>>(Arrays.asList(new Tuple<Integer>(connectionFromX, stone.getY()), new Tuple<Integer>(connectionToX, stone.getY())));

        return millPos;
    }

    /**
     * Tries the column scan first and falls back to the row scan; null means neither found a line.
     */
    public LinkedList<Tuple<Integer>> getAllMills() {
        LinkedList<Tuple<Integer>> posLine1 = getMills(true);

        if (posLine1 == null) {
            return getMills(false);
        }

        return posLine1;
    }

    /**
     * Returns the first and last cell of the first line that is completely filled with one value,
     * or null. A line is reset at the centre (3,3), so its two halves may hold different values.
     */
    public LinkedList<Tuple<Integer>> getMills(boolean row) {
        Tuple<Integer> startTuple;
        Tuple<Integer> endTuple;
        int idStartColor;
        int currentColor;
        int x;
        int y;
        boolean add;
        BBLogger.i("CHECK MILL");

        // With row true, k is the column x and l walks up y; with row false, k is the row y and l
        // walks across x.
        for (int k = 0; k < (row ? 7 : 6); k++) {
            idStartColor = EMPTY;
            startTuple = null;
            endTuple = null;
            add = true;

            for (int l = 0; l < (row ? 6 : 7); l++) {
                if (row) {
                    x = k;
                    y = l;
                } else {
                    x = l;
                    y = k;
                }

                // the center splits the line into two parts
                if (x == 3 && y == 3) {
                    idStartColor = EMPTY;
                    startTuple = null;
                    endTuple = null;
                }

                currentColor = getValue(x, y);

                if (currentColor == OUT)
                    continue;

                // Any empty cell disqualifies the whole line at once.
                if (currentColor == EMPTY) {
                    add = false;
                    break;
                }

                if (idStartColor == EMPTY) {
                    startTuple = new Tuple<Integer>(x, y);
                    idStartColor = currentColor;
                }
                endTuple = new Tuple<Integer>(x, y);

                if (currentColor != idStartColor) {
                    add = false;
                    break;
                }
            }

            if (add) {
                return new LinkedList<Tuple<Integer>>(Arrays.asList(startTuple, endTuple));
            }
        }
        return null;
    }

    /**
     * Any value other than GEESE, including EMPTY, maps to GEESE.
     */
    public int getOtherTeam(int value) {
        if (value == GEESE) {
            return FOX;
        } else {
            return GEESE;
        }
    }

    /**
     * LinkedList.getFirst throws NoSuchElementException when no column is open.
     */
    public Transition getRandomTransition() {
        LinkedList<Transition> allTransitions = getAllTransitions();
        Collections.shuffle(allTransitions);
        return allTransitions.getFirst();
    }

    /**
     * A column can take a stone exactly when its top cell (y = 5) is empty; each open column
     * becomes a Transition built from its index.
     */
    public LinkedList<Transition> getAllTransitions() {
        LinkedList<Transition> allTransitions = new LinkedList<Transition>();
        for (int x = 0; x < 7; x++) {
            if (getValue(x, 5) == EMPTY)
                allTransitions.add(new Transition(x));
        }
        return allTransitions;
    }

    /**
     * Returns the landing cell for column x, or null when the column is full.
     */
    public Tuple<Integer> getStonePosition(int x) {
        for (int y = 0; y < 6; y++) {
            if (getValue(x, y) == EMPTY) {
                return new Tuple<Integer>(x, y);
            }
        }
        return null;
    }

    /**
     * Because i and j only take -1 and 0, this counts just three cells: (x-1,y-1), (x-1,y) and
     * (x,y-1). Off-board cells read as OUT and so match only when value is OUT.
     */
    public float getNumNeighbors(int x, int y, int value) {
        float score = 0;
        for (int i = -1; i < 1; i++)
            for (int j = -1; j < 1; j++) {
                if (i == 0 && j == 0)
                    continue;

                if (getValue(x + i, y + j) == value)
                    score++;
            }

        return score;
    }

    /**
     * Clearing first and then writing means from == to keeps the stone in place instead of erasing
     * it.
     */
    public void switchPos(Tuple<Integer> from, Tuple<Integer> to) {
        int value = getValue(from);
        setValue(from, EMPTY);
        setValue(to, value);
    }

    public LinkedList<Tuple<Integer>> getAllFreePositions() {
        LinkedList<Tuple<Integer>> allPos = new LinkedList<Tuple<Integer>>();
        for (int x = 0; x < 7; x++) {
            for (int y = 0; y < 6; y++) {
                if (getValue(x, y) == EMPTY) {
                    allPos.add(new Tuple<Integer>(x, y));
                }
            }
        }
        return allPos;
    }

    /**
     * The filter passes only (-1,0), (0,-1), (0,1) and (1,0), so this returns at most four
     * orthogonal neighbours.
     */
    public LinkedList<Tuple<Integer>> getAllFirstNeighbors(Tuple<Integer> stone) {
        LinkedList<Tuple<Integer>> firsts = new LinkedList<Tuple<Integer>>();

        for (int i = -1; i <= 1; i++)
            for (int j = -1; j <= 1; j++) {
                if (i * j == 0 && i != j) {
                    Tuple<Integer> first = getFirstNeighbor(stone, i, j);

                    if (first != null)
                        firsts.add(first);
                }
            }
        return firsts;
    }

    public LinkedList<Tuple<Integer>> getAllLineNeighbors(Tuple<Integer> stone) {
        LinkedList<Tuple<Integer>> lines = new LinkedList<Tuple<Integer>>();

        for (int i = -1; i <= 1; i++)
            for (int j = -1; j <= 1; j++) {
                if (i * j == 0 && i != j) {
                    LinkedList<Tuple<Integer>> line = getLineNeighbor(stone, i, j);

                    if (!line.isEmpty())
                        lines.addAll(line);
                }
            }
        return lines;
    }

    /**
     * Steps from `from` by (x, y) until it reaches a non-OUT cell, returning null at the edge or
     * at the centre (3,3). At least one of x and y must be non-zero for the walk to move.
     */
    public Tuple<Integer> getFirstNeighbor(Tuple<Integer> from, int x, int y) {
        int currentX = from.getX();
        int currentY = from.getY();
        do {
            currentX += x;
            currentY += y;

            // The bound allows y = 6, but getValue reports OUT there, so the walk takes one more
            // step and then returns null.
            if ((currentX < 0 || currentX > 6) || (currentY < 0 || currentY > 6)) return null;
            if (currentX == 3 && currentY == 3) return null;

            int newValue = getValue(currentX, currentY);
            if (newValue != OUT) {
                return new Tuple<Integer>(currentX, currentY);
            }
        } while (true);
    }

    /**
     * Collects every non-OUT cell in one direction up to the edge or the centre (3,3), which acts
     * as a barrier; the result may be empty.
     */
    public LinkedList<Tuple<Integer>> getLineNeighbor(Tuple<Integer> from, int x, int y) {
        int currentX = from.getX();
        int currentY = from.getY();
        LinkedList<Tuple<Integer>> line = new LinkedList<Tuple<Integer>>();

        do {
            currentX += x;
            currentY += y;

            if ((currentX < 0 || currentX > 6) || (currentY < 0 || currentY > 6)) return line;
            if (currentX == 3 && currentY == 3) return line;

            int newValue = getValue(currentX, currentY);
            if (newValue != OUT) {
                line.add(new Tuple<Integer>(currentX, currentY));
            }
        } while (true);
    }

    public int getValue(Tuple<Integer> tuple) {
        return getValue(tuple.getX(), tuple.getY());
    }

    /**
     * Off-board reads return OUT instead of throwing, so neighbour scans can step past the edges.
     */
    public int getValue(int x, int y) {
        if (x >= 0 && x <= 6 && y >= 0 && y <= 5)
            return array[x][y];
        return OUT;
    }

    /**
     * Performs no bounds check; an off-board coordinate throws ArrayIndexOutOfBoundsException.
     */
    public void setValue(int x, int y, int value) {
        array[x][y] = value;
    }

    public void setValue(Tuple<Integer> tuple, int value) {
        setValue(tuple.getX(), tuple.getY(), value);
    }

    /**
     * Does the same work as resetStones.
     */
    public void clearArray() {
        for (int x = 0; x < 7; x++) {
            for (int y = 0; y < 6; y++) {
                array[x][y] = EMPTY;
            }
        }
    }

    public int getWinTeamKey() {
        return winTeamKey;
    }

    public int getWinModeKey() {
        return winModeKey;
    }

    /**
     * Returns the live array, so writes through it change this state directly, as copyGameLogic
     * does.
     */
    public int[][] getArray() {
        return array;
    }

    /**
     * Stores the given reference, so the caller and this object share that array afterwards.
     */
    public void setArray(int[][] array) {
        this.array = array;
    }

    public void setWinTeamKey(int winTeamKey) {
        this.winTeamKey = winTeamKey;
    }

    public void setWinModeKey(int winModeKey) {
        this.winModeKey = winModeKey;
    }

    public void setDebugLog(boolean debugLog) {
        isDebugLog = debugLog;
    }

    /**
     * Any team value other than GEESE returns the fox score; getScore behaves the same way.
     */
    public float getTeamReward(int team) {
        if (team == GEESE)
            return geeseScore;

        return foxScore;
    }

    public int getAiTeamKey() {
        return aiTeamKey;
    }

    public int getNumGameMove() {
        return numGameMove;
    }

    public void setNumGameMove(int numGameMove) {
        this.numGameMove = numGameMove;
    }

    public void setTurnPlayerKey(int turnPlayerKey) {
        this.turnPlayerKey = turnPlayerKey;
    }

    public int getTurnPlayerKey() {
        return turnPlayerKey;
    }

    @Override
    public String toString() {
        return getFieldString();
    }

    /**
     * Adds 10% of the other state's scores; e.g. geese 10 plus 0.1 * 15 gives 11.5. The compound
     * assignment narrows the double back to float.
     */
    public void addScore(GameLogic gameLogic) {
        geeseScore += 0.1 * gameLogic.getGeeseScore();
        foxScore += 0.1 * gameLogic.getFoxScore();
    }

    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public float getGeeseScore() {
        return geeseScore;
    }

    public float getScore(int team) {
        if (team == GEESE)
            return geeseScore;

        return foxScore;
    }

    public float getFoxScore() {
        return foxScore;
    }

    public void setGeeseScore(float geeseScore) {
        this.geeseScore = geeseScore;
    }

    public void setFoxScore(float foxScore) {
        this.foxScore = foxScore;
    }

    /**
     * Bounds match the array size: x from 0 to 6 and y from 0 to 5.
     */
    private boolean isOutOfField(int x, int y) {
        if (x < 0 || x >= 7) return true;
        if (y < 0 || y >= 6) return true;

        return false;
    }
}
