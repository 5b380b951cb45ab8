/*
 * Builds a scene2d TextField styled with the named font, dark grey text and a dark grey cursor 4
 * wide, and wraps it in an actor sized to the field's preferred size. sizeChanged stretches the
 * field to fill the actor.
 */
package com.galmemex.foxandgeese.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;

/**
 * A one-line text input on a background image.
 */
public class BBTextField extends BBActor {

    private final TextField textField;

    public BBTextField(String text, String box, String font, boolean onlyLettersAndDigits) {
        TextField.TextFieldStyle style = new TextField.TextFieldStyle();
        style.font = getAssets().getFont(font);
        style.fontColor = Color.DARK_GRAY;
        style.cursor = getWhiteDrawable().tint(Color.DARK_GRAY);
        style.cursor.setMinWidth(4);
        // Without a box, the style keeps no background.
        if (box != null) {
            style.background = getAssets().getDrawable(box);
        }
        textField = new TextField(text, style);
        if (onlyLettersAndDigits) {
            // Typed characters that are not letters or digits, such as a space or '-', are
            // refused.
            textField.setTextFieldFilter((field, c) -> Character.isLetterOrDigit(c));
        }
        addActor(textField);
        // Sized after the field is built, because its preferred size depends on the style's font
        // and background.
        setSize(textField.getPrefWidth(), textField.getPrefHeight());
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        textField.setSize(getWidth(), getHeight());
    }

    public BBTextField setAlignment(int align) {
        textField.setAlignment(align);
        return this;
    }

    public String getText() {
        return textField.getText();
    }

    public void setText(String text) {
        textField.setText(text);
    }
}
