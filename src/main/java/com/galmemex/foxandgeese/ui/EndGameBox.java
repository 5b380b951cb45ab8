/*
 * fadeIn reads the winning team and the win mode from GameLogic, maps them to translator keys for
 * the title and body, copies the given avatar and resets the eye before showing the box. The eye
 * is a toggling button. Its click tells every listener and sets the box's own alpha to .3, or back
 * to 1.
 */
package com.galmemex.foxandgeese.ui;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.galmemex.foxandgeese.core.GameLogic;
import com.galmemex.foxandgeese.util.BBAssetManager;
import com.galmemex.foxandgeese.util.GameManager;

/**
 * Tells at the end of a game who won and how. Its eye button lets the board show through: the
 * listeners hear eyeIn to show the stones and eyeOut to hide them.
 */
public class EndGameBox extends Box {

    private final BBLabel title;
    private final BBLabel body;
    private final Avatar avatar;
    private final BBButton eye;

    public EndGameBox() {
        super(Box.END_GAME);
        // Unlike the other boxes here, it adds no dimmer.
        initBoxImage(BBAssetManager.BOX_BG, 1300, 900);
        title = setActorPosition(setSize(addLabel(BBAssetManager.FONT_L, ""), 1200, 150), getWidthH(), getHeight() - 40, Align.top);
        title.setColor(GameManager.getI().getDarkGray());
        avatar = setActorPosition(addBBActor(new Avatar(1f, .6f)), getWidthH(), getHeight() - 220, Align.top);
        body = setActorPosition(setSize(addLabel(BBAssetManager.FONT_XM, ""), 1200, 150), getWidthH(), 200, Align.bottom);
        body.setColor(GameManager.getI().getDarkGray());

        // true makes each click flip the eye's checked state.
        eye = setActorPosition(addButtonByName("png/ui/eye_up", "png/ui/eye_down", true), getWidth() - 40, 40, Align.bottomRight);
        eye.setSize(140, 140);
        eye.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                for (BBActorListener listener : getBbActorListeners()) {
                    if (eye.isChecked()) {
                        listener.eyeIn();
                    } else {
                        listener.eyeOut();
                    }
                }
                if (eye.isChecked()) {
                    // Only the box's alpha changes, and its children draw with it, so the whole
                    // box dims; touches still reach it.
                    setTransparent();
                } else {
                    setFull();
                }
            }
        });
    }

    public void fadeIn(GameLogic gameLogic, Avatar yourAvatar) {
        int winTeamKey = gameLogic.getWinTeamKey();
        int winModeKey = gameLogic.getWinModeKey();
        // GEESE gives endGameWin, FOX gives endGameLose, and any other key gives endGameTie.
        String titleKey = winTeamKey == GameLogic.GEESE ? "endGameWin" : winTeamKey == GameLogic.FOX ? "endGameLose" : "endGameTie";
        // The default for every mode not tested below.
        String bodyKey = "endGameNormal";
        if (winModeKey == GameLogic.MODE_WIN_GIVEUP_MOVE) {
            bodyKey = "endGameGiveUp";
        } else if (winModeKey == GameLogic.MODE_WIN_TIE_AGREE) {
            bodyKey = "endGameTieAgree";
        } else if (winModeKey == GameLogic.MODE_WIN_TIE || winModeKey == GameLogic.MODE_WIN_TIE_AUTO) {
            bodyKey = "endGameTieFull";
        }
        title.setText(GameManager.getI().getTranslator().getText(titleKey));
        body.setText(GameManager.getI().getTranslator().getText(bodyKey));
        avatar.update(yourAvatar);
        // Unchecked for each new result, so the eye starts closed.
        eye.setChecked(false);
        fadeIn();
    }

    public String getTitleText() {
        return title.getText();
    }

    public String getBodyText() {
        return body.getText();
    }

    public void setTransparent() {
        getColor().a = .3f;
    }

    public void setFull() {
        getColor().a = 1f;
    }
}
