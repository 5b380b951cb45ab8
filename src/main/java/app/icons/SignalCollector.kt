/*
 * Runs one of five jobs selected by kind, reading its inputs from four untyped slots. Kind 0 runs
 * a view setup and then two callbacks. Kind 1 starts a fragment transition effect and publishes
 * its pending action through a shared Ref. Kind 2 fills a Device protobuf builder with device
 * statistics, and kind 3 writes encrypted screen, model and user-agent signals. Any other kind
 * writes a zeroed device id plus the encrypted advertising id and limit-tracking flag. Because the
 * slot order differs per branch, callers must construct it with the layout the chosen kind
 * expects.
 */
package app.icons

import ads.bidmachine.media.MultiActionLambda
import ads.bidmachine.media.ValueEncryptor
import android.content.Context
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.g0_2
import com.explorestack.protobuf.StringValue
import device.DeviceStats
import headset.HeadsetDetector
import io.bidmachine.DeviceInfo
import io.bidmachine.UserAgentManager
import io.bidmachine.protobuf.sdk.Device
import io.bidmachine.protobuf.sdk.MaskedSignals
import kotlin.jvm.internal.Ref

/**
 * One function type serves five unrelated jobs. kind picks the branch, and each branch
 * casts the slots first to fourth to its own types, so a mismatched combination fails with
 * ClassCastException at invoke time rather than at construction.
 */
