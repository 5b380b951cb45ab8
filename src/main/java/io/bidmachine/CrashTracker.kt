/*
 * Saves crashes to disk and later reports them as tracked crash events. reportAndInit launches
 * CrashSignalConfigCoroutine on a shared scope on every call. When crash tracking is enabled, it
 * also installs BidMachineExceptionHandler, passing it the previous default handler as
 * nextHandler. reportPendingCrashes reads each file in the crash directory, turns it into
 * parameters with parseCrash and sends them through trackCrash. A file is deleted only after it
 * has been read and tracked.
 */
package io.bidmachine

import android.content.Context
import android.text.TextUtils
import concurrency.CachePolicy
import errors.AdError
import io.bidmachine.protobuf.SdkCrashSignalConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicBoolean

internal object CrashTracker {

    private val dispatchers: CachePolicy = CachePolicy

    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + dispatchers.dispatcher())

    private val crashTrackerStarted = AtomicBoolean(false)

    @JvmStatic
    fun reportAndInit(
        context: Context,
        crashSignalConfig: SdkCrashSignalConfig
    ) {
        val applicationContext: Context = context.applicationContext
        scope.launch(
            block = CrashSignalConfigCoroutine(crashSignalConfig, applicationContext, null) as suspend CoroutineScope.() -> Unit
        )

        // compareAndSet succeeds once per process, so repeated calls never wrap the handler a
        // second time. The flag stays true even if installing the handler throws.
        if (
            crashSignalConfig.crashTrackingEnabled &&
            crashTrackerStarted.compareAndSet(false, true)
        ) {
            try {
                Thread.setDefaultUncaughtExceptionHandler(
                    BidMachineExceptionHandler(
                        applicationContext = applicationContext,
                        nextHandler = Thread.getDefaultUncaughtExceptionHandler()
                    )
                )
            } catch (t: Throwable) {
                // do nothing
            }
        }
    }

    fun reportPendingCrashes(applicationContext: Context) {
        crashFiles(applicationContext).forEach { crashFile ->
            if (!crashFile.isFile) {
                return@forEach
            }
            val crashContent: String? = try {
                crashFile.readText()
            } catch (t: Throwable) {
                null
            }
            // A file that could not be read is neither tracked nor deleted, so the next call tries
            // it again.
            if (crashContent != null) {
                trackCrash(parseCrash(crashContent))
                crashFile.delete()
            }
        }
    }

    /**
     * Missing or non-numeric times become 0; for example, "startMs=abc" gives 0L. A missing
     * message falls back to "Exception" and a missing extendedMessage to "Unknown".
     */
    private fun trackCrash(parameters: Map<String, String>) {
        BidMachineTrackingObject().trackEvent(
            TrackEventType.CrashReport,
            parameters["startMs"]?.toLongOrNull() ?: 0L,
            parameters["finishMs"]?.toLongOrNull() ?: 0L,
            null,
            null,
            AdError(
                104,
                parameters["message"] ?: "Exception",
                true,
                detailsMessageAdError(
                    extendedMessage = parameters["extendedMessage"] ?: "Unknown"
                )
            )
        )
    }

    private fun detailsMessageAdError(
        extendedMessage: String
    ): AdError? = when {
        // A missing key has already become "Unknown", so only an explicitly empty line such as
        // "extendedMessage=" arrives here empty. That case produces no details error.
        TextUtils.isEmpty(extendedMessage) -> null
        else -> AdError(-1, extendedMessage)
    }

}
