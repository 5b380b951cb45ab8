/*
 * Runs one of many unrelated actions as a Runnable, with the action fixed by kind when the runner
 * is built. Each branch casts target to the type its kind expects, so a mismatched pair fails with
 * ClassCastException only when run. Kinds 0 to 28 have their own branches, and every other value,
 * negatives included, falls to the last one. Some branches lead to more work: kind 24 reposts the
 * registry's cleanup runner, and kind 16 queues a DeferredAction after a recorder reset.
 */
package app.task2

import actions.DeferredAction

import android.os.Trace

import androidx.datastore.preferences.protobuf.r0_2

import com.chartboost.sdk.impl.el
import com.chartboost.sdk.impl.oc_2
import com.chartboost.sdk.impl.xl
import com.chartboost.sdk.impl.zg
import com.google.android.material.carousel.CarouselLayoutManager
import com.google.common.util.concurrent.ListenableFuture
import com.inmobi.ads.InMobiAudio
import com.inmobi.media.d70
import com.inmobi.media.g2_2
import com.inmobi.media.i70

import completion.ResultCompleter

import display.DisplayController

import emoji.EmojiLoader

import holders.ApiHolder

import instances.InstanceRegistry
import instances.RemovalCallback

import keys.KeyValueBuffer

import maps.TaskMap

import metadata.MetadataReader

import network.DownloadRequest
import network.DownloadResult

import operations.PendingOperation
import operations.PendingTask

import playback.ControlsPanel
import playback.OverlayView
import playback.PlaybackView

import refresh.UpdateRequest

import registry.TaskRegistry

import replies.ReplyHandler

import retry.SetupRetry

import scheduling.DeferredStart

import shared.EmojiMetadata
import shared.MessageChannel

import support.HostApi
import support.TrackedReference

import typeface.TypefaceFactory

import userdata.UserState

import video.VideoOutput
import video.VideoSetupTask

import java.io.File
import java.util.Collections
import java.util.HashMap
import java.util.concurrent.TimeoutException

