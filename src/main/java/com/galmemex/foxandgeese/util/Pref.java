package com.galmemex.foxandgeese.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.galmemex.foxandgeese.ui.AIStrengthBox;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * The stored settings and player data, in libGDX's Preferences.
 */
public class Pref {

    public static final int DEFAULT_ELO = 1000;
    public static final int DEFAULT_CREDITS = 100;

    private final Preferences prefs;

    public Pref() {
        prefs = Gdx.app.getPreferences("foxandgeese");
        if (!prefs.contains("userId")) {
            prefs.putString("userId", UUID.randomUUID().toString());
            prefs.flush();
        }
    }

    private void put(String key, boolean value) {
        prefs.putBoolean(key, value);
        prefs.flush();
    }

    private void put(String key, String value) {
        prefs.putString(key, value);
        prefs.flush();
    }

    private void put(String key, int value) {
        prefs.putInteger(key, value);
        prefs.flush();
    }

    public String getUserId() {
        return prefs.getString("userId");
    }

    public void setUserId(String userId) {
        put("userId", userId);
    }

    public String getUserName() {
        return prefs.getString("userName", "Guest");
    }

    public void setUserName(String userName) {
        put("userName", userName);
    }

    public boolean isForcedName() {
        return prefs.getBoolean("forcedName", false);
    }

    public String getCountry() {
        return prefs.getString("country", null);
    }

    public void setCountry(String country) {
        put("country", country);
    }

    public String getAvatar() {
        return prefs.getString("avatar", "0,0");
    }

    public void setAvatar(String avatar) {
        put("avatar", avatar);
    }

    public int getElo() {
        return prefs.getInteger("elo", DEFAULT_ELO);
    }

    public void setElo(int elo) {
        put("elo", elo);
    }

    public int getCredits() {
        return prefs.getInteger("credits", DEFAULT_CREDITS);
    }

    public void setCredits(int credits) {
        put("credits", credits);
    }

    public int getPlayedGames() {
        return prefs.getInteger("playedGames", 0);
    }

    public void setPlayedGames(int playedGames) {
        put("playedGames", playedGames);
    }

    public int getWonGames() {
        return prefs.getInteger("wonGames", 0);
    }

    public void setWonGames(int wonGames) {
        put("wonGames", wonGames);
    }

    public String getDeviceId() {
        return prefs.getString("deviceId", "");
    }

    public void setDeviceId(String deviceId) {
        put("deviceId", deviceId);
    }

    public int getAppOpen() {
        return prefs.getInteger("appOpen", 0);
    }

    public void setAppOpen(int appOpen) {
        put("appOpen", appOpen);
    }

    public boolean isLockedChat() {
        return prefs.getBoolean("lockedChat", false);
    }

    public boolean isUserLocked() {
        return prefs.getBoolean("userLocked", false);
    }

    public boolean isAdFree() {
        return prefs.getBoolean("adFree", false);
    }

    public boolean isLockSupport() {
        return prefs.getBoolean("lockSupport", false);
    }

    public boolean isGDPR() {
        return prefs.getBoolean("gdpr", false);
    }

    public void setGDPR(boolean gdpr) {
        put("gdpr", gdpr);
    }

    public boolean isSound() {
        return prefs.getBoolean("sound", true);
    }

    public void setSound(boolean sound) {
        put("sound", sound);
    }

    public boolean isMusic() {
        return prefs.getBoolean("music", true);
    }

    public void setMusic(boolean music) {
        put("music", music);
    }

    public boolean isVibration() {
        return prefs.getBoolean("vibration", true);
    }

    public void setVibration(boolean vibration) {
        put("vibration", vibration);
    }

    public boolean isGameInvite() {
        return prefs.getBoolean("gameInvite", true);
    }

    public void setGameInvite(boolean gameInvite) {
        put("gameInvite", gameInvite);
    }

    public boolean isEmoji() {
        return prefs.getBoolean("emoji", true);
    }

    public void setEmoji(boolean emoji) {
        put("emoji", emoji);
    }

    public boolean isChat() {
        return prefs.getBoolean("chat", true);
    }

    public void setChat(boolean chat) {
        put("chat", chat);
    }

    public boolean isColorBlack() {
        return prefs.getBoolean("colorBlack", false);
    }

    public void setColorBlack(boolean colorBlack) {
        put("colorBlack", colorBlack);
    }

    public int getAiKey() {
        return prefs.getInteger("aiKey", AIStrengthBox.AI_MEDIUM);
    }

    public void setAiKey(int aiKey) {
        put("aiKey", aiKey);
    }

    /**
     * The tags that push notifications are targeted by.
     */
    public Map<String, String> getOneSignalData() {
        Map<String, String> data = new HashMap<>();
        data.put("userId", getUserId());
        data.put("userName", getUserName());
        data.put("elo", String.valueOf(getElo()));
        data.put("gameInvite", String.valueOf(isGameInvite()));
        return data;
    }

    /**
     * This player's data, as the avatar and the statistics show it.
     */
    public UserData getStatisticsData() {
        JSONObject json = new JSONObject();
        JSONUtil.put(json, "userId", getUserId());
        JSONUtil.put(json, "name", getUserName());
        JSONUtil.put(json, "country", getCountry() == null ? "wd" : getCountry());
        JSONUtil.put(json, "avatar", getAvatar());
        JSONUtil.put(json, "elo", getElo());
        JSONUtil.put(json, "credits", getCredits());
        JSONUtil.put(json, "playedGames", getPlayedGames());
        JSONUtil.put(json, "wonGames", getWonGames());
        return new UserData(json);
    }
}
