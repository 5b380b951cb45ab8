/*
 * Picks the goose or fox image by key and sizes it to one cell; with offsetY 0 its rows count from
 * the parent's bottom.
 */
package com.galmemex.foxandgeese.core;

import com.badlogic.gdx.graphics.Color;
import com.galmemex.foxandgeese.util.GameManager;

/**
 * A stone of one side. It lies with its centre on its cell.
 */
public class Stone extends GridActor {

    public static int GEESE = GameLogic.GEESE;
    public static int FOX = GameLogic.FOX;

    public Stone(int key, GridListener gridListener) {
        // Any key other than GEESE gets the fox image.
        super(key, key == GEESE ? "png/game/goose" : "png/game/fox", 0, gridListener);
        setSize(GameScreen.stonePad, GameScreen.stonePad);
        getImage().setSize(getWidth(), getHeight());
        // The Colours setting draws the fox's stones black.
        if (key == FOX && GameManager.getI().getPref().isColorBlack()) {
            getImage().setColor(Color.BLACK);
        }
    }
}
