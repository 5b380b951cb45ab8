// Stand-in for Helpshift's support screens. There is no support service: the unread count is
// unreadCount, which a test may set; the FAQ screen draws nothing but keeps the settings it was
// opened with; the delegate is kept so that a test can call it as the service would.
package com.helpshift.support;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.helpshift.HelpshiftUser;
import com.helpshift.delegate.AuthenticationFailureReason;

import java.io.File;

public class Support {

    public static volatile int unreadCount;

    private static final Support INSTANCE = new Support();
    private static volatile Delegate delegate;
    private static volatile ApiConfig shownConfig;

    public static Support getInstance() {
        return INSTANCE;
    }

    /** Sends success a message whose obj is a Bundle with the unread count under "value". */
    public static void getNotificationCount(Handler success, Handler failure) {
        // The failure handler is never used, and success always gets the count at once from
        // unreadCount, whereas Helpshift fetches the count from its service and may report
        // failure.
        Bundle count = new Bundle();
        count.putInt("value", unreadCount);
        success.sendMessage(success.obtainMessage(0, count));
    }

    public static void setDelegate(Delegate newDelegate) {
        delegate = newDelegate;
    }

    public static Delegate getDelegate() {
        return delegate;
    }

    public static void showFAQs(Activity activity, ApiConfig config) {
        shownConfig = config;
    }

    public static ApiConfig getShownConfig() {
        return shownConfig;
    }

    public static class EnableContactUs {
        public static final Integer ALWAYS = 0;
        public static final Integer NEVER = 1;
    }

    public interface Delegate {
        void sessionBegan();
        void sessionEnded();
        void newConversationStarted(String message);
        void conversationEnded();
        void userRepliedToConversation(String message);
        void userCompletedCustomerSatisfactionSurvey(int rating, String feedback);
        void displayAttachmentFile(File file);
        void displayAttachmentFile(Uri uri);
        void didReceiveNotification(int newMessagesCount);
        void authenticationFailed(HelpshiftUser user, AuthenticationFailureReason reason);
    }
}
