/*
 * Stacks a tinted disc, a face centred on it and a flag at its bottom-right corner; the disc sets
 * the actor's size. Every update path ends in update(String, String), which stores the raw
 * strings, parses both indexes and swaps the drawables. The indexes wrap through floorMod, so
 * numbers that are out of range or negative still pick a face and a colour.
 */
package com.galmemex.foxandgeese.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.galmemex.foxandgeese.util.GameManager;
import com.galmemex.foxandgeese.util.UserData;

/**
 * A player's picture: a face on a coloured disc, with the flag of their country. An avatar is
 * written "face,colour", two indexes.
 */
public class Avatar extends BBActor {

    public static final int NUM_FACES = 4;
    public static final Color[] COLORS = {new Color(0x3E8ED0FF), new Color(0xE67E22FF), new Color(0x27AE60FF), new Color(0x8E44ADFF)};

    private final Image disc;
    private final Image face;
    private final Image flag;
    private String avatar = "0,0";
    private String country;

    public Avatar(float scale, float flagScale) {
        disc = initImage("png/avatar/disc");
        face = setPositionCenter(addImage("png/avatar/face_0"));
        flag = addImage("png/flag/wd");
        // The flag's own size times flagScale times 4, before the whole actor is scaled.
        flag.setSize(flag.getWidth() * flagScale * 4, flag.getHeight() * flagScale * 4);
        // Placed from getWidth, which initImage set from the disc, so the disc must be added
        // first.
        flag.setPosition(getWidth(), 0, Align.bottomRight);
        setScale(scale);
    }

    public void setMe() {
        update(GameManager.getI().getPref().getStatisticsData());
    }

    public void update(UserData userData) {
        if (userData != null) {
            update(userData.getAvatar(), userData.getCountry());
        }
    }

    public void update(Avatar other) {
        // Copies the other avatar's stored strings, a null country included.
        update(other.avatar, other.country);
    }

    /**
     * Without a country the flag is hidden.
     */
    public void update(String avatar, String country) {
        this.avatar = avatar;
        this.country = country;
        // A string without a comma, or with a part that is not a number, throws: parts[1] is out
        // of range or parseInt fails.
        String[] parts = avatar.split(",");
        // With four faces, index 5 wraps to face_1 and -1 to face_3.
        face.setDrawable(getAssets().getDrawable("png/avatar/face_" + Math.floorMod(Integer.parseInt(parts[0].trim()), NUM_FACES)));
        disc.setColor(COLORS[Math.floorMod(Integer.parseInt(parts[1].trim()), COLORS.length)]);
        flag.setVisible(country != null);
        if (country != null) {
            // An unknown country code falls back to the wd flag.
            flag.setDrawable(getAssets().getDrawable(getAssets().hasImage("png/flag/" + country) ? "png/flag/" + country : "png/flag/wd"));
        }
    }

    public String getAvatar() {
        return avatar;
    }

    public Image getFlag() {
        return flag;
    }
}
