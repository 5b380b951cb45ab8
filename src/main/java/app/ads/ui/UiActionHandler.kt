/*
 * Single-argument function whose behaviour is fixed by kind at construction. Each branch casts
 * target and the argument to the types it expects, so a mismatch throws ClassCastException.
 * Side-effect branches return Unit; these cover dialog actions, store failure, disk cache errors,
 * future completion, show tracking and detector scoring. The rest return a value such as a
 * cached-file pair, a file check, a connection, a held value or an encoded query pair.
 */
package app.ads.ui

import ads2.TaskState
import jalverex.JalveRexDetector
import core.ValueHolder
import diskcache.DiskCache
import factory.ConnectionFactory
import model.CreativeCheckPolicy
import model.DetectorResult
import model.DialogAction
import model.DialogActionType
import model.FrameSample
import storage.RenderCache
import store.FailedState
import store.FileConnection
import store.StoreConnection
import store.StoreController
import util.Base64Decoder
import io.bidmachine.AdResponse
import io.bidmachine.AdResponseAdProcessCallback
import io.bidmachine.TrackEventType
import android.content.ClipData
import android.content.ClipboardManager
import android.view.View
import com.google.android.gms.internal.play_billing.s0_2
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.net.URLEncoder
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

class UiActionHandler(val kind: Int, val target: Any) : Lambda<Any?>(1), (Any?) -> Any? {
    override fun invoke(value: Any?): Any? {
        return when (kind) {
            0 -> {
                val event = value as DialogAction
                val helper = target as FirebaseMessagingHelper
                when (event.type) {
                    // Failures opening the link or reaching the clipboard are caught by
                    // runCatching and dropped. Other action types do nothing.
                    DialogActionType.OPEN_LINK -> runCatching {
                        Base64Decoder.openLink(helper.context, event.payload)
                    }
                    DialogActionType.COPY_TEXT -> runCatching {
                        (helper.context.getSystemService("clipboard") as? ClipboardManager)?.setPrimaryClip(
                            ClipData.newPlainText(
                                "",
                                event.payload
                            )
                        )
                    }
                    else -> {

                    }
                }
                Unit
            }
            // Yields a pair of the key and its cached file, or null when the cache has none.
            1 -> (target as RenderCache).getCachedFile(value as String)?.let { file ->
                Pair(value, file)
            }
            // Returns whether the path is a regular file, and counts each true result in the
            // shared IntRef.
            2 -> (value as File).isFile.also { valid ->
                if (valid) {
                    (target as Ref.IntRef).element++
                }
            }
            3 -> {
                val error = value as Throwable?
                val controller = target as StoreController
                error?.let { controller.state.update(FailedState(it)) }
                // The connection is closed only if it was already created, so a failure never
                // forces the lazy value to be built just to close it.
                if (controller.lazyConnection.isInitialized()) {
                    (controller.lazyConnection.value as StoreConnection).close()
                }
                Unit
            }
            4 -> FileConnection((target as ConnectionFactory).serializer, value as File)
            5 -> {
                value as IOException
                target as DiskCache
                target.hasErrors = true
                Unit
            }
            6 -> {
                value as Void?
                (target as ValueHolder).value
            }
            7 -> {
                val entry = value as Map.Entry<*, *>
                val scrollables = target as Collection<*>
                val parent = entry.value as View
                Xd.m_2.W(scrollables, C0.Q_2.k(parent))
            }
            8 -> {
                val error = value as Throwable?
                val multipartWorker = target as androidx.work.m_2
                if (error == null) {
                    // With no error, the future must already be done or require throws
                    // IllegalArgumentException. A cancellation cancels the future, and any other
                    // error is passed on, unwrapped to its cause when one exists.
                    require(multipartWorker.b.isDone)
                } else if (error is CancellationException) {
                    multipartWorker.b.cancel(true)
                } else {
                    multipartWorker.b.k(error.cause ?: error)
                }
                Unit
            }
            9 -> {
                val response = value as AdResponse
                val callback = target as AdResponseAdProcessCallback
                // The set's add returns false for an already tracked Show, so eventFinish runs at
                // most once per callback.
                if (callback.trackedEvents.add(TrackEventType.Show)) {
                    response.eventFinish(TrackEventType.Show, true)
                }
                Unit
            }
            10 -> {
                val frames = value as List<FrameSample>
                val detector = target as JalveRexDetector
                if (detector.isActive()) {
                    // The score is the flagged share of total region weight. For example, weights
                    // 2, 3 and 5 with the last two flagged give 8 / 10 = 0.8, which counts as
                    // broken for a threshold of 0.5. A zero total gives a score of 0.
                    val totalScore = frames.sumOf { it.region.weight.toDouble() }
                    val matchedScore = frames.sumOf {
                        if (it.flagged) it.region.weight.toDouble() else 0.0
                    }
                    val score = if (totalScore == 0.0) 0.0 else matchedScore / totalScore
                    val isBroken = score >= detector.params.threshold
                    if (!detector.params.reportOnlyDetected || isBroken) {
                        val task = DetectorResult(
                            if (isBroken) 1.0 else 0.0,
                            detector.elementId,
                            detector.adElementName,
                            System.currentTimeMillis() - detector.timestamp,
                            frames
                        )
                        // Equal results are skipped unless duplicates are allowed. The detector's
                        // activity is checked again before notifying, and nothing is delivered to
                        // a destroyed task state.
                        if (detector.params.reportDuplicates || !detector.tasks.contains(task)) {
                            detector.tasks.add(task)
                            if (detector.isActive()) {
                                s0_2.a("JalveRexDetector", "Notify detector result: %s", false, task)
                                val state = detector.listener.owner as TaskState
                                if (!state.status.isDestroyed.get()) {
                                    state.callbacks?.onDetectorResult(task)
                                }
                            }
                        }
                    }
                    val policy = detector.params.stopPolicy
                    // Cancels when the ValidCreative policy sees a broken result, the JalveRex
                    // policy sees a clean one, or the policy is Never. Otherwise the detector is
                    // marked completed.
                    if (policy == CreativeCheckPolicy.ValidCreative && isBroken || policy == CreativeCheckPolicy.JalveRex && !isBroken || policy == CreativeCheckPolicy.Never) {
                        detector.cancel()
                    } else {
                        detector.completed.set(true)
                    }
                }
                Unit
            }
            else -> {
                val key = value as String
                (target as JSONObject).opt(key)?.let {
                    try {
                        URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(
                            "$it",
                            "UTF-8"
                        )
                    } catch (e: Exception) {
                        null
                    }
                }
            }
        }
    }
}
