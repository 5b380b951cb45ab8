/*
 * Loads each texture, font and sound the first time its name is asked for and keeps it in a map,
 * so later calls return the same object. Font names map to scale factors on the default bitmap
 * font. Sounds and music follow the sound and music settings read from Pref through GameManager.
 * dispose frees the cached textures and fonts and the music.
 */
package com.galmemex.foxandgeese.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import java.util.HashMap;

/**
 * Loads and keeps the game's images, fonts, sounds and music. Images are named without their
 * extension: "jpg/..." names are JPEG files, all others PNG.
 */
public class BBAssetManager {

    public static final String FONT_S = "font_s";
    public static final String FONT_XM = "font_xm";
    public static final String FONT_L = "font_l";

    public static final String BUTTON_NONE = null;
    public static final String BUTTON_RED = "png/ui/button_red";
    public static final String BUTTON_LIGHT_BLUE = "png/ui/button_light_blue";
    public static final String BUTTON_GREEN_LIGHT = "png/ui/button_green_light";
    public static final String BUTTON_BLUE = "png/ui/button_blue";

    public static final String BOX_NONE = null;
    public static final String BOX_BG = "png/ui/box_bg";
    public static final String BOX_LIGHT_GREY = "png/ui/box_light_grey";
    public static final float BOX_WIDTH_L = 1400;

    private static final String MUSIC = "sounds/music.mp3";

    private final HashMap<String, Texture> textures = new HashMap<>();
    private final HashMap<String, BitmapFont> fonts = new HashMap<>();
    private final HashMap<String, Sound> sounds = new HashMap<>();
    private Music music;
    /**
     * Kept even while no music exists, so a volume set with music off is applied when it next
     * starts.
     */
    private float musicVolume = 1f;

    private FileHandle getImageFile(String name) {
        return Gdx.files.internal(name + (name.startsWith("jpg/") ? ".jpg" : ".png"));
    }

    public boolean hasImage(String name) {
        // True for a cached name without touching the file system; otherwise it checks the
        // internal file with the extension getImageFile adds.
        return textures.containsKey(name) || getImageFile(name).exists();
    }

    public Texture getTexture(String name) {
        Texture texture = textures.get(name);
        if (texture == null) {
            texture = new Texture(getImageFile(name));
            // Linear filtering smooths textures drawn larger or smaller than their pixel size.
            texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            textures.put(name, texture);
        }
        return texture;
    }

    public TextureRegionDrawable getDrawable(String name) {
        // Each call wraps the one cached texture in a new drawable.
        return new TextureRegionDrawable(getTexture(name));
    }

    public BitmapFont getFont(String name) {
        BitmapFont font = fonts.get(name);
        if (font == null) {
            font = new BitmapFont();
            // FONT_S gets scale 3, FONT_XM 3.6, and every other name, FONT_L included, gets 4.4;
            // each name gets its own font instance.
            float scale = FONT_S.equals(name) ? 3f : FONT_XM.equals(name) ? 3.6f : 4.4f;
            font.getData().setScale(scale);
            fonts.put(name, font);
        }
        return font;
    }

    public void playSound(String path) {
        playSound(path, false, 1f);
    }

    public void playSound(String path, boolean loop, float volume) {
        // With sound off, nothing is loaded or played.
        if (!GameManager.getI().getPref().isSound()) {
            return;
        }
        Sound sound = sounds.get(path);
        if (sound == null) {
            sound = Gdx.audio.newSound(Gdx.files.internal(path));
            sounds.put(path, sound);
        }
        // Looping is set on the id that play returned, so only this playing loops, not other
        // playings of the same file.
        long id = sound.play(volume);
        sound.setLooping(id, loop);
    }

    /**
     * Starts the music when the music setting is on, and stops it when it is off.
     */
    public void updateMusic() {
        if (GameManager.getI().getPref().isMusic()) {
            // The music is made once and reused while the setting stays on; turning it off
            // disposes it, so the next start loads the file again.
            if (music == null) {
                music = Gdx.audio.newMusic(Gdx.files.internal(MUSIC));
                music.setLooping(true);
            }
            music.setVolume(musicVolume);
            music.play();
        } else if (music != null) {
            music.stop();
            music.dispose();
            music = null;
        }
    }

    public boolean isMusicPlaying() {
        return music != null;
    }

    public void setHalfMusicVolume() {
        setMusicVolume(.5f);
    }

    public void setFullMusicVolume() {
        setMusicVolume(1f);
    }

    private void setMusicVolume(float volume) {
        musicVolume = volume;
        if (music != null) {
            music.setVolume(volume);
        }
    }

    public void dispose() {
        for (Texture texture : textures.values()) {
            texture.dispose();
        }
        for (BitmapFont font : fonts.values()) {
            font.dispose();
        }
        if (music != null) {
            music.dispose();
        }
    }
}
