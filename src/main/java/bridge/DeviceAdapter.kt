/*
 * Implements one multi-role adapter: each constructor picks a kind and fills two untyped slots,
 * primary and secondary, which every method casts to the types its role needs. Codec roles forward
 * buffer, surface, parameter and release calls to a MediaCodec in primary. Camera roles route
 * CameraManager and CameraCaptureSession calls through callback proxies and a handler kept in a
 * separate registry adapter. Channel roles decode incoming bytes, call a listener and encode its
 * answer. One role chains submitted tasks so that each starts only after the previous one
 * completes. A method works only on an instance built by the constructor whose slot types it casts
 * to; on any other instance the cast fails.
 */
package bridge

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.media.LoudnessCodecController
import android.media.MediaCodec
import android.media.MediaFormat
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Parcel
import android.os.Parcelable
import android.os.RemoteException
import android.util.Log
import android.view.Surface

import androidx.camera.camera2.internal.compat.quirk.ExtraSupportedOutputSizeQuirk
import androidx.lifecycle.E_2
import androidx.lifecycle.G_2

import animation.AnimationTiming
import callbacks.RegistrationCallbackBinder
import cameracompat.AvailabilityCallbackProxy
import cameracompat.CameraAccessFailure
import camerastate.CameraStateSource
import channel.BinaryMessageListener
import channel.MessageEncoding
import channel.MessageListener
import channel.MethodCallListener
import channel.MethodChannelInfo
import channel.ReplyCallback
import checks.StateChecks
import cleanup.CleanupRunnable
import cloudmsg.CloudMessagingClient
import cloudmsg.CloudMessagingServiceProxy
import cloudmsg.ParcelUtil
import cloudmsg.RegistrationContext
import codec.CodecAdapter
import control.ControlRegistry
import control.ControlTarget
import decoder.CryptoData
import executors.CallbackExecutor
import futures.ResultCallback
import handles.SourceHandle
import ids.IdHolder
import listeners.OutcomeListener
import loudness.CodecTracker
import messagechannel.BasicChannelInfo
import messaging.BinaryReplySink
import outcome.Outcome
import posting.StatusRunnable
import quirks.DeviceQuirkRegistry
import relay.CallbackRelay
import results.ResultAdapter
import sequencing.AsyncCallableTask
import sequencing.CompletedFuture
import sequencing.EmptyFuture
import sequencing.FutureHelpers
import sequencing.InlineExecutor
import sequencing.ListenableTask
import sequencing.RunState
import sequencing.SettableResult
import sequencing.TaskGate
import sequencing.TaskRunner
import sessioncompat.HandlerHolder
import sources.SourceFactory
import sources.SourceOptions
import sources.SourceSpec
import stateinfo.StateSnapshot
import sync.ResultHolder
import upstream.BaseFactory
import video.FrameRenderListener
import wiring.ListenerBinding

import com.google.android.gms.cloudmessaging.RegisterRequest
import com.google.android.gms.common.api.ApiMetadata
import com.google.android.gms.common.api.ComplianceOptions
import com.google.android.gms.common.api.internal.RemoteCall
import com.google.android.gms.common.internal.BaseGmsClient
import com.google.android.gms.common.wrappers.Wrappers
import com.google.android.gms.internal.ads.Om
import com.google.android.gms.internal.ads.du
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.common.util.concurrent.ListenableFuture

import java.io.IOException
import java.nio.ByteBuffer
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

