/*
 * A scene2d actor that offers a rewarded action, built as either an ad button or a survey button
 * depending on the constructor argument. Both kinds pulse the alpha of a base image and show a
 * reward label. After a short delay they ask the game listener, through a NativeListener callback,
 * whether content is available. That answer sets isRewardedLoaded and fades the button in or out,
 * and a click asks the game listener to play the ad or show the survey. The button starts faded
 * out and hops upward at a fixed random interval.
 */
package com.galmemex.foxandgeese.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.galmemex.foxandgeese.actions.RepeatAction;
import com.galmemex.foxandgeese.util.BBAssetManager;
import com.galmemex.foxandgeese.util.BBLogger;
import com.galmemex.foxandgeese.util.GameManager;
import com.galmemex.foxandgeese.util.NativeListener;

public class RewardButton extends BBActor {
    /**
     * Type codes compared in the constructor; any other value skips the image, label, availability
     * query and click listener, leaving only the hop and the initial fade-out.
     */
    public static int AD = 0;
    public static int SURVEY = 1;

    public BBLabel label;
    private boolean isRewardedLoaded = false;
    /**
     * Inside the anonymous listener classes below, this means the listener, so this alias is how
     * they reach the button's fade methods.
     */
    private RewardButton self = this;

    public RewardButton(int type) {

        if (type == AD) {
            // Alpha runs from 1 down to 0.1 and back, one second each way, looping forever.
            initImage("png/ui/tv_0").addAction(Actions.forever(Actions.sequence(
                    Actions.color(new Color(1f, 1f, 1f, 0.1f), 1f),
                    Actions.color(new Color(1f, 1f, 1f, 1f), 1f))));
            setToCenter(addImage("png/ui/tv_1"));

            label = addLabel(BBAssetManager.FONT_S, "+2½");
            label = setSize(label, 250, 100);
            label.setPosition(getWidthH(), getHeight() - 50, Align.top);
            // Waits 0.2 s before asking the listener for availability; the ad kind builds
            // RepeatAction with (1, false) and the survey kind with (3, true).
            addAction(Actions.sequence(Actions.delay(0.2f), new RepeatAction(1, false) {
                @Override
                public void run() {
                    GameManager.getI().getGameListener().isRewardAdLoaded(new NativeListener() {
                        @Override
                        public void isRewardAdLoaded(boolean loaded) {
                            if (loaded) {
                                isRewardedLoaded = true;
                                // Checking isFadeIn first means repeated positive answers do not
                                // restart a fade already shown, and repeated negative answers do
                                // not fade out twice.
                                if (!self.isFadeIn())
                                    self.fadeInSoft();
                            } else {
                                isRewardedLoaded = false;
                                if (self.isFadeIn())
                                    self.fadeOutSoft();
                            }
                        }
                    });
                }
            }));

            addListener(new ClickListener() {

                @Override
                public void clicked(InputEvent event, float x, float y) {
                    GameManager.getI().getGameListener().playRewardAd();
                }
            });

        } else if (type == SURVEY) {
            initImage("png/ui/survey_0").addAction(Actions.forever(Actions.sequence(
                    Actions.color(new Color(1f, 1f, 1f, 0.1f), 1f),
                    Actions.color(new Color(1f, 1f, 1f, 1f), 1f))));
            setToCenter(addImage("png/ui/survey_1"));

            label = addLabel(BBAssetManager.FONT_S, "+999½");
            label = setSize(label, 250, 100);
            label.setPosition(getWidthH(), getHeight() - 30, Align.top);
            // The survey callback overrides both isRewardAdLoaded and getSurvey, and the two share
            // the same availability flag.
            addAction(Actions.sequence(Actions.delay(0.2f), new RepeatAction(3, true) {
                @Override
                public void run() {
                    GameManager.getI().getGameListener().getSurvey(new NativeListener() {
                        @Override
                        public void isRewardAdLoaded(boolean loaded) {
                            if (loaded) {
                                isRewardedLoaded = true;
                                if (!self.isFadeIn())
                                    self.fadeIn();
                            } else {
                                isRewardedLoaded = false;
                                if (self.isFadeIn())
                                    self.fadeOut();
                            }
                        }

                        @Override
                        public void getSurvey(int reward) {
                            // Ignores results that arrive after the game manager has been
                            // disposed.
                            if (GameManager.getI().isDisposed()) return;
                            // A reward of -1 means no survey. Any other value becomes the label
                            // text, so 50 shows "+50½". The text changes only while the button is
                            // hidden, so a visible label keeps its first amount.
                            if (reward != -1) {
                                isRewardedLoaded = true;
                                if (!self.isFadeIn()) {
                                    BBLogger.i("label.setText()" + label);
                                    label.setText("+" + reward + "½");
                                    self.fadeIn();
                                }
                            } else {
                                isRewardedLoaded = false;
                                if (self.isFadeIn())
                                    self.fadeOut();
                            }
                        }
                    });
                }
            }));

            addListener(new ClickListener() {

                @Override
                public void clicked(InputEvent event, float x, float y) {
                    GameManager.getI().getGameListener().showSurvey();
                }
            });
        }

        // The delay is computed once when this line runs, so each button waits its own fixed
        // interval in [5, 7) s every cycle. It then rises 50 units in 0.2 s and bounces back 50
        // units in 0.3 s, ending each cycle where it started.
        addAction(Actions.forever(Actions.sequence(
                Actions.delay(5 + (float) Math.random() * 2),
                Actions.moveBy(0, 50, 0.2f),
                Actions.moveBy(0, -50, 0.3f, Interpolation.bounceOut))));

        // Starts hidden so the button appears only once a callback reports content.
        fadeOut();
    }

    /**
     * Holds the last availability reported by a callback and stays false until the first report
     * arrives.
     */
    public boolean isRewardedLoaded() {
        return isRewardedLoaded;
    }
}
