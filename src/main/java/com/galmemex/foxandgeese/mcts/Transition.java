/*
 * An immutable column index; toString gives the form seen in the search's log lines, for example
 * Transition(3).
 */
package com.galmemex.foxandgeese.mcts;

/**
 * One move: the column a stone is dropped into.
 */
public class Transition {

    private final int colIndex;

    public Transition(int colIndex) {
        this.colIndex = colIndex;
    }

    public int getColIndex() {
        return colIndex;
    }

    @Override
    public String toString() {
        return "Transition(" + colIndex + ")";
    }
}
