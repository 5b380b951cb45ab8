/*
 * Runs one of many small, unrelated actions chosen by `opcode`, using `firstArg` and `secondArg`
 * cast to whatever that action expects. The three fields are read-only, so each instance always
 * runs the same branch each time it is invoked. Side-effect branches return Unit. Others return a
 * log string or a created object, such as SharedPreferences, a File or a LoadSession. Passing
 * arguments of the wrong type throws ClassCastException when invoked.
 */
package ads.bidmachine.media

import android.graphics.PointF
import android.location.Location
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.x0
import app.ad.LoadListener
import app.ad.UiAction
import app.ads.ui.ContextProvider2
import app.ads.ui.UiActionHandler
import app.cache.CacheParams
import app.callbacks.CallbackHolder
import app.click.ClickDistribution
import app.common.AdError
import app.common.UiThread
import app.common.Utils
import app.config.AdSettings
import app.container.AdContainer
import app.container.AdContainerAction
import app.download.DownloadResult
import app.event.ResumeAction
import app.listeners.EventListener
import app.messages.Message
import app.net.CompletionAction
import app.placeholder.Placeholder
import app.prefs.PreferencesStoreDelegate
import app.session.LoadSession
import app.storage.StoreFiles
import ads2.TaskCoordinator
import ads2.TaskState
import com.explorestack.protobuf.adcom.Context
import com.google.android.gms.internal.play_billing.s0_2
import io.bidmachine.AdvertisingDataManager
import io.bidmachine.DeviceInfo
import io.bidmachine.TargetingParams
import io.bidmachine.protobuf.sdk.Device
import io.bidmachine.u0_2
import io.bidmachine.u_2
import java.io.File
import java.lang.ref.WeakReference
import kotlin.coroutines.Continuation
import kotlin.jvm.internal.B_2
import kotlin.jvm.internal.Lambda

