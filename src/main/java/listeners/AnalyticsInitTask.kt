/*
 * Handles two unrelated jobs, chosen by which constructor filled the five untyped fields. execute
 * applies an init response to analytics, session-TTL bookkeeping, restriction-mode preferences and
 * the crash and ANR trackers. apply links a Surface to a pending surface request and returns a
 * completed future. Each method casts the fields back to the types its constructor stored, so
 * calling the method that does not match the constructor throws ClassCastException.
 */
package listeners

import futures.FailedFuture
import futures.AsyncFunction
import futures.FutureUtils
import errors.SessionException
import config.ConfigHolder
import storage.Base64Decoder
import mapping.ConfigMapper
import bridge.ChannelNames
import checks.Preconditions
import io.bidmachine.Executable
import io.bidmachine.u0_2
import io.bidmachine.z0_2
import io.bidmachine.AnrTracker
import io.bidmachine.BidMachineSharedPreferenceKt
import io.bidmachine.CrashTracker
import io.bidmachine.analytics.AnalyticsConfig
import io.bidmachine.analytics.BidMachineAnalytics
import io.bidmachine.protobuf.InitResponse
import android.content.Context
import android.view.Surface
import com.google.common.util.concurrent.ListenableFuture

/**
 * Holds the captured values of either an init-response handler ([execute])
 * or a surface-linking function ([apply]), depending on the constructor used.
 */
class AnalyticsInitTask : Executable, AsyncFunction {

    val mode: Int
    /**
     * These untyped slots change meaning with the constructor; the casts at the top of each method
     * show which type each one holds.
     */
    val owner: Any?
    val subject: Any?
    val payload: Any?
    val extra: Any?

    @Suppress("UNCHECKED_CAST")
    override fun execute(value: Any?) {
        val context = value as Context
        val sdkCore = owner as u0_2
        val currentSessionId = subject as String
        val initResponse = payload as InitResponse
        val initResponseSessionId = extra as String

        // Analytics setup failures are swallowed, so the TTL, restriction-mode and tracker steps
        // below still run.
        try {
            if (initResponse.hasSdkAnalyticConfigV2()) {
                val analyticConfig = initResponse.getSdkAnalyticConfigV2()
                val monitors = analyticConfig.getMonitorsList().map { ConfigMapper.toMonitorConfig(it) }
                val readers = analyticConfig.getReadersList().map { ConfigMapper.toReaderConfig(it) }
                val privateExtras = initResponse.getExtras().getPrivate()
                val bpk = analyticConfig.getBpk().getValue()
                val mainConfig = AnalyticsConfig(
                    initResponseSessionId,
                    monitors,
                    readers,
                    bpk,
                    privateExtras
                )
                BidMachineAnalytics.configure(context, mainConfig)
                // When the current session differs from the one the response was issued for,
                // analytics is configured a second time under the current session id, reusing the
                // same monitors, readers, bpk and extras.
                if (!currentSessionId.equals(initResponseSessionId)) {
                    val primaryConfig = AnalyticsConfig(
                        currentSessionId,
                        monitors,
                        readers,
                        bpk,
                        privateExtras
                    )
                    BidMachineAnalytics.configure(context, primaryConfig)
                }
            }
        } catch (t: Throwable) {
        }

        sdkCore.q.configure(context, initResponse)

        // Negative TTLs are clamped to 0. Examples: old 0, new 4 sets remaining to 4. Old 5, new 3
        // decreases remaining by 2. Old 3, new 7 increases it by 4. New 0 or -2 sets remaining to
        // 0.
        val newSessionCount = initResponse.getBmifvTtlSessions()
        val publisherSettings = sdkCore.o
        val oldSessionCount = publisherSettings.ttlSessionCount
        newSessionCount.let { candidate ->
            val normalized = maxOf(candidate, 0)
            // Nothing is written when the clamped count equals the stored one.
            if (normalized != oldSessionCount) {
                publisherSettings.ttlSessionCount = normalized
                if (normalized > 0) {
                    when {
                        // Starting from 0 there is no remaining budget to adjust, so the remaining
                        // count is set outright.
                        oldSessionCount == 0 -> {
                            BidMachineSharedPreferenceKt.setBMIFVTtlSessionCountRemaining(context, normalized)
                        }
                        normalized < oldSessionCount -> {
                            val removed = oldSessionCount - normalized
                            BidMachineSharedPreferenceKt.decreaseBMIFVTtlSessionCountRemaining(context, removed)
                            val remaining = BidMachineSharedPreferenceKt.getBMIFVTtlSessionCountRemaining(context)
                            // If shrinking the TTL used up the remaining sessions, a new bmifv is
                            // generated for the new count and stored in the publisher settings.
                            if (normalized > 0 && remaining <= 0) {
                                publisherSettings.bmifv = BidMachineSharedPreferenceKt.generateBMIFV(context, normalized)
                            }
                        }
                        else -> {
                            val added = normalized - oldSessionCount
                            BidMachineSharedPreferenceKt.increaseBMIFVTtlSessionCountRemaining(context, added)
                        }
                    }
                } else {
                    // A zero or negative TTL resets the remaining count to 0.
                    BidMachineSharedPreferenceKt.setBMIFVTtlSessionCountRemaining(context, 0)
                }
                // The new count is saved as the last one only after one of the branches above has
                // updated the remaining count.
                BidMachineSharedPreferenceKt.setLastBMIFVTtlSessionCount(context, normalized)
            }
        }

        // In this path mode is a restriction mode. 0 removes the stored name, and any other value
        // stores the name ChannelNames gives for it.
        val current = mode
        when (current) {
            0 -> {
                val preferences = z0_2.a(context)
                Base64Decoder.remove(preferences, "restriction_mode")
            }
            else -> {
                val preferences = z0_2.a(context)
                val modeName = ChannelNames.restrictionModeName(current)
                Base64Decoder.putString(preferences, "restriction_mode", modeName)
            }
        }
        // Mode 1 also clears the stored "ua" value, after its restriction mode name has been
        // written above.
        if (current == 1) {
            val preferences = z0_2.a(context)
            Base64Decoder.putNullableString(preferences, "ua", null)
        }
        // Both trackers run last, on every call, and both get the response's crash signal config.
        CrashTracker.reportAndInit(context, initResponse.getCrashSignalConfig())
        AnrTracker.initAndReport(context, initResponse.getCrashSignalConfig())
    }

