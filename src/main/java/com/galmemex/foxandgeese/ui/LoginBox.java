/*
 * Builds the restore-code dialog inside a 1200 by 800 box: a title, a text field for the code, an
 * info line and an OK button. A click clears the info line and sends the trimmed, upper-cased code
 * to the online server. A server listener registered in the constructor handles the reply. It
 * either writes the translated error into the info line or switches the game to a new home screen.
 * The two getters expose the field and the info text to other code.
 */
package com.galmemex.foxandgeese.ui;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.galmemex.foxandgeese.util.BBAssetManager;
import com.galmemex.foxandgeese.util.GameManager;
import com.galmemex.foxandgeese.util.Messages;
import com.galmemex.foxandgeese.util.ServerListener;

import org.json.JSONObject;

/**
 * Brings a player back by their restore code: the server answers with the player's data, or
 * with an error for an unknown code.
 */
public class LoginBox extends Box {

    private final BBTextField code;
    private final BBLabel info;

    public LoginBox() {
        super(Box.LOGIN);
        initBoxImage(BBAssetManager.BOX_BG, 1200, 800);
        addBackgroundFadeOutAndDimmer();
        BBLabel title = setActorPosition(setSize(addLabel(BBAssetManager.FONT_L, getText("loginTitle")), 1100, 150), getWidthH(), getHeight() - 40, Align.top);
        title.setColor(GameManager.getI().getDarkGray());
        // Each set call returns the actor, which lets the position and size calls wrap the add
        // call; the field is centred 300 units below the box's top.
        code = setActorPosition(setSize(addTextField("", BBAssetManager.BOX_LIGHT_GREY, BBAssetManager.FONT_XM, true), 600, 130), getWidthH(), getHeight() - 300, Align.center).setAlignment(Align.center);
        info = setActorPosition(setSize(addLabel(BBAssetManager.FONT_XM, ""), 1100, 120), getWidthH(), 220, Align.bottom);
        info.setColor(GameManager.getI().getDarkGray());
        BBButton ok = setActorPosition(setSize(addTextButton(BBAssetManager.FONT_L, BBAssetManager.BUTTON_GREEN_LIGHT, getText("ok")), 400, 140), getWidthH(), 50, Align.bottom);
        ok.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                playClick();
                // Clearing first means an earlier error is gone before the new reply arrives.
                info.setText("");
                // Trimming and upper-casing mean " ab12 " is sent as "AB12", so case and stray
                // spaces in what the player typed do not matter.
                GameManager.getI().getOnlineServerNew().restoreUser(code.getText().trim().toUpperCase());
            }
        });
        // The listener sees every command from the online server; only the two restore replies are
        // acted on, and all others fall through.
        GameManager.getI().getOnlineServerNew().addServerListener(new ServerListener() {
            @Override
            public void onDataReceive(String cmd, JSONObject data) {
                if (cmd.equals(Messages.restore_user_from_code_error)) {
                    info.setText(getText("loginError"));
                } else if (cmd.equals(Messages.restore_user_from_code)) {
                    GameManager.getI().getGame().setScreen(new BBScreen(BBScreen.HOME_SCREEN));
                }
            }
        });
    }

    private String getText(String key) {
        return GameManager.getI().getTranslator().getText(key);
    }

    public BBTextField getCodeField() {
        return code;
    }

    public String getInfoText() {
        return info.getText();
    }
}
