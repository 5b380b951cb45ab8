/*
 * Shows a spinner image, hidden and not touchable at first, that turns one full circle each
 * second; UIScreen's spinner methods show and hide it.
 */
package com.galmemex.foxandgeese.util;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.galmemex.foxandgeese.ui.BBActor;

/**
 * A turning spinner that shows while the game waits.
 */
public class Loading extends BBActor {

    private final Image spinner;

    public Loading() {
        spinner = initImage("png/ui/loading");
        // Turning around the centre keeps the image in place instead of swinging it around its
        // corner.
        spinner.setOrigin(Align.center);
        // A negative angle turns clockwise in libGDX's y-up coordinates.
        spinner.addAction(Actions.forever(Actions.rotateBy(-360, 1f)));
        setTouchableFalse();
        setVisible(false);
    }

    public void setLoadingColor(Color color) {
        spinner.setColor(color);
    }
}