internal class SignalCollector(val first: Any?, val second: Any?, val third: Any?, val fourth: Any?, val kind: Int) :
    () -> Unit {
    override fun invoke() {
        when (kind) {
            // The setup runs on the view in second before the two follow-up callbacks, in that
            // order.
            0 -> {
                (first as ViewConsumer).invoke(second as View)
                (third as () -> Any?).invoke()
                (fourth as () -> Any?).invoke()
            }
            1 -> {
                val effect = first as androidx.fragment.app.n_2
                val container = second as ViewGroup
                val controller = third
                // effect.q keeps the result of starting the transition for this container and
                // controller.
                effect.q = effect.f.i(container, controller)
                // A null result aborts with an exception before the pending action is created, so
                // the element held in fourth stays untouched on failure.
                if (effect.q == null) {
                    throw IllegalStateException("Unable to start transition $controller for container $container.")
                }

                // invoke returns Unit, so the pending action built from effect and container
                // reaches the caller only through the shared Ref in fourth.
                val pendingAction = MultiActionLambda(9, effect, container)
                (fourth as Ref.ObjectRef<Any?>).element = pendingAction
                // Only the log line depends on g0_2.K(2), and the transition has already started
                // either way.
                if (g0_2.K(2)) {
                    Log.v("FragmentManager", "Started executing operations from ${effect.d} to ${effect.e}")
                }
            }
            2 -> {
                val context = first as Context
                val languages = DeviceStats.getInputLanguages(context)
                val deviceBuilder = second as Device.Builder
                // Each optional statistic is set only when present: null values, empty lists and
                // blank names leave the builder field unset.
                if (languages.isNotEmpty()) {
                    deviceBuilder.addAllInputlanguage(languages)
                }

                DeviceStats.getBatteryLevel(context)?.let {
                    deviceBuilder.setBatterylevel(it.toFloat())
                }
                DeviceStats.getDeviceName(context)?.let { deviceName ->
                    if (deviceName.isNotBlank()) {
                        deviceBuilder.setDevicename(deviceName)
                    }
                }
                DeviceStats.getScreenBrightness(context)?.let {
                    deviceBuilder.setScreenbright(it.toFloat())
                }
                // Wall-clock time and elapsed time since boot are always written, unlike the
                // optional fields around them.
                deviceBuilder.setTime(System.currentTimeMillis())
                deviceBuilder.setLastbootup(SystemClock.elapsedRealtime())
                val bootTracker = third as io.bidmachine.u0_2
                deviceBuilder.setLastbootupV2(bootTracker.g(context))
                val bootupHistory = bootTracker.f(context)
                if (bootupHistory.isNotEmpty()) {
                    deviceBuilder.addAllLastbootupHistory(bootupHistory)
                }
                // Only the first headset name is used, and a null or empty list leaves the field
                // unset.
                HeadsetDetector.getHeadsetNames(context)?.takeIf { it.isNotEmpty() }?.firstOrNull()
                    ?.let { deviceBuilder.setHeadsetname(it) }
                val extraDeviceInfo = fourth as DeviceInfo
                // Disk and memory figures are converted with toLong before being set, and nulls
                // are skipped.
                extraDeviceInfo.getAvailableDiskSpaceInMB()?.let {
                    deviceBuilder.setDiskspace(it.toLong())
                }
                extraDeviceInfo.getTotalDiskSpaceInMB()?.let {
                    deviceBuilder.setTotaldisk(it.toLong())
                }
                extraDeviceInfo.getRam().getTotalMemBytes()?.let {
                    deviceBuilder.setTotalmem(it.toLong())
                }
                extraDeviceInfo.getRam().getFreeMemBytes()?.let {
                    deviceBuilder.setFreemem(it.toLong())
                }
                // CPU and GPU names and vendors, and the SIM carrier below, are skipped when null
                // or empty.
                extraDeviceInfo.getCpu().getName()?.takeIf { it.isNotEmpty() }?.let {
                    deviceBuilder.setCpuname(it)
                }
                extraDeviceInfo.getCpu().getVendor()?.takeIf { it.isNotEmpty() }?.let {
                    deviceBuilder.setCpuvendor(it)
                }
                extraDeviceInfo.getGpu().getName()?.takeIf { it.isNotEmpty() }?.let {
                    deviceBuilder.setGpuname(it)
                }
                extraDeviceInfo.getGpu().getVendor()?.takeIf { it.isNotEmpty() }?.let {
                    deviceBuilder.setGpuvendor(it)
                }
                extraDeviceInfo.getSimCarrier()?.takeIf { it.isNotEmpty() }?.let {
                    deviceBuilder.setSimCarrier(StringValue.of(it))
                }
                extraDeviceInfo.getAudio().getVolumeLevel(context)?.let {
                    deviceBuilder.setAudioContext(
                        com.explorestack.protobuf.adcom.Context.Device.AudioContext.newBuilder()
                            .setVolumelevel(it.toFloat()).build(),
                    )
                }
            }
            3 -> {
                // Each signal passes through a g_2 conversion, then encryptor.encrypt, then n_2.w
                // before it is set on the builder.
                val deviceInfo = third as DeviceInfo
                val encryptor = second as ValueEncryptor
                val signals = first as MaskedSignals.Builder
                signals.setPxratio(
                    com.facebook.appevents.n_2.w(
                        encryptor.encrypt(
                            com.facebook.appevents.g_2.q(deviceInfo.getScreenDensity()),
                        ),
                    ),
                )
                signals.setPpi(
                    com.facebook.appevents.n_2.w(
                        encryptor.encrypt(
                            com.facebook.appevents.g_2.r(deviceInfo.getScreenDpi()),
                        ),
                    ),
                )
                signals.setModel(
                    com.facebook.appevents.n_2.w(
                        encryptor.encrypt(
                            com.facebook.appevents.g_2.t(deviceInfo.getModel()),
                        ),
                    ),
                )
                // The hardware version and the user agent are optional, and a null or blank user
                // agent is not written.
                deviceInfo.getHWV()?.let { hwv ->
                    signals.setHwv(
                        com.facebook.appevents.n_2.w(
                            encryptor.encrypt(com.facebook.appevents.g_2.t(hwv)),
                        ),
                    )
                }
                val context = fourth as Context
                UserAgentManager.getUserAgent(context)?.takeIf { it.isNotBlank() }?.let { ua ->
                    signals.setUa(
                        com.facebook.appevents.n_2.w(
                            encryptor.encrypt(
                                com.facebook.appevents.g_2.t(ua),
                            ),
                        ),
                    )
                }
            }
            else -> {
                // This branch covers every kind other than 0 to 3.
                val device = first as com.explorestack.protobuf.adcom.Context.Device.Builder
                // The plain device builder always gets the fixed all-zero id, and the value from
                // u_2.a goes only into the encrypted signal below.
                device.setIfa("00000000-0000-0000-0000-000000000000")
                val context = fourth as Context
                val advertisingId: String = io.bidmachine.u_2.a(context)
                val encryptor = third as ValueEncryptor
                val signals = second as MaskedSignals.Builder
                signals.setIfa(com.facebook.appevents.n_2.w(encryptor.encrypt(com.facebook.appevents.g_2.t(advertisingId))))
                // lmt becomes 1 only when u_2.d exists and reports limited tracking, so a null
                // u_2.d or a false result gives 0.
                signals.setLmt(
                    com.facebook.appevents.n_2.w(
                        encryptor.encrypt(
                            com.facebook.appevents.g_2.r(
                                if (io.bidmachine.u_2.d?.isLimitAdTrackingEnabled() == true) 1 else 0,
                            ),
                        ),
                    ),
                )
            }
        }
    }
}
