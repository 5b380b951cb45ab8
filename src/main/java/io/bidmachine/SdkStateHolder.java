/*
 * One class that plays several roles, chosen by kind, with the meaning of state and payload
 * depending on that role. Kind 0 is the lazily created singleton: it holds a map of pending
 * requests guarded by a lock object. Kind 1 wraps a SharedPreferencesListener and keeps the parsed
 * GPP section ids in state. Kind 2 reports URL tracking failures, kind 3 completes an init
 * request, and kind 4 supplies targeting info and data restrictions as initialization params. Each
 * method casts state and payload for its own role, so calling it on another kind throws
 * ClassCastException.
 */
package io.bidmachine;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import common.Logger;
import common.ResultCallback;
import errors.AdError;
import init.InitCallback;
import io.bidmachine.protobuf.AdNetwork;
import io.bidmachine.protobuf.InitResponse;
import listeners.SharedPreferencesListener;
import models.DataRestrictions;
import models.TargetingInfo;
import prefs.PrefsHelper;
import tracking.EventSink;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class SdkStateHolder implements ResultCallback, InitializationParams {

    /**
     * The consent preference keys handled by applyConsentPreference, one switch case per key.
     */
    public static final String[] consentKeys = new String[]{
            "IABConsent_SubjectToGDPR",
            "IABTCF_gdprApplies",
            "IABConsent_ConsentString",
            "IABTCF_TCString",
            "IABUSPrivacy_String",
            "IABGPP_HDR_GppString",
            "IABGPP_GppSID"
    };

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    public static volatile SdkStateHolder instance;
    // Selects the role this instance plays; see the constructors.
    public final int kind;
    /**
     * By kind: 0 a HashMap of pending requests, 2 an EventSink, 3 an InitRequest, 4 a
     * DataRestrictionsImpl. For the preferences role it starts null and later holds a List of GPP
     * section ids or null.
     */
    public Object state;
    /**
     * By kind: 0 the lock object for the map, 1 the preferences listener, 2 the tracking URLs, 3
     * the init session id, 4 the targeting info.
     */
    public final Object payload;

    public static SdkStateHolder getInstance() {
        SdkStateHolder sdkStateHolder = instance;
        if (sdkStateHolder == null) {
            synchronized (SdkStateHolder.class) {
                sdkStateHolder = instance;
                // The second check inside the lock stops two threads that both saw null from
                // creating separate instances.
                if (sdkStateHolder == null) {
                    sdkStateHolder = new SdkStateHolder(0);
                    instance = sdkStateHolder;
                }
            }
        }
        return sdkStateHolder;
    }

    /**
     * Kind 1 binds a preferences listener to this instance and leaves state null; every other kind
     * given here gets a fresh lock object and an empty map.
     */
    public SdkStateHolder(int kind) {
        this.kind = kind;
        switch (kind) {
            case 1:
                this.payload = new SharedPreferencesListener(this, 1);
                break;
            default:
                this.payload = new Object();
                this.state = new HashMap();
                break;
        }
    }

    public SdkStateHolder(TargetingParams targetingParams, DataRestrictionsImpl dataRestrictions) {
        this.kind = 4;
        this.payload = new TargetingInfoImpl(targetingParams);
        this.state = dataRestrictions;
    }

    public SdkStateHolder(InitRequest initRequest, String initSessionId) {
        this.kind = 3;
        this.state = initRequest;
        this.payload = initSessionId;
    }

    public SdkStateHolder(ArrayList trackingUrls, EventSink eventSink) {
        this.kind = 2;
        this.payload = trackingUrls;
        this.state = eventSink;
    }

    // Consent parsing

    public void applyConsentPreference(SharedPreferences sharedPreferences, String key) {
        // A null or empty key is ignored, and unknown keys fall through the switch. Of the known
        // keys, only the GPP SID case changes a field.
        if (!TextUtils.isEmpty(key)) {
            switch (key) {
                case "IABConsent_SubjectToGDPR": {
                    String pref = PrefsHelper.getStringPref(sharedPreferences, "IABConsent_SubjectToGDPR");
                    if (pref != null) {
                        pref.equals("1");
                    }
                    break;
                }
                case "IABConsent_ConsentString": {
                    PrefsHelper.getStringPref(sharedPreferences, "IABConsent_ConsentString");
                    break;
                }
                case "IABTCF_gdprApplies": {
                    PrefsHelper.getIntPref(sharedPreferences, "IABTCF_gdprApplies", -1);
                    break;
                }
                case "IABTCF_TCString": {
                    PrefsHelper.getStringPref(sharedPreferences, "IABTCF_TCString");
                    break;
                }
                case "IABUSPrivacy_String": {
                    PrefsHelper.getStringPref(sharedPreferences, "IABUSPrivacy_String");
                    break;
                }
                case "IABGPP_HDR_GppString": {
                    PrefsHelper.getStringPref(sharedPreferences, "IABGPP_HDR_GppString");
                    break;
                }
                case "IABGPP_GppSID": {
                    String pref = PrefsHelper.getStringPref(sharedPreferences, "IABGPP_GppSID");
                    // An empty or missing pref clears state to null.
                    if (TextUtils.isEmpty(pref)) {
                        state = null;
                    } else {
                        try {
                            // Example: "7_8" gives [7, 8], and "2__x_5" gives [2, 5], because
                            // empty and non-numeric parts are skipped. "_" splits to no parts, so
                            // state becomes null.
                            String[] parts = pref.split("_");
                            if (parts.length > 0) {
                                state = new ArrayList<Integer>();
                                for (String part : parts) {
                                    Integer value;
                                    if (!TextUtils.isEmpty(part)) {
                                        try {
                                            value = Integer.parseInt(part);
                                        } catch (Throwable t) {
                                            value = null;
                                        }
                                    } else {
                                        value = null;
                                    }
                                    if (value != null) {
                                        //noinspection unchecked
                                        ((ArrayList<Integer>) state).add(value);
                                    }
                                }
                            } else {
                                state = null;
                            }
                        } catch (Throwable t) {
                            Logger.logError(t);
                            state = null;
                        }
                    }
                    break;
                }
            }
        }
    }

    public void removePendingRequest(String key) {
        // The map is only changed while holding the payload lock, so this works only on an
        // instance built with the map, such as the singleton.
        synchronized (payload) {
            ((HashMap) state).remove(key);
        }
    }

    // ResultCallback

    @Override
    public void onResult(Object result) {
        // Kind 2 reports a tracking failure for its URLs; any other kind is treated as an init
        // request, so state must be an InitRequest.
        switch (kind) {
            case 2: {
                AdError error = (AdError) result;
                // A null error is replaced with a generic one, so dispatchError always gets an
                // AdError.
                AdError trackingError = error == null ? AdError.fromMessage("Failed to track URL") : error;
                int actionValue = TrackEventType.Error.getActionValue();
                UrlTracker.dispatchError((ArrayList) payload, (EventSink) state, actionValue, trackingError);
                return;
            }
            default: {
                InitRequest initRequest = (InitRequest) state;
                InitCallback callback = initRequest.callback;
                // The failure callback is posted through the init request rather than called
                // directly.
                initRequest.post(new InitCallbackTask(callback, 1));
                return;
            }
        }
    }

    @Override
    public void onSuccess(Object result) {
        // Kind 2 ignores success; every other kind completes the init request.
        switch (kind) {
            case 2:
                return;
            default: {
                InitResponse response = (InitResponse) result;
                String initSessionId = (String) payload;
                InitRequest initRequest = (InitRequest) state;
                // The request is finished first, so a null response still ends it without caching
                // or applying anything.
                initRequest.finish();
                if (response != null) {
                    Context context = initRequest.context;
                    try {
                        // The response is stored as Base64 text together with its init session id,
                        // because preferences hold strings. If caching fails, the response is
                        // still applied below.
                        String encoded = Base64.encodeToString(response.toByteArray(), Base64.DEFAULT);
                        PrefsHelper.putStringPref(SdkPreferences.get(context), "initData", encoded);
                        PrefsHelper.putStringPref(SdkPreferences.get(context), "init_data_session_id", initSessionId);
                    } catch (Exception e) {
                        // caching the init data is best-effort
                    }
                    InitCallback callback = initRequest.callback;
                    String sessionId = SessionManager.get().getSessionId();
                    SdkCore sdkCore = (SdkCore) callback.core;
                    sdkCore.applyInitResponse(sessionId, response, initSessionId);
                    // Extras and ad network registration need the core's context, so without one
                    // they are skipped while the response is still applied.
                    if (sdkCore.context != null) {
                        ExtraParamsManager.get().setExtras(sdkCore.context, response.getExtras());
                        Context coreContext = sdkCore.context;
                        List<AdNetwork> adNetworksList = response.getAdNetworksList();
                        if (adNetworksList != null) {
                            for (AdNetwork network : adNetworksList) {
                                NetworkRegistry.registerInitNetwork(coreContext, network);
                            }
                        }
                    }
                }
                return;
            }
        }
    }

    // InitializationParams

    @Override
    public TargetingInfo getTargetingInfo() {
        // Valid only for kind 4, where payload holds the targeting info.
        return (TargetingInfoImpl) payload;
    }

    @Override
    public DataRestrictions getDataRestrictions() {
        // Valid only for kind 4, where state holds the data restrictions.
        return (DataRestrictionsImpl) state;
    }

    @Override
    public boolean isTestMode() {
        // Test mode is read from the SdkCore singleton, not stored here.
        return SdkCore.getInstance().testMode;
    }
}
