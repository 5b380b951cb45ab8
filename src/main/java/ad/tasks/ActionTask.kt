/*
 * Defers one of thirty actions behind a single Runnable, selected by kind and applied to three
 * operands that run casts. Kinds 0–9 and 26–29 hand off to static helpers. The others set audio
 * callbacks, report or tear down an ad session, load, show or evict cached ads, notify listeners,
 * stop a codec and choose its next state, register a state observer, or end a view transition. The
 * secondary constructor builds the encoder-error action, kind 20. Operands are checked only when
 * run executes, so mismatched types surface there.
 */
package ad.tasks

import actiondata.ActionPayload
import actiondata.ExceptionRecord
import actions.AdActionEvent
import adsession.AdSessionBase
import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.browser.customtabs.r_2
import androidx.camera.video.internal.compat.quirk.StopCodecAfterSurfaceRemovalCrashMediaServerQuirk
import androidx.datastore.preferences.protobuf.r0_2
import androidx.fragment.app.B0_2
import androidx.fragment.app.Fragment
import androidx.fragment.app.d_2
import androidx.fragment.app.n_2
import androidx.fragment.app.q0_2
import androidx.fragment.app.v0_2
import app.dispatch3.CallbackTask
import app.dispatch3.CodecCallback
import app.dispatch3.CodecEncoder
import app.dispatch3.EncoderListener
import app.dispatch3.EncodingException
import app.dispatch3.ObservableState
import app.dispatch3.SurfaceEncoderInput
import app.dispatch3.TaskRunnable
import audio.AudioStreamController
import audio.RecordingAudioSource
import audio.RecordingCallback
import audiocompat.AudioRecordCompat
import callbacks.AudioStreamCallback
import checks.Checks
import com.applovin.impl.a1_2
import com.applovin.impl.g1_2
import com.applovin.impl.h1_2
import com.applovin.impl.w0_2
import com.iab.omid.library.appodeal.adsession.ErrorType
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.media.ag0
import com.inmobi.media.core.config.models.AdConfig
import com.inmobi.media.cp
import com.inmobi.media.d70
import com.inmobi.media.ha0
import com.inmobi.media.in0
import com.inmobi.media.ka0
import com.inmobi.media.lo
import com.inmobi.media.n70
import com.inmobi.media.no
import com.inmobi.media.pf0
import com.inmobi.media.pm0
import com.inmobi.media.r3_2
import com.inmobi.media.u9_2
import com.inmobi.unifiedId.InMobiUnifiedIdInterface
import components.AdComponent
import elements.AdElement
import enums.EnumOrdinals
import errors.AdError
import executors.TaskExecutor
import functions.Function0Action
import functions.Invokable
import gam.GamAdCache
import gam.GamAdLoader
import gam.GamAdPresenter
import gam.ProcessShowListener
import gam.ShowListener
import holders.CallbackHolder
import icons.IconEntry
import io.bidmachine.AdProcessCallback
import io.bidmachine.AdsFormat
import logging.Logger
import media.LoadListener
import observers.StateObserver
import org.json.JSONObject
import quirks.QuirkRegistry
import recording.AudioSourceCallback
import resultdata.DataSource
import taskqueue.KeyedTask
import java.util.concurrent.Executor
import java.util.concurrent.RejectedExecutionException

/**
 * Runs one of several deferred actions; [kind] selects the action and
 * [target], [arg1] and [arg2] are its operands.
 */
