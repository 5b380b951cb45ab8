package com.galmemex.foxandgeese.util;

import org.json.JSONObject;

/**
 * Receives the messages of a game server. data holds the message name under "message".
 */
public interface ServerListener {

    void onDataReceive(String cmd, JSONObject data);
}
