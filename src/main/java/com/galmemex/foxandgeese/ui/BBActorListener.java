/*
 * Callbacks with empty bodies, so a listener overrides only what it needs; the boxes here fire
 * clickBackground, onYes, onNo, eyeIn and eyeOut.
 */
package com.galmemex.foxandgeese.ui;

/**
 * Hears what happens to a BBActor; each user overrides what it needs.
 */
public class BBActorListener {

    public void onYes() {
    }

    public void onNo() {
    }

    public void onPreFadeInSoft() {
    }

    public void onPreFadeOutSoft() {
    }

    public void eyeIn() {
    }

    public void eyeOut() {
    }

    public void clickBackground() {
    }

    public void onFadeOut() {
    }
}
