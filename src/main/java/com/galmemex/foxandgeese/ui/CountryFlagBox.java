/*
 * Lays out one flag image per COUNTRIES code in a 4 column grid. Each flag's click plays the click
 * sound, stores the code in the preferences and fades the box out.
 */
package com.galmemex.foxandgeese.ui;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.galmemex.foxandgeese.util.BBAssetManager;
import com.galmemex.foxandgeese.util.GameManager;

/**
 * The country picker: a touch on a flag stores its country and closes the box.
 */
public class CountryFlagBox extends Box {

    public static final String[] COUNTRIES = {"de", "at", "ch", "gb", "us", "fr", "es", "it", "nl", "pl", "tr", "br"};
    private static final int COLUMNS = 4;

    public CountryFlagBox() {
        super(Box.COUNTRY_FLAG);
        initBoxImage(BBAssetManager.BOX_BG, 1200, 900);
        addBackgroundFadeOutAndDimmer();
        for (int i = 0; i < COUNTRIES.length; i++) {
            // A final copy per loop turn, so each listener keeps its own code.
            final String country = COUNTRIES[i];
            Image flag = setSize(addImage("png/flag/" + country), 220, 150);
            // Column i % 4 steps 270 right from x 90, and row i / 4 steps 230 down from 250 below
            // the 900 top. For i 5 that is column 1 and row 1: x 360, y 900 - 250 - 230 = 420.
            flag.setPosition(90 + (i % COLUMNS) * 270, getHeight() - 250 - (i / COLUMNS) * 230);
            flag.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    playClick();
                    GameManager.getI().getPref().setCountry(country);
                    fadeOut();
                }
            });
        }
    }
}
