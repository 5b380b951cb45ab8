package com.galmemex.foxandgeese.util;

/**
 * The platform's answers to the game's asynchronous requests. Each caller overrides what it asks
 * for.
 */
public interface NativeListener {

    default void isRewardAdLoaded(boolean loaded) {
    }

    default void playAdd(boolean displayed) {
    }

    default void getSurvey(int reward) {
    }
}
