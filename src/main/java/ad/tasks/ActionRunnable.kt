/*
 * Defers one of thirty actions behind a single Runnable. The integer mode, fixed at construction,
 * picks the action in run, and the two operands are cast there to the types that action needs.
 * Modes 0–14 and 24 hand the operands to static helpers. The other modes release or update a
 * RecordingAudioSource, notify listeners, or change an encoder's or observable's collections.
 * Nothing is shared between runs except the objects passed in, so an instance can be run again
 * with the same effect.
 */
package ad.tasks

import adsession.AdSessionBase
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.view.ViewGroup
import androidx.datastore.preferences.protobuf.r0_2
import app.dispatch3.BufferEntry
import app.dispatch3.CodecCallback
import app.dispatch3.CodecEncoder
import app.dispatch3.ObservableState
import audio.AudioSourceException
import audio.RecordingAudioSource
import audio.StreamTask
import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiAudio
import com.inmobi.media.b8_2
import com.inmobi.media.d70
import com.inmobi.media.ie
import com.inmobi.media.k6_2
import com.inmobi.media.l6_2
import com.inmobi.media.lt
import com.inmobi.media.pf0
import com.inmobi.media.qa0
import com.inmobi.media.r3_2
import com.inmobi.media.se0
import com.inmobi.media.t5_2
import com.inmobi.media.td0
import com.inmobi.media.z90
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAd
import com.ironsource.mediationsdk.logger.IronSourceError
import components.AdComponent
import consumers.ThrowableConsumer
import enums.EnumOrdinals
import eventdata.EventData
import events.EventProcessor
import executors.TaskExecutor
import futures.FutureCompleter
import handlers.PayloadConsumer
import logging.Logger
import media.VideoRecorder
import observers.StateObserver
import recording.AudioSourceCallback
import resultdata.ResultData
import resultdata.StatusData
import states.StateValue
import java.util.HashMap
import java.util.LinkedHashMap

/**
 * Runs one of several deferred actions; [mode] selects the action and
 * [subject] and [payload] are its operands.
 */
