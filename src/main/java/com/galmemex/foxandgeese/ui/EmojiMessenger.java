/*
 * initForGame builds a strip as wide as the world. It holds a row of NUM_EMOJIS images; each sends
 * its index to the online server and flies a copy up from the row's top centre. It also holds an
 * untouchable emitter, where indexes from the server fly up. Nothing exists before initForGame, so
 * setVisibleController, getEmitter and fadeInOut must come after it.
 */
package com.galmemex.foxandgeese.ui;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.galmemex.foxandgeese.util.GameManager;
import com.galmemex.foxandgeese.util.Messages;
import com.galmemex.foxandgeese.util.ServerListener;

import org.json.JSONObject;

/**
 * Emojis between the players of an online game: a row of emoji buttons (the controller) sends
 * one, and the opponent's come up at the emitter. It spans the screen's width from its left edge,
 * so the emitter is placed in screen coordinates.
 */
public class EmojiMessenger extends BBActor {

    public static final int NUM_EMOJIS = 4;
    private static final float EMOJI_SIZE = 150;

    private BBActor controller;
    private BBActor emitter;

    public void initForGame() {
        setSize(GameManager.getI().getWorldWidth(), EMOJI_SIZE + 20);
        // The strip's empty span lets touches through; only its children take them.
        setTouchable(Touchable.childrenOnly);
        // The row is 4 × 180 = 720 wide and 150 high, with its bottom 10 above the strip's.
        controller = setActorPosition(setSize(addActor(), NUM_EMOJIS * (EMOJI_SIZE + 30), EMOJI_SIZE), getWidthH(), 10, Align.bottom);
        for (int i = 0; i < NUM_EMOJIS; i++) {
            final int index = i;
            Image emoji = setSize(controller.addImage(getName(i)), EMOJI_SIZE, EMOJI_SIZE);
            // Each 150 image sits 15 inside its 180 slot, at x 15, 195, 375 and 555.
            emoji.setPosition(15 + i * (EMOJI_SIZE + 30), 0);
            emoji.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    GameManager.getI().getOnlineServerNew().sendEmoji(index);
                    // Starts at the top edge of the row, y 150, horizontally at
                    // controller.getWidthH().
                    fly(controller, index, controller.getWidthH(), EMOJI_SIZE);
                }
            });
        }
        // Left at 0,0 in the strip; whoever calls getEmitter places it.
        emitter = setSize(addActor(), EMOJI_SIZE, EMOJI_SIZE);
        emitter.setTouchableFalse();
        GameManager.getI().getOnlineServerNew().addServerListener(new ServerListener() {
            @Override
            public void onDataReceive(String cmd, JSONObject data) {
                if (cmd.equals(Messages.emoji)) {
                    // optInt gives 0 when the index is missing, so emoji 0 shows.
                    fly(emitter, data.optInt("index"), emitter.getWidthH(), emitter.getHeightH());
                }
            }
        });
    }

    private static String getName(int index) {
        // floorMod wraps any index, negatives too, into 0 to 3: 5 becomes 1, and -1 becomes 3.
        return "png/emoji/emoji_" + Math.floorMod(index, NUM_EMOJIS);
    }

    /**
     * The emoji rises from the point in the parent and fades.
     */
    private void fly(BBActor parent, int index, float x, float y) {
        // A new image on each call, so several can be in the air at once.
        Image emoji = setSize(parent.addImage(getName(index)), EMOJI_SIZE, EMOJI_SIZE);
        emoji.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled);
        emoji.setPosition(x, y, Align.center);
        // Rises 200 while fading over 1.5 s, then removes itself from the parent.
        emoji.addAction(Actions.sequence(Actions.parallel(Actions.moveBy(0, 200, 1.5f), Actions.fadeOut(1.5f)), Actions.removeActor()));
    }

    public void setVisibleController(boolean visible) {
        controller.setVisible(visible);
    }

    public BBActor getEmitter() {
        return emitter;
    }

    /**
     * Fades the controller in (true) or out.
     */
    public void fadeInOut(boolean in) {
        if (in) {
            controller.fadeIn();
        } else {
            controller.fadeOut();
        }
    }
}
