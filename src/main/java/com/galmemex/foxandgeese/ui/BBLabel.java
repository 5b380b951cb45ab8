/*
 * Wraps a scene2d Label in an actor whose width is the text's plus padding on both sides.
 * sizeChanged keeps the inner label inset by the padding at left and right, and keeps the
 * background over the whole actor.
 */
package com.galmemex.foxandgeese.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

/**
 * A text on an optional background image.
 */
public class BBLabel extends BBActor {

    private final Label label;
    private Image background;
    private float padding = 0;

    public BBLabel(String font, String box, String text) {
        if (box != null) {
            background = addImage(box);
        }
        label = new Label(text, new Label.LabelStyle(getAssets().getFont(font), Color.WHITE));
        label.setAlignment(Align.center);
        addActor(label);
        // Sized at once, so a new label already measures its text.
        pack();
    }

    /**
     * Sizes the label to its text and padding.
     */
    public void pack() {
        label.pack();
        // Padding adds on both sides of the width only; text 300 wide with padding 20 gives 340,
        // and the height stays the text's.
        setSize(label.getPrefWidth() + 2 * padding, label.getPrefHeight());
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        // Math.max keeps the width at 0 when the padding is more than half the width, e.g. 60 wide
        // with padding 40.
        label.setBounds(padding, 0, Math.max(0, getWidth() - 2 * padding), getHeight());
        if (background != null) {
            background.setSize(getWidth(), getHeight());
        }
    }

    public BBLabel setAlignment(int align) {
        label.setAlignment(align);
        return this;
    }

    /**
     * The size is kept, not repacked, so the text area shrinks by twice the padding.
     */
    public void updatePadding(int padding) {
        this.padding = padding;
        sizeChanged();
    }

    /**
     * Colours the text; the label's own colour keeps its fades.
     */
    @Override
    public void setColor(Color color) {
        label.setColor(color);
    }

    public Label getLabel() {
        return label;
    }

    public void setText(String text) {
        label.setText(text);
    }

    public String getText() {
        return label.getText().toString();
    }
}
