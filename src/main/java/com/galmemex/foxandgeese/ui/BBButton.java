/*
 * Builds a button from a style image, with an icon or a label laid over it and an optional badge
 * on its corner. The constructor sizes it to the background, or to 100 by 100 when no style is
 * given. setIcon, setText, scaleSizeImage and addNotification each end in sizeChanged, so every
 * part is laid out again to the current size. setCheckedImage supplies a second drawable, and
 * setChecked swaps it with the one kept from the constructor.
 */
package com.galmemex.foxandgeese.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

/**
 * A button on a background image (none for BUTTON_NONE) with an icon or a text, and an optional
 * notification badge.
 */
public class BBButton extends BBActor {

    private Image background;
    private Drawable up;
    private Drawable down;
    private Image icon;
    /**
     * Share of the button's width and height that the icon takes; 1 fills the button, and .5 gives
     * a 200 by 100 button a 100 by 50 icon.
     */
    private float iconScale = 1f;
    private BBLabel label;
    private NotificationBadge notificationBadge;
    /**
     * Kept even without a background, so isChecked answers for every button.
     */
    private boolean isChecked = false;

    public BBButton(String style) {
        if (style != null) {
            background = addImage(style);
            // Kept so that setChecked can switch back from the checked drawable.
            up = background.getDrawable();
            setSize(background.getWidth(), background.getHeight());
        } else {
            setSize(100, 100);
        }
    }

    void setIcon(String name) {
        icon = addImage(name);
        icon.setScaling(Scaling.fit);
        icon.setTouchable(Touchable.disabled);
        sizeChanged();
    }

    void setText(String font, String text) {
        label = addLabel(font, text);
        label.setTouchable(Touchable.disabled);
        sizeChanged();
    }

    /**
     * With toggle true, each click flips the checked state. With false, the listener does nothing
     * and the state changes only through setChecked. The drawable shows only on a button that has
     * a background.
     */
    void setCheckedImage(String name, final boolean toggle) {
        down = getAssets().getDrawable(name);
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (toggle) {
                    setChecked(!isChecked);
                }
            }
        });
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
        // Without a background or a checked drawable, only the flag changes.
        if (background != null && down != null) {
            background.setDrawable(checked ? down : up);
        }
    }

    public boolean isChecked() {
        return isChecked;
    }

    /**
     * Sizes the icon to a share of the button.
     */
    public void scaleSizeImage(float scale) {
        iconScale = scale;
        sizeChanged();
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        if (background != null) {
            background.setSize(getWidth(), getHeight());
        }
        if (icon != null) {
            // The icon is sized before it is positioned, because Align.center places it by its own
            // current size.
            icon.setSize(getWidth() * iconScale, getHeight() * iconScale);
            icon.setPosition(getWidthH(), getHeightH(), Align.center);
        }
        if (label != null) {
            label.setBounds(0, 0, getWidth(), getHeight());
        }
        if (notificationBadge != null) {
            // The badge's centre sits on the top-right corner, so it sticks half out of the
            // button.
            notificationBadge.setPosition(getWidth(), getHeight(), Align.center);
        }
    }

    /**
     * The whole button takes the touch, also where it shows no image.
     */
    @Override
    public Actor hit(float x, float y, boolean touchable) {
        // With touchable true, only an enabled button takes the touch. Children are never tested,
        // so the icon, label and badge never get the hit themselves.
        if (touchable && getTouchable() != Touchable.enabled) {
            return null;
        }
        if (!isVisible()) {
            return null;
        }
        // Tested in local coordinates: a 100 by 100 button takes x and y from 0 up to, but not
        // including, 100.
        return x >= 0 && x < getWidth() && y >= 0 && y < getHeight() ? this : null;
    }

    public BBLabel getLabel() {
        return label;
    }

    public void addNotification(int type, String key) {
        // Laid out at once through sizeChanged, so the badge lands on the corner without waiting
        // for a resize.
        notificationBadge = addBBActor(new NotificationBadge(type, key));
        sizeChanged();
    }

    public NotificationBadge getNotificationBadge() {
        return notificationBadge;
    }
}
