// Stand-in for an opened OneSignal notification: only the payload's additional data.
package com.onesignal;

import org.json.JSONObject;

/**
 * Wraps the given JSON as the payload's additional data, with no other notification or payload
 * fields.
 */
public class OSNotificationOpenResult {

    public final Notification notification;

    public OSNotificationOpenResult(JSONObject additionalData) {
        notification = new Notification(new Payload(additionalData));
    }

    public static class Notification {
        public final Payload payload;

        Notification(Payload payload) {
            this.payload = payload;
        }
    }

    public static class Payload {
        public final JSONObject additionalData;

        Payload(JSONObject additionalData) {
            this.additionalData = additionalData;
        }
    }
}
