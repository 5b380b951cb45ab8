// Stand-in for the Helpshift support SDK's core: there is no support service here, so
// registering, installing, logging in and choosing a language change nothing.
package com.helpshift;

import android.app.Application;

import com.helpshift.exceptions.InstallException;

public class Core {

    public static void init(Object provider) {
    }

    public static void install(Application application, String apiKey, String domainName, String appId,
                               InstallConfig config) throws InstallException {
    }

    public static void login(HelpshiftUser user) {
    }

    public static void setSDKLanguage(String language) {
    }
}
