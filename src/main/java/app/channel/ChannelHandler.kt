/*
 * Handles Flutter channel messages, media track labels, ID3 tag peeking, capture-session failures,
 * ad-phase events and attribution responses, all in one class. Each method casts the untyped
 * target field to the type it needs, so an instance only works for the methods that match what its
 * constructor stored there. The mode value chooses which channel the messenger constructor builds
 * and which branch onMethodCall takes. The label methods chain getTrackDescription to
 * getRoleFlagsLabel or getTrackLabel and then joinNonEmpty, and all of them read strings from a
 * Resources target. handle parses a server reply, may call handleDdlCallback, and may start a
 * background thread.
 */
package app.channel

import mediasource.LoaderCallback
import mediasource.SequenceableLoader
import mediasource.TrackGroupArray

import logging.Logger

import android.app.Application
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.view.accessibility.AccessibilityEvent

import androidx.datastore.preferences.protobuf.r0_2
import androidx.media3.common.Format

import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.gms.internal.play_billing.s0_2

import mediacommon.MimeTypes
import mediacommon.TrackGroup

import io.bidmachine.v0_2
import io.bidmachine.iab.vast.activity.f_2
import io.flutter.view.a_2
import io.flutter.view.g_2

import java.io.EOFException
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.CancellationException

import ads2.AdPhaseController
import ads2.AdPhaseListener

import org.json.JSONException
import org.json.JSONObject

import app.bridge3.CallbackHandler

import bridge.CaptureSession
import bridge.DeviceAdapter
import bridge.StateUtils

import singular.LogUtils
import singular.PrefStore
import singular.ResponseHandler
import singular.SdidPrefs
import singular.SingularSession
import singular.Utils

import vast.CloseListener

import sensitivecontent.ContentSensitivityHandler

import app.rtsp.Task

import mraid.MraidError

import channels.BinaryMessenger
import channels.JsonMessageCodec
import channels.JsonMethodCodec
import channels.MessageHandler
import channels.MethodCall
import channels.MethodCallHandler
import channels.MethodChannel
import channels.MethodResult
import channels.StandardMethodCodec

import concurrent.FutureCallback
import callbacks.Callback
import hls.HlsMediaPeriod
import errors.AdError
import placement.AdPlacement
import placement.PlacementTask
import dispatch.Dispatcher
import threading.MainThread
import results.ReplyResult
import processtext.ProcessTextHandler
import id3.DecoderFactory
import id3.Id3Decoder
import parsing.ParsableBytes
import links.LinkEvent
import engine.DartMessenger
import messages.BasicMessageChannelRequest
import handlers.CallHandler

/**
 * target holds the object every method casts to its own type, and a cast to the wrong type throws
 * ClassCastException. mode is read only by onMethodCall and the messenger constructor.
 */
