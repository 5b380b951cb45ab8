/*
 * Lays out a 1200 by 800 box with a dimmer, a title and a wrapping body, then adds buttons by
 * type. Text comes from translator keys, either set through setTextWithKey or shown at once
 * through fadeInMessageWithKey. Each button tells the box's listeners and then fades the box out.
 */
package com.galmemex.foxandgeese.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.galmemex.foxandgeese.util.BBAssetManager;
import com.galmemex.foxandgeese.util.GameManager;

/**
 * A box with a title and a text: yes and no for YES_NO_BOX and EXIT_GAME, ok for MESSAGE_BOX, no
 * button for RECONNECT.
 */
public class GenericBox extends Box {

    private final BBLabel title;
    private final BBLabel body;

    public GenericBox(int type) {
        super(type);
        initBoxImage(BBAssetManager.BOX_BG, 1200, 800);
        addBackgroundFadeOutAndDimmer();

        title = setActorPosition(setSize(addLabel(BBAssetManager.FONT_L, ""), 1100, 150), getWidthH(), getHeight() - 40, Align.top);
        title.setColor(GameManager.getI().getDarkGray());
        body = setActorPosition(setSize(addLabel(BBAssetManager.FONT_XM, ""), 1100, 380), getWidthH(), getHeight() - 200, Align.top);
        body.setColor(GameManager.getI().getDarkGray());
        // Wrapping lets long text break inside the 1100 by 380 area.
        body.getLabel().setWrap(true);

        if (type == YES_NO_BOX || type == EXIT_GAME) {
            // Yes is anchored by its bottom-left corner 30 right of getWidthH, and no by its
            // bottom-right corner 30 left of it, leaving a 60 gap between the two 400 wide
            // buttons.
            addChoice("yes", BBAssetManager.BUTTON_GREEN_LIGHT, getWidthH() + 30, Align.bottomLeft, true);
            addChoice("no", BBAssetManager.BUTTON_RED, getWidthH() - 30, Align.bottomRight, false);
        } else if (type == MESSAGE_BOX) {
            addChoice("ok", BBAssetManager.BUTTON_GREEN_LIGHT, getWidthH(), Align.bottom, null);
        }
        if (type == EXIT_GAME) {
            // EXIT_GAME sets its text here; the other types wait for setTextWithKey.
            setTextWithKey("exitTitle", "exitBody");
        }
    }

    /**
     * A button that tells onYes (yes true), onNo (yes false) or nothing (yes null), then closes
     * the box.
     */
    private void addChoice(String key, String style, float x, int align, final Boolean yes) {
        BBButton button = addTextButton(BBAssetManager.FONT_L, style, GameManager.getI().getTranslator().getText(key));
        setActorPosition(setSize(button, 400, 140), x, 50, align);
        button.getLabel().setColor(Color.WHITE);
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                playClick();
                for (BBActorListener listener : getBbActorListeners()) {
                    // For ok, yes is null, so neither branch runs and only fadeOut follows.
                    if (Boolean.TRUE.equals(yes)) {
                        listener.onYes();
                    } else if (Boolean.FALSE.equals(yes)) {
                        listener.onNo();
                    }
                }
                // Runs after the listeners, so they are told before the fade starts.
                fadeOut();
            }
        });
    }

    public void setTextWithKey(String titleKey, String bodyKey) {
        // An empty key clears the text instead of asking the translator.
        title.setText(titleKey.isEmpty() ? "" : GameManager.getI().getTranslator().getText(titleKey));
        body.setText(bodyKey.isEmpty() ? "" : GameManager.getI().getTranslator().getText(bodyKey));
    }

    public void fadeInMessageWithKey(String titleKey, String bodyKey) {
        setTextWithKey(titleKey, bodyKey);
        fadeIn();
    }

    public String getBodyText() {
        return body.getText();
    }
}