class ActionRunnable(
    val mode: Int,
    val subject: Any?,
    val payload: Any?
) : Runnable {

    /**
     * Stores the task as subject and the context as payload; mode 12 swaps them back when it calls
     * t5_2.a(context, task).
     */
    constructor(context: Context?, task: t5_2?) : this(12, task, context)

    /**
     * The casts happen here and not at construction, so a wrong operand type fails as
     * ClassCastException only when run is called. Nullable casts pass null on to the callee, while
     * the non-null casts (for example in modes 15–19) fail when the operand is null.
     */
    override fun run() {
        when (mode) {
            // Helpers are overloaded, so the cast types pick the overload: modes 4–9 all call
            // pf0.a and differ only in the payload's type.
            0 -> ie.a(subject as Int?, payload as Context?)
            1 -> ie.a(subject as LinkedHashMap<*, *>?, payload as Context?)
            2 -> l6_2.a(subject as l6_2?, payload as InMobiAudio?)
            3 -> lt.a(subject as b8_2?, payload as lt?)
            4 -> pf0.a(subject as pf0?, payload as String?)
            5 -> pf0.a(subject as pf0?, payload as InMobiAdRequestStatus?)
            6 -> pf0.a(subject as pf0?, payload as k6_2?)
            7 -> pf0.a(subject as pf0?, payload as se0?)
            8 -> pf0.a(subject as pf0?, payload as AdMetaInfo?)
            9 -> pf0.a(subject as pf0?, payload as HashMap<*, *>?)
            10 -> r3_2.a(subject as r3_2?, payload as d70?)
            11 -> r3_2.a(subject as r3_2?, payload as se0?)
            // The only forwarding mode that passes the payload before the subject.
            12 -> t5_2.a(payload as Context?, subject as t5_2?)
            13 -> td0.a(subject as Intent?, payload as Context?)
            14 -> z90.a(subject as qa0?, payload as Bitmap?)
            15 -> {
                val callback = subject as AudioSourceCallback
                // The failure may be null. Every failure goes to r0_2.m with the message, but only
                // an AudioSourceException is also passed to the callback's error consumer.
                val failure = payload as Throwable?
                r0_2.m("Recorder", "Error occurred after audio source started.", failure)
                if (failure is AudioSourceException) {
                    (callback.errorConsumer as ThrowableConsumer).accept(failure)
                }
            }
            16 -> {
                val source = subject as RecordingAudioSource
                // Ordinals 0 and 1 accept a new observable, ordinal 2 is rejected as released, and
                // any other ordinal is ignored.
                when (EnumOrdinals.ordinal(source.state)) {
                    0, 1 -> {
                        val stored = source.stateObservable
                        // The check is by reference, so passing the instance already stored does
                        // not call setStateObservable again.
                        val new = payload as ObservableState?
                        if (stored !== new) source.setStateObservable(new)
                    }

                    2 -> throw AssertionError("AudioSource is released")
                    else -> {}
                }
            }

            // The steps run in a fixed order: detach the observable, mark the source released,
            // stop the stream once, clean up, then set state 3. Any throwable from these steps
            // goes to the completer instead of escaping run.
            17 -> {
                val completer = payload as FutureCompleter
                val source = subject as RecordingAudioSource
                try {
                    when (EnumOrdinals.ordinal(source.state)) {
                        0, 1 -> {
                            source.setStateObservable(null)
                            source.releaseMarker.released.getAndSet(true)
                            val streamer = source.streamController
                            // getAndSet returns the previous flag, so only the first release
                            // queues StreamTask(streamer, 3); later calls skip it.
                            if (!streamer.released.getAndSet(true)) {
                                streamer.executor.execute(StreamTask(streamer, 3))
                            }
                            source.cleanUp()
                            source.setState(3)
                        }
                    }
                    // Also reached when the ordinal is not 0 or 1; in that case nothing is
                    // released and the future still completes with null.
                    completer.set(null)
                } catch (e: Throwable) {
                    completer.setException(e)
                }
            }

            18 -> {
                val source = subject as RecordingAudioSource
                // The recorder must be a VideoRecorder; the amplitude is read from the source
                // before it is written there.
                val amplitude = source.amplitude
                ((payload as AudioSourceCallback).recorder as VideoRecorder).audioAmplitude = amplitude
            }

            19 -> {
                val adSession = subject as AdSessionBase
                val adView = payload as ViewGroup
                try {
                    // With no OMID session nothing is registered or logged. A throwable from
                    // registration is logged and not rethrown.
                    adSession.omidSession?.let {
                        it.registerAdView(adView)
                        Logger.logEvent(adSession.logTag, "registerView")
                    }
                } catch (e: Throwable) {
                    Logger.logError(e)
                }
            }

            // The payload goes through unchanged and uncast.
            20 -> (subject as PayloadConsumer).accept(payload)
            21 -> (subject as EventProcessor).process(payload as EventData?)
            22 -> {
                val component = subject as AdComponent
                val result = payload as ResultData?
                val listener = component.listener
                // The listener is read once into a local; when it is null the result is dropped.
                if (listener != null) {
                    listener.onResult(component, result)
                }
            }

            23 -> {
                val component = subject as AdComponent
                val status = payload as StatusData?
                val listener = component.listener
                if (listener != null) {
                    listener.onStatus(component, status)
                }
            }

            24 -> LevelPlayNativeAd.e(subject as LevelPlayNativeAd?, payload as IronSourceError?)
            // The CodecCallback is wrapped with code 12 and run on the given executor, not on this
            // thread.
            25 -> (subject as TaskExecutor).execute(ActiveAdSession(payload as CodecCallback, 12))
            26 -> (subject as CodecEncoder).completers.remove(payload as FutureCompleter?)
            27 -> (subject as CodecEncoder).bufferEntries.remove(payload as BufferEntry?)
            // The subject is a map entry whose key is the observer; the entry's value is not used.
            28 -> ((subject as Map.Entry<*, *>).key as StateObserver).onNewState(payload as StateValue?)
            else -> (subject as ObservableState).observers.remove(payload as StateObserver)
        }
    }
}