class ChannelHandler(
    @JvmField var target: Any?,
    @JvmField val mode: Int
) : MessageHandler, MethodCallHandler, FutureCallback, LoaderCallback, ResponseHandler, AdPhaseListener, Callback,
    CloseListener {

    /**
     * Mode 6 builds a JSON message channel named flutter/system, and any other mode builds a
     * flutter/navigation method channel. Either way the result replaces the null target.
     */
    constructor(messenger: DartMessenger, mode: Int) : this(null, mode) {
        when (mode) {
            6 -> {
                target = BasicMessageChannelRequest(
                    messenger,
                    "flutter/system",
                    JsonMessageCodec.INSTANCE,
                    null,
                    24
                )
            }
            else -> {
                val handler = CallHandler(21)
                val channel = MethodChannel(
                    messenger,
                    "flutter/navigation",
                    JsonMethodCodec.INSTANCE,
                    null
                )
                target = channel
                channel.setMethodCallHandler(handler)
            }
        }
    }

    /**
     * The 10-byte buffer matches the fixed ID3 header size that readId3Metadata peeks into. It
     * must be at least that large.
     */
    constructor() : this(ParsableBytes(10), 0)

    /**
     * Mode 13 is never tested by onMethodCall, so it falls into that method's else branch. The
     * Resources target serves the label methods.
     */
    constructor(resources: Resources) : this(resources, 13)

    /**
     * target stays null here. The handler keeps a back-reference to this instance and gets an
     * empty map, and nothing outside the new MethodChannel keeps a reference to that channel.
     */
    constructor(messenger: BinaryMessenger) : this(null, 2) {
        val handler = CallbackHandler()
        handler.holder = this
        handler.delegate = HashMap<String, Any>()
        MethodChannel(
            messenger,
            "flutter/keyboard",
            StandardMethodCodec.INSTANCE,
            null
        ).setMethodCallHandler(handler)
    }

    /**
     * Builds the result left to right. The first non-empty part is taken as-is, and each later
     * non-empty part is merged with the running result through a two-argument format resource. For
     * ("", "A", "B"), result becomes "A" and then the formatted pair of "A" and "B". With no
     * non-empty part it returns "".
     */
    fun joinNonEmpty(vararg parts: String): String {
        var result = ""

        for (part in parts) {
            if (part.isEmpty()) {
                // skip
            } else if (TextUtils.isEmpty(result)) {
                result = part
            } else {
                result = (target as Resources).getString(2131951787, result, part)
            }
        }

        return result
    }

    /**
     * Each call counts down one pending wrapper preparation. Only the call that brings the count
     * to zero or below builds the combined track groups and notifies the callback.
     */
    fun combineTrackGroups() {
        val period = target as HlsMediaPeriod
        period.pendingPrepareCount--
        if (period.pendingPrepareCount <= 0) {
            var totalGroups = 0
            // The first pass only sums group counts, so the array can be sized exactly before it
            // is filled.
            for (wrapper in period.sampleStreamWrappers) {
                wrapper.assertPrepared()
                totalGroups += wrapper.trackGroups.length
            }

            val trackGroups = arrayOfNulls<TrackGroup>(totalGroups)
            var currentGroup = 0
            for (wrapper in period.sampleStreamWrappers) {
                wrapper.assertPrepared()
                val groupCount = wrapper.trackGroups.length
                for (groupIndex in 0 until groupCount) {
                    wrapper.assertPrepared()
                    // Groups keep wrapper order. With wrappers holding 2 and 3 groups, slots 0–1
                    // come from the first and slots 2–4 from the second.
                    trackGroups[currentGroup++] = wrapper.trackGroups.get(groupIndex)
                }
            }

            period.trackGroups = TrackGroupArray(*trackGroups)
            // onPrepared runs only after trackGroups is assigned, so the callback sees the full
            // array.
            period.callback.onPrepared(period)
        }
    }

    /**
     * Builds a capitalized language name, appends any role labels, and falls back to format.label
     * only when both are empty.
     */
    fun getTrackLabel(format: Format): String {
        val language = format.language
        // A null, empty or "und" language produces no language part.
        var languageLabel = if (TextUtils.isEmpty(language) || "und" == language) {
            ""
        } else {
            val languageLocale = Locale.forLanguageTag(language)
            val displayLocale = Locale.getDefault(Locale.Category.DISPLAY)
            val languageName = languageLocale.getDisplayName(displayLocale)
            if (!TextUtils.isEmpty(languageName)) {
                try {
                    // The offset is found by code point, so a first character made of a surrogate
                    // pair is uppercased whole. For example, "español" becomes "Español" in the
                    // display locale.
                    val firstCodePoint = languageName.offsetByCodePoints(0, 1)
                    languageName.substring(0, firstCodePoint).uppercase(displayLocale) + languageName.substring(firstCodePoint)
                } catch (ignored: IndexOutOfBoundsException) {
                    languageName
                }
            } else {
                ""
            }
        }

        languageLabel = joinNonEmpty(languageLabel, getRoleFlagsLabel(format))
        // The explicit label is used only when both the language and role parts came out empty.
        if (TextUtils.isEmpty(languageLabel)) {
            val label = format.label
            languageLabel = if (TextUtils.isEmpty(label)) "" else label
        }

        return languageLabel
    }

    /**
     * Each tested bit adds one resource string, joined in fixed order through joinNonEmpty. With
     * no tested bits set, it returns "".
     */
    fun getRoleFlagsLabel(format: Format): String {
        var result = if ((format.roleFlags and 2) == 0) {
            ""
        } else {
            (target as Resources).getString(2131951791)
        }

        val trackResources = target as Resources
        if ((format.roleFlags and 4) != 0) {
            result = joinNonEmpty(result, trackResources.getString(2131951794))
        }

        if ((format.roleFlags and 8) != 0) {
            result = joinNonEmpty(result, trackResources.getString(2131951793))
        }

        // 1088 is 1024 + 64, so either of those two bits adds the same string.
        return if ((format.roleFlags and 1088) != 0) {
            joinNonEmpty(result, trackResources.getString(2131951792))
        } else {
            result
        }
    }

    /**
     * Works out a track type, builds parts for that type, and uses a language-based fallback
     * string if everything came out empty.
     */
    fun getTrackDescription(format: Format): String {
        var trackType = MimeTypes.getTrackType(format.n)
        // If the primary lookup returns -1, the code tries the video mime check first, then the
        // audio mime check, then dimensions, then the G and channel-count fields. It treats 2 as
        // video-like and 1 as audio-like.
        if (trackType == -1) {
            trackType = when {
                MimeTypes.getVideoMediaMimeType(format.k) != null -> 2
                MimeTypes.getAudioMediaMimeType(format.k) != null -> 1
                // Here -1 means unset, so a single known dimension is enough to choose type 2.
                format.width != -1 || format.height != -1 -> 2
                format.G != -1 || format.channelCount != -1 -> 1
                else -> -1
            }
        }

        val resources = target as Resources
        // Type 2 joins role flags, resolution and the scaled j value. Type 1 joins the track
        // label, a channel-layout string and the same j value. Any other type uses only the track
        // label.
        return when (trackType) {
            2 -> {
                var parts = joinNonEmpty(
                    getRoleFlagsLabel(format),
                    if (format.width == -1 || format.height == -1) {
                        ""
                    } else {
                        resources.getString(2131951790, format.width, format.height)
                    },
                    if (format.j == -1) {
                        ""
                    } else {
                        // j is divided by 1,000,000 as a float before formatting. For example,
                        // 2500000 becomes 2.5.
                        resources.getString(2131951788, format.j.toFloat() / 1000000.0f)
                    }
                )
                parts
            }
            1 -> {
                var parts = joinNonEmpty(
                    getTrackLabel(format),
                    when {
                        format.channelCount == -1 -> ""
                        // Zero or negative counts are skipped as well as the -1 sentinel.
                        format.channelCount < 1 -> ""
                        else -> when (format.channelCount) {
                            1 -> resources.getString(2131951789)
                            2 -> resources.getString(2131951798)
                            // Counts 6 and 7 share one string. Counts 3–5 and anything above 8 use
                            // the final default string.
                            6, 7 -> resources.getString(2131951800)
                            8 -> resources.getString(2131951801)
                            else -> resources.getString(2131951799)
                        }
                    },
                    if (format.j == -1) {
                        ""
                    } else {
                        resources.getString(2131951788, format.j.toFloat() / 1000000.0f)
                    }
                )
                parts
            }
            else -> getTrackLabel(format)
        }.ifEmpty {
            // This runs only when the chosen branch produced "". A blank or null language gives
            // the plain fallback, and otherwise the language code is formatted into the string.
            val language = format.language
            if (language == null || language.trim { it <= ' ' }.isEmpty()) {
                resources.getString(2131951802)
            } else {
                resources.getString(2131951803, language)
            }
        }
    }

    /**
     * Decodes an accessibility message map by its "type" key and acts on it. The caller always
     * receives a null reply, including for unknown types and when no handler is set.
     */
    override fun onMessage(payload: Any?, reply: DeviceAdapter) {
        val accessibilityChannel = target as v0_2
        // With no handler on the target, the message is answered at once and otherwise ignored.
        if (accessibilityChannel.e == null) {
            reply.send(null)
            return
        }

        val message = payload as HashMap<*, *>
        val type = message["type"] as String
        val data = message["data"] as HashMap<*, *>?

        when (type) {
            "tooltip" -> {
                // tooltip and announce read "message" from the nested data map. tap, focus and
                // longPress read "nodeId" from the top-level map.
                val tooltip = data!!["message"] as String?
                if (tooltip != null) {
                    val handler = accessibilityChannel.e as a_2
                    // Tooltips are sent as an event only below API 28. From API 28 the message is
                    // read but nothing is sent.
                    if (Build.VERSION.SDK_INT < 28) {
                        val accessibility = handler.a as g_2
                        val event: AccessibilityEvent = accessibility.e(0, 32)
                        event.text.add(tooltip)
                        accessibility.i(event)
                    }
                }
            }
            "announce" -> {
                val announcement = data!!["message"] as String?
                if (announcement != null) {
                    val handler = accessibilityChannel.e as a_2
                    // At API 36 and above a warning is logged, but the announcement is still made.
                    if (Build.VERSION.SDK_INT >= 36) {
                        Log.w(
                            "AccessibilityBridge",
                            "Using AnnounceSemanticsEvent for accessibility is deprecated on Android. Migrate to using semantic properties for a more robust and accessible user experience.\nFlutter: If you are unsure why you are seeing this bug, it might be because you are using a widget that calls this method. See https://github.com/flutter/flutter/issues/165510 for more details.\nAndroid documentation: https://developer.android.com/reference/android/view/View#announceForAccessibility(java.lang.CharSequence)"
                        )
                    }
                    (handler.a as g_2).a.announceForAccessibility(
                        announcement
                    )
                }
            }
            "tap" -> {
                // The node id is passed with a numeric code (1 for tap, 8 for focus, 2 for
                // longPress). Each gesture uses its own code.
                val nodeId = message["nodeId"] as Int?
                if (nodeId != null) {
                    ((accessibilityChannel.e as a_2).a as g_2).h(
                        nodeId,
                        1
                    )
                }
            }
            "focus" -> {
                val nodeId = message["nodeId"] as Int?
                if (nodeId != null) {
                    ((accessibilityChannel.e as a_2).a as g_2).h(
                        nodeId,
                        8
                    )
                }
            }
            "longPress" -> {
                val nodeId = message["nodeId"] as Int?
                if (nodeId != null) {
                    ((accessibilityChannel.e as a_2).a as g_2).h(
                        nodeId,
                        2
                    )
                }
            }
        }

        // Sent after any branch, so every handled message gets exactly one null reply.
        reply.send(null)
    }

    override fun onMethodCall(call: MethodCall, result: MethodResult) {
        // Starts at 2 because that value is reported or applied as-is when the sensitivity is 2.
        var index = 2
        // Mode 4 serves the process-text channel, every other mode the sensitive-content channel.
        when (mode) {
            4 -> {
                val handler = target as CallbackHandler
                // If no holder is set, the call gets no reply at all.
                if ((handler.holder as ProcessTextHandler?) != null) {
                    val method = call.method
                    val arguments = call.arguments
                    // Only the two ProcessText methods are handled. Every other name gets
                    // notImplemented.
                    if (method != "ProcessText.processTextAction") {
                        if (method != "ProcessText.queryTextActions") {
                            (result as ReplyResult).notImplemented()
                        } else {
                            try {
                                val actions = (handler.holder as ProcessTextHandler).queryTextActions()
                                (result as ReplyResult).success(actions)
                            } catch (e: IllegalStateException) {
                                (result as ReplyResult).error("error", e.message, null)
                            }
                        }
                    } else {
                        try {
                            // Arguments are positional: action id, text, then a read-only flag.
                            // processTextAction is responsible for completing the result.
                            val list = arguments as ArrayList<*>
                            val actionId = list[0] as String?
                            val text = list[1] as String?
                            val readOnly = list[2] as Boolean
                            (handler.holder as ProcessTextHandler).processTextAction(
                                actionId,
                                text,
                                readOnly,
                                result as ReplyResult
                            )
                        } catch (e: IllegalStateException) {
                            (result as ReplyResult).error("error", e.message, null)
                        }
                    }
                }
            }
            else -> {
                val dispatcher = target as Dispatcher
                if ((dispatcher.target as ContentSensitivityHandler?) != null) {
                    when (call.method) {
                        "SensitiveContent.getContentSensitivity" -> {
                            try {
                                val sensitivity =
                                    (dispatcher.target as ContentSensitivityHandler).getContentSensitivity()
                                // Maps 0→0, 1→1, 2→2 (the starting value) and any other value→3.
                                // For example, a sensitivity of 5 is reported as 3.
                                if (sensitivity != 0) {
                                    if (sensitivity != 1) {
                                        if (sensitivity != 2) {
                                            index = 3
                                        }
                                    } else {
                                        index = 1
                                    }
                                } else {
                                    index = 0
                                }
                                (result as ReplyResult).success(index)
                            } catch (e: IllegalStateException) {
                                (result as ReplyResult).error("error", e.message, null)
                            } catch (e: IllegalArgumentException) {
                                (result as ReplyResult).error("error", e.message, null)
                            }
                        }
                        "SensitiveContent.setContentSensitivity" -> {
                            // A non-Int argument throws here, before the try, so it is not turned
                            // into an error reply.
                            val requested = call.arguments as Int
                            try {
                                val handler = dispatcher.target as ContentSensitivityHandler
                                if (requested != 0) {
                                    if (requested != 1) {
                                        if (requested != 2) {
                                            // Values outside 0–2 throw, and the catch below turns
                                            // this into an "error" reply without calling
                                            // setContentSensitivity.
                                            throw IllegalArgumentException(
                                                StateUtils.concat(
                                                    requested,
                                                    "contentSensitivityIndex ",
                                                    " not known to the SensitiveContentChannel."
                                                )
                                            )
                                        }
                                    } else {
                                        index = 1
                                    }
                                } else {
                                    index = 0
                                }
                                // Here 0 and 1 pass through, and 2 reaches this call through the
                                // starting index of 2.
                                handler.setContentSensitivity(index)
                                (result as ReplyResult).success(null)
                            } catch (e: IllegalStateException) {
                                (result as ReplyResult).error("error", e.message, null)
                            } catch (e: IllegalArgumentException) {
                                (result as ReplyResult).error("error", e.message, null)
                            }
                        }
                        "SensitiveContent.isSupported" -> {
                            // Support is reported from the API level alone (35 or newer), without
                            // asking the handler.
                            val isSupported: Boolean = Build.VERSION.SDK_INT >= 35
                            (result as ReplyResult).success(isSupported)
                        }
                        else -> (result as ReplyResult).notImplemented()
                    }
                }
            }
        }
    }

    /**
     * Runs when opening the capture session fails. It always stops the opener under the session
     * lock, and closes the session only in some states.
     */
    override fun onFailure(e: Throwable) {
        val session = target as CaptureSession
        synchronized(session.lock) {
            session.opener.stop()
            val state = StateUtils.ordinal(session.state)
            // Only state ordinals 3, 5 and 6 lead to a close. In any other state the failure is
            // dropped after the opener stops.
            if (state == 3 || state == 5 || state == 6) {
                // A cancellation is not logged and does not close the session.
                if (e !is CancellationException) {
                    r0_2.K(
                        "CaptureSession",
                        "Opening session with fail ${StateUtils.stateName(session.state)}",
                        e
                    )
                    session.close()
                }
            }
        }
    }

    /**
     * Peeks through consecutive ID3 tags at the start of input and decodes only the first one. It
     * then leaves the peek position just past all of them and returns null if none was found.
     */
    fun readId3Metadata(input: TrackingOptions, decoderFactory: DecoderFactory): Metadata? {
        var headerDataBuffer = target as ParsableBytes
        var metadata: Metadata? = null
        var totalOffset = 0

        while (true) {
            val headerSize = 10
            var success = true

            try {
                // Running out of input before a full 10-byte header ends the scan, so it is not
                // treated as an error.
                input.peekFully(headerDataBuffer.data, 0, headerSize, false)
            } catch (e: EOFException) {
                success = false
            }

            if (!success) {
                break
            }

            headerDataBuffer.setPosition(0)
            // 4801587 is 0x494433, the "ID3" tag
            if (headerDataBuffer.readUnsignedInt24() != 4801587) {
                break
            }

            // Skips the two version bytes and the flags byte that follow the three-byte tag id.
            headerDataBuffer.skipBytes(3)
            // The synchsafe size uses 7 bits per byte. Bytes 00 00 02 01 give 2×128+1 = 257, so
            // packetSize is 267.
            val tagSize = headerDataBuffer.readSynchsafeInt()
            val packetSize = headerSize + tagSize

            // Only the first tag is copied, header included, and decoded. Later tags are only
            // skipped by their size.
            if (metadata == null) {
                val bytes = ByteArray(packetSize)
                System.arraycopy(headerDataBuffer.data, 0, bytes, 0, headerSize)
                input.peekFully(bytes, headerSize, tagSize, false)
                metadata = Id3Decoder(decoderFactory).decode(packetSize, bytes)
            } else {
                input.advancePeekPosition(tagSize, false)
            }

            totalOffset += packetSize
        }

        // Resetting and then advancing by the total puts the peek position exactly after every
        // tag. For tags of size 100 and 50 that is 110 + 60 = 170 bytes.
        input.peekPosition = 0
        input.advancePeekPosition(totalOffset, false)

        return metadata
    }

    /**
     * Completion needs no work in this handler.
     */
    override fun onDone() {}

    /**
     * Passes the target's w and u values to its m method together with an MraidError with code 5
     * and a close-click message.
     */
    override fun onCloseClicked() {
        val handler = target as f_2
        handler.m(
            handler.w,
            handler.u,
            MraidError(5, "Close button clicked")
        )
    }

    override fun onAdPhaseCompleted(adPhaseController: AdPhaseController) {
        // Once a phase completes, the controller is told to finish, with no other handling.
        adPhaseController.finish()
    }

    /**
     * Logs the load, makes the placement both listeners and builds a mode-19 dispatcher as the
     * callback. It then logs again and posts a placement task to the main thread.
     */
    override fun onAdPhaseLoaded(adPhaseController: AdPhaseController) {
        val placement = target as AdPlacement
        s0_2.a(
            placement.tag,
            "onAdPhaseLoaded (%s)", false, adPhaseController
        )
        // The placement is passed for both listener slots.
        adPhaseController.setListeners(placement, placement)
        adPhaseController.callback = Dispatcher(placement, 19)
        s0_2.a(
            placement.tag,
            "notifyPlaceholderLoaded", false,
            *arrayOfNulls<Any>(0)
        )
        // The follow-up work runs on the main thread, not inline in this callback.
        MainThread.post(PlacementTask(placement, 1))
    }

    override fun onAdPhaseError(adPhaseController: AdPhaseController, error: AdError) {}

    /**
     * Logs with the flag set to true, unlike the load logs, and then lets the controller handle
     * the failure.
     */
    override fun onAdPhaseFailToLoad(adPhaseController: AdPhaseController, error: AdError) {
        s0_2.a(
            (target as AdPlacement).tag,
            "onAdPhaseFailToLoad (%s) - %s", true, adPhaseController, error
        )
        adPhaseController.handleLoadFailure()
    }

    override fun onSuccess(o: Any?) {}

    /**
     * Forwards the request to the period's own callback, passing the period rather than the
     * loader.
     */
    override fun onContinueLoadingRequested(loader: SequenceableLoader) {
        val period = target as HlsMediaPeriod
        period.callback.onContinueLoadingRequested(period)
    }

    /**
     * Hands a deferred link from a server response to the link callback. It stops early when there
     * is no usable data, no handler is configured, or the timeout has passed.
     */
    fun handleDdlCallback(
        session: SingularSession,
        url: String?,
        passthrough: String?
    ) {
        // This parses as null URL, or both values empty. A URL of "" with passthrough "x"
        // continues.
        if (url == null || Utils.isEmpty(url) && Utils.isEmpty(passthrough)) {
            LogUtils.logger.info("Skipping DDL handling: URL is null or both URL and passthrough are empty")
            return
        }

        if (session.config.ddlHandler == null) {
            LogUtils.logger.warning("DDLHandler is not configured, ignoring callback for url = %s", url)
            return
        }

        // The elapsed value is measured from the target's timestamp. Anything over 60 ends
        // handling with a warning.
        val elapsedSeconds = Utils.elapsedSince((target as LogUtils).getTimestamp())
        if (elapsedSeconds > 60L) {
            LogUtils.logger.warning("DDLHandler timedout. timeout = %dms", 60L)
            return
        }

        try {
            val unifiedResponse = LinkEvent(
                url,
                passthrough,
                true,
                Uri.parse(url)
            )
            // If the unified callback reports it handled the event, nothing further runs.
            if (Utils.dispatchLink(unifiedResponse)) {
                LogUtils.logger.debug("Skipping legacy DDL callback: response was handled by the unified link callback")
                return
            }
        } catch (e: RuntimeException) {
            // A runtime failure in the unified callback is logged and reported as e109, and the
            // method returns.
            LogUtils.logger.error("Unified DDL callback failed; skipping legacy callback and continuing session processing", e)
            SingularSession.reportError("e109")
            return
        }

        Utils.isEmpty(url)
    }

    /**
     * Returns true only for a 200 response whose JSON status is "ok" (case-insensitive). Each
     * failure path reports its own error code and returns false.
     */
    override fun handle(
        session: SingularSession,
        responseCode: Int,
        responseText: String?
    ): Boolean {
        var result = true
        val handler = target as LogUtils

        // Any code other than 200 skips parsing entirely and reports e106.
        if (responseCode != 200) {
            SingularSession.reportError("e106")
            result = false
        } else {
            try {
                val jsonResponse = JSONObject(responseText)
                val status = jsonResponse.optString("status", "")
                if (status.equals("ok", ignoreCase = true)) {
                    // Runs only when key "k" holds "SDID" (any case) and the start-session flag
                    // has not been saved yet.
                    if (handler.containsKey("k") &&
                        (handler["k"] as String).equals("SDID", ignoreCase = true) &&
                        !SdidPrefs.getInstance().isStartSessionSent(session.application)
                    ) {
                        val sdidPrefs = SdidPrefs.getInstance()
                        val application: Application = session.application
                        val logger: Logger = SdidPrefs.logger
                        try {
                            logger.debug("setting pref did send start session with SDID to true")
                            // The flag is set in memory and then saved. Any throwable is only
                            // logged, so response handling goes on.
                            sdidPrefs.startSessionSent = true
                            PrefStore.open(application, "singular-pref-session")
                                .putBoolean("DID_SEND_START_SESSION_WITH_SDID", sdidPrefs.startSessionSent)
                        } catch (e: Throwable) {
                            logger.debug("failed setting pref did send start session with SDID")
                        }
                    }

                    val ddlUrl = jsonResponse.optString("ddl", "")
                    // A missing ddl field becomes "" while a missing passthrough becomes null. The
                    // emptiness check below treats both as empty.
                    val ddlPassthrough = jsonResponse.optString("deferred_passthrough", null)
                    // A configuration flag can turn off deferred-link handling, even when the
                    // response carries data.
                    if (!SingularSession.instance.config.skipDdlHandling &&
                        (!Utils.isEmpty(ddlUrl) || !Utils.isEmpty(ddlPassthrough))
                    ) {
                        handleDdlCallback(session, ddlUrl, ddlPassthrough)
                    }

                    val resolvedLink = jsonResponse.optString("resolved_singular_link", null)
                    if (!Utils.isEmpty(resolvedLink)) {
                        // A resolved link is dispatched only when resolving is required ("true",
                        // any case) and the elapsed time is still under the configured timeout.
                        val resolveRequired = handler["singular_link_resolve_required"] as String?
                        if (resolveRequired != null && resolveRequired.toBoolean() &&
                            Utils.elapsedSince(handler.getTimestamp()) < SingularSession.instance.config.resolveTimeout
                        ) {
                            val resolvedUri = Uri.parse(resolvedLink)
                            // If no original link can be pulled from the resolved URI, nothing is
                            // dispatched.
                            val origLink = Utils.extractLink(resolvedUri)
                            if (origLink != null) {
                                Utils.dispatchLink(
                                    LinkEvent(
                                        origLink,
                                        resolvedUri.getQueryParameter("_p"),
                                        false,
                                        resolvedUri
                                    )
                                )
                            }
                        }
                    }

                    val attributionInfo = jsonResponse.optJSONObject("attribution_info")
                    if (attributionInfo != null) {
                        session.setAttributionInfo(attributionInfo)
                    }

                    // A non-empty "u" value triggers a background task, at most once per value
                    // stored in the preferences.
                    val uuid = handler["u"] as String?
                    if (!Utils.isEmpty(uuid)) {
                        val licenseCheckerPref = PrefStore.open(session.application, "singular-licensing-api")
                        // The value is marked true before the thread starts, so a repeat response
                        // with the same value starts no second task.
                        if (!licenseCheckerPref.getBoolean(uuid)) {
                            PrefStore.open(session.application, "singular-licensing-api").putBoolean(uuid, true)
                            LogUtils.logger.debug("Trying to fetch license key from the Licensing Service")

                            val licenseThread = Thread(
                                Task(
                                    28, this, session, uuid
                                )
                            )
                            licenseThread.start()
                        }
                    }
                } else {
                    SingularSession.reportError("e107")
                    result = false
                }
            } catch (e: JSONException) {
                // A malformed body is logged and reported as both e108 and e109, and the method
                // returns false.
                LogUtils.logger.error("error in handle()", e)
                SingularSession.reportError("e108")
                SingularSession.reportError("e109")
                result = false
            }
        }

        // Stays true only when no failure path changed it.
        return result
    }
}
