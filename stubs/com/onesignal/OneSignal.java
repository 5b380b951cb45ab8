// Stand-in for the OneSignal push SDK. No notification arrives here: init keeps the open handler
// so that a test can deliver an opened notification through it, and the tags sent are kept.
package com.onesignal;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OneSignal {

    private static final Map<String, String> tags = new ConcurrentHashMap<>();
    private static volatile NotificationOpenedHandler openedHandler;

    public enum OSInFocusDisplayOption {
        Notification
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static void sendTag(String key, String value) {
        tags.put(key, value);
    }

    public static Map<String, String> getTags() {
        return tags;
    }

    public static NotificationOpenedHandler getNotificationOpenedHandler() {
        return openedHandler;
    }

    public static class Builder {

        private NotificationOpenedHandler handler;

        /**
         * The option is ignored here, unlike OneSignal, where it sets how notifications show while
         * the app is open.
         */
        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            this.handler = handler;
            return this;
        }

        /**
         * The flag is ignored here as well.
         */
        public Builder unsubscribeWhenNotificationsAreDisabled(boolean unsubscribe) {
            return this;
        }

        public void init() {
            openedHandler = handler;
        }
    }
}
