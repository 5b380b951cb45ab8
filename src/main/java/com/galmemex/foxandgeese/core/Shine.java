/*
 * Uses GridActor with key 0 and offsetY of half a cell, so its grid row is counted from that
 * shifted base. setActive shows and pulses the image, reset hides it, and isClickable ties clicks
 * to the active flag.
 */
package com.galmemex.foxandgeese.core;

/**
 * The light on a board cell: it shows, pulsing, while its column takes the active stone, and a
 * click on it drops the stone there. Shines lie half a cell above the stones' rows.
 */
public class Shine extends GridActor {

    public Shine(GridListener gridListener) {
        super(0, "png/game/cell_shine", GameScreen.stonePad / 2, gridListener);
        setSize(GameScreen.stonePad, GameScreen.stonePad);
        getImage().setSize(getWidth(), getHeight());
        // Calling reset here starts every shine hidden and inactive.
        reset();
    }

    @Override
    public void setActive() {
        super.setActive();
        getImage().setVisible(true);
        pulse();
    }

    /**
     * Only a lit shine takes a click.
     */
    @Override
    protected boolean isClickable() {
        return isActive();
    }

    @Override
    public void reset() {
        super.reset();
        getImage().setVisible(false);
    }
}
