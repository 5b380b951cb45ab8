/*
 * A settings dialog laid out as a vertical Table, with one row each for avatar, name and country,
 * then toggles and a restore-code row. Each row is a BBActor holding a right-aligned caption that
 * ends at the row's middle, with its control placed to the right. Each toggle's initial position
 * is read from preferences, and its onChange writes back to them according to the row type. A
 * server listener refreshes the restore code when either of two messages arrives. fadeIn refreshes
 * the avatar, the GDPR toggle and the restore code, and fadeOut stores the edited name. The table
 * must exist before any row is added, and the restore row must exist before updateRestoreCode
 * runs.
 */
package com.galmemex.foxandgeese.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.galmemex.foxandgeese.util.BBAssetManager;
import com.galmemex.foxandgeese.util.BBLogger;
import com.galmemex.foxandgeese.util.GameManager;
import com.galmemex.foxandgeese.util.Messages;
import com.galmemex.foxandgeese.util.ServerListener;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class SettingsBox extends Box {

    /**
     * Row type codes, compared in addButtonElement and its toggle callback and used as keys in
     * toggles.
     */
    public static int VIBRATION = 1;
    public static int SOUND = 0;
    public static int MUSIC = 3;
    public static int AI = 2;
    public static int GAME_INVITE = 5;
    public static int EMOJI = 6;
    public static int COLOR = 7;
    public static int GDPR = 8;
    public static int CHAT = 9;
    BBLabel countryLabel;
    private BBLabel restoreCode;
    private BBActor restoreActorElement;
    private BBLabel info;
    private BBButton restoreButton;
    private Avatar avatar;
    private BBTextField nameField;
    private Image country;
    /**
     * Multiplier applied to the flag image's natural size.
     */
    private float countryScale = 2.5f;
    /**
     * One toggle per type passed to addButtonElement; updateAvatar expects a GDPR entry.
     */
    private HashMap<Integer, Toggle> toggles = new HashMap<>();
    private BBButton aiButton;
    private Table table;
    private int elementHeight = 140;
    /**
     * The negative pad makes neighbouring rows overlap slightly, tightening the list.
     */
    private float elementPadding = -15;

    public SettingsBox() {
        super(Box.SETTINGS);

        initBoxImage(BBAssetManager.BOX_BG, BBAssetManager.BOX_WIDTH_L, 1770);

        // Every add*Element call appends to this table, so it must be created first.
        table = addTable();
        table = setSize(table, getWidth(), getHeight());

        // The order of these calls sets the top-to-bottom order of rows, since each element ends
        // with row().
        addAvatarElement();
        addNameElement();
        addCountryElement();

        addButtonElement(GDPR);
        addButtonElement(SOUND);
        addButtonElement(MUSIC);
        addButtonElement(VIBRATION);
        addButtonElement(EMOJI);

        addButtonElement(CHAT);
        addButtonElement(COLOR);


        // Sets restoreCode, restoreButton and restoreActorElement, which updateRestoreCode uses
        // from fadeIn and from the server listener.
        addRestoreElement();

        addBackgroundFadeOutAndDimmer();

        // Shifts all rows 70 units left inside the box.
        table.moveBy(-70, 0);

        // An error on restoring from a code and the arrival of a restore code both trigger the
        // same label refresh. This listener is registered once per constructed box.
        GameManager.getI().getOnlineServerNew().addServerListener(new ServerListener() {
            @Override
            public void onDataReceive(String event, JSONObject data) {
                if (event.equals(Messages.restore_user_from_code_error)) {
                    BBLogger.i("setting restore code update");
                    BBLogger.i("");
                    updateRestoreCode();
                } else if (event.equals(Messages.send_restore_code)) {
                    BBLogger.i("setting restore code update");
                    BBLogger.i("");
                    updateRestoreCode();
                }
            }
        });
    }


    /**
     * Unlike the half-width name and avatar rows, the country row spans the full box width. A tap
     * on either the label or the flag opens the flag picker, and the picker's fade-out calls
     * updateNation to show the newly stored country.
     */
    private BBActor addCountryElement() {
        BBActor countryActorElement = addActor();
        countryActorElement = setSize(countryActorElement, getWidth(), elementHeight);

        BBLabel nationLabel = countryActorElement.addLabel(BBAssetManager.FONT_XM, GameManager.getI().getTranslator().getText("settingsNation"));
        nationLabel = layout(nationLabel).setAlignment(Align.right);
        nationLabel.setPosition(countryActorElement.getWidthH(), countryActorElement.getHeightH(), Align.right);
        nationLabel.setColor(GameManager.getI().getDarkGray());

        ClickListener clickListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                playClick();
                GameManager.getI().getHomeScreen().getCountryFlagBox().fadeIn();
                GameManager.getI().getHomeScreen().getCountryFlagBox().clearAndAddListener(new BBActorListener() {
                    @Override
                    public void onFadeOut() {
                        updateNation();
                    }
                });
            }
        };

        countryLabel = countryActorElement.addLabel(BBAssetManager.FONT_XM, "");

        // The label is half the box width wide, and ellipsis keeps overlong text inside that
        // width.
        countryLabel = setSize(countryLabel, getWidthH(), 100);
        countryLabel.setPosition(countryActorElement.getWidthH() + 47, countryActorElement.getHeightH(), Align.left);
        countryLabel.setAlignment(Align.left);
        countryLabel.addListener(clickListener);
        countryLabel.getLabel().setEllipsis(true);

        // The flag is a child of the label, placed at its top-left corner with a 7-unit offset.
        // The initial drawable is replaced by updateNation.
        country = countryLabel.addImage("png/flag/wd");

        country.setSize(country.getWidth() * countryScale, country.getHeight() * countryScale);

        country = setActorPosition(country, 7, 0, Align.topLeft);
        country.addListener(clickListener);
        // Runs last because it writes to both countryLabel and country.
        updateNation();

        // The 150-unit bottom pad leaves a gap between the profile rows and the toggle rows.
        table.add(countryActorElement).width(countryActorElement.getWidth()).height(countryActorElement.getHeight()).padTop(0).padBottom(150).row();
        return countryActorElement;
    }

    /**
     * Re-lays out the label after changing its text so its width matches the code. The whole row
     * is hidden when the code is empty. The button is then placed 50 units past the end of the
     * text, vertically centred on it, so this must follow the layout call.
     */
    public void updateRestoreCode() {
        BBLogger.i("updateRestoreCode = " + GameManager.getI().getOnlineServerNew().getRestoreCode());
        restoreCode.setText(GameManager.getI().getOnlineServerNew().getRestoreCode());

        layout(restoreCode);

        restoreActorElement.setVisible(true);
        if (restoreCode.getText().isEmpty())
            restoreActorElement.setVisible(false);

        restoreButton.setPosition(restoreCode.getX() + restoreCode.getWidth() + 50, restoreCode.getY() + restoreCode.getHeightH(), Align.left);
    }

    /**
     * Falls back to the "wd" flag when no country is stored or no flag image exists for it. The
     * country name is then written in the device language and capped in length.
     */
    public void updateNation() {
        String countryCode = GameManager.getI().getPref().getCountry();

        if (countryCode == null || !GameManager.getI().getAssetManager().hasImage("png/flag/" + countryCode)) {
            BBLogger.i("code not found " + countryCode);
            countryCode = "wd";
        }

        BBLogger.i("uewihrieuwh png/flag/" + countryCode);

        String language = GameManager.getI().getGameListener().getLanguage().toLowerCase();
        // Keeps the first two characters as the language code, so the language string must have at
        // least two characters.
        language = language.substring(0, 2);


        // Locale upper-cases the country, so language "en" with code "de" gives "Germany".
        String translated = new Locale(language, countryCode).getDisplayCountry(new Locale(language));
        int maxLength = 18;
        // A name longer than 18 characters keeps its first 15 plus "...", so a 24-character name
        // shows as 18 characters.
        if (translated.length() > maxLength) {
            translated = translated.substring(0, maxLength - 3) + "...";
        }
        countryLabel.setText(translated);

        this.country.setDrawable(GameManager.getI().getAssetManager().getDrawable("png/flag/" + countryCode));

    }

    /**
     * The text field is prefilled with the stored user name; edits are saved only when the box
     * fades out.
     */
    private BBActor addNameElement() {
        BBActor nameActorElement = addActor();
        nameActorElement = setSize(nameActorElement, getWidthH(), elementHeight);

        BBLabel nameLabel = nameActorElement.addLabel(BBAssetManager.FONT_XM, GameManager.getI().getTranslator().getText("settingsName"));
        nameLabel = layout(nameLabel).setAlignment(Align.right);
        nameLabel.setPosition(nameActorElement.getWidthH(), nameActorElement.getHeightH(), Align.right);
        nameLabel.setColor(GameManager.getI().getDarkGray());
        nameLabel.updatePadding(20);

        nameField = nameActorElement.addTextField(GameManager.getI().getPref().getUserName(), BBAssetManager.BOX_LIGHT_GREY, BBAssetManager.FONT_XM, true);
        nameField = setSize(nameField, 400, 120);

        nameField = setActorPosition(nameField, nameActorElement.getWidthH() + 20, nameActorElement.getHeightH(), Align.left).setAlignment(Align.left);

        // Negative top and bottom pads pull the neighbouring avatar and country rows closer.
        table.add(nameActorElement).width(nameActorElement.getWidth()).height(nameActorElement.getHeight()).padTop(-10).padBottom(-10).row();
        return nameActorElement;

    }

    /**
     * The avatar shows the current user with its flag hidden, since the country row shows the
     * flag. A tap opens the avatar creator, and updateAvatar repeats this setup on every fadeIn.
     */
    private BBActor addAvatarElement() {
        BBActor avatarActorElement = addActor();
        avatarActorElement = setSize(avatarActorElement, getWidthH(), elementHeight);

        BBLabel avatarLabel = avatarActorElement.addLabel(BBAssetManager.FONT_XM, GameManager.getI().getTranslator().getText("settingsAvatar"));
        avatarLabel = layout(avatarLabel).setAlignment(Align.right);
        avatarLabel.setPosition(avatarActorElement.getWidthH(), avatarActorElement.getHeightH(), Align.right);
        avatarLabel.setColor(GameManager.getI().getDarkGray());
        avatarLabel.updatePadding(20);

        avatar = avatarActorElement.addBBActor(new Avatar(0.9f, 0.1f));

        avatar.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GameManager.getI().getHomeScreen().getAvatarCreatorBox().fadeIn();
            }
        });

        avatar.setMe();

        avatar.getFlag().setVisible(false);
        avatar = setActorPosition(avatar, avatarActorElement.getWidthH() + 30, 40, Align.bottomLeft);

        // The 120-unit top pad leaves room above the first row.
        table.add(avatarActorElement).width(avatarActorElement.getWidth()).height(avatarActorElement.getHeight()).pad(10).padTop(120).row();
        return avatarActorElement;
    }

    /**
     * Builds a row showing getInfoText and stores its label in info.
     */
    private BBActor addInfoElement() {
        BBActor infoActorElement = addActor();
        infoActorElement = setSize(infoActorElement, getWidthH(), elementHeight);

        BBLabel infoLabel = infoActorElement.addLabel(BBAssetManager.FONT_XM, GameManager.getI().getTranslator().getText("settingsInfo"));
        infoLabel = layout(infoLabel).setAlignment(Align.right);
        infoLabel.setPosition(infoActorElement.getWidthH(), infoActorElement.getHeightH(), Align.right);
        infoLabel.setColor(GameManager.getI().getDarkGray());
        infoLabel.updatePadding(20);

        BBLabel version = infoActorElement.addLabel(BBAssetManager.FONT_XM, getInfoText());
        // The label is sized to the row height.
        version = layoutLabelHeight(version, infoActorElement.getHeight());
        info = setActorPosition(version, infoActorElement.getWidthH() + 40, infoActorElement.getHeightH() - 5, Align.left).setAlignment(Align.left);

        table.add(infoActorElement).width(infoActorElement.getWidth()).height(infoActorElement.getHeight()).pad(elementPadding).row();
        return infoActorElement;
    }

    /**
     * The code label starts empty and is filled by updateRestoreCode, which also positions the
     * button. The button opens the login box.
     */
    private BBActor addRestoreElement() {
        BBActor actorElement = addActor();
        actorElement = setSize(actorElement, getWidthH(), elementHeight);

        BBLabel loginLabel = actorElement.addLabel(BBAssetManager.FONT_XM, GameManager.getI().getTranslator().getText("settingsLogin"));
        loginLabel = layout(loginLabel).setAlignment(Align.right);
        loginLabel.setPosition(actorElement.getWidthH(), actorElement.getHeightH(), Align.right);
        loginLabel.setColor(GameManager.getI().getDarkGray());
        loginLabel.updatePadding(20);

        BBLabel codeLabel = actorElement.addLabel(BBAssetManager.FONT_XM, "");
        layout(codeLabel);

        restoreCode = setActorPosition(codeLabel, actorElement.getWidthH() + 40, actorElement.getHeightH() - 5, Align.left).setAlignment(Align.left);

        restoreButton = actorElement.addButton(BBAssetManager.BUTTON_BLUE, "png/ui/restore_user");
        restoreButton = setSize(restoreButton, 125);

        restoreButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GameManager.getI().getUIScreen().getLoginBox().fadeIn();
            }
        });

        table.add(actorElement).width(actorElement.getWidth()).height(actorElement.getHeight()).pad(elementPadding).row();
        // Kept so updateRestoreCode can hide the whole row when there is no code.
        restoreActorElement = actorElement;

        return actorElement;
    }

    /**
     * The version name is followed directly by "v-" and the user id, so a version "1.2" and id 42
     * give "1.2v-42".
     */
    public String getInfoText() {
        return GameManager.VERSION_NAME + "v-" + GameManager.getI().getPref().getUserId();
    }

    /**
     * Looks up the caption for the row type, leaving it empty for an unknown type. It builds a
     * full-width row with a toggle, sets the toggle from preferences and registers it under the
     * type.
     */
    private BBActor addButtonElement(int type) {
        String text = "";

        if (type == SOUND) {
            text = GameManager.getI().getTranslator().getText("settingsSound");
        }

        if (type == VIBRATION) {
            text = GameManager.getI().getTranslator().getText("settingsVibration");
        }

        if (type == MUSIC) {
            text = GameManager.getI().getTranslator().getText("settingsMusic");
        }

        if (type == GAME_INVITE) {
            text = GameManager.getI().getTranslator().getText("settingsGameInvite");
        }

        if (type == EMOJI) {
            text = GameManager.getI().getTranslator().getText("settingsEmoji");
        }

        if (type == COLOR) {
            text = GameManager.getI().getTranslator().getText("settingsColor");
        }

        if (type == GDPR) {
            text = GameManager.getI().getTranslator().getText("settingsGDPR");
        }

        if (type == CHAT) {
            text = GameManager.getI().getTranslator().getText("settingsChat");
        }

        BBActor toggleActorElement = addActor();
        toggleActorElement = setSize(toggleActorElement, getWidth(), 140);

        BBLabel toggleLabel = toggleActorElement.addLabel(BBAssetManager.FONT_XM, text);
        toggleLabel = layout(toggleLabel).setAlignment(Align.right);
        toggleLabel.setPosition(toggleActorElement.getWidthH(), toggleActorElement.getHeightH(), Align.right);
        toggleLabel.setColor(GameManager.getI().getDarkGray());
        toggleLabel.updatePadding(20);

        // Each type writes its own preference. AI ignores checked and cycles the key 0→1→2→0.
        // MUSIC also calls updateMusic so the change takes effect at once.
        Toggle toggle = toggleActorElement.addBBActor(new Toggle() {
            @Override
            public void onChange(boolean checked, boolean fromUser) {

                if (type == SettingsBox.AI) {
                    int newKey = (GameManager.getI().getPref().getAiKey() + 1) % 3;
                    GameManager.getI().getPref().setAiKey(newKey);
                }

                if (type == SettingsBox.SOUND) {
                    GameManager.getI().getPref().setSound(checked);
                }

                if (type == SettingsBox.VIBRATION) {
                    GameManager.getI().getPref().setVibration(checked);
                }

                if (type == SettingsBox.MUSIC) {
                    GameManager.getI().getPref().setMusic(checked);
                    GameManager.getI().getAssetManager().updateMusic();
                }

                if (type == SettingsBox.GAME_INVITE) {
                    GameManager.getI().getPref().setGameInvite(checked);
                }

                if (type == SettingsBox.EMOJI) {
                    GameManager.getI().getPref().setEmoji(checked);
                }

                if (type == SettingsBox.COLOR) {
                    GameManager.getI().getPref().setColorBlack(checked);
                }

                if (type == SettingsBox.GDPR) {
                    // GDPR changes are acted on only while the box is visible. A user switching it
                    // on gets the GDPR dialog rather than a direct write, while switching it off
                    // stores false immediately.
                    if (SettingsBox.this.isVisible()) {
                        if (checked && fromUser) {
                            GameManager.getI().getHomeScreen().showGDPR();
                        }
                        if (!checked) {
                            GameManager.getI().getPref().setGDPR(false);
                        }
                    }
                }

                if (type == SettingsBox.CHAT) {
                    GameManager.getI().getPref().setChat(checked);
                }
            }
        });


        toggle = setActorPosition(toggle, toggleActorElement.getWidthH() + 20, toggleActorElement.getHeightH(), Align.left);

        // Colours for the COLOR toggle, given as RGBA8888 ints.
        if (type == COLOR) {
            toggle.setOffColor(new Color(0xF8EB30FF));
            toggle.setOnColor(new Color(0xED4036FF));
        }

        // Sets the initial positions from preferences after the callback is attached. AI has no
        // initial read here.
        if (type == SOUND)
            toggle.setSlider(GameManager.getI().getPref().isSound());

        if (type == VIBRATION)
            toggle.setSlider(GameManager.getI().getPref().isVibration());

        if (type == MUSIC)
            toggle.setSlider(GameManager.getI().getPref().isMusic());

        if (type == GAME_INVITE)
            toggle.setSlider(GameManager.getI().getPref().isGameInvite());

        if (type == EMOJI)
            toggle.setSlider(GameManager.getI().getPref().isEmoji());

        if (type == CHAT)
            toggle.setSlider(GameManager.getI().getPref().isChat());

        if (type == COLOR)
            toggle.setSlider(GameManager.getI().getPref().isColorBlack());

        if (type == GDPR)
            toggle.setSlider(GameManager.getI().getPref().isGDPR());

        // Adding the same type again replaces the earlier entry.
        toggles.put(type, toggle);

        table.add(toggleActorElement).width(toggleActorElement.getWidth()).height(toggleActorElement.getHeight()).pad(elementPadding).row();

        return toggleActorElement;
    }

    @Override
    public void fadeOut() {
        super.fadeOut();

        // Saves the name only when it is longer than two characters, so "Al" is dropped and "Ann"
        // is kept, and never when the name is forced. The home screen's user info is refreshed
        // whenever the length check passes.
        if (nameField != null && nameField.getText() != null)
            if (nameField.getText().length() > 2) {
                if (!GameManager.getI().getPref().isForcedName())
                    GameManager.getI().getPref().setUserName(nameField.getText());
                GameManager.getI().getHomeScreen().updateUserInfo();
            }
    }


    @Override
    public void act(float delta) {
        super.act(delta);
    }

    /**
     * The avatar, GDPR switch and restore code may have changed while hidden, so they are
     * refreshed on every show.
     */
    @Override
    public void fadeIn() {
        super.fadeIn();
        updateAvatar();
        updateRestoreCode();
    }

    /**
     * Besides redrawing the avatar, this syncs the GDPR toggle with the stored preference and
     * relies on the GDPR toggle added in the constructor.
     */
    public void updateAvatar() {
        avatar.setMe();
        avatar.getFlag().setVisible(false);
        toggles.get(GDPR).setSlider(GameManager.getI().getPref().isGDPR());
    }

    /**
     * Returns the live map, so callers can reach and change the toggles.
     */
    public HashMap<Integer, Toggle> getToggles() {
        return toggles;
    }
}