class TaskRunner(
    val target: Any,
    val kind: Int,
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                val tracker = target as IntervalTracker
                // The refresh fires once elapsedMillis reaches 300,000 ms, which is five minutes;
                // at exactly 300,000 it fires, and the reset to 0 starts the next interval.
                if (tracker.elapsedMillis >= 300_000) {
                    (tracker.stateHolder.value as RefreshState).refreshNeeded = true
                    tracker.elapsedMillis = 0
                }
            }
            1 -> {
                val request = target as UpdateRequest
                // forced is set before dispatch(), so the request already carries it when
                // dispatched.
                request.forced = true
                request.dispatch()
            }
            2 -> {
                // A null map means there is nothing to cancel; each task is cancelled, but the map
                // itself is left as it is.
                val tasks = (target as TaskRegistry).tasks as TaskMap?
                if (tasks != null) {
                    for (task in tasks.values as Collection<PendingTask>) {
                        task.cancel()
                    }
                }
            }
            3 -> {
                val state = target as UserState
                val isMarked: Boolean
                val markedId: String?
                synchronized(state.userId) {
                    isMarked = state.userId.isMarked
                    markedId = if (isMarked) {
                        val id = state.userId.reference
                        state.userId.set(id, false)
                        id
                    } else null
                }
                // The store call runs after the lock is released, so the write does not happen
                // while userId is held.
                if (isMarked) state.store.writeUserId(state.sessionId as String, markedId)
            }
            4 -> {
                val buffer = target as KeyValueBuffer
                // pendingWrite is cleared before the snapshot is taken, so anything checking it
                // from here on sees no write pending.
                buffer.pendingWrite.set(null)
                var map: Map<String, String>? = null
                synchronized(buffer) {
                    if (buffer.entries.isMarked) {
                        val source = buffer.entries.reference
                        synchronized(source) {
                            // The contents are copied under the source's own lock into a fresh
                            // HashMap and wrapped read-only, so later edits to source do not
                            // change what gets written.
                            map = Collections.unmodifiableMap(HashMap(source.contents))
                        }
                        // This drops the mark but keeps the same reference; if the mark was
                        // already clear, map stays null and nothing is written.
                        buffer.entries.set(buffer.entries.reference, false)
                    }
                }
                if (map != null) {
                    val owner = buffer.owner as UserState
                    owner.store.writeKeys(owner.sessionId as String, map, buffer.internal)
                }
            }
            // Branches that only hand target to a static method do no check beyond the cast.
            5 -> com.vungle.ads.internal.session.b_2.b(target as File)
            6 -> com.vungle.ads.internal.ui.x_2.a(true, target as com.vungle.ads.internal.ui.x_2)
            7 -> (target as ControlsPanel).setVisible(false)
            8 -> (target as PlaybackView).refresh()
            9 -> (target as OverlayView).invalidate()
            10 -> com.vungle.ads.internal.ui.view.g_2.a(target as com.vungle.ads.internal.ui.view.g_2)
            11 -> {
                val request = target as DownloadRequest
                // Completes the request with a DownloadResult carrying a TimeoutException.
                request.complete(
                    true,
                    null,
                    DownloadResult(TimeoutException("NetworkRequest timeout reached")),
                )
            }
            12 -> {
                val starter = target as DeferredStart
                // Both flags change before start(), so a second run, or a reentrant one from
                // inside start(), sees started true and skips; if pending is false, nothing
                // starts.
                if (!starter.started && starter.pending) {
                    starter.pending = false
                    starter.started = true
                    starter.start()
                }
            }
            13 -> (target as DisplayController).refresh()
            14 -> (target as CarouselLayoutManager).requestLayout()
            15 -> InMobiAudio.a(target as InMobiAudio)
            16 -> {
                val task = (target as SetupRetry).task as VideoSetupTask
                // A cancelled task is left alone; retryCount is only logged here, not incremented.
                if (!task.cancelled) {
                    r0_2.j("Recorder", "Retry setupVideo #" + task.retryCount)
                    val recorder = task.recorder
                    val future: ListenableFuture<*> = recorder.reset()
                    val surfaceRequest = task.surfaceRequest
                    val timebase = task.timebase
                    // The next step waits for the reset. When the future completes, successfully
                    // or not, a DeferredAction holding the task, surface request and timebase runs
                    // on the recorder's executor.
                    future.addListener(DeferredAction(25, task, surfaceRequest, timebase), recorder.executor)
                }
            }
            17 -> (target as VideoOutput).notifyChanged()
            18 -> ((target as PendingOperation).completer as ResultCompleter).complete(null)
            19 -> com.chartboost.sdk.impl.d_2.a(target as com.chartboost.sdk.impl.d_2)
            20 -> el.a(target as el)
            21 -> oc_2.a(target as oc_2)
            22 -> xl.n(target as xl)
            23 -> zg.a(target as zg)
            24 -> {
                val registry = target as InstanceRegistry
                // A closed registry is neither drained nor rescheduled, which stops the periodic
                // cleanup.
                if (!registry.closed) {
                    // Drain references whose instances were collected and tell the host to release them
                    while (true) {
                        // poll() does not block; null means the queue is empty and ends the loop.
                        val ref = registry.referenceQueue.poll() as TrackedReference? ?: break
                        // A reference with no identifier is skipped. Otherwise its id is dropped
                        // from both instance maps before the host is told.
                        val id = (registry.identifiersByReference as MutableMap<TrackedReference, Long>).remove(ref)
                            ?: continue
                        registry.strongInstances.remove(id)
                        registry.weakInstances.remove(id)
                        val holder = registry.apiHolder as ApiHolder
                        val callback = RemovalCallback(id, 1)
                        val hostApi = holder.api as HostApi
                        val codec = HostApi.codec
                        val messenger = hostApi.messenger
                        // The message body is a one-element list holding the id, and the reply
                        // goes to a RemovalCallback for that same id.
                        MessageChannel(
                            messenger,
                            "dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager.removeStrongReference",
                            codec,
                            null,
                            24,
                        ).send(listOf(id), ReplyHandler(callback, 13))
                    }
                    // Reposts the registry's own cleanup runner after cleanupIntervalMillis, so
                    // draining repeats until the registry is closed.
                    registry.handler.postDelayed(registry.cleanupTask as TaskRunner, registry.cleanupIntervalMillis)
                }
            }
            25 -> {
                val loader = target as EmojiLoader
                synchronized(loader.lock) {
                    // With no callback set, the load is skipped and finish() is not called; this
                    // return leaves run() itself.
                    if (loader.callback == null) {
                        return
                    }
                }
                try {
                    val result = loader.fetchFont()
                    val resultCode = result.resultCode
                    if (resultCode == 2) synchronized(loader.lock) {}
                    // Any non-zero code becomes a RuntimeException naming it, e.g. code 3 gives a
                    // message ending "(3)"; the catch below reports it through onFailed.
                    if (resultCode != 0) {
                        throw RuntimeException("fetchFonts result is not OK. (" + resultCode + ")")
                    }
                    // The two trace sections nest: the inner finally closes the metadata section
                    // and the outer finally closes the typeface section, so both close in reverse
                    // order even when a step throws.
                    val metadata = try {
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                        val context = loader.context
                        val fontFamily = arrayOf(result)
                        val typeface = TypefaceFactory.impl.create(context, fontFamily, 0)
                        val buffer = r0_2.C(loader.context, result.uri)
                        // A null buffer or typeface aborts with an exception that is reported
                        // through onFailed like any other failure.
                        if (buffer == null || typeface == null) {
                            throw RuntimeException("Unable to open file.")
                        }
                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create")
                            EmojiMetadata(typeface, MetadataReader.read(buffer))
                        } finally {
                            Trace.endSection()
                        }
                    } finally {
                        Trace.endSection()
                    }
                    // The callback is read again under the lock because it may have been cleared
                    // since the check above; ?. then skips it.
                    synchronized(loader.lock) {
                        loader.callback?.onLoaded(metadata)
                    }
                    // finish() follows the callback on both paths; an exception thrown by onLoaded
                    // is caught below and reported through onFailed.
                    loader.finish()
                } catch (t: Throwable) {
                    synchronized(loader.lock) {
                        loader.callback?.onFailed(t)
                    }
                    loader.finish()
                }
            }
            // The script calls animateModalIn only when a function by that name is defined, so a
            // page without it raises no script error.
            26 -> (target as com.fyber.inneractive.sdk.flow.promo.ignite.ui.b_2)
                .a("if(typeof animateModalIn === 'function') { animateModalIn(); }")
            27 -> d70.b(target as d70)
            28 -> g2_2.a(target as g2_2)
            else -> i70.a(target as i70)
        }
    }
}
