/*
 * Extends Group with add helpers that attach a child and return it with its own type, so
 * construction reads as chained calls, plus helpers that size, place and align children. Assets
 * and the shared white texture come from GameManager.getI, so the manager must be started before
 * any BBActor is built. Fading keeps one tracked fade action at a time together with an isFadeIn
 * flag. Soft fades tell listeners before they start, and every fade out tells them as soon as it
 * is queued, not when it ends.
 */
package com.galmemex.foxandgeese.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.galmemex.foxandgeese.util.BBAssetManager;
import com.galmemex.foxandgeese.util.GameManager;
import com.galmemex.foxandgeese.util.Loading;

import java.util.LinkedList;

/**
 * The base of the game's actors: a group with helpers to add, size and place children, and
 * fades that tell their listeners.
 */
public class BBActor extends Group {

    /**
     * Plain fades take 0.2 s; fadeInSoft and fadeOutSoft take 0.5 s.
     */
    private static final float FADE_TIME = .2f;
    private static final float FADE_SOFT_TIME = .5f;

    private final LinkedList<BBActorListener> bbActorListeners = new LinkedList<>();
    /**
     * Starts true, so a new actor counts as faded in even though no fade has run.
     */
    private boolean isFadeIn = true;
    /**
     * The fade currently queued; null until the first fade, and removeAction ignores null.
     */
    private Action fadeAction;

    protected BBAssetManager getAssets() {
        return GameManager.getI().getAssetManager();
    }

    /**
     * A white pixel, tinted by the actor's colour.
     */
    protected static TextureRegionDrawable getWhiteDrawable() {
        // Returns a new drawable on each call, all sharing the one texture held by GameManager.
        return new TextureRegionDrawable(GameManager.getI().getWhiteTexture());
    }

    public static Texture createWhiteTexture() {
        // A 1×1 RGBA pixel filled with white; the pixmap is freed once the texture holds its copy,
        // and the caller owns the texture and must dispose it.
        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.setColor(Color.WHITE);
        pixmap.fill();
        Texture texture = new Texture(pixmap);
        pixmap.dispose();
        return texture;
    }

    public Image addImage(String name) {
        Image image = new Image(getAssets().getDrawable(name));
        addActor(image);
        return image;
    }

    /**
     * The image that gives this actor its size.
     */
    public Image initImage(String name) {
        Image image = addImage(name);
        // Sets this actor to the image's size; call it before helpers that read getWidth or
        // getHeight, such as setPositionCenter or addBackground.
        setSize(image.getWidth(), image.getHeight());
        return image;
    }

    public Image addColorImage(Color color) {
        Image image = new Image(getWhiteDrawable());
        // Tinting the white pixel gives a solid colour; the image starts at 1×1 until it is sized.
        image.setColor(color);
        addActor(image);
        return image;
    }

    public void addBackground(String name) {
        Image background = setSize(addImage(name), getWidth(), getHeight());
        // The size is read now, so later resizes do not stretch it; toBack draws it under the
        // children added earlier.
        background.toBack();
    }

    public BBActor addActor() {
        return addBBActor(new BBActor());
    }

    public <T extends Actor> T addBBActor(T actor) {
        addActor(actor);
        return actor;
    }

    public BBLabel addLabel(String font, String text) {
        return addLabel(font, BBAssetManager.BOX_NONE, text);
    }

    public BBLabel addLabel(String font, String box, String text) {
        return addBBActor(new BBLabel(font, box, text));
    }

    public BBButton addButton(String style) {
        return addBBActor(new BBButton(style));
    }

    public BBButton addButton(String style, String icon) {
        return addIconButton(style, icon);
    }

    public BBButton addIconButton(String style, String icon) {
        BBButton button = addButton(style);
        button.setIcon(icon);
        return button;
    }

    public BBButton addTextButton(String font, String style, String text) {
        BBButton button = addButton(style);
        button.setText(font, text);
        return button;
    }

    /**
     * A button that shows the down image while it is checked; with toggle each click switches it.
     */
    public BBButton addButtonByName(String up, String down, boolean toggle) {
        BBButton button = addBBActor(new BBButton(up));
        button.setCheckedImage(down, toggle);
        return button;
    }

    public BBTextField addTextField(String text, String box, String font, boolean onlyLettersAndDigits) {
        return addBBActor(new BBTextField(text, box, font, onlyLettersAndDigits));
    }

    public Table addTable() {
        return addBBActor(new Table());
    }

    public Loading addLoading(float scale) {
        Loading loading = addBBActor(new Loading());
        loading.setScale(scale);
        return loading;
    }

    public <T extends Actor> T setSize(T actor, float width, float height) {
        actor.setSize(width, height);
        return actor;
    }