    @Suppress("UNCHECKED_CAST")
    override fun apply(value: Any?): ListenableFuture<*> {
        val request = subject as SurfaceRequest
        val surface = value as Surface
        try {
            // A closed request becomes a failed future rather than an exception thrown to the
            // caller.
            request.ensureOpen()
        } catch (exception: SessionException) {
            return FailedFuture(exception, 1)
        }

        val provider = owner as SurfaceProvider
        val size = provider.resolution.size
        val config = payload as ConfigHolder
        val format = extra as ConfigHolder
        val output = SurfaceOutput(
            surface,
            mode,
            size,
            config,
            format
        )
        // SurfaceCallback is attached to the output's future, so it runs when that future
        // completes.
        output.outputHolder.future.addListener(
            SurfaceCallback(request, 1),
            com.facebook.appevents.g_2.i()
        )
        // A request accepts only one consumer; a second link attempt fails this check before the
        // assignment.
        Preconditions.checkState("Consumer can only be linked once.", request.consumer == null)
        request.consumer = output
        return FutureUtils.completed(output)
    }

    /**
     * This constructor is used for the apply path. Here mode is the third argument and is handed
     * to SurfaceOutput.
     */
    constructor(owner: SurfaceProvider, subject: SurfaceRequest, mode: Int, payload: ConfigHolder, extra: ConfigHolder) : super() {
        this.owner = owner
        this.subject = subject
        this.mode = mode
        this.payload = payload
        this.extra = extra
    }

    /**
     * This constructor is used for the execute path. Here mode is the last argument and selects
     * the restriction-mode handling.
     */
    constructor(owner: u0_2, subject: String, payload: InitResponse, extra: String, mode: Int) : super() {
        this.owner = owner
        this.subject = subject
        this.payload = payload
        this.extra = extra
        this.mode = mode
    }
}
