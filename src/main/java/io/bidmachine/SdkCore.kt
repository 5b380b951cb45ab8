/*
 * Holds the process-wide state of the SDK in one lazily created SdkCore instance. onInitResponse
 * writes the server's init response into shared holders such as TokenConfigStore, AdCacheControls,
 * MraidConfig and NetworkPolicy, then hands off to AnalyticsInitTask. notifyInitializationFinished
 * releases the queued init callbacks. buildDataRestrictions merges publisher privacy values with
 * IAB values stored in preferences into a PrivacyConfig. The boot-time helpers keep a stable boot
 * timestamp and a history of recent boots in SdkPreferences, and they cache both in fields after
 * the first call.
 */
package io.bidmachine

import android.app.Application
import android.content.Context
import android.os.SystemClock
import android.text.TextUtils
import cache.CacheLimits
import com.google.android.gms.internal.measurement.q6
import common.Logger
import common.ThreadUtils
import events.EventConfigHolder
import listeners.AnalyticsInitTask
import io.bidmachine.analytics.BidMachineAnalytics
import io.bidmachine.protobuf.AdExtension
import io.bidmachine.protobuf.InitResponse
import io.bidmachine.protobuf.TokenConfiguration
import io.bidmachine.protobuf.sdk.RestrictionMode
import java.util.EnumMap
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs
import modes.RestrictionModes
import mraid.MraidConfig
import network.NetworkPolicy
import org.json.JSONArray
import privacy.BmifvState
import privacy.FilterBehavior.MASK
import privacy.FilterBehavior.PASS
import ads.bidmachine.media.PlatformPrivacySettings
import ads.bidmachine.media.PrivacyConfig
import ads.bidmachine.media.PrivacyGroupRestrictions
import privacy.PrivacyPolicy
import privacy.PrivacyState
import ads.bidmachine.media.PublisherPrivacySettings
import ads.bidmachine.media.ValueEncryptor
import suppliers.MessageSupplier
import app.ads.bridge.CallbackAdapter
import utils.Utils

/**
 * Mutable fields are shared by every caller of getInstance; only the flags and callback
 * collections are thread-safe types, so the plain vars rely on callers for ordering.
 */
internal class SdkCore {
    internal var context: Context? = null

    internal var token: String? = null
    internal var publisher: Publisher? = null
    /**
     * Callbacks queued until initialization ends; null entries are allowed here and are skipped
     * when notifying.
     */
    internal val initCallbacks: CopyOnWriteArraySet<InitializationCallback?> =
        CopyOnWriteArraySet<InitializationCallback?>()
    internal val initInProgress = AtomicBoolean(false)
    internal val initFinished = AtomicBoolean(false)
    internal val eventConfig = EventConfigHolder(null)
    internal val eventConfigHolder = EventConfigTracker(eventConfig)

    /**
     * Starts with all-null publisher settings, so every publisher value in buildDataRestrictions
     * falls back to the platform value or to NONE until these are replaced.
     */
    internal val privacyState: PrivacyState = PrivacyState().also {
        it.publisherSettings = PublisherPrivacySettings(null, null, null, null, null, null, null, null)
    }
    /**
     * Seeds one default floor of 0.01 under a random id.
     */
    internal val priceFloorParams = PriceFloorParams()
        .addPriceFloor(UUID.randomUUID().toString(), 0.01)

    internal val appParams = AppParams(AppDataProvider())
    internal val deviceParams = DeviceParams(DeviceConnectionParams())
    internal val sessionParams = SessionParams()
    internal val networkState = NetworkStateHolder(1)
    internal val eventCounts = EnumMap<TrackEventType, Any>(TrackEventType::class.java)
    internal val listeners = CopyOnWriteArrayList<Any>()

    internal var testMode: Boolean = false

    internal var callbackHolder: CallbackHolder? = null
    internal val atomicFlagHolder = q6().also { it.a = AtomicBoolean(false) }
    internal val publisherSettings = BmifvState()
    internal val adcomBuilder = com.explorestack.protobuf.adcom.d_2(25)
    internal val assetCacheInitializer = BidMachineAssetCacheInitializer()

