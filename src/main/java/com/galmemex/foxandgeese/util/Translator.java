package com.galmemex.foxandgeese.util;

import com.badlogic.gdx.Gdx;

import java.io.IOException;
import java.io.Reader;
import java.util.Properties;

/**
 * Looks up the game's texts by key, from the English strings file.
 */
public class Translator {

    private final Properties texts = new Properties();

    public Translator() {
        try (Reader reader = Gdx.files.internal("i18n/en.properties").reader("UTF-8")) {
            texts.load(reader);
        } catch (IOException e) {
            BBLogger.e("Translator", e);
        }
    }

    /**
     * A key without a text gives the key itself, so a missing text shows where it is missing.
     */
    public String getText(String key) {
        return texts.getProperty(key, key);
    }
}
