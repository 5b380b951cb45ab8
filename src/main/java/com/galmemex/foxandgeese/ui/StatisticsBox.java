/*
 * Shows one player's avatar, name and four figure lines in a box that fades in. fadeInMe takes the
 * data from the stored preferences and fadeInYou from the online server. Both pass it to one fill
 * method before the box fades in. The labels are made once in the constructor, and each call
 * replaces their text.
 */
package com.galmemex.foxandgeese.ui;

import com.badlogic.gdx.utils.Align;
import com.galmemex.foxandgeese.util.BBAssetManager;
import com.galmemex.foxandgeese.util.GameManager;
import com.galmemex.foxandgeese.util.UserData;

/**
 * A player's figures: name, rating, credits, played and won games.
 */
public class StatisticsBox extends Box {

    private final Avatar avatar;
    private final BBLabel name;
    private final BBLabel figures;

    public StatisticsBox() {
        super(Box.STATISTICS);
        initBoxImage(BBAssetManager.BOX_BG, 1200, 900);
        addBackgroundFadeOutAndDimmer();
        avatar = setActorPosition(addBBActor(new Avatar(1f, .6f)), 80, getHeight() - 80, Align.topLeft);
        name = setActorPosition(setSize(addLabel(BBAssetManager.FONT_L, ""), 700, 150), 420, getHeight() - 120, Align.topLeft);
        name.setAlignment(Align.left);
        name.setColor(GameManager.getI().getDarkGray());
        figures = setActorPosition(setSize(addLabel(BBAssetManager.FONT_XM, ""), 1040, 500), getWidthH(), 60, Align.bottom);
        figures.setAlignment(Align.topLeft);
        figures.setColor(GameManager.getI().getDarkGray());
    }

    public void fadeInMe() {
        fadeIn(GameManager.getI().getPref().getStatisticsData());
    }

    public void fadeInYou() {
        fadeIn(GameManager.getI().getOnlineServerNew().getYourData());
    }

    private void fadeIn(UserData userData) {
        avatar.update(userData);
        name.setText(userData.getName());
        // Each line is a translated label, a colon and a value; credits go through
        // getFormatedNumber, so 12345 shows as 12,345, while the other figures print as they are.
        figures.setText(getText("statisticsElo") + ": " + userData.getElo() + "\n"
                + getText("statisticsCredits") + ": " + GameManager.getI().getFormatedNumber(userData.getCredits()) + "\n"
                + getText("statisticsPlayed") + ": " + userData.getPlayedGames() + "\n"
                + getText("statisticsWon") + ": " + userData.getWonGames());
        fadeIn();
    }

    private String getText(String key) {
        return GameManager.getI().getTranslator().getText(key);
    }
}
