/*
 * Loads, shows and tears down an ad through a mediation adapter. load validates the parameters and
 * sets the visibility source on the underlying callback. It can also wrap the markup for MRAID,
 * and it then queues the real loading on a task executor. The wrapper and renderer fields are
 * shared by load, show and destroy. show and release each do their work at most once, guarded by
 * atomic flags.
 */
package app.bidmachine

import ads.bidmachine.media.AdapterBase
import ads.bidmachine.media.MediaEventTask
import ads.bidmachine.media.MediaPlayback
import ads.bidmachine.media.MraidWrapper
import android.os.Handler
import android.os.Looper
import app.rtsp.DispatchTask
import runnables.SetMutedTask
import flutter.bridge.PluginTaskRunnable
import io.bidmachine.AdProcessCallback
import io.bidmachine.ContextProvider
import io.bidmachine.NetworkAdUnit
import io.bidmachine.RendererConfiguration
import mediation.NetworkAdapter
import mediation.ProcessCallback
import mediation.RequestData
import mediation.TaskHandler
import mediation.UnifiedParams
import tasks.TaskExecutor
import common.Logger
import common.ThreadUtils
import common.VisibilitySource
import loading.LoadType
import render.Renderer
import java.util.concurrent.atomic.AtomicBoolean

/** BidMachine network adapter; the creative is wrapped for MRAID when the params ask for it. */
class BidMachineAdapter : NetworkAdapter() {

    /**
     * load never assigns this. destroy closes and clears it only when no MRAID wrapper is present.
     */
    var renderer: Renderer? = null
    var mraidWrapper: MraidWrapper? = null
    /**
     * Makes release act at most once, even if it is called again or from several threads.
     */
    val rendererReleased = AtomicBoolean(false)

    override fun load(
        contextProvider: ContextProvider,
        callback: TaskHandler,
        requestParams: RequestData,
        unifiedMediationParams: UnifiedParams,
        networkAdUnit: NetworkAdUnit,
    ) {
        val adProcessCallback = callback as ProcessCallback

        val param = AdParams(unifiedMediationParams)
        // If validation fails, load returns without queuing any work. The same callback is later
        // handed to the loading task.
        if (!param.validate(adProcessCallback)) {
            return
        }

        // Validation is expected to leave a markup string. If it is null, checkNotNull throws
        // IllegalStateException.
        var adm = checkNotNull(param.adm)

        // A full load reports visibility only from the BidMachine source. Every other load type
        // uses all sources.
        val visibilitySource = if (param.loadType == LoadType.FullLoad) {
            VisibilitySource.BidMachine
        } else {
            VisibilitySource.All
        }
        ((adProcessCallback as AdapterBase).target as AdProcessCallback).setVisibilitySource(visibilitySource)

        val appContext = contextProvider.applicationContext

        // With MRAID on, the wrapper is kept for show and destroy, and the markup is replaced by
        // its wrapped form before loading.
        if (param.mraidEnabled) {
            mraidWrapper = MraidWrapper(true).also {
                adm = it.wrap(adm)
            }
        }

        // Loading runs off the caller's thread. The adapter itself is passed along so the task can
        // reach its fields.
        TaskExecutor.execute(PluginTaskRunnable(param, adProcessCallback, this, appContext, adm))
    }

    override fun show() {
        val playback: MediaPlayback? = mraidWrapper
        // compareAndSet flips the shown flag from false to true, so a second show posts nothing.
        // Without a wrapper, show does nothing.
        if (playback != null && playback.shown.compareAndSet(false, true)) {
            ThreadUtils.post(MediaEventTask(playback, 2))
        }
    }

    override fun setMuted(muted: Boolean) {
        TaskExecutor.execute(SetMutedTask(9, this, muted))
    }

    override fun destroy() {
        val wrapper = mraidWrapper
        if (wrapper != null) {
            val listener = ReleaseListener(this, 0)
            // The handler is bound to the calling thread's looper if it has one, otherwise to the
            // main looper.
            val handler = Handler(Looper.myLooper() ?: Looper.getMainLooper())
            ThreadUtils.post(DispatchTask(2, wrapper, listener, handler))
            // Clearing the field means a later show or destroy sees no wrapper.
            mraidWrapper = null
        } else {
            // A failure while closing is logged instead of thrown, and the field is cleared either
            // way.
            try {
                renderer?.close()
            } catch (error: Throwable) {
                Logger.error(error)
            }
            renderer = null
        }
    }

    override fun release(rendererConfiguration: RendererConfiguration) {
        if (rendererReleased.compareAndSet(false, true)) {
            renderer?.release(null)
        }
    }

}
