/*
 * Builds a 1200 by 1000 box with a preview avatar at the top, a row of faces and a row of colour
 * swatches, each item 250 apart starting at x 150. Each touch reads the stored avatar string,
 * replaces one half, writes it back, then refreshes the preview and the home screen's user info.
 * fadeIn refreshes the preview first, so the box shows the stored avatar whenever it opens.
 */
package com.galmemex.foxandgeese.ui;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.galmemex.foxandgeese.util.BBAssetManager;
import com.galmemex.foxandgeese.util.GameManager;

/**
 * Makes the player's avatar: a row of faces and a row of colours; each touch stores the avatar
 * and shows it.
 */
public class AvatarCreatorBox extends Box {

    private final Avatar preview;

    public AvatarCreatorBox() {
        super(Box.AVATAR_CREATOR);
        initBoxImage(BBAssetManager.BOX_BG, 1200, 1000);
        addBackgroundFadeOutAndDimmer();
        preview = setActorPosition(addBBActor(new Avatar(1.2f, .6f)), getWidthH(), getHeight() - 60, Align.top);
        for (int i = 0; i < Avatar.NUM_FACES; i++) {
            Image face = setSize(addImage("png/avatar/face_" + i), 200, 200);
            face.setPosition(150 + i * 250, 330);
            // A colour of -1 tells addChoice to leave the colour unchanged.
            addChoice(face, i, -1);
        }
        for (int i = 0; i < Avatar.COLORS.length; i++) {
            Image color = setSize(addColorImage(Avatar.COLORS[i]), 200, 120);
            color.setPosition(150 + i * 250, 120);
            addChoice(color, -1, i);
        }
    }

    /**
     * A touch sets the face, or else the colour, and keeps the other part.
     */
    private void addChoice(Image image, final int face, final int color) {
        image.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                playClick();
                // The stored avatar must contain a comma, or avatar[1] is out of range.
                String[] avatar = GameManager.getI().getPref().getAvatar().split(",");
                // Example: with "2,1" stored, a touch on colour 3 writes "2,3"; the kept half is
                // copied as its stored text.
                GameManager.getI().getPref().setAvatar((face >= 0 ? face : avatar[0]) + "," + (color >= 0 ? color : avatar[1]));
                preview.setMe();
                GameManager.getI().getHomeScreen().updateUserInfo();
            }
        });
    }

    @Override
    public void fadeIn() {
        preview.setMe();
        super.fadeIn();
    }
}
