/*
 * The constructor registers the screen with GameManager and builds the player info, the play
 * buttons, the settings button and the reward button. Then it adds the boxes, and last a server
 * listener for the start of an online game. The local play buttons and that listener both go
 * through startGame, which stores a server key and replaces the game's screen with a new game
 * BBScreen. The click listeners read searchBox and settingsBox, which are set further down; clicks
 * only come after the constructor ends. The boxes are added after the buttons, so they lie above
 * them.
 */
package com.galmemex.foxandgeese.ui;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.galmemex.foxandgeese.util.BBAssetManager;
import com.galmemex.foxandgeese.util.GameManager;
import com.galmemex.foxandgeese.util.Messages;
import com.galmemex.foxandgeese.util.Server;
import com.galmemex.foxandgeese.util.ServerListener;

import org.json.JSONObject;

/**
 * The home screen: the player, the ways to play (against the computer, against a friend on this
 * device, online), the settings and the rewarded-ad button, with the boxes they open.
 */
public class HomeScreen extends UIScreen {

    private final Avatar avatar;
    private final BBLabel userName;
    private final BBLabel credits;
    private final SettingsBox settingsBox;
    private final CountryFlagBox countryFlagBox;
    private final AvatarCreatorBox avatarCreatorBox;
    private final GenericBox gdprBox;
    private final GenericBox sendToStoreBox;
    private final GenericBox searchBox;

    public HomeScreen() {
        super(ScreenActor.HOME);
        GameManager.getI().setHomeScreen(this);
        GameManager.getI().getAssetManager().setFullMusicVolume();
        addBackground("jpg/bg_game");

        avatar = setActorPosition(addBBActor(new Avatar(1.2f, .6f)), 80, getHeight() - 80, Align.topLeft);
        // Touches pass through the avatar.
        avatar.setTouchableFalse();
        userName = setActorPosition(addLabel(BBAssetManager.FONT_L, ""), 430, getHeight() - 150, Align.left);
        credits = setActorPosition(addLabel(BBAssetManager.FONT_L, ""), 430, getHeight() - 280, Align.left);
        // Runs after both labels exist, because updateUserInfo fills them.
        updateUserInfo();

        // The play buttons sit 220 apart: the computer at y 1200, the friend at 980 and online at
        // 760, all centred on getWidthH.
        addPlayButton("homePlayComputer", 1200, Server.PVC);
        addPlayButton("homePlayFriend", 980, Server.PVP);
        BBButton online = setActorPosition(setSize(addTextButton(BBAssetManager.FONT_L, BBAssetManager.BUTTON_BLUE, getText("homePlayOnline")), 900, 180), getWidthH(), 760, Align.center);
        online.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                playClick();
                // Opened before findGame. Its ok button or a background touch closes it, and the
                // onFadeOut listener below then ends the connection.
                searchBox.fadeInMessageWithKey("searchTitle", "searchBody");
                GameManager.getI().getOnlineServerNew().findGame();
            }
        });

        BBButton settings = setActorPosition(setSize(addIconButton(BBAssetManager.BUTTON_LIGHT_BLUE, "png/ui/settings"), 150, 135), getWidth() - 40, getHeight() - 40, Align.topRight);
        settings.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                playClick();
                settingsBox.fadeIn();
            }
        });

        setActorPosition(addBBActor(new RewardButton(RewardButton.AD)), getWidthH(), 250, Align.bottom);

        searchBox = addBBActor(new GenericBox(Box.MESSAGE_BOX));
        searchBox.addBbActorListener(new BBActorListener() {
            @Override
            public void onFadeOut() {
                GameManager.getI().getOnlineServerNew().endConnection();
            }
        });
        settingsBox = addBBActor(new SettingsBox());
        countryFlagBox = addBBActor(new CountryFlagBox());
        avatarCreatorBox = addBBActor(new AvatarCreatorBox());
        // The settings box's avatar is refreshed each time the creator closes.
        avatarCreatorBox.addBbActorListener(new BBActorListener() {
            @Override
            public void onFadeOut() {
                settingsBox.updateAvatar();
            }
        });
        gdprBox = addBBActor(new GenericBox(Box.YES_NO_BOX));
        // The text is set once here; showGDPR only fades the box in.
        gdprBox.setTextWithKey("gdprTitle", "gdprBody");
        gdprBox.addBbActorListener(new BBActorListener() {
            @Override
            public void onYes() {
                // Only yes stores consent; no leaves the preference as it was.
                GameManager.getI().getPref().setGDPR(true);
            }

            @Override
            public void onFadeOut() {
                // The settings avatar is refreshed whenever the consent box closes, whichever
                // button closed it.
                settingsBox.updateAvatar();
            }
        });
        sendToStoreBox = addBBActor(new GenericBox(Box.MESSAGE_BOX));

        GameManager.getI().getOnlineServerNew().addServerListener(new ServerListener() {
            @Override
            public void onDataReceive(String cmd, JSONObject data) {
                // Every other command is ignored by this listener.
                if (cmd.equals(Messages.start_game)) {
                    startGame(Server.ONLINE_NEW);
                }
            }
        });
    }

    private void addPlayButton(String textKey, float y, final int serverKey) {
        BBButton button = setActorPosition(setSize(addTextButton(BBAssetManager.FONT_L, BBAssetManager.BUTTON_GREEN_LIGHT, getText(textKey)), 900, 180), getWidthH(), y, Align.center);
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                playClick();
                startGame(serverKey);
            }
        });
    }

    private void startGame(int serverKey) {
        // Set before the new screen exists, because the game screen is built only when setScreen
        // calls its show.
        GameManager.getI().setServerKey(serverKey);
        // setScreen hides the current BBScreen, whose hide posts the disposal of its stage.
        GameManager.getI().getGame().setScreen(new BBScreen(BBScreen.GAME_SCREEN));
    }

    private String getText(String key) {
        return GameManager.getI().getTranslator().getText(key);
    }

    /**
     * Shows the player's name, avatar and credits as stored.
     */
    public void updateUserInfo() {
        avatar.setMe();
        userName.setText(GameManager.getI().getPref().getUserName());
        layout(userName);
        credits.setText(GameManager.getI().getFormatedNumber(GameManager.getI().getPref().getCredits()) + "\u00bd");
        layout(credits);
    }

    public void showGDPR() {
        gdprBox.fadeIn();
    }

    public CountryFlagBox getCountryFlagBox() {
        return countryFlagBox;
    }

    public AvatarCreatorBox getAvatarCreatorBox() {
        return avatarCreatorBox;
    }

    public GenericBox getSendToStoreBox() {
        return sendToStoreBox;
    }
}
