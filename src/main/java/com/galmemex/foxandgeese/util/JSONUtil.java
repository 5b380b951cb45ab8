/*
 * Offers one static helper callers use instead of JSONObject.put and its checked JSONException,
 * logging a failure under the key's name.
 */
package com.galmemex.foxandgeese.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {

    /**
     * Puts the value and logs a failure instead of throwing it.
     */
    public static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            BBLogger.e("JSONUtil.put " + key, e);
        }
    }
}
