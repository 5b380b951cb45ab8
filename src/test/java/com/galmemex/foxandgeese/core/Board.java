/*
 * Finds the game screen's Shine and Stone actors by grid position and taps them, so tests can play
 * the board as a player would. Every read runs on the game thread through onGame, and drop and
 * playToEnd first wait for a touchable shine.
 */
package com.galmemex.foxandgeese.core;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.galmemex.foxandgeese.GameRunner;
import com.galmemex.foxandgeese.ui.EndGameBox;

/**
 * The game screen's board as a player sees and touches it.
 */
public class Board {

    private final GameRunner game;

    public Board(GameRunner game) {
        this.game = game;
    }

    /** The shine a finger can drop into this column, or null. */
    public Shine touchableShine(int column) {
        // Returns the first shine found that is active, accepts touches and sits in the column.
        return game.onGame(() -> {
            for (Shine shine : game.findAll(game.screen(), Shine.class)) {
                if (shine.isActive() && shine.getTouchable() == Touchable.enabled && shine.getGridPosition().getX() == column) {
                    return shine;
                }
            }
            return null;
        });
    }

    public int firstTouchableColumn() {
        // Tries columns 0 to 6 from the left and gives -1 when no column can be touched.
        for (int column = 0; column < 7; column++) {
            if (touchableShine(column) != null) {
                return column;
            }
        }
        return -1;
    }

    /** Waits for a touchable shine in the column and drops there. */
    public void drop(int column) {
        game.waitFor(() -> touchableShine(column) != null);
        // Looked up again after the wait, on a new game-thread call.
        game.tap(touchableShine(column));
    }

    public boolean hasStone(int key, int column, int row) {
        return game.onGame(() -> {
            for (Stone stone : game.findAll(game.screen(), Stone.class)) {
                // A stone with pending actions is still moving and is not counted until it has
                // settled.
                if (stone.getKey() == key && stone.getActions().size == 0 && stone.getGridPosition().isEqualValue(new com.galmemex.foxandgeese.ui.Tuple<>(column, row))) {
                    return true;
                }
            }
            return false;
        });
    }

    public EndGameBox endGameBox() {
        // Takes the first box found; get(0) throws if the screen has none.
        return game.findAll(game.screen(), EndGameBox.class).get(0);
    }

    public boolean isOver() {
        return game.onGame(() -> endGameBox().isVisible());
    }

    public String title() {
        return game.onGame(() -> endGameBox().getTitleText());
    }

    public String body() {
        return game.onGame(() -> endGameBox().getBodyText());
    }

    /** Drops into the first free column on each of the player's turns until the game ends; gives the number of drops. */
    public int playToEnd() {
        int moves = 0;
        while (!isOver()) {
            // Waiting covers the other side's turn. isOver is checked again because the game can
            // end during the wait.
            game.waitFor(() -> isOver() || firstTouchableColumn() >= 0);
            if (!isOver()) {
                game.tap(touchableShine(firstTouchableColumn()));
                moves++;
            }
        }
        return moves;
    }
}
