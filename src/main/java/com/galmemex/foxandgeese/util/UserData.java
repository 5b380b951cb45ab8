package com.galmemex.foxandgeese.util;

import org.json.JSONObject;

/**
 * A player as the avatar, the chat and the statistics show them.
 */
public class UserData {

    private final JSONObject json;

    public UserData(JSONObject json) {
        this.json = json;
    }

    public String getUserId() {
        return json.optString("userId", "");
    }

    public String getName() {
        return json.optString("name", "");
    }

    public String getCountry() {
        return json.optString("country", "wd");
    }

    public String getAvatar() {
        return json.optString("avatar", "0,0");
    }

    public int getElo() {
        return json.optInt("elo", Pref.DEFAULT_ELO);
    }

    public int getCredits() {
        return json.optInt("credits", 0);
    }

    public int getPlayedGames() {
        return json.optInt("playedGames", 0);
    }

    public int getWonGames() {
        return json.optInt("wonGames", 0);
    }

    public JSONObject getJSON() {
        return json;
    }
}
