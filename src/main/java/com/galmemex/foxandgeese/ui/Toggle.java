/*
 * Draws a 200 by 90 switch from a track tinted with the on or off colour and an 80 by 80 white
 * knob slid to one end. Every state change goes through setChecked, which tints the track,
 * animates the knob and calls onChange, the hook subclasses override. The colour setters retint
 * the track at once for the current state.
 */
package com.galmemex.foxandgeese.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

/**
 * An on/off switch: a click switches it and tells onChange with fromUser true; setSlider sets it
 * from the program and tells onChange with fromUser false when the state changes.
 */
public class Toggle extends BBActor {

    private final Image track;
    private final Image knob;
    private Color onColor = new Color(0x4FB24FFF);
    private Color offColor = new Color(0x9E9E9EFF);
    private boolean isChecked = false;

    public Toggle() {
        track = setSize(addColorImage(offColor), 200, 90);
        setSize(200, 90);
        knob = setSize(addColorImage(Color.WHITE), 80, 80);
        knob.setPosition(5, getHeightH(), Align.left);
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                playClick();
                // A click always flips the state, so onChange is always called for it.
                setChecked(!isChecked, true);
            }
        });
    }

    public void onChange(boolean checked, boolean fromUser) {
    }

    public void setSlider(boolean checked) {
        // Setting the state the switch already has does nothing, so onChange is not called.
        if (checked != isChecked) {
            setChecked(checked, false);
        }
    }

    private void setChecked(boolean checked, boolean fromUser) {
        isChecked = checked;
        track.setColor(checked ? onColor : offColor);
        // Clearing first stops an unfinished slide from fighting the new one after a quick second
        // click.
        knob.clearActions();
        // The knob keeps a 5-unit gap at either end, right edge at width minus 5 when on and left
        // edge at 5 when off, vertically centred, sliding over 0.1 seconds.
        knob.addAction(Actions.moveToAligned(checked ? getWidth() - 5 : 5, getHeightH(), checked ? Align.right : Align.left, .1f));
        onChange(checked, fromUser);
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setOnColor(Color onColor) {
        this.onColor = onColor;
        track.setColor(isChecked ? onColor : offColor);
    }

    public void setOffColor(Color offColor) {
        this.offColor = offColor;
        track.setColor(isChecked ? onColor : offColor);
    }
}