class MultiActionLambda(
  @JvmField val opcode: Int,
  @JvmField val firstArg: Any?,
  @JvmField val secondArg: Any?
) : Lambda<Any?>(0), () -> Any? {

  override fun invoke(): Any? {
    return when (opcode) {
      0 -> {
        // A null location leaves the builder untouched. Coordinates are narrowed to Float and
        // accuracy is truncated, so 12.7 m becomes 12.
        val location = (firstArg as ContextProvider2).invoke() as Location?
        if (location != null) {
          val builder = secondArg as Context.Geo.Builder
          builder.setLat(location.latitude.toFloat())
          builder.setLon(location.longitude.toFloat())
          builder.setAccur(location.accuracy.toInt())
          builder.setLastfix(location.time)
        }
        Unit
      }

      // Each of city, zip and device location is copied only when non-null; only lat/lon are set
      // here, not accuracy or lastfix.
      1 -> {
        val data = firstArg as TargetingParams.Data
        val city = data.city
        val builder = secondArg as Context.Geo.Builder
        if (city != null) {
          builder.setCity(city)
        }
        val zip = data.zip
        if (zip != null) {
          builder.setZip(zip)
        }
        val deviceLocation = data.deviceLocation
        if (deviceLocation != null) {
          builder.setLat(deviceLocation.latitude.toFloat())
          builder.setLon(deviceLocation.longitude.toFloat())
        }
        Unit
      }

      2 -> {
        (firstArg as Continuation<View>).resumeWith(Result.success(secondArg as View))
        Unit
      }

      3 -> "Hold media file ${(firstArg as File).name}, holder: $secondArg"

      4 -> "Download failed (${(firstArg as DownloadResult).error.message}): ${secondArg as String?}"

      // `secondArg` is the preferences file name, opened in private mode.
      5 -> (firstArg as android.content.Context).getSharedPreferences(secondArg as String?, android.content.Context.MODE_PRIVATE)

      6 -> {
        val context = firstArg as android.content.Context
        val name = (secondArg as PreferencesStoreDelegate).name
        // The file name is the delegate's name plus a fixed suffix, e.g. "settings" becomes
        // "settings.preferences_pb".
        StoreFiles.dataStoreFile(context, name + ".preferences_pb")
      }

      7 -> {
        ((firstArg as CallbackHolder).callback as EventListener).onEvent(secondArg as Message)
        Unit
      }

      8 -> {
        // The view is held weakly; if it was already collected, removal is skipped but the
        // completion action still runs.
        val view = (firstArg as WeakReference<*>).get() as View?
        if (view != null) {
          Utils.removeFromParent(view)
        }
        (secondArg as CompletionAction).invoke()
        Unit
      }

      9 -> {
        if (FragmentManager.isLoggingEnabled(Log.VERBOSE)) {
          Log.v("FragmentManager", "Animating to start")
        }
        val effect = firstArg as androidx.fragment.app.n_2
        val transitionImpl: x0 = effect.f
        val seed = effect.q
        // `!!` throws NullPointerException if `effect.q` is null.
        transitionImpl.d(seed!!, androidx.fragment.app.m_2(effect, secondArg as ViewGroup))
        Unit
      }

      10 -> "${(firstArg as io.bidmachine.n_2).c.getActionValue()}. Collected cache params: ${Utils.describe(secondArg as CacheParams)}"

      11 -> {
        val ifv = (firstArg as u0_2).n.b as String?
        if (ifv != null) {
          val builder = secondArg as Device.Builder
          // Whitespace-only values such as "  " are treated like null and not set.
          if (!ifv.isBlank()) {
            builder.setIfv(ifv)
          }
        }
        Unit
      }

      12 -> {
        val ifa = u_2.a(secondArg as android.content.Context)
        val builder = firstArg as Context.Device.Builder
        builder.setIfa(ifa)
        val advertisingData: AdvertisingDataManager.AdvertisingData? = u_2.d
        // Limit-ad-tracking is false when no advertising data is available, and true only when the
        // data exists and reports the limit as enabled.
        builder.setLmt(advertisingData != null && advertisingData.isLimitAdTrackingEnabled())
        Unit
      }

      13 -> {
        val info = firstArg as DeviceInfo
        val phoneMCCMNC = info.phoneMCCMNC
        val builder = secondArg as Context.Device.Builder
        if (phoneMCCMNC != null) {
          // Each of MCC/MNC and carrier is set independently, and only when non-null and
          // non-blank.
          if (!phoneMCCMNC.isBlank()) {
            builder.setMccmnc(phoneMCCMNC)
          }
        }
        val phoneCarrier = info.phoneCarrier
        if (phoneCarrier != null) {
          if (!phoneCarrier.isBlank()) {
            builder.setCarrier(phoneCarrier)
          }
        }
        Unit
      }

      14 -> {
        val task = firstArg as TaskState
        val args = arrayOf<Any?>(task)
        // The task is destroyed first, then logged, removed from the coordinator's list and
        // finally reported through `onTaskRemoved`.
        task.destroy(true)
        val coordinator = secondArg as TaskCoordinator
        s0_2.a(coordinator.logger, "removeAndDestroyAdPhaseController (%s)", false, *args)
        coordinator.tasks.remove(task)
        coordinator.onTaskRemoved(task)
        Unit
      }

      15 -> {
        // If the container was already collected, no error or close happens, but the resume action
        // below still runs.
        val container = ((firstArg as TaskCoordinator).host.containerRef as WeakReference<*>).get() as AdContainer?
        if (container != null) {
          container.onError(AdError("Ad loading timeout after display"))
          AdContainer.close(container)
        }
        (secondArg as ResumeAction).invoke()
        Unit
      }

      16 -> {
        val placeholder = firstArg as Placeholder
        // The placeholder's task is destroyed even when the container is gone; only the logging
        // and UI-thread removal depend on the container being alive.
        placeholder.task.destroy(true)
        val container = ((secondArg as TaskCoordinator).host.containerRef as WeakReference<*>).get() as AdContainer?
        if (container != null) {
          s0_2.a(container.logger, "removePlaceholder (%s)", false, *arrayOf<Any?>(placeholder))
          UiThread.post(AdContainerAction(placeholder, 0))
        }
        Unit
      }

      17 -> {
        val task = firstArg as TaskState
        // Builds and returns a new session from the task's request, application context and
        // settings, with `secondArg` as the listener.
        LoadSession(
          task.request,
          task.applicationContext,
          task.settings.value as AdSettings,
          secondArg as LoadListener
        )
      }

      18 -> "target - ${firstArg as String?}, lockVisibility - ${(secondArg as B_2).b}"

      19 -> {
        val point = secondArg as PointF
        "SimulateClick: distribution=${firstArg as ClickDistribution?}, normalized=(${point.x}, ${point.y})"
      }

      20 -> {
        val sourceId = firstArg as String?
        val location = if (sourceId != null && sourceId.length != 0) " at ".plus(sourceId) else ""
        val message = secondArg as ConsoleMessage
        message.message() + location + ":" + message.lineNumber()
      }

      else -> {
        (firstArg as UiActionHandler).invoke(secondArg as UiAction)
        Unit
      }
    }
  }
}
