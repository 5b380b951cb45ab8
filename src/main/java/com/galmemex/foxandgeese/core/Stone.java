package com.galmemex.foxandgeese.core;

/**
 * A stone of one side. It lies with its centre on its cell.
 */
public class Stone extends GridActor {

    public static int GEESE = GameLogic.GEESE;
    public static int FOX = GameLogic.FOX;

    public Stone(int key, GridListener gridListener) {
        super(key, key == GEESE ? "png/game/goose" : "png/game/fox", 0, gridListener);
        setSize(GameScreen.stonePad, GameScreen.stonePad);
        getImage().setSize(getWidth(), getHeight());
    }
}
