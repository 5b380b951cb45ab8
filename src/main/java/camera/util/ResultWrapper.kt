/*
 * Wraps one untyped target object and a numeric type code, and exposes many unrelated callbacks
 * and helpers, most of which cast target to the class they need. A given instance therefore works
 * only for the methods that match how it was constructed. The future callbacks route outcomes by
 * type to ReplyUtils or to a log line. processImage sends a captured packet through buildYuvResult
 * or buildJpegResult to build a JPEG ImagePacket, and the header methods keep names and values
 * interleaved in one ArrayList. Other members bind event dispatchers, turn analytics events into
 * breadcrumbs, bump a stored counter inside a database transaction and parse caption service
 * descriptors.
 */
package camera.util

import ads.RegistrationCallback
import ads.ReplyUtils
import ads.ReplyWrapper
import analyticsevents.AnalyticsEventListener
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.Shader
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.util.Size
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.camera.core.internal.compat.quirk.IncorrectJpegMetadataQuirk
import androidx.datastore.preferences.protobuf.r0_2
import androidx.work.impl.WorkDatabase
import app.ads.bridge.BridgeHolder
import app.camera.FormatBuilder
import app.camera.TrackFormat
import audio.AudioSource
import breadcrumbs.BreadcrumbHandler
import breadcrumbsource.BreadcrumbHandlerRegistry
import builders.CaptureConfig
import capture.CaptureFailedException
import capture.CaptureSession
import capture.CaptureUseCase
import capture.CapturedImage
import capture.ConfigProvider
import capture.OperationCancelledException
import clock.ClockSync
import codec.CodecException
import collect.ListUtils
import com.google.android.gms.ads.AdInspectorError
import com.google.android.gms.ads.OnAdInspectorClosedListener
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.internal.ads.Om
import com.google.android.gms.internal.ads.lR
import com.google.android.gms.internal.play_billing.s0_2
import com.google.android.gms.measurement.AppMeasurementReceiver
import core.Config
import core.ImmutableConfig
import core.ListenerRegistry
import core.MutableConfig
import core.Quirks
import eventchannel.EventEmitter
import eventchannel.EventStreamHandler
import events.EventDispatcher
import exif.ExifReader
import factory.InstanceFactory
import flags.FlagSet
import futures.FutureListener
import futures.LogWriteTask
import http.Headers
import ime.ShowKeyboardRunnable
import imaging.ExifData
import install.referrer.EventErrorListener
import install.referrer.EventLogger
import install.referrer.ResponseCallback
import install.referrer.Session
import jpeg.YuvToJpegEncoder
import lifecycle.Releasable
import methodchannel.MethodResult
import org.chromium.support_lib_boundary.WebSettingsBoundaryInterface
import org.json.JSONException
import org.json.JSONObject
import packet.ImagePacket
import parsing.ByteReader
import player.PlaybackController
import processing.ProcessingInput
import shading.ShaderProvider
import sinks.SinkAdapter
import text.TextCharsets
import threading.WorkerThreadFactory
import tuning.TuningConfig
import useragent.UserAgentInfo
import workprefs.Preference
import workprefs.PreferenceDao
import java.io.ByteArrayInputStream
import java.io.IOException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.Collections
import java.util.EnumSet
import java.util.Objects
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class ResultWrapper : InstanceFactory, Releasable, io.flutter.view.o_2, ConfigProvider, ResponseCallback,
        EventErrorListener, OnAdInspectorClosedListener, AnalyticsEventListener, BreadcrumbHandlerRegistry,
        ShaderProvider, EventStreamHandler, FutureListener {
    /**
     * Selects the branch taken in onSuccess and onFailure, and in the Int and Quirks constructors
     * it decides which object becomes target.
     */
    val type: Int
    /**
     * Its real class depends on the constructor used. A method that casts it to a different class
     * throws ClassCastException.
     */
    var target: Any? = null

    /**
     * Builds an empty EnumSet for the parameterized type held in target. For example,
     * EnumSet<Color> yields EnumSet.noneOf(Color::class.java). A raw type, or an element type that
     * is not a concrete class, is rejected with the gson exception.
     */
    override fun construct(): Any {
        val type: Type = target as Type
        if (type !is ParameterizedType) throw com.google.gson.o_2("Invalid EnumSet type: $type")
        val elementType: Type = type.actualTypeArguments[0]
        if (elementType !is Class<*>) throw com.google.gson.o_2("Invalid EnumSet type: " + type.toString())
        @Suppress("UNCHECKED_CAST")
        return EnumSet.noneOf(elementType as Class<Nothing>) as Any
    }

    /**
     * Types 2 and 3 reply with null, and type 4 replies with the Int result widened to Long. Any
     * other type is treated as an audio source release and is only logged, with the source's hash
     * code in hex.
     */
    override fun onSuccess(result: Any?) {
        when (type) {
            2 -> ReplyUtils.success(null, target as ReplyWrapper)
            3 -> ReplyUtils.success(null, target as ReplyWrapper)
            4 -> ReplyUtils.success((result as Int).toLong(), target as ReplyWrapper)
            else -> r0_2.j(
                "Recorder",
                String.format("Released audio source successfully: 0x%x", (target as AudioSource).hashCode())
            )
        }
    }

    /**
     * Types 2 and 3 forward the error. Type 4 turns OperationCancelledException into a null
     * success, so a cancellation reaches the reply as success rather than as an error. Other types
     * log the failed audio release.
     */
    override fun onFailure(exception: Throwable?) {
        when (type) {
            2 -> ReplyUtils.error(target as ReplyWrapper, exception)
            3 -> ReplyUtils.error(target as ReplyWrapper, exception)
            4 -> {
                if (exception is OperationCancelledException) {
                    ReplyUtils.success(null, target as ReplyWrapper)
                } else {
                    ReplyUtils.error(target as ReplyWrapper, exception)
                }
            }
            else -> r0_2.j(
                "Recorder",
                String.format(
                    "An error occurred while attempting to release audio source: 0x%x",
                    (target as AudioSource).hashCode()
                )
            )
        }
    }

    /**
     * Copies the first plane's bytes out of the captured JPEG and pairs them with the packet's
     * Exif, size, crop, rotation and transform. When the quirk object is present, the bytes are
     * first trimmed to start at a later start-of-image marker if the marker walk does not reach
     * start of scan.
     */
    fun buildJpegResult(input: ProcessingInput, format: Int): ImagePacket {

        // Access to the image data (the JPEG segment)
        val packet = input.packet
        val jpegImage = packet.image as CapturedImage

        // Is the data corrupted?
        val quirk = (target as ResultWrapper).target as IncorrectJpegMetadataQuirk?
        val bytes: ByteArray = if (quirk != null) {

            // Buffer to ByteArray
            val buffer = jpegImage.planes()[0].buffer()
            // The array is sized by capacity. Only the trimming copy below bounds the result by
            // limit.
            val capacity = buffer.capacity()
            var bytes = ByteArray(capacity)
            buffer.rewind()
            buffer[bytes]

            // Walk the marker segments; reaching start of scan keeps the data from offset 0
            var jpegStartPosition = 0
            var startOfScanFound = false
            // Skips the first two bytes, where a JPEG's start-of-image marker sits.
            var offset = 2
            // The walk continues only while a marker plus its two-byte length fits and the current
            // byte is a marker prefix. Any other byte ends the walk without finding start of scan.
            while (offset + 4 <= capacity && bytes[offset] == 0xFF.toByte()) {
                if (bytes[offset + 1] == 0xDA.toByte()) { // JPEG SOS
                    startOfScanFound = true
                    break
                }
                // Jumps over the marker and its segment. The big-endian length counts itself but
                // not the marker, so bytes FF E1 00 10 at offset 2 move offset to 2 + 2 + 16 = 20.
                offset += 2 + (bytes[offset + 2].toInt() and 0xFF shl 8 or (bytes[offset + 3].toInt() and 0xFF))
            }

            // Otherwise the data starts at the first start-of-image marker after the header
            if (!startOfScanFound) {
                // -1 marks that no start-of-image marker was found, and in that case the buffer is
                // returned untrimmed.
                jpegStartPosition = -1
                // Searching from index 2 keeps the leading marker from matching. The first later
                // match wins.
                var i = 2
                while (i + 1 < capacity) {
                    if (bytes[i] == 0xFF.toByte() && bytes[i + 1] == 0xD8.toByte()) { // JPEG SOI
                        jpegStartPosition = i
                        break
                    }
                    i++
                }
            }
            if (jpegStartPosition != -1) {
                // Keeps bytes from the chosen start up to the buffer limit. When start of scan was
                // found, the start is 0, so this only cuts the array to limit.
                bytes = bytes.copyOfRange(jpegStartPosition, buffer.limit())
            }
            bytes
        } else {

            // Buffer to ByteArray
            val buffer = jpegImage.planes()[0].buffer()
            val bytes = ByteArray(buffer.capacity())
            buffer.rewind()
            buffer[bytes]
            bytes
        }
        val exif = packet.exif
        // Exif is required, and a packet without it fails here with NullPointerException.
        Objects.requireNonNull(exif)
        return ImagePacket(
            bytes,
            exif,
            format,
            packet.size,
            packet.cropRect,
            packet.rotationDegrees,
            packet.sensorToBufferTransform,
            packet.cameraCaptureResult
        )
    }

    /**
     * toTypedArray copies the interleaved name/value list into a new array.
     */
    fun getHeaders(): Headers {
        return Headers((target as ArrayList<String>).toTypedArray())
    }

    /**
     * Passes name and value to the s0_2 checks before appending. parseHeaderLine and appendHeader
     * do not do this.
     */
    fun addHeader(name: String, value: String) {
        s0_2.d(name)
        s0_2.e(value, name)
        appendHeader(name, value)
    }

    /**
     * Splits at the first colon after index 0. For example, "a: b" gives name "a" and value "b",
     * ":x: y" gives name ":x" and value "y", ":path" gives an empty name with value "path", and a
     * line with no colon is stored whole under an empty name. s must be non-empty because s[0] is
     * read.
     */
    fun parseHeaderLine(s: String) {
        val end = s.indexOf(':', 1)
        if (end != -1) {
            val name = s.substring(0, end)
            val value = s.substring(end + 1)
            appendHeader(name, value)
        } else if (s[0] == ':') {
            appendHeader("", s.substring(1))
        } else {
            appendHeader("", s)
        }
    }

    /**
     * Appends the name and then the trimmed value as two consecutive entries, keeping names at
     * even indexes. Duplicate names are kept.
     */
    fun appendHeader(name: String, value: String) {
        val headers: ArrayList<String> = target as ArrayList<String>
        headers.add(name)
        headers.add(value.trim())
    }

    /**
     * Scans pairs from the end and ignores case, so when a name repeats, the most recently added
     * value is returned. Returns null when no pair matches.
     */
    fun findLastValue(name: String): String? {
        val headers: ArrayList<String> = target as ArrayList<String>
        var i: Int = headers.size - 2
        while (i >= 0) {
            if (name.equals(headers[i], ignoreCase = true)) {
                return headers[i + 1]
            }
            i -= 2
        }
        return null
    }

    /**
     * Removes every pair whose name matches, ignoring case. After a removal, the index steps back
     * by two so that the next step revisits the same index, which now holds the following pair.
     */
    fun removeHeader(name: String) {
        val headers: ArrayList<String> = target as ArrayList<String>
        var i = 0
        while (i < headers.size) {
            if (name.equals(headers[i], ignoreCase = true)) {
                headers.removeAt(i)
                headers.removeAt(i)
                i -= 2
            }
            i += 2
        }
    }

    /**
     * Clears the listener that setEventListener installed on the bridge's dispatcher and notifies
     * the dispatcher of the change.
     */
    override fun removeEventListener(tag: Any?) {
        val dispatcher = (target as BridgeHolder).dispatcher as EventDispatcher
        dispatcher.listener = null
        dispatcher.notifyChanged()
    }

    /**
     * Ignores the flag and returns the stored shader itself.
     */
    override fun createShader(z: Boolean): Shader {
        return target as Shader
    }

    /**
     * Wraps the event channel callback in a SinkAdapter and installs it on the bridge's
     * dispatcher, replacing any earlier listener.
     */
    override fun setEventListener(tag: Any?, callback: EventEmitter) {
        val adapter = SinkAdapter(callback, 26)
        val dispatcher = (target as BridgeHolder).dispatcher as EventDispatcher
        dispatcher.listener = adapter
        dispatcher.notifyChanged()
    }

    /**
     * An inspector error becomes an error reply carrying its code as a string, its message and its
     * domain. No error becomes a null success.
     */
    override fun onAdInspectorClosed(error: AdInspectorError?) {
        if (error != null) {
            (target as MethodResult).error(
                error.code.toString(),
                error.message, error.domain
            )
        } else {
            (target as MethodResult).success(null)
        }
    }

    /**
     * Only the type is kept, and target starts as null.
     */
    constructor(type: Int, animate: Boolean) {
        this.type = type
    }

    constructor(target: Any?, type: Int) {
        this.type = type
        this.target = target
    }

    /**
     * Type 18 stores the IncorrectJpegMetadataQuirk from quirks, which may be null. Any other type
     * stores a nested type-18 wrapper, which is the shape buildJpegResult reads through
     * target.target.
     */
    constructor(quirks: Quirks, type: Int) {
        this.type = type
        target = when (type) {
            18 -> quirks.get(IncorrectJpegMetadataQuirk::class.java) as IncorrectJpegMetadataQuirk?
            else -> ResultWrapper(quirks, 18)
        }
    }

    /**
     * Chooses target by type: 11 gets a FlagSet for setIndexEnabled, and 21 gets an empty list for
     * the header methods. 27 gets a TuningConfig, and any other value gets a fresh MutableConfig,
     * as toConfig expects.
     */
    constructor(type: Int) {
        this.type = type
        target = when (type) {
            11 -> FlagSet(0)
            21 -> ArrayList<String>(20)
            27 -> TuningConfig(false, 5, 1.0f, 0)
            else -> MutableConfig.create()
        }
    }

    override fun provideConfig(): Config {
        return null!!
    }

    /**
     * A pool with no core threads, an unbounded maximum and a 60-second idle timeout. Its
     * SynchronousQueue hands each task straight to an idle thread or a newly created one.
     */
    constructor(threadFactory: WorkerThreadFactory) {
        type = 26
        target = ThreadPoolExecutor(
            0, Int.MAX_VALUE, 60L,
            TimeUnit.SECONDS, SynchronousQueue<Runnable>(), threadFactory
        )
    }

    override fun e() {
    }

    /**
     * Dispatches on the packet format and closes the captured image whether building succeeds or
     * throws. On failure the exception is rethrown after the close.
     */
    fun processImage(input: Any): Any {
        val processingInput = input as ProcessingInput
        val packet = processingInput.packet
        val format: Int = packet.format
        val inputImage = packet.image
        val result: ImagePacket

        try {
            // YUV_420_888 is re-encoded through buildYuvResult, JPEG and JPEG_R reuse their
            // encoded bytes, and any other format is rejected.
            result = when (format) {
                ImageFormat.YUV_420_888 -> buildYuvResult(processingInput)
                ImageFormat.JPEG, ImageFormat.JPEG_R -> buildJpegResult(processingInput, format)
                else -> throw IllegalArgumentException("Unexpected format: $format")
            }
        } catch (e: Throwable) {
            (packet.image as CapturedImage).close()
            throw e
        }
        (inputImage as CapturedImage).close()
        return result
    }

    companion object {
        @JvmStatic
        fun buildYuvResult(input: ProcessingInput): ImagePacket {
            val packet = input.packet
            val yuvImage = packet.image as CapturedImage
            val cropRect = packet.cropRect

            // Get the JPEG output from the YUV image.
            val jpegBytes: ByteArray
            try {
                // Codec errors surface as CaptureFailedException with the original as cause.
                jpegBytes = YuvToJpegEncoder.encode(yuvImage, cropRect, input.jpegQuality, packet.rotationDegrees)
            } catch (e: CodecException) {
                throw CaptureFailedException("Failed to encode the image to JPEG.", e)
            }

            // Read the Exif information from the encoded data.
            val metadata: ExifData
            metadata = try {
                val exif = ExifReader(
                    ByteArrayInputStream(jpegBytes)
                )
                ExifData(exif)
            } catch (e: IOException) {
                throw CaptureFailedException("Failed to extract Exif from YUV-generated JPEG", e)
            }

            // For a JPEG buffer in the output, the image size is the crop size.
            val yuvSize = Size(cropRect.width(), cropRect.height())
            // The crop now spans the whole output. For example, a crop of (100,50)-(740,530) gives
            // size 640x480 and rect (0,0)-(640,480).
            val rect = Rect(0, 0, cropRect.width(), cropRect.height())

            // The transform is made relative to the cropped input.
            val sensorToBufferTransformMatrix = Matrix(packet.sensorToBufferTransform)
            // Shifts coordinates by the crop origin. A point that mapped to (120,70) in the full
            // buffer maps to (20,20) when the crop starts at (100,50).
            sensorToBufferTransformMatrix.postTranslate(
                -cropRect.left.toFloat(),
                -cropRect.top.toFloat()
            )
            return ImagePacket(
                jpegBytes, metadata,
                ImageFormat.JPEG, yuvSize, rect, packet.rotationDegrees, sensorToBufferTransformMatrix,
                packet.cameraCaptureResult
            )
        }

        @JvmStatic
        fun eventToJson(extras: Bundle, name: String): String {
            val jsonObject = JSONObject()
            val innerJsonObject = JSONObject()
            val it = extras.keySet().iterator()
            while (it.hasNext()) {
                val key = it.next()
                innerJsonObject.put(key, extras[key])
            }
            jsonObject.put("name", name)
            jsonObject.put("parameters", innerJsonObject)
            return jsonObject.toString()
        }

        @JvmStatic
        fun createAndRegister(registry: ListenerRegistry): ResultWrapper {
            val instance = ResultWrapper(6)
            registry.addListener(RegistrationCallback(1, instance, registry))
            return instance
        }
    }

    fun getUserAgentMetadata(): UserAgentInfo {
        return s0_2.r(
            (target as WebSettingsBoundaryInterface).userAgentMetadataMap
        )
    }

    /**
     * Type 13 holds the EventLogger that onUnexpectedCall writes to. Null is rejected at once.
     */
    constructor(logger: EventLogger) {
        type = 13
        Objects.requireNonNull(logger)
        target = logger
    }

    /**
     * Type 12 holds the receiver, and null is rejected through Preconditions.
     */
    constructor(receiver: AppMeasurementReceiver) {
        type = 12
        Preconditions.checkNotNull(receiver)
        target = receiver
    }

    fun setPaymentEnabled(enabled: Boolean) {
        (target as WebSettingsBoundaryInterface).setPaymentRequestEnabled(enabled)
    }

    /**
     * Stores the breadcrumb handler that onEvent writes to. Until this runs, a null target makes
     * onEvent do nothing.
     */
    override fun attach(client: BreadcrumbHandler) {
        target = client
        if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
            Log.d(
                "FirebaseCrashlytics",
                "Registered Firebase Analytics event receiver for breadcrumbs",
                null
            )
        }
    }

    /**
     * Prefixes the serialized event with $A$: and submits a write task to the logger's worker
     * queue. A serialization failure only logs a warning and drops the event.
     */
    override fun onEvent(extras: Bundle, name: String) {
        val client = target as BreadcrumbHandler?
        if (client != null) {
            try {
                val event = "\$A\$:" + eventToJson(
                    extras, name
                )
                val logger = client.logger
                // Time since the logger started. For example, a start of 1000 and a current time
                // of 4500 give 3500 ms.
                val esTime = System.currentTimeMillis() - logger.startTimeMs
                logger.worker.queue.submit(LogWriteTask(logger, esTime, event))
            } catch (e: JSONException) {
                Log.w(
                    "FirebaseCrashlytics",
                    "Unable to serialize Firebase Analytics event to breadcrumb.",
                    null
                )
            }
        }
    }

    /**
     * A null or empty name logs the extras as an "auto" event named "_err". Any named call throws
     * IllegalStateException.
     */
    override fun onUnexpectedCall(name: String?, extras: Bundle?, s2: String?) {
        if (TextUtils.isEmpty(name)) {
            (target as EventLogger).logEvent("auto", extras, "_err")
        } else {
            throw IllegalStateException("Unexpected call on client side")
        }
    }

    /**
     * Reads the synced flag and the offset together under ClockSync.LOCK so they match. Uses the
     * constant below when the clock is not synced, then pushes the value into the controller with
     * update(true).
     */
    fun applyClockOffset() {
        val controller = target as PlaybackController
        val offset: Long = synchronized(ClockSync.LOCK) {
            if (ClockSync.synced) ClockSync.offsetMs else -9223372036854775807L
        }
        controller.clockOffsetMs = offset
        controller.update(true)
    }

    /**
     * The session is closed before its completer receives null, so the result is only set after
     * close returns.
     */
    override fun release() {
        val session = target as CaptureSession
        session.close()
        session.completer.set(null)
    }

    /**
     * Forwards every response detail unchanged to the Session held in target.
     */
    override fun onRequestFailed(
        requestUrl: String?,
        responseCode: Int,
        error: IOException?,
        body: ByteArray?,
        responseHeaders: Map<*, *>?
    ) {
        (target as Session).onResponse(
            requestUrl, responseCode, error, body,
            responseHeaders
        )
    }

    /**
     * Wraps an immutable form of the MutableConfig held in target in a CaptureConfig.
     */
    fun toConfig(): CaptureConfig {
        return CaptureConfig(
            ImmutableConfig.from(target as MutableConfig)
        )
    }

    /**
     * Sets the index only when enabled is true. Passing false leaves an already set index as it
     * was.
     */
    fun setIndexEnabled(index: Int, enabled: Boolean) {
        val flags = target as FlagSet
        if (enabled) flags.add(index)
    }

    /**
     * The keyboard goes to this view (after it requests focus) if it is a text editor or in edit
     * mode. Otherwise it goes to whatever holds focus in its window, falling back to the content
     * root. The request is posted only if the chosen view has window focus.
     */
    fun showSoftInput() {
        val view = target as View?
        if (view != null) {
            var focused: View?
            if (!view.isInEditMode && !view.onCheckIsTextEditor()) {
                focused = view.rootView.findFocus()
            } else {
                view.requestFocus()
                focused = view
            }
            if (focused == null) {
                focused = view.rootView.findViewById<View>(android.R.id.content)
            }
            if (focused != null && focused.hasWindowFocus()) {
                // Posting defers the show request to the view's message queue instead of running
                // it in this call.
                focused.post(ShowKeyboardRunnable(focused, 0))
            }
        }
    }

    /**
     * Hides the keyboard for this view's window through the input method service. Nothing happens
     * when target is null.
     */
    fun hideSoftInput() {
        val view = target as View?
        if (view != null) {
            (view.context.getSystemService("input_method") as InputMethodManager)
                .hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    // Refreshes the use case when the pending value differs from the current one
    fun applyPendingValue() {
        val useCase = target as CaptureUseCase
        // getAndSet(null) consumes the pending value, so a second call finds null and does
        // nothing. The lock covers the take and the comparison for code that synchronizes on the
        // same holder.
        synchronized(useCase.pendingValue) {
            val pending = useCase.pendingValue.getAndSet(null) as Int?
            if (pending != null) {
                if (pending != useCase.currentValue()) {
                    useCase.refresh()
                }
            }
        }
    }

    // Returns the stored value and stores the next one, wrapping to 0 after Int.MAX_VALUE
    fun getAndIncrement(key: String): Int {
        val database = target as WorkDatabase
        // If anything throws before setTransactionSuccessful, endTransaction rolls the write back,
        // and the exception propagates.
        database.beginTransaction()
        var current = 0
        try {
            val stored = (database.preferenceDao() as lR).S(key)
            // A missing key counts as 0, so the first call returns 0 and stores 1. A stored
            // Int.MAX_VALUE is returned and 0 is stored.
            current = stored?.toInt() ?: 0
            val next = if (current != Int.MAX_VALUE) current + 1 else 0
            val dao: PreferenceDao = database.preferenceDao()
            val preference = Preference(key, next.toLong())
            (dao as lR).W(preference)
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
        return current
    }

    // Reads the caption service descriptors (tag 134) into caption formats
    fun parseCaptionFormats(om: Om): List<*> {
        // Reads tag-length-value descriptors from the raw bytes. target supplies the list returned
        // when no tag-134 descriptor appears.
        val reader = ByteReader(om.d as ByteArray)
        var formats: List<*> = target as ListUtils
        while (reader.bytesLeft() > 0) {
            val descriptorTag = reader.readUnsignedByte()
            val descriptorLength = reader.readUnsignedByte()
            // Computed before the body is read, so each pass resumes at the next descriptor
            // however much was consumed, and unknown tags are skipped whole.
            val nextDescriptorPosition = reader.position + descriptorLength
            if (descriptorTag == 134) {
                val list = ArrayList<TrackFormat>()
                // A later tag-134 descriptor replaces the list, so only the last one's services
                // are returned.
                formats = list
                // The low five bits give the service count, so a byte of 0xE3 gives 3 services.
                val numberOfServices = reader.readUnsignedByte() and 0x1f
                for (i in 0 until numberOfServices) {
                    val language = reader.readString(3, TextCharsets.standard)
                    val captionTypeByte = reader.readUnsignedByte()
                    // A set top bit selects CEA-708, with the channel taken from the low six bits;
                    // for example, 0x85 gives channel 5. A clear top bit means CEA-608 on channel
                    // 1.
                    val isDigital = (captionTypeByte and 0x80) != 0
                    val channel: Int
                    val mimeType: String
                    if (isDigital) {
                        channel = captionTypeByte and 0x3f
                        mimeType = "application/cea-708"
                    } else {
                        mimeType = "application/cea-608"
                        channel = 1
                    }
                    val flags = reader.readUnsignedByte().toByte()
                    // Each service takes six bytes: three of language, one of type, one of flags
                    // and one skipped.
                    reader.skipBytes(1)
                    val initData = if (isDigital) {
                        // A digital service gets one init-data entry: a single byte 1 when flag
                        // bit 0x40 is set, otherwise 0. CEA-608 services get none.
                        Collections.singletonList(
                            if ((flags.toInt() and 0x40) != 0) byteArrayOf(1) else byteArrayOf(0)
                        )
                    } else {
                        null
                    }
                    val builder = FormatBuilder()
                    builder.mimeType = mimeType
                    builder.language = language
                    builder.channel = channel
                    builder.initData = initData
                    list.add(TrackFormat(builder))
                }
            }
            reader.setPosition(nextDescriptorPosition)
        }
        return formats
    }
}