    public <T extends Actor> T setSize(T actor, float size) {
        return setSize(actor, size, size);
    }

    public <T extends Actor> T setActorPosition(T actor, float x, float y, int align) {
        actor.setPosition(x, y, align);
        return actor;
    }

    public <T extends Actor> T setPositionCenter(T actor) {
        // Centres from this actor's current size, so the actor must already be sized.
        return setActorPosition(actor, getWidthH(), getHeightH(), Align.center);
    }

    public <T extends Actor> T setToCenter(T actor) {
        return setPositionCenter(actor);
    }

    /**
     * Sizes the label to its text.
     */
    public BBLabel layout(BBLabel label) {
        label.pack();
        return label;
    }

    public BBLabel layoutLabelHeight(BBLabel label, float height) {
        label.pack();
        // pack fits the width to the text, then the height is forced, for example to keep rows the
        // same height.
        label.setHeight(height);
        return label;
    }

    /**
     * Puts the actor beside the target: the actor's actorAlign point goes to the target's
     * targetAlign point, pad further out on that side.
     */
    public void alignToActor(Actor actor, Actor target, float pad, int targetAlign, int actorAlign) {
        // Example: a target spanning x 100 to 300 and y 0 to 50, with targetAlign top, pad 10 and
        // actorAlign bottom, puts the actor's bottom centre at (200, 60).
        float x = target.getX(targetAlign);
        float y = target.getY(targetAlign);
        // Only one side gets the pad: a corner such as topLeft is padded upward only, because top
        // is tested first.
        if (Align.isTop(targetAlign)) {
            y += pad;
        } else if (Align.isBottom(targetAlign)) {
            y -= pad;
        } else if (Align.isLeft(targetAlign)) {
            x -= pad;
        } else if (Align.isRight(targetAlign)) {
            x += pad;
        }
        actor.setPosition(x, y, actorAlign);
    }

    public void disableTouch(Actor actor) {
        actor.setTouchable(Touchable.disabled);
    }

    public void setTouchableFalse() {
        disableTouch(this);
    }

    public float getWidthH() {
        return getWidth() / 2;
    }

    public float getHeightH() {
        return getHeight() / 2;
    }

    public void playClick() {
        getAssets().playSound("sounds/click.mp3");
    }

    public boolean isFadeIn() {
        return isFadeIn;
    }

    public void fadeIn() {
        fadeIn(FADE_TIME);
    }

    public void fadeOut() {
        fadeOut(FADE_TIME);
    }

    public void fadeInSoft() {
        // Listeners hear onPreFadeInSoft before the fade is queued; the plain fadeIn tells no one.
        for (BBActorListener listener : getBbActorListeners()) {
            listener.onPreFadeInSoft();
        }
        fadeIn(FADE_SOFT_TIME);
    }

    public void fadeOutSoft() {
        for (BBActorListener listener : getBbActorListeners()) {
            listener.onPreFadeOutSoft();
        }
        fadeOut(FADE_SOFT_TIME);
    }

    protected void fadeIn(float time) {
        isFadeIn = true;
        // Made visible first so a hidden actor can be seen; Actions.fadeIn goes from the current
        // alpha to 1, so an opaque actor shows no change.
        setVisible(true);
        setFadeAction(Actions.fadeIn(time));
    }

    protected void fadeOut(float time) {
        isFadeIn = false;
        // The actor is hidden only after alpha reaches 0, so a fadeIn called in between replaces
        // the whole sequence and the actor is never hidden.
        setFadeAction(Actions.sequence(Actions.fadeOut(time), Actions.visible(false)));
        for (BBActorListener listener : getBbActorListeners()) {
            // onFadeOut fires when the fade starts, not when the actor is hidden.
            listener.onFadeOut();
        }
    }

    /**
     * Replaces a fade that still runs; the actor's other actions go on.
     */
    private void setFadeAction(Action action) {
        // Removing the old fade first keeps a fade in and a fade out from both changing alpha.
        removeAction(fadeAction);
        fadeAction = action;
        addAction(action);
    }

    public void addBbActorListener(BBActorListener listener) {
        // Duplicates are kept, so a listener added twice is told twice.
        bbActorListeners.add(listener);
    }

    public void clearBbActorListener() {
        bbActorListeners.clear();
    }

    public void clearAndAddListener(BBActorListener listener) {
        clearBbActorListener();
        addBbActorListener(listener);
    }

    /**
     * A copy, so a listener may change the listeners while they are told.
     */
    public LinkedList<BBActorListener> getBbActorListeners() {
        return new LinkedList<>(bbActorListeners);
    }
}
