/*
 * Shows a badge image, hidden and not touchable at first, that a server listener reveals when a
 * chat message from the set user arrives while the current screen's chat box is hidden. Once
 * shown, the badge stays until disableNotifications hides it, which also stops later messages from
 * showing it.
 */
package com.galmemex.foxandgeese.ui;

import com.galmemex.foxandgeese.util.BBLogger;
import com.galmemex.foxandgeese.util.GameManager;
import com.galmemex.foxandgeese.util.Messages;
import com.galmemex.foxandgeese.util.ServerListener;

import org.json.JSONObject;

/**
 * A dot on a button that shows when a chat message from its user comes in while the chat box is
 * closed.
 */
public class NotificationBadge extends BBActor {

    public static int WITHOUT_COUNTER = 0;

    private final String key;
    private String userId;
    private boolean isEnabled = true;

    public NotificationBadge(int type, String key) {
        this.key = key;
        initImage("png/ui/badge");
        setTouchableFalse();
        setVisible(false);
        GameManager.getI().getOnlineServerNew().addServerListener(new ServerListener() {
            @Override
            public void onDataReceive(String cmd, JSONObject data) {
                // Until setUserId is called, userId is null; optString returns a string, and a
                // string never equals null, so no message matches.
                if (cmd.equals(Messages.chat) && isEnabled && data.optString("from").equals(userId)
                        && !GameManager.getI().getUIScreen().getChatBox().isVisible()) {
                    BBLogger.i("notification " + NotificationBadge.this.key);
                    setVisible(true);
                }
            }
        });
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void disableNotifications() {
        isEnabled = false;
        setVisible(false);
    }
}
