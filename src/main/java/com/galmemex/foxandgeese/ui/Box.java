/*
 * Base of the dialogs. The type tags the box, and the constructor hides it at once. Subclasses
 * call initBoxImage to size the box and centre it on the world, then may add the dimmer. fadeIn
 * and fadeInSoft first raise the box and place the dimmer so that it covers the screen, even
 * though it is a child of the box.
 */
package com.galmemex.foxandgeese.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.galmemex.foxandgeese.util.GameManager;

/**
 * A dialog box over the screen. It starts hidden; fadeIn brings it to the front, centred.
 */
public class Box extends BBActor {

    /**
     * Type tags read through getType; subclasses choose their buttons and behaviour by them, as
     * GenericBox does.
     */
    public static int YES_NO_BOX = 0;
    public static int MESSAGE_BOX = 1;
    public static int EXIT_GAME = 2;
    public static int RECONNECT = 3;
    public static int SETTINGS = 4;
    public static int COUNTRY_FLAG = 5;
    public static int AVATAR_CREATOR = 6;
    public static int LOGIN = 7;
    public static int STATISTICS = 8;
    public static int END_GAME = 9;
    public static int CHAT = 10;

    private final int type;
    private Image dimmer;

    public Box(int type) {
        this.type = type;
        setVisible(false);
        fadeOut(0);
    }

    public int getType() {
        return type;
    }

    /**
     * Sizes the box on its background and puts it in the middle of the screen.
     */
    public void initBoxImage(String background, float width, float height) {
        // With no background, an empty child is added instead. Either way that child gets the
        // given size, and then the box takes the same size.
        setSize(background == null ? addActor() : addImage(background), width, height);
        setSize(width, height);
        // Centred on the world; on a world 1920 wide and 1080 high, the box's centre goes to 960,
        // 540.
        setPosition(GameManager.getI().getWorldWidth() / 2, GameManager.getI().getWorldHeight() / 2, Align.center);
    }

    /**
     * A dark layer over the whole screen behind the box; a touch on it tells clickBackground and
     * closes the box, but for a box that waits for the game (RECONNECT).
     */
    public void addBackgroundFadeOutAndDimmer() {
        // Black at 60 percent alpha.
        dimmer = addColorImage(new Color(0, 0, 0, .6f));
        dimmer.setSize(GameManager.getI().getWorldWidth(), GameManager.getI().getWorldHeight());
        // Put behind the box's other children, so touches on the box's contents reach them and not
        // the dimmer.
        dimmer.toBack();
        dimmer.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                for (BBActorListener listener : getBbActorListeners()) {
                    listener.clickBackground();
                }
                if (type != RECONNECT) {
                    fadeOut();
                }
            }
        });
    }

    @Override
    public void fadeIn() {
        prepareFadeIn();
        super.fadeIn();
    }

    @Override
    public void fadeInSoft() {
        prepareFadeIn();
        super.fadeInSoft();
    }

    private void prepareFadeIn() {
        // Drawn above actors added to the parent later, and the dimmer with it.
        toFront();
        if (dimmer != null) {
            // The dimmer lives in the box's coordinates, so moving it by minus the box's position
            // puts its corner at the parent's origin; a box at 360, 140 places it at -360, -140.
            dimmer.setPosition(-getX(), -getY());
        }
    }
}
