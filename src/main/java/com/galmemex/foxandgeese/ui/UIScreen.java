/*
 * Serves as the root actor of a screen, sized to the world and registered as the game's current UI
 * screen when constructed. The constructor adds the reconnect, chat and exit boxes, while the
 * login box is made on first request. The spinner calls show or hide every Loading child, and
 * performClick runs click listeners by hand. The pause, resume and back hooks are empty or minimal
 * for subclasses to override.
 */
package com.galmemex.foxandgeese.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.galmemex.foxandgeese.util.GameManager;
import com.galmemex.foxandgeese.util.Loading;

/**
 * The base of a screen: the world-sized root of what the screen shows, with the boxes every
 * screen has. A new screen becomes the game's current one.
 */
public class UIScreen extends BBActor {

    private final ScreenActor screenActor;
    protected StatisticsBox statisticsBox;
    protected GenericBox reconnectBox;
    protected ChatBox chatBox;
    protected GenericBox exitGameBox;
    private LoginBox loginBox;

    public UIScreen(ScreenActor screenActor) {
        this.screenActor = screenActor;
        // The screen constructed last wins: getUIScreen returns it from here on.
        GameManager.getI().setUIScreen(this);
        setSize(GameManager.getI().getWorldWidth(), GameManager.getI().getWorldHeight());

        reconnectBox = addBBActor(new GenericBox(Box.RECONNECT));
        chatBox = addBBActor(new ChatBox());
        exitGameBox = addBBActor(new GenericBox(Box.EXIT_GAME));
        exitGameBox.addBbActorListener(new BBActorListener() {
            @Override
            public void onYes() {
                // A yes in the exit box ends the app.
                Gdx.app.exit();
            }
        });
    }

    public ScreenActor getScreenActor() {
        return screenActor;
    }

    public ChatBox getChatBox() {
        return chatBox;
    }

    public LoginBox getLoginBox() {
        // Made and added on the first call only; later calls return the same box.
        if (loginBox == null) {
            loginBox = addBBActor(new LoginBox());
        }
        return loginBox;
    }

    /**
     * Clicks the actor for the game itself, as a touch would, also while its touch is off: the
     * touch is on for the click and as before afterwards.
     */
    public void performClick(Actor actor) {
        Touchable touchable = actor.getTouchable();
        actor.setTouchable(Touchable.enabled);
        InputEvent event = new InputEvent();
        event.setType(InputEvent.Type.touchUp);
        event.setTarget(actor);
        event.setListenerActor(actor);
        // Looping over an array copy keeps a listener that changes the listener list from
        // disturbing the loop; only ClickListeners are called, each at (0,0).
        for (EventListener listener : actor.getListeners().toArray(EventListener.class)) {
            if (listener instanceof ClickListener) {
                ((ClickListener) listener).clicked(event, 0, 0);
            }
        }
        actor.setTouchable(touchable);
    }

    public void enableSpinner() {
        setSpinnerVisible(true);
    }

    public void disableSpinner() {
        setSpinnerVisible(false);
    }

    private void setSpinnerVisible(boolean visible) {
        // Only direct children are looked at, so a Loading nested inside a box is not affected.
        for (Actor actor : getChildren()) {
            if (actor instanceof Loading) {
                actor.setVisible(visible);
            }
        }
    }

    /**
     * The device's back key: by default it asks whether to leave the app.
     */
    public void onRootBack() {
        exitGameBox.fadeIn();
    }

    public void onPause() {
    }

    public void onPauseAct(float delta) {
    }

    public void onResume(float delta) {
    }
}
