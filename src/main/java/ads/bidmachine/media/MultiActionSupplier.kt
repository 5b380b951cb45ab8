/*
 * Single Function0 that performs one of many unrelated actions on its payload, chosen by kind.
 * These actions build coroutine scopes, parse a TCF string, run or dismiss tasks and dialogs,
 * build an audio focus request, compose log messages and build derived objects. The payload is
 * cast to the type its kind expects, so a mismatched kind and payload throws on invoke. Kinds that
 * only cause a side effect fall out of the when and return Unit; every other kind returns its
 * value directly.
 */
package ads.bidmachine.media

import adstate.AdStateMachine
import android.content.res.Configuration
import android.media.AudioAttributes
import android.os.Build
import android.webkit.ConsoleMessage
import app.ads.bridge.AudioFocusRequestCompat
import app.ads.ui.AdDialog
import app.media.cache.StorageInfo
import app.rtsp.SizeConfig
import audio.AudioFocusHandle
import com.ironsource.Nh
import common.NamedEntity
import components.AdError
import components.AudioFocusListener
import components.ExceptionRecord
import config.ConfigRegistry
import connection.SecureConnection
import coroutines.Disposable
import coroutines.ScopeFactory
import display.Orientation
import ids.WideIdentifier
import io.bidmachine.AdResponseCacheParamsCollector
import io.bidmachine.z0_2
import java.math.BigInteger
import java.security.cert.X509Certificate
import kotlin.jvm.internal.Lambda
import layout.LayoutSize
import layout.LayoutSpec
import layout.SizeMode
import loading.DeferredLoader
import logging.Logger
import mraid.MraidError
import positioning.Position
import privacy.Api31Impl
import privacy.AvailabilityStatus
import privacy.HexFormatter
import privacy.LifecycleBinding
import rendering.RenderCache
import rendering.RenderScopeConfig
import responsecache.ResponseCacheStore
import scopes.CoroutineScopeHolder
import scopes.ScopedComponent
import settings.LayoutSettings
import statecontrol.StateGroupController
import tasks.PendingTask
import views.AdView

class MultiActionSupplier(private val payload: Any?, private val kind: Int) : Lambda<Any?>(0), Function0<Any?> {

    override fun invoke(): Any? {
        // Any kind above 28, or a negative kind, reaches the else branch and wraps a
        // ScopedComponent together with its own scope.
        when (kind) {
            0 -> return ScopeFactory.create(z0_2.r(ScopeFactory.newJob(), (payload as CoroutineContextHolder).context))
            // An empty TCF string gives null; a parse failure is logged through Logger.instance.e
            // and also gives null instead of throwing.
            1 -> return (payload as PlatformPrivacySettings).tcfV2
                ?.takeIf { it.length != 0 }
                ?.let { runCatching { HexFormatter.parse(it) } }
                ?.onFailure(Logger.instance::e)
                ?.getOrNull()
                
            2 -> (payload as PendingTask).run()
            3 -> (payload as Nh).run()
            4 -> (payload as AdDialog).dismiss()
            // The listener is taken from the AudioFocusHandle and must be an AudioFocusListener,
            // or the cast throws.
            5 -> return AudioFocusRequestCompat.newBuilder()
                .setAudioAttributes(AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                .build())
                .setOnAudioFocusChangeListener((payload as AudioFocusHandle).listener as AudioFocusListener)
                .build()
                
            // Gives the name, a space, @ and the hash code in hex, so the name "Foo" with hash 255
            // gives "Foo @ff"; a null name prints as null.
            6 -> return "${(payload as NamedEntity).name as String?} @${Integer.toHexString(payload.hashCode())}"
            // The payload may be null here, in which case the percentage prints as null.
            7 -> return "Cleanup is skipped due not existing eviction policy (free space ${(payload as StorageInfo?)?.freeSpacePercent}%)"
            8 -> return "Return from cache: ${(payload as Pair<*, *>).second as String?}"
            9 -> return "Download and score stat:\n${(payload as ArrayList<*>).joinToString("\n")}"
            10 -> return "Unhold holder's media files, holder: $payload"
            11 -> return ScopeFactory.create(z0_2.r(ScopeFactory.newJob(), (payload as RenderScopeConfig).dispatchers.context()))
            12 -> (payload as Disposable).dispose()
            13 -> return (payload as AdError).description
            // The session must be non-null or !! throws, and each certificate must be an
            // X509Certificate.
            14 -> return (payload as SecureConnection).session!!.certificates().map { it as X509Certificate }
            15 -> {
                val identifier = payload as WideIdentifier
                // Computes ((high << 32 | middle) << 32) | low, so high 1, middle 2 and low 3 give
                // 2^64 + 2^33 + 3; a middle or low value wider than 32 bits overlaps the bits
                // above it.
                return BigInteger.valueOf(identifier.high).shiftLeft(32).or(BigInteger.valueOf(identifier.middle)).shiftLeft(32)
                    .or(BigInteger.valueOf(identifier.low))
            }
            16 -> return ConfigRegistry.obtain(RendererCache.getRendererCache((payload as AdView).context))
            17 -> {
                val binding = payload as LifecycleBinding
                // Gives NOT_CONFIGURED when no lifecycle observer is set; otherwise API 31 and
                // later resolve through Api31Impl, and older SDKs give UNSUPPORTED_SDK.
                return if (binding.lifecycleObserver != null) {
                    if (Build.VERSION.SDK_INT >= 31) Api31Impl.resolve(binding.application) else AvailabilityStatus.UNSUPPORTED_SDK
                } else AvailabilityStatus.NOT_CONFIGURED
            }
            18 -> return ResponseCacheStore((payload as AdResponseCacheParamsCollector).ioDispatcher)
            19 -> (payload as com.explorestack.protobuf.adcom.Context.Device.Builder).setIfa("00000000-0000-0000-0000-000000000000")
            20 -> return StateGroupController((payload as AdStateMachine).stateGroup)
            21 -> {
                val config = payload as SizeConfig
                val size = config.size
                // Builds a square fixed layout from config.size; reading the settings forces the
                // Lazy, whose value must be LayoutSettings.
                return LayoutSpec(LayoutSize(size, size, SizeMode.FIXED), Position.DEFAULT,
                    ((config.settings as Lazy<*>).value as LayoutSettings).params)
            }
            22 -> return "component name - ${payload as ExceptionRecord}"
            23 -> return "Callback - onError: ${payload as MraidError}"
            24 -> return "Callback - onOrientation: ${payload as Orientation}"
            // The format string has no placeholders, so the elements of the payload array never
            // appear in the text.
            25 -> return String.format("Show failed: interstitial is not ready", *(payload as Array<Any?>))
            // Removes every occurrence of the alert marker, wherever it appears in the message.
            26 -> return (payload as ConsoleMessage).message().replace("AppodealAlert:", "")
            27 -> return "onConfigurationChanged: ${when((payload as Configuration).orientation) {
                    Configuration.ORIENTATION_UNDEFINED -> "UNDEFINED"
                    Configuration.ORIENTATION_PORTRAIT -> "PORTRAIT"
                    Configuration.ORIENTATION_LANDSCAPE -> "LANDSCAPE"
                    else -> "UNKNOWN"
                }}"
            // Calls the loader's factory on each invoke and casts the result to RenderCache.
            28 -> return ((payload as DeferredLoader).factory as Function0<*>).invoke() as RenderCache
            
            
            else -> return (payload as ScopedComponent).let { CoroutineScopeHolder(it, it.scope) }
        }
        // Only kinds 2, 3, 4, 12 and 19 reach this line, because every other branch returns.
        return Unit
    }
}