// kind selects which role this instance plays; primary and secondary hold the role's state
open class DeviceAdapter : ResultCallback, ReplyCallback, BinaryMessageListener, SourceFactory,
    RemoteCall<CloudMessagingClient, Any?>, AsyncCallableTask, CodecAdapter {

    @JvmField
    val kind: Int

    @JvmField
    val primary: Any?

    @JvmField
    var secondary: Any?

    constructor(kind: Int, primary: Any?, secondary: Any?) {
        this.kind = kind
        this.primary = primary
        this.secondary = secondary
    }

    /**
     * Queues a task behind whatever was submitted before on this kind 14 instance. primary holds
     * the tail future, which is swapped for a fresh SettableResult so that the next call chains on
     * it. The task starts only once the previous tail completes, and the caller gets a wrapped
     * view of the task's own future.
     */
    fun submitAsync(task: AsyncCallableTask?, executor: Executor): ListenableFuture<*> {
        // The gate starts in NOT_RUN, so the compareAndSet in the kind 13 call() lets the wrapped
        // task start at most once.
        val gate = TaskGate(RunState.NOT_RUN)
        gate.delegateExecutor = executor
        gate.owner = this
        // This is the kind 13 wrapper: primary is the gate and secondary is the caller's task, and
        // both call() and toString() read them.
        val taskWrapper = DeviceAdapter(13, gate, task)
        val newFuture = SettableResult()
        // getAndSet makes the swap atomic, so two concurrent submits each get a distinct
        // predecessor and the chain neither skips nor forks.
        @Suppress("UNCHECKED_CAST")
        val oldFuture = (this.primary as AtomicReference<Any?>).getAndSet(newFuture) as ListenableFuture<*>
        val taskFuture = ListenableTask()
        taskFuture.runner = TaskRunner(taskFuture, taskWrapper)
        // The task's runner fires when the previous tail completes, and it runs through the gate,
        // which wraps the caller's executor.
        oldFuture.addListener(taskFuture, gate)
        val future = FutureHelpers.wrap(taskFuture)
        // Cleanup receives the task future, the new tail, the old tail, the returned future and
        // the gate. It is attached to both the returned future and the task future through
        // InlineExecutor.INSTANCE.
        val cleanup = CleanupRunnable(taskFuture, newFuture, oldFuture, future, gate, 17)
        val direct = InlineExecutor.INSTANCE
        future.addListener(cleanup, direct)
        taskFuture.addListener(cleanup, direct)
        return future
    }

    override fun setOnFrameRenderedListener(listener: FrameRenderListener?, handler: Handler?) {
        // The listener is wrapped in a CallbackRelay that also keeps this adapter, and the relay
        // is registered on the codec with the given handler.
        val relay = CallbackRelay(this, listener, 5)
        (this.primary as MediaCodec).setOnFrameRenderedListener(relay, handler)
    }

    /**
     * Undoes registerAvailability: the proxy created for this callback is removed from the
     * registry map and disabled before the framework unregistration. A null callback, or one that
     * was never registered, leaves callbackProxy null, and null is then passed to
     * unregisterAvailabilityCallback.
     */
    fun unregisterAvailability(availabilityCallback: CameraManager.AvailabilityCallback?) {
        val callbackProxy: AvailabilityCallbackProxy?
        if (availabilityCallback != null) {
            val registry = this.secondary as DeviceAdapter
            @Suppress("UNCHECKED_CAST")
            val callbacks = registry.primary as HashMap<Any?, Any?>
            // registerAvailability locks the same map object, so lookups, inserts and removals
            // never interleave.
            callbackProxy = synchronized(callbacks) {
                callbacks.remove(availabilityCallback) as AvailabilityCallbackProxy?
            }
        } else {
            callbackProxy = null
        }

        if (callbackProxy != null) {
            // disabled is written under the proxy's lock, so any reader that synchronizes on the
            // same lock sees the change.
            synchronized(callbackProxy.lock) {
                callbackProxy.disabled = true
            }
        }

        (this.primary as CameraManager).unregisterAvailabilityCallback(callbackProxy)
    }

    override fun subscribeToVendorParameters(names: ArrayList<String>) {
        (this.primary as MediaCodec).subscribeToVendorParameters(names)
    }

    override fun unsubscribeFromVendorParameters(names: ArrayList<String>) {
        (this.primary as MediaCodec).unsubscribeFromVendorParameters(names)
    }

    override fun setParameters(bundle: Bundle?) {
        (this.primary as MediaCodec).setParameters(bundle)
    }

    /**
     * Sends a register request to the cloud messaging service over a hand-built Binder
     * transaction. primary is the RegistrationContext and secondary is the RegisterRequest, whose
     * g field is stamped with this app's version code before it is written. The
     * TaskCompletionSource goes to the callback binder, and the reply parcel is read only for a
     * remote exception.
     */
    @Throws(RemoteException::class)
    override fun accept(client: CloudMessagingClient, source: TaskCompletionSource<Any?>) {
        val gmsClient: BaseGmsClient<*> = client
        val context = this.primary as RegistrationContext
        val callback = RegistrationCallbackBinder(context, source)
        var versionCode = 0
        try {
            versionCode = Wrappers.packageManager(context.applicationContext)
                .getPackageInfo(context.applicationContext.packageName, 0).versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            // version code stays 0
        }
        val request = this.secondary as RegisterRequest
        request.g = versionCode
        val service = gmsClient.service as CloudMessagingServiceProxy
        // Metadata is built from the client's compliance options with callback support enabled; a
        // null result is written below as an absent value.
        val parcelable: Parcelable? = ApiMetadata.fromComplianceOptions(
            ComplianceOptions.newBuilder(gmsClient.context).build()
        ).toBuilder().setCallbackSupportEnabled(true).build()
        val parcel = Parcel.obtain()
        parcel.writeInterfaceToken("com.google.android.gms.cloudmessaging.internal.ICloudMessagingService")
        val parcelFlag = ParcelUtil.flag
        // The receiving side reads arguments in this order: callback binder, then the request,
        // then the optional metadata.
        parcel.writeStrongBinder(callback)
        // The 1 before the request and the 0 or 1 before the metadata are presence markers,
        // following the AIDL convention for nullable Parcelable arguments.
        parcel.writeInt(1)
        request.writeToParcel(parcel, 0)
        if (parcelable == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcelable.writeToParcel(parcel, 0)
        }
        val replyParcel = Parcel.obtain()
        try {
            // Flags 0 make this a blocking two-way call, and readException rethrows any exception
            // that the remote side reports.
            service.remote.transact(1, parcel, replyParcel, 0)
            replyParcel.readException()
        } finally {
            parcel.recycle()
            replyParcel.recycle()
        }
    }

    /**
     * Offset is always 0, so size counts bytes from the start of the input buffer; flags and
     * presentation time are reordered to match MediaCodec's argument order.
     */
    override fun queueInputBuffer(index: Int, size: Int, flags: Int, presentationTimeUs: Long) {
        (this.primary as MediaCodec).queueInputBuffer(index, 0, size, presentationTimeUs, flags)
    }

    override fun getOutputFormat(): MediaFormat {
        return (this.primary as MediaCodec).outputFormat
    }

    /**
     * Runs in the kind 13 wrapper made by submitAsync. Only the first caller to move the gate from
     * NOT_RUN to STARTED runs the wrapped task. Later calls get an EmptyFuture: the shared cached
     * one when it exists, otherwise a new one.
     */
    @Throws(ExecutionException::class)
    override fun call(): ListenableFuture<*> {
        val notRun = RunState.NOT_RUN
        val started = RunState.STARTED
        if (!(this.primary as TaskGate).compareAndSet(notRun, started)) {
            val cached = EmptyFuture.cached
            if (cached != null) {
                return cached
            }
            return EmptyFuture()
        }
        return (this.secondary as AsyncCallableTask).call()
    }

    override fun getInputBuffer(index: Int): ByteBuffer? {
        return (this.primary as MediaCodec).getInputBuffer(index)
    }

    override fun setOutputSurface(surface: Surface) {
        (this.primary as MediaCodec).setOutputSurface(surface)
    }

    /**
     * Runs in the kind 4 adapter that onMessage creates for a basic message channel, where
     * secondary is the kind 5 adapter and primary is the reply sink. The message is encoded with
     * that channel's codec and sent through the sink as bytes.
     */
    override fun reply(message: Any?) {
        val outer = this.secondary as DeviceAdapter
        val buffer = ((outer.secondary as BasicChannelInfo).codec as MessageEncoding).encode(message)
        (this.primary as BinaryReplySink).reply(buffer)
    }

    override fun flush() {
        (this.primary as MediaCodec).flush()
    }

    /**
     * The buffer is rendered to the output surface at renderTimestampNs and then released.
     */
    override fun releaseOutputBuffer(index: Int, renderTimestampNs: Long) {
        (this.primary as MediaCodec).releaseOutputBuffer(index, renderTimestampNs)
    }

    override fun dequeueInputBufferIndex(): Int {
        // A timeout of 0 makes this call non-blocking; a negative result means no input buffer is
        // free right now.
        return (this.primary as MediaCodec).dequeueInputBuffer(0L)
    }

    /**
     * Polls without waiting, so the caller sees only a buffer index or another status, such as
     * try-again-later or format-changed.
     */
    override fun dequeueOutputBufferIndex(info: MediaCodec.BufferInfo): Int {
        var index: Int
        // -3 signals changed output buffers, which are skipped
        do {
            index = (this.primary as MediaCodec).dequeueOutputBuffer(info, 0L)
        } while (index == -3)
        return index
    }

    override fun getOutputBuffer(index: Int): ByteBuffer? {
        return (this.primary as MediaCodec).getOutputBuffer(index)
    }

    override fun detachOutputSurface() {
        (this.primary as MediaCodec).detachOutputSurface()
    }

    override fun create(): SourceHandle {
        // Creates an upstream source from primary's factory and passes it to Om together with the
        // list held in secondary.
        return Om(1, (this.primary as BaseFactory).create(), this.secondary as List<*>)
    }

    /**
     * false releases the buffer without rendering it.
     */
    override fun releaseOutputBuffer(index: Int) {
        (this.primary as MediaCodec).releaseOutputBuffer(index, false)
    }

    /**
     * Kind 5 serves a basic message channel and any other kind serves a method channel. Both paths
     * decode the bytes and call the listener, and each turns a RuntimeException into a reply so
     * that the sender still gets an answer.
     */
    @Throws(IOException::class)
    override fun onMessage(buffer: ByteBuffer?, reply: BinaryReplySink) {
        when (this.kind) {
            5 -> {
                val channel = this.secondary as BasicChannelInfo
                // The listener gets a kind 4 adapter that encodes its reply with this channel's
                // codec. A RuntimeException from decoding or handling is logged and answered with
                // null.
                try {
                    (this.primary as MessageListener).onMessage(
                        (channel.codec as MessageEncoding).decode(buffer),
                        DeviceAdapter(this, reply, 4, false)
                    )
                } catch (e: RuntimeException) {
                    Log.e("BasicMessageChannel#" + channel.name, "Failed to handle message", e)
                    reply.reply(null)
                }
                return
            }
            else -> {
                val channel = this.secondary as MethodChannelInfo
                // Decoding happens outside the try, so a decode failure propagates to the caller
                // instead of becoming an error reply.
                val call = channel.codec.decodeMethodCall(buffer)
                try {
                    (this.primary as MethodCallListener).onMethodCall(call, ResultAdapter(1, this, reply))
                } catch (e: RuntimeException) {
                    Log.e("MethodChannel#" + channel.name, "Failed to handle method call", e)
                    val message = e.message
                    val stackTraceString = Log.getStackTraceString(e)
                    // The error envelope carries the exception message and its full stack trace as
                    // text.
                    reply.reply(channel.codec.encodeErrorEnvelope(message, stackTraceString))
                }
                return
            }
        }
    }

    override fun queueSecureInputBuffer(index: Int, cryptoData: CryptoData, presentationTimeUs: Long, flags: Int) {
        // The crypto data supplies the framework's CryptoInfo; offset is 0, as in
        // queueInputBuffer.
        val cryptoInfo = cryptoData.frameworkCryptoInfo
        (this.primary as MediaCodec).queueSecureInputBuffer(index, 0, cryptoInfo, presentationTimeUs, flags)
    }

    /**
     * Releases the Surface in primary and then the SurfaceTexture in secondary; the result value
     * is ignored.
     */
    override fun onSuccess(result: Any?) {
        (this.primary as Surface).release()
        (this.secondary as SurfaceTexture).release()
    }

    override fun onFailure(e: Throwable) {
        // A failure is treated as a broken invariant and rethrown, so neither surface object is
        // released on this path.
        throw IllegalStateException("Future should never fail. Did it get completed by GC?", e)
    }

    override fun create(spec: SourceSpec?, options: SourceOptions?): SourceHandle {
        // fails when no upstream factory is set
        val upstream = (this.primary as BaseFactory).create(spec, options)
        val list = this.secondary as List<*>
        return Om(1, upstream, list)
    }

    @Throws(CameraAccessException::class)
    fun captureBurst(
        requests: ArrayList<CaptureRequest>,
        executor: CallbackExecutor?,
        callback: CameraCaptureSession.CaptureCallback?
    ): Int {
        // Each capture callback goes through a CaptureCallbackProxy bound to the executor. The
        // framework delivers it on the handler from the HandlerHolder in secondary. The returned
        // Int is the session's capture sequence id.
        val captureProxy = CaptureCallbackProxy(executor, callback)
        return (this.primary as CameraCaptureSession).captureBurst(
            requests,
            captureProxy,
            (this.secondary as HandlerHolder).handler
        )
    }

    /**
     * On SDK 30 through 32 the codec is stopped before release. If stop throws, the tracker is
     * detached on SDK 35 and above and the codec is still released before the error is rethrown,
     * so a failed stop does not skip release. Detaching undoes the registration made by the kind
     * 16 constructor.
     */
    override fun release() {
        val tracker = this.secondary as CodecTracker?
        val codec = this.primary as MediaCodec
        val sdk = Build.VERSION.SDK_INT
        try {
            if (sdk >= 30 && sdk < 33) {
                codec.stop()
            }
        } catch (e: Throwable) {
            if (Build.VERSION.SDK_INT >= 35 && tracker != null) {
                tracker.detach(codec)
            }
            codec.release()
            throw e
        }
        if (sdk >= 35 && tracker != null) {
            tracker.detach(codec)
        }
        codec.release()
    }

    @Throws(CameraAccessFailure::class)
    fun getCameraCharacteristics(cameraId: String?): CameraCharacteristics? {
        try {
            // The checked CameraAccessException becomes CameraAccessFailure; other exceptions pass
            // through unchanged.
            return (this.primary as CameraManager).getCameraCharacteristics(cameraId)
        } catch (e: CameraAccessException) {
            throw CameraAccessFailure(e)
        }
    }

    override fun setVideoScalingMode(mode: Int) {
        (this.primary as MediaCodec).setVideoScalingMode(mode)
    }

    @Throws(CameraAccessFailure::class)
    fun getEmptySet(): Set<*> {
        return Collections.EMPTY_SET
    }

    override fun toString(): String {
        return when (this.kind) {
            // Kind 13 reports the wrapped task's text; every other kind uses the default.
            13 -> (this.secondary as AsyncCallableTask).toString()
            else -> super<Any>.toString()
        }
    }

    /**
     * values is stored before countDown, and countDown happens-before a successful await returns,
     * so a waiting thread sees the values.
     */
    fun publishValues(values: HashMap<*, *>?) {
        (this.secondary as ResultHolder).values = values
        (this.primary as CountDownLatch).countDown()
    }

    /**
     * Both outcomes are posted to the handler in secondary, so the listener runs on that handler's
     * thread. Status 0 posts a du task with the listener and payload; any other status posts a
     * StatusRunnable carrying the status instead of the payload.
     */
    fun dispatchResult(result: Outcome) {
        val status = result.status
        val handler = this.secondary as Handler
        val listener = this.primary as OutcomeListener?
        if (status == 0) {
            handler.post(du(26, listener, result.payload))
            return
        }
        handler.post(StatusRunnable(status, 12, listener))
    }

    @Throws(CameraAccessFailure::class)
    fun openCamera(cameraId: String?, executor: CallbackExecutor, stateCallback: CameraDevice.StateCallback) {
        // The state callback is wrapped for the executor, and the framework calls it on the
        // registry's handler, which may be null.
        val stateProxy = StateCallbackProxy(executor, stateCallback)
        val registry = this.secondary as DeviceAdapter
        try {
            (this.primary as CameraManager).openCamera(cameraId, stateProxy, registry.secondary as Handler?)
            return
        } catch (e: CameraAccessException) {
            throw CameraAccessFailure(e)
        }
    }

    /**
     * Looks up or creates one AvailabilityCallbackProxy per listener under the map's lock.
     * Registering the same listener again reuses its proxy, and unregisterAvailability later finds
     * it under the same key.
     */
    fun registerAvailability(executor: CallbackExecutor?, callback: AvailabilityListener?) {
        val registry = this.secondary as DeviceAdapter
        @Suppress("UNCHECKED_CAST")
        val callbacks = registry.primary as HashMap<Any?, Any?>
        val availabilityCallback = synchronized(callbacks) {
            var existing = callbacks.get(callback) as AvailabilityCallbackProxy?
            if (existing == null) {
                existing = AvailabilityCallbackProxy(executor, callback)
                callbacks.put(callback, existing)
            }
            existing
        }

        (this.primary as CameraManager).registerAvailabilityCallback(
            availabilityCallback,
            registry.secondary as Handler?
        )
    }

    @Throws(CameraAccessException::class)
    fun setRepeatingRequest(
        request: CaptureRequest,
        executor: CallbackExecutor?,
        callback: CameraCaptureSession.CaptureCallback?
    ): Int {
        // Uses the same proxy and handler wiring as captureBurst, here for a repeating request.
        val captureProxy = CaptureCallbackProxy(executor, callback)
        return (this.primary as CameraCaptureSession).setRepeatingRequest(
            request,
            captureProxy,
            (this.secondary as HandlerHolder).handler
        )
    }

    /**
     * Arguments are taken as secondary, then primary, then kind; onMessage uses this constructor
     * to build the kind 4 reply adapter.
     */
    constructor(secondary: Any?, primary: Any?, kind: Int, marker: Boolean) {
        this.kind = kind
        this.secondary = secondary
        this.primary = primary
    }

    constructor(animationTiming: AnimationTiming, items: ArrayList<*>?) {
        this.kind = 19
        this.primary = animationTiming
        this.secondary = items
    }

    /**
     * Kind 15 links both ways: binding.listener is set to a new ListenerBinding that refers back
     * to this adapter.
     */
    constructor(target: ControlTarget?, binding: ListenerBinding) {
        this.kind = 15
        this.primary = target
        this.secondary = binding
        binding.listener = ListenerBinding(this, 29)
    }

    constructor(executor: CallbackExecutor?) {
        // Kind 2 keeps the executor together with a counter that starts at 0.
        this.kind = 2
        this.primary = executor
        this.secondary = AtomicInteger(0)
    }

    constructor(session: CameraCaptureSession, handlerHolder: HandlerHolder?) {
        // Kind 7 backs captureBurst and setRepeatingRequest.
        this.kind = 7
        this.primary = session
        this.secondary = handlerHolder
    }

    constructor(source: CameraStateSource?) {
        // Kind 0 keeps the source and a new G_2, which is given StateSnapshot(5, null) before the
        // constructor returns.
        this.kind = 0
        this.primary = source
        val state: E_2<Any?> = G_2()
        this.secondary = state
        state.h(StateSnapshot(5, null))
    }

    constructor(context: Context, registry: DeviceAdapter?) {
        // Kind 9 backs the camera manager methods. registry must be a kind 8 adapter, whose
        // HashMap and Handler are read by registerAvailability, unregisterAvailability and
        // openCamera.
        this.kind = 9
        this.primary = context.getSystemService("camera") as CameraManager?
        this.secondary = registry
    }

    constructor(id: String?) {
        // Kind 17 keeps the ExtraSupportedOutputSizeQuirk, which may be null, and the id wrapped
        // in IdHolder.
        this.kind = 17
        this.primary = DeviceQuirkRegistry.quirks.get(ExtraSupportedOutputSizeQuirk::class.java) as ExtraSupportedOutputSizeQuirk?
        this.secondary = IdHolder(id)
    }

    constructor(codec: MediaCodec, tracker: CodecTracker?) {
        // Kind 16 wraps a codec for the CodecAdapter methods. On SDK 35 and above the codec is
        // added to the tracker's LoudnessCodecController when one exists. It is recorded in the
        // tracker's set only if that add succeeds or there is no controller, and
        // StateChecks.verify receives false if the codec was already in the set.
        this.kind = 16
        this.primary = codec
        this.secondary = tracker
        if (Build.VERSION.SDK_INT >= 35 && tracker != null) {
            val controller = tracker.controller as LoudnessCodecController?
            if (controller == null || controller.addMediaCodec(codec)) {
                @Suppress("UNCHECKED_CAST")
                StateChecks.verify((tracker.codecs as HashSet<Any?>).add(codec))
            }
        }
    }

    constructor() {
        // Kind 14 backs submitAsync; the tail starts as an already completed future, so the first
        // task can start without waiting.
        this.kind = 14
        this.primary = AtomicReference<Any?>(CompletedFuture.empty)
        this.secondary = CodecTracker()
    }

    constructor(handler: Handler?) {
        // Kind 8 is the registry that kind 9 uses: a map from each callback to its proxy, plus the
        // handler for camera callbacks.
        this.kind = 8
        this.primary = HashMap<Any?, Any?>()
        this.secondary = handler
    }

    companion object {

        @JvmField
        var sharedRegistry: ControlRegistry? = null

    }
}
