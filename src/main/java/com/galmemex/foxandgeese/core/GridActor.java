/*
 * The base of the board's actors: it holds an int key, an image that sets its size and a click
 * listener that passes clicks to the GridListener when isClickable allows. The active flag and
 * active stone are plain state that callers set and reset clears. pulse starts a looping alpha
 * action on the image, and both reset methods stop it. Subclasses choose offsetY and may override
 * isClickable and reset.
 */
package com.galmemex.foxandgeese.core;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.galmemex.foxandgeese.ui.BBActor;
import com.galmemex.foxandgeese.ui.Tuple;

/**
 * An actor on the board, a stone or a shine. Its cell is the one its centre stands for in its
 * parent, whose rows may start offsetY above the parent's bottom.
 */
public class GridActor extends BBActor {

    private final int key;
    private final float offsetY;
    private final Image image;
    private boolean isActive = false;
    private Stone activeStone;

    public GridActor(int key, String image, float offsetY, final GridListener gridListener) {
        this.key = key;
        this.offsetY = offsetY;
        this.image = initImage(image);
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (isClickable()) {
                    gridListener.clicked(GridActor.this);
                }
            }
        });
    }

    public Tuple<Integer> getGridPosition() {
        // Example: with stonePad 100 and offsetY 50, a centre at (240, 360) gives column
        // round(2.4) = 2 and row round(3.1) = 3.
        return new Tuple<>(Math.round(getX(Align.center) / GameScreen.stonePad),
                Math.round((getY(Align.center) - offsetY) / GameScreen.stonePad));
    }

    public int getKey() {
        return key;
    }

    public Image getImage() {
        return image;
    }

    /**
     * Whether a click on it reaches its listener.
     */
    protected boolean isClickable() {
        return true;
    }

    public boolean isRemovable() {
        return false;
    }

    /**
     * Back to its plain look, not active.
     */
    public void reset() {
        isActive = false;
        activeStone = null;
        image.clearActions();
        // clearActions stops a pulse wherever it was, possibly near 0.4, so alpha is set back to
        // full.
        image.getColor().a = 1;
    }

    /**
     * Unlike reset, this keeps isActive and activeStone.
     */
    public void resetRemovableAnimation() {
        image.clearActions();
        image.getColor().a = 1;
    }

    public void setActive() {
        isActive = true;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActiveStone(Stone activeStone) {
        this.activeStone = activeStone;
    }

    public Stone getActiveStone() {
        return activeStone;
    }

    protected void pulse() {
        image.clearActions();
        // Each half lasts 0.5 s, so a full dip to 0.4 and back takes a second; clearing first
        // keeps two pulses from fighting over alpha.
        image.addAction(Actions.forever(Actions.sequence(Actions.alpha(.4f, .5f), Actions.alpha(1f, .5f))));
    }
}
