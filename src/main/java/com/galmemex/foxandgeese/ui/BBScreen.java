/*
 * Builds, on each show, a new stage with an ExtendViewport over the world size, and puts a
 * GameScreen or a HomeScreen on it by key. The stage takes the input and turns the back key into
 * onRootBack. pause and resume flip a flag that render reads every frame, and drawing goes on
 * either way. hide posts dispose so the stage is freed on a later frame.
 */
package com.galmemex.foxandgeese.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.galmemex.foxandgeese.core.GameScreen;
import com.galmemex.foxandgeese.util.GameManager;

/**
 * The libGDX screen that shows the UIScreen for its key on a stage of its own. While the app is
 * paused the screen only hears onPauseAct.
 */
public class BBScreen extends ScreenAdapter {

    /**
     * Keys for the constructor; any key other than GAME_SCREEN gives the home screen.
     */
    public static int HOME_SCREEN = 0;
    public static int GAME_SCREEN = 1;

    private final int key;
    private Stage stage;
    private UIScreen uiScreen;
    private boolean isPaused = false;

    public BBScreen(int key) {
        this.key = key;
    }

    @Override
    public void show() {
        // Runs before the UIScreen is built, because UIScreen constructors such as HomeScreen's
        // add their own server listeners.
        GameManager.getI().clearServerListeners();
        stage = new Stage(new ExtendViewport(GameManager.getI().getWorldWidth(), GameManager.getI().getWorldHeight()));
        uiScreen = key == GAME_SCREEN ? new GameScreen() : new HomeScreen();
        stage.addActor(uiScreen);
        stage.addListener(new InputListener() {
            @Override
            public boolean keyDown(InputEvent event, int keycode) {
                if (keycode == Input.Keys.BACK) {
                    uiScreen.onRootBack();
                    return true;
                }
                return false;
            }
        });
        Gdx.input.setInputProcessor(stage);
        // Catching BACK keeps the platform from acting on it, so the listener above receives it.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        if (isPaused) {
            uiScreen.onPauseAct(delta);
        } else {
            stage.act(delta);
        }
        stage.draw();
    }

    @Override
    public void resize(int width, int height) {
        // true centres the camera, so world 0,0 stays at the bottom-left after a resize.
        stage.getViewport().update(width, height, true);
    }

    @Override
    public void pause() {
        isPaused = true;
        uiScreen.onPause();
    }

    @Override
    public void resume() {
        isPaused = false;
        // Hands over the delta of the current frame.
        uiScreen.onResume(Gdx.graphics.getDeltaTime());
    }

    /**
     * The stage goes after this frame: the screen may change while its stage acts.
     */
    @Override
    public void hide() {
        Gdx.app.postRunnable(this::dispose);
    }

    @Override
    public void dispose() {
        // The null check makes a second dispose do nothing.
        if (stage != null) {
            stage.dispose();
            stage = null;
        }
    }

    public Stage getStage() {
        return stage;
    }

    public UIScreen getUIScreen() {
        return uiScreen;
    }
}
