/*
 * Shows the last eight lines in a table that is rebuilt from a list of strings on every new line.
 * The send button trims the field, sends the text through the online server and adds it under the
 * player's name. Lines from the server come under the opponent's name and also fill the bubble.
 * The bubble is created here but never added to the box, so whoever shows it must place it, using
 * getYourChatBubble.
 */
package com.galmemex.foxandgeese.ui;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.galmemex.foxandgeese.util.BBAssetManager;
import com.galmemex.foxandgeese.util.GameManager;
import com.galmemex.foxandgeese.util.Messages;
import com.galmemex.foxandgeese.util.ServerListener;
import com.galmemex.foxandgeese.util.UserData;

import java.util.LinkedList;

import org.json.JSONObject;

/**
 * The chat with the opponent: the last lines, a field and a send button. The opponent's newest
 * line also shows for a while in a bubble on the game screen.
 */
public class ChatBox extends Box {

    /**
     * Cap on kept lines; the ninth line drops the oldest.
     */
    private static final int MAX_LINES = 8;

    private final BBLabel title;
    private final Table lines;
    /**
     * The table is rebuilt from this list, oldest line first.
     */
    private final LinkedList<String> texts = new LinkedList<>();
    private final BBTextField input;
    private final BBActor yourChatBubble;
    private final BBLabel yourChatText;
    /**
     * Hidden each time the box opens, so the badge clears once the chat is seen.
     */
    private NotificationBadge notificationButton;

    public ChatBox() {
        super(Box.CHAT);
        initBoxImage(BBAssetManager.BOX_BG, BBAssetManager.BOX_WIDTH_L, 1300);
        addBackgroundFadeOutAndDimmer();
        // Called from the dimmer's click before Box's own fadeOut there, which also runs, because
        // CHAT is not RECONNECT.
        addBbActorListener(new BBActorListener() {
            @Override
            public void clickBackground() {
                fadeOutSoft();
            }
        });

        title = setActorPosition(setSize(addLabel(BBAssetManager.FONT_L, ""), 1200, 150), getWidthH(), getHeight() - 30, Align.top);
        title.setColor(GameManager.getI().getDarkGray());

        // Starts 190 below the top of the 1300 high box and is 850 high, so it spans y 260 to
        // 1110, above the field at y 50 to 180.
        lines = setActorPosition(setSize(addTable(), 1200, 850), getWidthH(), getHeight() - 190, Align.top);
        // Contents gather at the bottom left, so as rows stack the newest line sits lowest,
        // nearest the field.
        lines.bottom().left();

        input = setActorPosition(setSize(addTextField("", BBAssetManager.BOX_LIGHT_GREY, BBAssetManager.FONT_XM, false), 950, 130), 60, 50, Align.bottomLeft);
        BBButton send = setActorPosition(setSize(addTextButton(BBAssetManager.FONT_XM, BBAssetManager.BUTTON_BLUE, GameManager.getI().getTranslator().getText("chatSend")), 260, 130), getWidth() - 60, 50, Align.bottomRight);
        send.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Trimming keeps out empty and space-only lines; "  hi " is sent as "hi".
                String text = input.getText().trim();
                if (!text.isEmpty()) {
                    GameManager.getI().getOnlineServerNew().sendChat(text);
                    // Shown at once under the stored user name, without waiting for the server.
                    addLine(GameManager.getI().getPref().getUserName(), text);
                    input.setText("");
                }
            }
        });

        yourChatBubble = new BBActor();
        // The bubble takes no touches, so they pass to what lies beneath it.
        yourChatBubble.setTouchableFalse();
        yourChatText = yourChatBubble.addLabel(BBAssetManager.FONT_S, BBAssetManager.BOX_LIGHT_GREY, "");
        yourChatText.setColor(GameManager.getI().getDarkGray());
        yourChatBubble.setVisible(false);

        GameManager.getI().getOnlineServerNew().addServerListener(new ServerListener() {
            @Override
            public void onDataReceive(String cmd, JSONObject data) {
                // Other commands reaching this listener are ignored here.
                if (cmd.equals(Messages.chat)) {
                    String text = data.optString("text");
                    // A message without text still adds a line, with only the name and colon.
                    addLine(GameManager.getI().getOnlineServerNew().getYourName(), text);
                    showBubble(text);
                }
            }
        });
    }

    private void addLine(String name, String text) {
        texts.add(name + ": " + text);
        // One line is added per call, so at most one removal is needed: 9 lines become 8.
        if (texts.size() > MAX_LINES) {
            texts.removeFirst();
        }
        // The whole table is rebuilt, with at most 8 labels.
        lines.clearChildren();
        for (String line : texts) {
            BBLabel label = new BBLabel(BBAssetManager.FONT_XM, BBAssetManager.BOX_NONE, line);
            label.setColor(GameManager.getI().getDarkGray());
            lines.add(label).left().row();
        }
    }

    private void showBubble(String text) {
        yourChatText.setText(text);
        yourChatText.pack();
        yourChatBubble.setSize(yourChatText.getWidth(), yourChatText.getHeight());
        // Clearing cancels the previous bubble's pending fade, so a new message starts the 4
        // second wait again.
        yourChatBubble.clearActions();
        yourChatBubble.setVisible(true);
        // Alpha is reset because an earlier fade may have left it at 0.
        yourChatBubble.getColor().a = 1;
        // Shown 4 s, faded over .5 s, then hidden: 4.5 s in all.
        yourChatBubble.addAction(Actions.sequence(Actions.delay(4), Actions.fadeOut(.5f), Actions.visible(false)));
    }

    public void fadeIn(UserData userData) {
        title.setText(userData.getName());
        if (notificationButton != null) {
            notificationButton.setVisible(false);
        }
        fadeInSoft();
    }

    public void setNotificationButton(NotificationBadge notificationButton) {
        this.notificationButton = notificationButton;
    }

    public BBActor getYourChatBubble() {
        return yourChatBubble;
    }
}