class ActionTask(
    val kind: Int,
    val target: Any?,
    val arg1: Any?,
    val arg2: Any?
) : Runnable {

    /**
     * The marker is ignored. The listener, message and cause become target, arg1 and arg2 for kind
     * 20, which wraps message and cause in an EncodingException.
     */
    constructor(listener: EncoderListener?, marker: Int, message: String?, cause: Throwable?) :
        this(20, listener, message, cause)

    override fun run() {
        when (kind) {
            // Overloaded helpers are chosen by the cast types; kinds 4 and 5 both call pf0.a, with
            // different parameter types.
            0 -> ag0.b(target as InMobiUnifiedIdInterface?, arg1 as JSONObject?, arg2 as Error?)
            1 -> cp.a(target as d70?, arg1 as cp?, arg2 as String?)
            2 -> ha0.a(target as ka0?, arg1 as ImageView?, arg2 as IconEntry?)
            3 -> lo.a(target as lo?, arg1 as no?, arg2 as Context?)
            4 -> pf0.a(target as r3_2?, arg1 as pf0?, arg2 as InMobiAdRequestStatus?)
            5 -> pf0.a(target as pf0?, arg1 as n70?, arg2 as HashMap<*, *>?)
            6 -> pm0.a(target as AdConfig.WebAssetCacheConfig?, arg1 as pm0?, arg2 as Context?)
            7 -> r3_2.a(target as r3_2?, arg1 as d70?, arg2 as String?)
            8 -> r3_2.a(target as r3_2?, arg1 as Function0Action?, arg2 as Invokable?)
            9 -> u9_2.a(target as u9_2?, arg1 as ViewGroup?, arg2 as in0?)
            10 -> {
                val recording = target as RecordingAudioSource
                when (EnumOrdinals.ordinal(recording.state)) {
                    // The callback can be set only at ordinal 0. Ordinals 1 and 2 throw because
                    // the source has started, and any other ordinal leaves the fields unchanged.
                    0 -> {
                        recording.callbackExecutor = arg1 as TaskExecutor?
                        recording.callback = arg2 as AudioSourceCallback?
                    }
                    1, 2 -> throw AssertionError("The audio recording callback must be registered before the audio source is started.")
                    else -> {}
                }
            }
            11 -> {
                val controller = target as AudioStreamController
                val stream = controller.audioStream
                val callback = arg1 as AudioStreamCallback?
                val executor = arg2 as TaskExecutor?
                Checks.checkState(
                    "AudioStream can not be started when setCallback.",
                    !stream.started.get()
                )
                stream.checkNotReleased()
                // Below API 29 storing these two fields is the whole effect.
                stream.callback = callback
                stream.callbackExecutor = executor
                // On API 29 and above, any earlier recording callback is unregistered before
                // registering again, so audioRecord holds one registration. A null callback only
                // unregisters. The RecordingCallback is created once and reused, and it runs on
                // the new executor.
                if (Build.VERSION.SDK_INT >= 29) {
                    stream.recordingCallback?.let { AudioRecordCompat.unregisterRecordingCallback(stream.audioRecord, it) }
                    if (callback == null) return
                    if (stream.recordingCallback == null) {
                        stream.recordingCallback = RecordingCallback(stream)
                    }
                    AudioRecordCompat.registerRecordingCallback(stream.audioRecord, executor, stream.recordingCallback)
                }
            }
            12 -> {
                val adSession = target as AdSessionBase
                val errorType = arg1 as ErrorType
                val message = arg2 as String
                try {
                    // Without an OMID session nothing is reported or logged; a throwable from
                    // error() is logged and swallowed.
                    adSession.omidSession?.let {
                        it.error(errorType, message)
                        Logger.logEvent(adSession.logTag, "error")
                    }
                } catch (e: Throwable) {
                    Logger.logError(e)
                }
            }
            // Both event objects are cleared before finish(). If teardown throws, the error is
            // logged and the delayed callback is never posted.
            13 -> {
                val adSession = target as AdSessionBase
                val handler = arg2 as Handler?
                try {
                    adSession.mediaEvents = null
                    adSession.adEvents = null
                    adSession.omidSession?.finish()
                    Logger.logEvent(adSession.logTag, "destroy")
                } catch (e: Throwable) {
                    Logger.logError(e)
                    return
                }

                // With no callback the action ends after teardown; otherwise the callback is
                // posted to run after destroyDelayMillis().
                val callback = arg1 as Runnable? ?: return
                try {
                    // A missing handler fails here and is logged like any other posting error.
                    handler!!.postDelayed(callback, adSession.destroyDelayMillis())
                } catch (e: Throwable) {
                    Logger.logError(e)
                }
            }
            14 -> {
                val element = target as AdElement
                val event = arg1 as AdActionEvent
                // When the element has no listener the event is dropped.
                val listener = element.listener
                if (listener != null) {
                    listener.onActionEvent(element, event, arg2 as ActionPayload?)
                }
            }
            // The task runs first, and only then is its key removed from the format's map. If run
            // throws, the entry stays. A format with no map leaves the cache unchanged.
            15 -> {
                val cache = target as GamAdCache
                val task = arg1 as KeyedTask
                val format = arg2 as AdsFormat?
                task.run()
                val instanceId = task.key as String?

                synchronized(cache.lock) {
                    // The lookup and the removal both happen while holding cache.lock.
                    val byInstanceId = cache.adsByFormat[format] as MutableMap<Any?, Any?>?
                    byInstanceId?.remove(instanceId)
                }
            }
            16 -> {
                val adapter = target as GamAdLoader
                val context = arg1 as Context?
                val callback = arg2 as LoadListener
                try {
                    // The state is set to 2 before load, so it stays 2 even when load throws. The
                    // failure is logged and the listener gets onLoadFailed.
                    adapter.state = 2
                    adapter.load(context, callback)
                } catch (e: Throwable) {
                    Logger.logError(e)
                    AdError.create("Exception loading InternalGAM object", e)
                    callback.onLoadFailed()
                }
            }
            17 -> {
                val adapter = target as GamAdPresenter
                val activity = arg1 as Activity?
                val callback = arg2 as ShowListener
                try {
                    // The state is set to 4 before show. On failure the listener must be a
                    // ProcessShowListener whose holder is a CallbackHolder, because a failed cast
                    // inside the catch escapes run.
                    adapter.state = 4
                    adapter.show(activity, callback)
                } catch (e: Throwable) {
                    Logger.logError(e)
                    val adError = AdError.create("Exception showing InternalGAM object", e)
                    (((callback as ProcessShowListener).holder as CallbackHolder).processCallback as AdProcessCallback)
                        .processShowFail(adError)
                }
            }
            18 -> {
                val component = target as AdComponent
                val event = arg1 as AdActionEvent
                val callback = component.listener
                if (callback != null) {
                    callback.onActionEvent(component, event, arg2 as ActionPayload?)
                }
            }
            19 -> {
                val component = target as AdComponent
                // A null listener ends the action; the record and the data source may both be
                // null.
                val callback = component.listener ?: return
                callback.onRecord(component, arg1 as ExceptionRecord?, arg2 as DataSource?)
            }
            20 -> (target as EncoderListener).onEncodeError(EncodingException(arg1 as String?, arg2 as Throwable?))
            21 -> {
                val encoder = target as CodecEncoder
                val freeDataBuffers = arg1 as ArrayList<*>
                val idleCallback = arg2 as Runnable
                // At state 8 the codec is neither flushed nor stopped, but idleCallback and the
                // follow-up below still run. Flushing is chosen only for surface input that has
                // not signalled stop and has no registered
                // StopCodecAfterSurfaceRemovalCrashMediaServerQuirk; otherwise the codec is
                // stopped.
                if (encoder.state != 8) {
                    if (!freeDataBuffers.isEmpty()) {
                        // The buffer list only decides whether r0_2.j is called; it does not
                        // change the flush or stop choice.
                        r0_2.j(encoder.tag, "encoded data and input buffers are returned")
                    }
                    if (encoder.input is SurfaceEncoderInput && !encoder.stopSignalled &&
                        QuirkRegistry.quirks.get(StopCodecAfterSurfaceRemovalCrashMediaServerQuirk::class.java) == null
                    ) {
                        encoder.mediaCodec.flush()
                        encoder.codecFlushed = true
                    } else {
                        encoder.mediaCodec.stop()
                    }
                }
                // Runs before the state is read, so any state change it makes steers the
                // follow-up.
                idleCallback.run()

                // The state read here decides the follow-up, even after it is reset below.
                val state = encoder.state
                // For example, state 6 resets an unflushed codec, sets state 1, starts, then
                // pauses. State 5 does the same without the pause. State 7 releases instead. Any
                // other value, 8 included, only resets an unflushed codec and sets state 1.
                if (state == 7) {
                    encoder.releaseNow()
                } else {
                    if (!encoder.codecFlushed) encoder.resetCodec()
                    encoder.setState(1)
                    if (state == 5 || state == 6) {
                        encoder.startCodec()
                        if (state == 6) encoder.pauseCodec()
                    }
                }
            }
            22 -> {
                val dispatcher = target as ObservableState
                // The observer is stored before the current state is delivered on its executor.
                // Registering the same observer again replaces its executor and delivers the state
                // again.
                dispatcher.observers[arg1 as StateObserver] = arg2 as Executor
                (arg2 as Executor).execute(TaskRunnable(0, arg1, dispatcher.state))
            }
            23 -> {
                val callback = target as CodecCallback
                val executor = arg1 as Executor
                val sender = arg2 as EncoderListener
                val encoder = callback.encoder
                // Nothing is posted once the encoder is at state 8. A rejected post is passed to
                // r0_2.m; other exceptions from execute escape.
                if (encoder.state != 8) {
                    try {
                        executor.execute(
                            CallbackTask(sender, 1)
                        )
                    } catch (e: RejectedExecutionException) {
                        r0_2.m(encoder.tag, "Unable to post to the supplied executor.", e)
                    }
                }
            }
            24 -> {
                val viewGroup = target as ViewGroup
                val info = arg2 as d_2
                // The view's transition ends before info.c.a.c(info) is called.
                viewGroup.endViewTransition(arg1 as View?)
                info.c.a.c(info)
            }
            25 -> {
                val transition = arg2 as n_2
                val inFragment: Fragment = (target as B0_2).c
                val outFragment: Fragment = (arg1 as B0_2).c
                val transitionImpl: v0_2 = q0_2.a
                if (transition.o) {
                    outFragment.getEnterTransitionCallback()
                } else inFragment.getEnterTransitionCallback()
            }
            26 -> a1_2.b(target as a1_2?, arg1 as w0_2?, arg2 as Activity?)
            27 -> com.applovin.impl.adview.a_2.n(target as com.applovin.impl.adview.a_2?, arg1 as String?, arg2 as String?)
            // Kind 28 and every kind outside 0–28 both call g1_2: b with an h1_2 argument, and a
            // with a list.
            28 -> g1_2.b(target as g1_2?, arg1 as h1_2?, arg2 as r_2?)
            else -> g1_2.a(target as g1_2?, arg1 as List<*>?, arg2 as r_2?)
        }
    }
}