    @JvmField
    internal var adRequestTimeout = 0
    internal var adNetworksLoadingTimeout = 0

    internal var targetingParams = TargetingParams()

    init {
        CustomParams()
    }

    internal val installInfoProvider = InstallInfoProvider()

    @JvmField
    internal var sessionStartTime: Long = 0L
    /**
     * Zero means not yet computed; getBootupTime fills it on first call.
     */
    internal var cachedBootupTime: Long = 0L
    /**
     * Null until getBootupHistory first builds it, then reused for the rest of the process.
     */
    internal var bootupHistory: MutableList<Long>? = null

    internal val resetTask = CallbackAdapter(this, 22)

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Initialisation
    //////////////////////////////////////////////////////////////////////////////////////////////

    fun notifyInitializationFinished() {
        Logger.d("Notify initialization finished")
        // Finished is set before in-progress is cleared, so between the two writes a reader never
        // sees both flags false.
        initFinished.set(true)
        initInProgress.set(false)
        for (callback in initCallbacks) {
            if (callback == null) {
                continue
            }
            // Each callback is handed to ThreadUtils.post rather than being called inside this
            // loop.
            ThreadUtils.post(FunctionTwo(callback, 4))
        }
        initCallbacks.clear()
    }

    fun onInitResponse(
        version: String?,
        response: InitResponse,
        overrideMraidJs: String?
    ) {
        // Configure endpoints from server response
        UrlProvider.setAuctionUrlFromInit(response.endpoint)

        // Apply configuration from response
        // The map is cleared first so that event types the server no longer lists are dropped, not
        // kept from an earlier response.
        eventCounts.clear()
        com.facebook.appevents.j.A(eventCounts, response.eventList)
        // The reference check keeps null instead of the protobuf default instance when the
        // response carries no event configuration.
        eventConfig.configuration = response.eventConfiguration
            .takeIf { it !== AdExtension.EventConfiguration.getDefaultInstance() }
        SessionManager.get().setSessionResetAfter(response.sessionResetAfter)
        adRequestTimeout = response.adRequestTmax
        adNetworksLoadingTimeout = response.adNetworksLoadingTimeout
        NetworkPolicy.showWithoutInternet = response.showWithoutInternet

        val tokenConfigurations: List<TokenConfiguration>? = response.tokenConfigurationsList
        // Token configurations are rebuilt from scratch on each response, and entries whose type
        // AdFormat.byRemoteName cannot resolve are dropped.
        TokenConfigStore.configurations.clear()
        tokenConfigurations?.forEach {
            AdFormat.byRemoteName(it.getType())?.let { adType ->
                TokenConfigStore.configurations[adType] = it
            }
        }
        // Placement controls are replaced only when the response has a map; otherwise the previous
        // controls stay in place.
        response.adCachePlacementControlMap?.let {
            AdCacheControls.placementControls.clear()
            AdCacheControls.placementControls.putAll(it)
            // The two cache sizes are summed and raise the limit only above 5: interstitial 4 plus
            // rewarded 3 gives 7 and sets maxCacheSize to 7, while 2 plus 3 gives 5 and leaves it
            // unchanged.
            val maxPreloadRequests: Int = (it[AdsType.Interstitial.getName()]?.maxCacheSize ?: 0) +
                    (it[AdsType.Rewarded.getName()]?.maxCacheSize ?: 0)
            if (maxPreloadRequests > 5 && maxPreloadRequests > 0) {
                CacheLimits.maxCacheSize = maxPreloadRequests
            }
        }
        // Overwritten on every response, and it becomes null when the mraid_js field is missing or
        // is not a string.
        MraidConfig.mraidJs = response.extras
            .internal.fieldsMap["mraid_js"]
            ?.takeIf { it.hasStringValue() }
            ?.stringValue
        // Restriction mode as a 1-based value, 0 when none is given
        val restrictionMode = when (response.getRestrictionMode()) {
            RestrictionMode.PASSIVE -> 1
            RestrictionMode.SENSITIVE_ID -> 2
            RestrictionMode.ACTIVE -> 3
            else -> 0
        }
        AnalyticsInitTask(this, version, response, overrideMraidJs, restrictionMode).let {
            // The analytics task receives this core, the version, the response, the override
            // script and the mapped restriction mode.
            ThreadUtils.run(
                context,
                it
            )
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Privacy state
    //////////////////////////////////////////////////////////////////////////////////////////////

    fun buildDataRestrictions(suggestedMode: Int): PrivacyConfig {
        // The session id is read once and used both as the config id and as the encryptor's input,
        // so both refer to the same session.
        val sessionId = SessionManager.get().getSessionId()
        val publisherPrivacy = privacyState.publisherSettings
        val iabPreferences = privacyState.iabPreferences
        val platformPrivacy: PlatformPrivacySettings = if (iabPreferences == null) {
            Logger.instance.log("PrivacyManager", MessageSupplier(2))
            // Without stored IAB preferences, every platform value is null and only publisher
            // values can raise a policy.
            PlatformPrivacySettings(null, null, null, null, null, null, null)
        } else {
            val prefs = iabPreferences.preferences
            val consentString = Utils.getString(prefs, "IABConsent_ConsentString")
            // Only the string "1" means true; any other stored string means false, and a missing
            // key gives null.
            val subjectToGdpr = Utils.getString(prefs, "IABConsent_SubjectToGDPR")?.let { it == "1" }
            val tcString = Utils.getString(prefs, "IABTCF_TCString")
            // The value may have been written as Int or Long, so both are accepted; any other
            // type, or a failed read, counts as unknown.
            val storedGdprApplies: Int? = try {
                if (prefs.contains("IABTCF_gdprApplies")) {
                    when (val stored = prefs.all["IABTCF_gdprApplies"]) {
                        is Int -> stored
                        is Long -> stored.toInt()
                        else -> null
                    }
                } else {
                    null
                }
            } catch (e: Throwable) {
                null
            }
            // Only 0 and 1 count: 1 gives true, 0 gives false, and a stored 2 gives null.
            val gdprApplies = storedGdprApplies
                ?.takeIf { it == 0 || it == 1 }
                ?.let { it == 1 }
            val usPrivacy = Utils.getString(prefs, "IABUSPrivacy_String")
            val gppString = Utils.getString(prefs, "IABGPP_HDR_GppString")
            // "7_8" becomes [7, 8], and parts that are not numbers are dropped, so "7_x" becomes
            // [7].
            val gppSid = Utils.getString(prefs, "IABGPP_GppSID")
                ?.split("_")
                ?.takeIf { it.isNotEmpty() }
                ?.mapNotNull { it.toIntOrNull() }
            PlatformPrivacySettings(consentString, subjectToGdpr, tcString, gdprApplies, usPrivacy, gppString, gppSid)
        }
        // Each restriction rule yields one policy, and wherever both exist the publisher value
        // wins over the platform value.
        val policies = PrivacyState.restrictionRules.map { rule ->
            when (rule.type) {
                0 -> {
                    val usPrivacy = publisherPrivacy.usPrivacy ?: platformPrivacy.usPrivacy
                    // Opt-out needs a string of exactly four characters whose third is Y in either
                    // case, so "1YYN" opts out while "1YNN" and "1YY" do not.
                    val optOut = usPrivacy?.takeIf { it.length == 4 }?.get(2)?.equals('Y', ignoreCase = true) == true
                    if (optOut) PrivacyPolicy.CCPA_OPT_OUT else PrivacyPolicy.NONE
                }
                1 -> if (publisherPrivacy.coppa == true) PrivacyPolicy.COPPA else PrivacyPolicy.NONE
                2 -> {
                    val gdpr = publisherPrivacy.subjectToGdpr ?: platformPrivacy.gdprApplies
                    if (gdpr == true) {
                        // An explicit publisher consent decides the result; only when it is null
                        // does the TCF consent value decide, and a missing TCF value counts as no
                        // consent.
                        val gdprConsent = publisherPrivacy.gdprConsent
                        if (gdprConsent != null) {
                            if (gdprConsent) PrivacyPolicy.NONE
                            else PrivacyPolicy.GDPR_NO_CONSENT
                        } else {
                            val value = platformPrivacy.tcfConsent.value
                            if (value?.hasConsent == true) PrivacyPolicy.NONE
                            else PrivacyPolicy.GDPR_NO_CONSENT
                        }
                    } else {
                        PrivacyPolicy.NONE
                    }
                }

                else -> {
                    if (publisherPrivacy.nonPersonalized == true) PrivacyPolicy.NON_PERSONALIZED
                    else PrivacyPolicy.NONE
                }
            }
        }.distinct().let { distinct ->
            distinct.filter { it != PrivacyPolicy.NONE }.takeIf { it.isNotEmpty() } ?: distinct
        }
        // A suggested mode of 0 means none was found, and it falls back to 1.
        val mode = if (suggestedMode == 0) 1 else suggestedMode
        // Restrictions chosen by policy ordinal, then by restriction mode ordinal
        val groupRestrictions = policies.ifEmpty { listOf(PrivacyPolicy.NONE) }.map {
            when (it.ordinal) {
                0 -> when (RestrictionModes.ordinal(mode)) {
                    0 -> PrivacyGroupRestrictions(31)
                    1 -> PrivacyGroupRestrictions(
                        MASK,
                        MASK,
                        MASK,
                        MASK,
                        MASK
                    )
                    2 -> PrivacyGroupRestrictions(PASS, PASS, PASS, PASS, PASS)
                    else -> throw NoWhenBranchMatchedException()
                }

                1, 2 -> when (RestrictionModes.ordinal(mode)) {
                    0 -> PrivacyGroupRestrictions(17)
                    1 -> PrivacyGroupRestrictions(
                        MASK,
                        PASS,
                        PASS,
                        PASS,
                        MASK
                    )
                    2 -> PrivacyGroupRestrictions(PASS, PASS, PASS, PASS, PASS)
                    else -> throw NoWhenBranchMatchedException()
                }

                3 -> when (RestrictionModes.ordinal(mode)) {
                    0, 1, 2 -> PrivacyGroupRestrictions(PASS, PASS, PASS, PASS, PASS)
                    else -> throw NoWhenBranchMatchedException()
                }

                4 -> PrivacyGroupRestrictions(PASS, PASS, PASS, PASS, PASS)
                else -> throw NoWhenBranchMatchedException()
            }
        }.fold(PrivacyGroupRestrictions(PASS, PASS, PASS, PASS, PASS)) { acc, restrictions ->
            PrivacyGroupRestrictions(
                maxOf(acc.sensitiveId, restrictions.sensitiveId),
                maxOf(acc.network, restrictions.network),
                maxOf(acc.preciseLocation, restrictions.preciseLocation),
                maxOf(acc.deviceFingerprint, restrictions.deviceFingerprint),
                maxOf(acc.demographics, restrictions.demographics)
            )
        }
        val restrictionsImpl = DataRestrictionsImpl(groupRestrictions, publisherPrivacy, platformPrivacy)
        val encryptor = ValueEncryptor(sessionId)
        return PrivacyConfig(
            sessionId,
            mode,
            publisherPrivacy,
            platformPrivacy,
            policies, groupRestrictions,
            restrictionsImpl, encryptor
        )
    }

    fun getDataRestrictions(context: Context): PrivacyConfig {
        // The stored mode defaults to -1; a value that no mode's ordinal matches gives 0, which
        // buildDataRestrictions then turns into 1.
        val suggested = Utils.getInt(SdkPreferences.get(context), "restriction_mode", -1)
        val mode = RestrictionModes.values(3).firstOrNull { RestrictionModes.ordinal(it) == suggested } ?: 0
        return buildDataRestrictions(mode)
    }

    ////////////////////////////////////////////
    // Platform Id(BMIfv)
    ////////////////////////////////////////////

    internal fun getBmifv(context: Context): String? {
        val settings = publisherSettings
        // An empty cached value is treated as missing; a value from storage is cached here even if
        // it is null, so a null result is looked up again on the next call.
        val cached = settings.bmifv?.takeIf { it.isNotEmpty() }
        if (cached == null) {
            return BidMachineSharedPreferenceKt.obtainBMIFV(context, settings.storage).also { settings.bmifv = it }
        }
        return cached
    }

    ////////////////////////////////////////////
    // Timing
    ////////////////////////////////////////////

    fun getBootupTime(context: Context): Long {
        // After the first call the cached value is returned without reading preferences.
        cachedBootupTime.takeIf { it != 0L }?.let { return it }
        val sp = SdkPreferences.get(context)
        var time = Utils.getLong(sp, "last_bootup_time", 0L)
        // Boot time is wall-clock time minus time since boot: with now at 1,000,000 and 400,000
        // elapsed, it is 600,000.
        val bootupTime = System.currentTimeMillis() - SystemClock.elapsedRealtime()
        // When the stored time differs by more than 3 seconds - reset the time.
        if (abs(time - bootupTime) > 3000) {
            time = bootupTime
            Utils.putLong(sp, "last_bootup_time", time)
        }
        cachedBootupTime = time
        return time
    }

    fun getBootupHistory(context: Context): List<Long> {
        // Keep the list of up to 100 boot ups here.
        return bootupHistory ?: run {
            val bootupTime = getBootupTime(context)
            val sp = SdkPreferences.get(context)
            val stored = Utils.getString(sp, "last_bootup_history")
            val history = stored
                .takeIf { !TextUtils.isEmpty(it) }
                ?.let { listAsJArray ->
                    runCatching {
                        // A string that fails to parse gives an empty history, and entries that do
                        // not convert to Long are dropped.
                        Utils.toList(JSONArray(listAsJArray))
                            .mapNotNull {
                                Utils.longConverter.convert(it, null) as Long?
                            }.toMutableList()
                    }.getOrNull()
                } ?: mutableListOf()

            // When the newest stored entry already equals the current boot time, the stored list
            // is reused as it is. Otherwise the current boot is put first and the older entries
            // follow in order, with duplicates removed, until the set holds 100; the result is
            // then saved.
            if (history.isEmpty() || history[0] != bootupTime) {
                val histSet = linkedSetOf<Long>()
                histSet.add(bootupTime) // latest in history
                for (bootTime in history) {
                    if (!(histSet.size < 100)) {
                        break
                    }
                    histSet.add(bootTime)
                }
                val transformedList = histSet.toMutableList()
                Utils.putString(sp, "last_bootup_history", Utils.toJsonArray(transformedList).toString())
                bootupHistory = transformedList
            } else {
                bootupHistory = history
            }
            // Both branches above assign the field, so it is non-null here.
            bootupHistory!!
        }
    }

    companion object {
        @JvmField
        internal val initStarted = AtomicBoolean(false)

        @Volatile
        @JvmField
        internal var instance: SdkCore? = null

        init {
            // Runs when the companion is first used, so the logger is configured before any
            // instance exists.
            Logger.callback = LogHandler(21)
            Logger.update(Logger.state)
        }

        /**
         * Get or create singleton instance
         */
        @JvmStatic
        internal fun getInstance(): SdkCore {
            // Double-checked locking on the volatile field ensures that concurrent first calls
            // create only one instance.
            return instance ?: synchronized(SdkCore::class.java) {
                instance ?: SdkCore().also { instance = it }
            }
        }

        /**
         * Registers the activity lifecycle callbacks and initializes analytics, once.
         */
        @JvmStatic
        internal fun initialize(context: Context) {
            // The compare-and-set lets only the first call do this work, even if that call then
            // fails.
            if (initStarted.compareAndSet(false, true)) {
                try {
                    // Registration has its own flag in LifecycleState, and it happens only when
                    // the application context really is an Application.
                    if (LifecycleState.registered.compareAndSet(false, true)) {
                        try {
                            val appCtx = context.applicationContext
                            if (appCtx is Application) {
                                appCtx.registerActivityLifecycleCallbacks(LifecycleCallbacks())
                            }
                        } catch (t: Throwable) {
                            Logger.e(t)
                        }
                    }
                } catch (ignored: Throwable) {
                }
                // Analytics setup is attempted even if lifecycle registration failed, and its
                // errors are swallowed.
                try {
                    BidMachineAnalytics.initialize(context)
                } catch (ignored: Throwable) {
                }
            }
        }
    }
}
