/*
 * Provides one callback object whose two untyped fields, holder and delegate, are filled by the
 * chosen constructor or by direct assignment, and each method casts them to the types it expects.
 * Event task handlers read an lR with a TaskState from delegate and a source name from holder.
 * They check their input, log the task, launch work on the host's background dispatcher, and most
 * invoke done without waiting. Billing log methods combine r1_2 metadata in delegate with a
 * BillingTransport in holder. Other groups read camera capture results, parse transport stream
 * program tables, build rollout snapshots, inject web scripts, answer channel calls and decode
 * platform settings.
 */
package app.bridge3

import actions.Completion
import actions.LayoutObserver
import actions.MissingParamMessage
import actions.ScheduleMessage
import actions.ValueMessage
import ads2.ActivityTask
import ads2.CollapseElementTask
import ads2.LockElementTask
import ads2.NotifyRunnable
import ads2.OpenUrlCallback
import ads2.PrivacySheetTask
import ads2.ProgressTask
import ads2.RepeatElementTask
import ads2.ResetElementTask
import ads2.ScheduleTask
import ads2.SetValueTask
import ads2.SkipElementTask
import ads2.StartElementTask
import ads2.TaskState
import ads2.VisibilityTask
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.TotalCaptureResult
import android.os.BaseBundle
import android.os.Bundle
import android.os.IBinder
import android.os.Messenger
import android.os.RemoteException
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.datastore.preferences.protobuf.r0_2
import animation.ViewAnimator
import async.Launcher
import async.TaskDispatcher
import bits.BitReader
import camera.CaptureResultInfo
import camera.CaptureTags
import camera.ExposureState
import camera.FocusState
import camera.WhiteBalanceState
import cameracore.ExifWriter
import cameracore.MainHandlers
import cameraservice.CameraServiceWrapper
import channels.CallChannel
import channels.CallHandler
import channels.CallResult
import channels.JsonCallCodec
import channels.MethodInvocation
import channels.ReplyCallback
import channels.StandardCallCodec
import checks.Unreachable
import chrome.SystemChromeStyle
import codes.EnumCodes
import colors.PixelReader
import colors.SamplingConfig
import com.google.android.gms.cloudmessaging.zzd
import com.google.android.gms.internal.ads.lR
import com.google.android.gms.internal.play_billing.A1_2
import com.google.android.gms.internal.play_billing.D1_2
import com.google.android.gms.internal.play_billing.E1_2
import com.google.android.gms.internal.play_billing.g1_2
import com.google.android.gms.internal.play_billing.h1_2
import com.google.android.gms.internal.play_billing.i1_2
import com.google.android.gms.internal.play_billing.j1_2
import com.google.android.gms.internal.play_billing.n1_2
import com.google.android.gms.internal.play_billing.q1_2
import com.google.android.gms.internal.play_billing.r1_2
import com.google.android.gms.internal.play_billing.s0_2
import com.google.android.gms.internal.play_billing.u0_2
import com.google.android.gms.internal.play_billing.w1_2
import com.google.android.gms.internal.play_billing.y1_2
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import configstore.ConfigCache
import configstore.ConfigContainer
import contexts.TaskContext
import continuations.Continuations
import coordination.CameraCoordinator
import corruption.CorruptionHandler
import destinations.Destinations
import di.InstanceHolder
import effects.LayoutEffect
import encodings.EncodingName
import engine.MessageBus
import errors.RemoteConfigError
import eventlog.DeferredMessage
import executors.BackgroundExecutor
import extensions.ExtensionLoader
import extract.KeyboardHost
import extract.MediaExtractor
import fallbacks.DefaultValueFactory
import files.FileProducer
import app.channel.ChannelHandler
import io.bidmachine.UserAgentManager
import io.bidmachine.t0_2
import io.bidmachine.v0_2
import keys.KeyHandler
import keys.KeyPressTracker
import layout.CloseHandler
import layout.CompleteHandler
import layout.ElementGroup
import layout.ElementView
import layout.LayoutAnimationTask
import layout.LayoutApplier
import layout.LayoutChange
import layout.LayoutManager
import legacyhandlers.LegacyViewChannelHandler
import listeners.ResultListener
import logging.BillingTransport
import mapping.MapHelpers
import media.ByteReader
import media.TimestampCorrector
import messaging.RpcClient
import messages.RefTextSupplier
import messages.TextSupplier
import model.Anchor
import model.ElementLayout
import model.Event
import model.LinkExtra
import model.Script
import net.HttpRequest
import net.RequestRunner
import net.UiThread
import net.UrlOpener
import numbers.Rounding
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import output.OutputSink
import platform.ReplyResult
import platform.SettingsConfig
import platform.UiOverlay
import pmt.ProgramMapReader
import prefs.StoreFactory
import providers.ValueProvider
import refs.MethodReference
import requests.PendingRequests
import rollouts.RolloutBuilder
import rollouts.RolloutEntry
import rollouts.RolloutsSnapshot
import runners.Runners
import scopes.TaskScope
import scripts.ScriptMessage
import scripts.TimingMappings
import sdk.SdkState
import serializers.SessionSerializer
import sets.SetUtil
import shared.LogLevelMapping
import shared.UrlHolder
import stategroups.StateGroupStore
import support.CameraInfoRecord
import support.EffectPlan
import support.IntEnums
import timing.AnimationTiming
import tracks.TrackIds
import transport.TransportHost
import ts.SectionReader
import ts.SectionStream
import ts.StreamExtractor
import util.Failure
import util.SuccessListener
import util.Values
import viewhandlers.ViewChannelHandler
import views.ElementViewImpl
import web.PageLoader
import web.PageSource
import web.WebLog
import web.WebSurface
import webscripts.ScriptRegistrar
import java.lang.reflect.Constructor
import java.nio.BufferUnderflowException
import java.util.Collections
import java.util.Locale
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Each method works only with the field types that its matching constructor or assignment put in
 * place. Calling a method from another group fails on its casts with an exception, and so does
 * calling a method that needs a field the chosen constructor left null.
 */
class CallbackHandler : Continuation<Any?, Any?>, OnCompleteListener<Any?>, ResultListener, SuccessListener,
    SectionReader, ValueProvider, CallHandler, ReplyCallback, CaptureResultInfo {
    /**
     * Second untyped slot, public so callers can set it directly. Depending on the constructor or
     * caller it is a BillingTransport, a zzd, a listener list, a CameraCoordinator, an
     * AtomicBoolean, a TotalCaptureResult, a source name String or another object cast by the
     * methods below.
     */
    @JvmField
    var holder: Any? = null

    /**
     * First untyped slot, read by most methods. Depending on setup it is an lR bridge, r1_2
     * metadata, a Messenger, a log tag, a CallChannel, a camera map, an ExtensionLoader or another
     * object cast by the methods below.
     */
    @JvmField
    var delegate: Any? = null

    /**
     * Stores both values unchanged. Method groups without a dedicated constructor, such as the
     * camera result accessors and the event task handlers, need their fields set this way or by
     * direct assignment.
     */
    constructor(delegate: Any?, holder: Any?) {
        this.delegate = delegate
        this.holder = holder
    }

    /**
     * Same as the two-argument constructor with the argument order swapped; reversed is not read
     * and only selects this overload.
     */
    constructor(holder: Any?, delegate: Any?, reversed: Boolean) {
        this.holder = holder
        this.delegate = delegate
    }

    /**
     * Builds a BillingTransport for the "PLAY_BILLING_LIBRARY" name with "proto" encoding and
     * keeps metadata in delegate, which the billing log methods attach to every entry they send.
     */
    constructor(context: Context, metadata: r1_2?) {
        val transport = BillingTransport(0, 0)
        // Any failure while initializing TransportHost or obtaining the transport does not escape
        // the constructor; the transport object is kept but marked disabled.
        try {
            TransportHost.initialize(context)
            transport.transport = TransportHost.instance().factoryFor(Destinations.legacy)
                .transportFor("PLAY_BILLING_LIBRARY", EncodingName("proto")) { event ->
                    (event as com.google.android.gms.internal.play_billing.e0_2).a()
                }
        } catch (e: Throwable) {
            transport.disabled = true
        }
        // The billing log methods later cast holder back to BillingTransport, so it must stay set
        // for them to send anything.
        holder = transport
        delegate = metadata
    }

    /**
     * Wraps a binder according to its interface descriptor. A plain IMessenger becomes a Messenger
     * in delegate, and the compat descriptor becomes a zzd in holder, so exactly one of the two
     * fields is non-null afterwards.
     */
    constructor(binder: IBinder) {
        val interfaceDescriptor = binder.interfaceDescriptor
        if (interfaceDescriptor == "android.os.IMessenger") {
            delegate = Messenger(binder)
            holder = null
        } else {
            // Any other descriptor, including null, is logged and rejected with RemoteException,
            // so no half-built instance is returned.
            if (interfaceDescriptor != "com.google.android.gms.iid.IMessengerCompat") {
                Log.w("MessengerIpcClient", "Invalid interface descriptor: $interfaceDescriptor")
                throw RemoteException()
            }
            holder = zzd(binder)
            delegate = null
        }
    }

    /**
     * Sets up logMessage: delegate is the logcat tag, and holder starts as an empty
     * CopyOnWriteArrayList that logMessage checks for listeners.
     */
    constructor(tag: String?) {
        delegate = tag
        holder = CopyOnWriteArrayList<Any?>()
    }

    /**
     * Creates one CallChannel on bus chosen by kind, stores it in delegate and attaches a handler
     * that refers back to this object. Kinds 21, 22, 23 and 26 pick their own channels, and any
     * other value falls through to flutter/localization.
     */
    constructor(bus: MessageBus, kind: Int) {
        when (kind) {
            // The JSON call codec serves flutter/platform, flutter/textinput and
            // flutter/localization, while both platform view channels use the standard codec.
            21 -> {
                val handler = ChannelHandler(this, 13)
                val channel = CallChannel(bus, "flutter/platform", JsonCallCodec.instance, null)
                delegate = channel
                channel.setHandler(handler)
            }
            22 -> {
                val handler = ViewChannelHandler(this, 18)
                val channel = CallChannel(bus, "flutter/platform_views_2", StandardCallCodec.instance, null)
                delegate = channel
                channel.setHandler(handler)
            }
            23 -> {
                val handler = LegacyViewChannelHandler(this, 14)
                val channel = CallChannel(bus, "flutter/platform_views", StandardCallCodec.instance, null)
                delegate = channel
                channel.setHandler(handler)
            }
            26 -> {
                val handler = ChannelHandler(this, 16)
                val channel = CallChannel(bus, "flutter/textinput", JsonCallCodec.instance, null)
                delegate = channel
                channel.setHandler(handler)
            }
            else -> {
                val handler = ChannelHandler(this, 12)
                val channel = CallChannel(bus, "flutter/localization", JsonCallCodec.instance, null)
                delegate = channel
                channel.setHandler(handler)
            }
        }
    }

    /**
     * Builds one CameraInfoRecord per camera id, keyed by id in the HashMap in delegate. All
     * records share the single CameraCoordinator kept in holder.
     */
    constructor(context: Context, cameraManager: Any?, cameraIds: LinkedHashSet<*>) {
        val coordinator = CameraCoordinator(22)
        delegate = HashMap<Any?, Any?>()
        holder = coordinator
        // A given CameraServiceWrapper is reused as is. Any other value, including null, leads to
        // a new wrapper built from context and the main handler.
        val service = if (cameraManager is CameraServiceWrapper) {
            cameraManager
        } else {
            CameraServiceWrapper.from(context, MainHandlers.main())
        }
        for (id in cameraIds) {
            // Every id must be a String; any other element makes this cast throw and stops the
            // loop partway.
            val cameraId = id as String
            val info = CameraInfoRecord(context, cameraId, service, holder as CameraCoordinator)
            (delegate as HashMap<Any?, Any?>)[cameraId] = info
        }
    }

    /**
     * Prepares createExtractor: holder's flag starts false, meaning the extension class has not
     * yet been found missing.
     */
    constructor(loader: ExtensionLoader) {
        delegate = loader
        holder = AtomicBoolean(false)
    }

    /**
     * Leaves both fields null, so they must be assigned before any method that casts them to a
     * non-null type is called.
     */
    constructor()

    /**
     * Parses time as a Long and launches a ScheduleTask for elementId. For example "1500"
     * schedules at 1500 and "0" is accepted, while "-1", "abc" or null are logged as a missing
     * schedule time. done is invoked right after the launch, not when the task finishes.
     */
    fun schedule(task: Int, event: Event, elementId: String?, time: String?, done: Completion) {
        val parsed = if (time != null) Values.toLongOrNull(time) else null
        // Mapping an absent or unparsable value to Long.MIN_VALUE lets the single negative check
        // below reject null, unparsable and negative input alike.
        val scheduledAt = parsed ?: Long.MIN_VALUE
        if (scheduledAt < 0L) {
            logMissing(task, event, "schedule time")
            done.invoke()
            return
        }
        logTask(task, event, ScheduleMessage(elementId, scheduledAt, 0))
        // Every event task method reads the same pair: delegate is an lR whose d is the TaskState,
        // whose host supplies the coroutine scope and the background dispatcher for the launch.
        val bridge = delegate as lR
        val state = bridge.d as TaskState
        Launcher.launch(
            state.host.coroutineScope(), state.host.dispatchers.background(), null,
            ScheduleTask(state, elementId, null, scheduledAt), 2
        )
        done.invoke()
    }

    /**
     * Takes the URL from url, or from the first parameter's text when url is blank. The first
     * LinkExtra in params, if any, goes to OpenUrlCallback with the source name from holder. The
     * state listener is told onLeaving before UrlOpener.open runs with the Context from bridge.c,
     * and done fires as soon as the open call returns.
     */
    fun openUrl(task: Int, event: Event, url: String?, params: List<*>?, done: Completion) {
        val target = firstText(url, params)
        if (target != null && !target.isBlank()) {
            logTask(task, event, TextSupplier(target, 10))
            val extra = firstLinkExtra(params)
            val bridge = delegate as lR
            val sourceName = holder as String
            val state = bridge.d as TaskState
            val listener = state.listener
            if (listener != null) {
                listener.onLeaving()
            }
            val callback = OpenUrlCallback(state, sourceName, extra)
            UrlOpener.open(bridge.c as Context, target, callback)
            done.invoke()
            return
        }
        logMissing(task, event, "open url")
        done.invoke()
    }

    /**
     * Splits the text on single spaces, trims each name and drops blanks, so "a  b" toggles a and
     * then b. A repeated name is passed to toggle once for each time it appears.
     */
    fun toggleStateGroups(task: Int, event: Event, groups: String?, done: Completion) {
        val text = groups?.toString()
        if (text != null && !text.isBlank()) {
            logTask(task, event, TextSupplier(text, 18))
            val bridge = delegate as lR
            val store = (bridge.d as TaskState).stateGroups.value as StateGroupStore
            // Holding store.lock for the whole loop keeps the batch from interleaving with other
            // code that locks the same store.
            synchronized(store.lock) {
                val names = text.split(" ").map { it.trim() }
                val nonBlank = names.filter { !it.isBlank() }
                for (name in nonBlank) {
                    store.toggle(name)
                }
            }
            done.invoke()
            return
        }
        logMissing(task, event, "state groups value")
        done.invoke()
    }

    /**
     * Needs at least two parameters: params[0] is the maximum and params[1] the current position.
     * The maximum must be at least 1, which also keeps the percentage division from dividing by
     * zero, and the current position must not be negative. Either check failing logs the two names
     * as missing.
     */
    fun updateProgress(task: Int, event: Event, elementId: String?, params: List<*>?, done: Completion) {
        if (params != null && params.size >= 2) {
            val max = Values.toLongOrNull(params[0])
            var current = Long.MIN_VALUE
            val maxMs = max ?: Long.MIN_VALUE
            val parsedCurrent = Values.toLongOrNull(params[1])
            if (parsedCurrent != null) {
                current = parsedCurrent
            }
            if (maxMs >= 1L && current >= 0L) {
                val bridge = delegate as lR
                val state = bridge.d as TaskState
                // The percentage is computed in Float as current * 100 / max, so 2500 of 10000
                // gives 25.0 and 1 of 3 gives about 33.33.
                Launcher.launch(
                    state.host.coroutineScope(), state.host.dispatchers.background(), null,
                    ProgressTask(state, elementId, null, maxMs, current, current * 100.0f / maxMs), 2
                )
                done.invoke()
                return
            }
            logMissing(task, event, "maxProgressMs, currentProgressMs")
            done.invoke()
            return
        }
        logMissing(task, event, "progress parameters")
        done.invoke()
    }

    /**
     * Launches a StartElementTask for elementId without checking it; a null id is passed on to the
     * task.
     */
    fun startElement(task: Int, event: Event, elementId: String?, done: Completion) {
        logTask(task, event, TextSupplier(elementId, 13))
        val bridge = delegate as lR
        val state = bridge.d as TaskState
        Launcher.launch(
            state.host.coroutineScope(), state.host.dispatchers.background(), null,
            StartElementTask(state, elementId, null), 2
        )
        done.invoke()
    }

    /**
     * Wraps url in a UrlHolder, where null stays null, and launches a PrivacySheetTask. Unlike
     * openUrl, no parameter is required and nothing is logged as missing.
     */
    fun openPrivacySheet(task: Int, event: Event, elementId: String?, url: String?, done: Completion) {
        logTask(task, event, TextSupplier(elementId, 17))
        val link = UrlHolder(url?.toString(), null, null)
        val bridge = delegate as lR
        val state = bridge.d as TaskState
        Launcher.launch(
            state.host.coroutineScope(), state.host.dispatchers.background(), null,
            PrivacySheetTask(state, elementId, null, link), 2
        )
        done.invoke()
    }

    /**
     * An optional count comes from the first parameter via Values.intParser. With no parameters,
     * SkipElementTask receives a null count.
     */
    fun skipElement(task: Int, event: Event, elementId: String?, params: List<*>?, done: Completion) {
        logTask(task, event, TextSupplier(elementId, 4))
        val first = params?.firstOrNull()
        val count = if (first != null) Values.intParser.parse(first, null) as Int? else null
        val bridge = delegate as lR
        val state = bridge.d as TaskState
        Launcher.launch(
            state.host.coroutineScope(), state.host.dispatchers.background(), null,
            SkipElementTask(state, elementId, null, count), 2
        )
        done.invoke()
    }

    /**
     * Fires a request to the URL through HttpRequest's default executor and returns at once; done
     * does not wait for the response. A null or blank link is logged as missing and nothing is
     * sent.
     */
    fun trackUrl(task: Int, event: Event, link: String?, done: Completion) {
        val url = link?.toString()
        if (url != null && !url.isBlank()) {
            logTask(task, event, TextSupplier(url, 19))
            val headers = HashMap<String, String>()
            val extraParams = HashMap<String, String>()
            // The User-Agent header is added only when SdkState has an instance and
            // UserAgentManager returns a non-empty agent; otherwise the headers stay empty.
            val sdk: t0_2? = SdkState.instance
            val userAgent = if (sdk != null) UserAgentManager.getUserAgent(sdk.b) else null
            if (!TextUtils.isEmpty(userAgent)) {
                headers["User-Agent"] = userAgent!!
            }
            val request = HttpRequest(url, headers, extraParams, null, null)
            val executor: BackgroundExecutor = HttpRequest.defaultExecutor
            val previousExecutor = request.executor
            val previousRunner = request.runner
            // Any runner already attached to this request is cancelled on its old executor before
            // a fresh RequestRunner is installed with the default executor.
            if (previousExecutor != null && previousRunner != null) {
                previousExecutor.cancel(previousRunner)
            }
            request.runner = null
            request.executor = executor
            val runner = RequestRunner(request)
            request.runner = runner
            // If the executor refuses the runner, the request is completed with a Failure that
            // holds the error, and the error does not propagate to the caller.
            try {
                executor.execute(runner)
            } catch (e: Throwable) {
                request.complete(Failure(e))
            }
            done.invoke()
            return
        }
        logMissing(task, event, "track url")
        done.invoke()
    }

    /**
     * Launches a LockElementTask for elementId with no parameter checks, then invokes done at
     * once.
     */
    fun lockElement(task: Int, event: Event, elementId: String?, done: Completion) {
        logTask(task, event, TextSupplier(elementId, 14))
        val bridge = delegate as lR
        val state = bridge.d as TaskState
        Launcher.launch(
            state.host.coroutineScope(), state.host.dispatchers.background(), null,
            LockElementTask(state, elementId, null), 2
        )
        done.invoke()
    }

    /**
     * delegate holds a v0_2 whose d is an AtomicBoolean and whose c is a ScheduledFuture. The flag
     * is set before cancel(true) may interrupt the running future, and delegate is cleared so a
     * second call does nothing.
     */
    fun cancelScheduled() {
        val scheduled = delegate as v0_2?
        if (scheduled != null) {
            (scheduled.d as AtomicBoolean).set(true)
            (scheduled.c as ScheduledFuture<*>).cancel(true)
        }
        delegate = null
    }

    /**
     * Drops both references. Any later method that casts them to a non-null type fails until they
     * are set again.
     */
    fun clear() {
        delegate = null
        holder = null
    }

    /**
     * Requires a non-blank value. A blank or null value is logged as missing and no SetValueTask
     * runs.
     */
    fun setElementValue(task: Int, event: Event, elementId: String?, value: String?, done: Completion) {
        val text = value?.toString()
        if (text != null && !text.isBlank()) {
            logTask(task, event, ValueMessage(elementId, text, 1))
            val bridge = delegate as lR
            val state = bridge.d as TaskState
            Launcher.launch(
                state.host.coroutineScope(), state.host.dispatchers.background(), null,
                SetValueTask(state, elementId, null, text), 2
            )
            done.invoke()
            return
        }
        logMissing(task, event, "value")
        done.invoke()
    }

    /**
     * Launches a CollapseElementTask for elementId with no parameter checks, then invokes done at
     * once.
     */
    fun collapseElement(task: Int, event: Event, elementId: String?, done: Completion) {
        logTask(task, event, TextSupplier(elementId, 20))
        val bridge = delegate as lR
        val state = bridge.d as TaskState
        Launcher.launch(
            state.host.coroutineScope(), state.host.dispatchers.background(), null,
            CollapseElementTask(state, elementId, null), 2
        )
        done.invoke()
    }

    /**
     * Notifies close handlers in a fixed order: regular elements, then overlay elements, then
     * groups, then the root group, each on the UI thread via NotifyRunnable. Only after that is
     * done handed to the listener's close together with plan; with no listener, done is invoked
     * directly.
     */
    fun handleClose(task: Int, event: Event, plan: EffectPlan?, done: Completion) {
        logTask(task, event, null)
        val bridge = delegate as lR
        val state = bridge.d as TaskState
        val regular = state.regularElements.iterator()
        while (regular.hasNext()) {
            // Elements for which Values.asInstance gives null are skipped without notice.
            val handler = Values.asInstance(CloseHandler::class.java, regular.next() as ElementView)
            if (handler != null) {
                UiThread.run(NotifyRunnable(handler, 12))
            }
        }
        val overlays = state.overlayElements.iterator()
        while (overlays.hasNext()) {
            val handler = Values.asInstance(CloseHandler::class.java, overlays.next() as ElementView)
            if (handler != null) {
                UiThread.run(NotifyRunnable(handler, 13))
            }
        }
        val groups = state.groups.iterator()
        while (groups.hasNext()) {
            val handler = Values.asInstance(CloseHandler::class.java, groups.next() as ElementGroup)
            if (handler != null) {
                UiThread.run(NotifyRunnable(handler, 14))
            }
        }
        val rootHandler = Values.asInstance(CloseHandler::class.java, state.rootGroup())
        if (rootHandler != null) {
            UiThread.run(NotifyRunnable(rootHandler, 15))
        }
        val listener = state.listener
        if (listener != null) {
            listener.close(plan, done)
        } else {
            done.invoke()
        }
    }

    /**
     * Logs the throwable's toString at level 4 through logMessage, so it needs the fields set by
     * the tag constructor.
     */
    fun logThrowable(tag: String?, error: Throwable) {
        logMessage(4, tag, error.toString())
    }

    /**
     * Turns each rollout object in the container's metadata into a RolloutEntry holding its
     * rolloutId, its variantId, the first affected parameter key, that key's current value and the
     * container's template version. For example, a rollout affecting ["color","size"] logs a
     * warning, uses "color", and takes "blue" when the active config has color=blue. Any
     * JSONException becomes a RemoteConfigError and stops the whole conversion.
     */
    @Throws(RemoteConfigError::class)
    fun toRolloutsState(container: ConfigContainer): RolloutsSnapshot {
        val rollouts = container.rolloutMetadata
        val templateVersion = container.templateVersion
        val entries = HashSet<Any?>()
        var index = 0
        while (index < rollouts.length()) {
            try {
                val rollout = rollouts.getJSONObject(index)
                val rolloutId = rollout.getString("rolloutId")
                val parameterKeys = rollout.getJSONArray("affectedParameterKeys")
                if (parameterKeys.length() > 1) {
                    Log.w(
                        "FirebaseRemoteConfig",
                        String.format(
                            "Rollout has multiple affected parameter keys.Only the first key will be included in RolloutsState. rolloutId: %s, affectedParameterKeys: %s",
                            rolloutId, parameterKeys
                        )
                    )
                }
                // optString yields "" when the array is empty, so a rollout with no affected keys
                // still produces an entry, keyed by the empty string.
                val parameterKey = parameterKeys.optString(0, "")
                // The value comes from the active cache in delegate first, then from the defaults
                // in holder, and finally the empty string; the active cache is read again for
                // every rollout.
                val active = (delegate as ConfigCache).cached()
                var fallback: String? = null
                var parameterValue: String?
                if (active != null) {
                    // getString throws for an absent key. That case is treated like a missing
                    // value, so the defaults are tried next.
                    parameterValue = try {
                        active.configs.getString(parameterKey)
                    } catch (e: JSONException) {
                        null
                    }
                } else {
                    parameterValue = null
                }
                if (parameterValue == null) {
                    val defaults = (holder as ConfigCache).cached()
                    if (defaults != null) {
                        try {
                            fallback = defaults.configs.getString(parameterKey)
                        } catch (e: JSONException) {
                            // Missing default: fall back to an empty value below.
                        }
                    }
                    parameterValue = fallback ?: ""
                }
                val kind = RolloutEntry.kind
                val builder = RolloutBuilder()
                if (rolloutId == null) {
                    throw NullPointerException("Null rolloutId")
                }
                builder.rolloutId = rolloutId
                val variantId = rollout.getString("variantId")
                if (variantId == null) {
                    throw NullPointerException("Null variantId")
                }
                builder.variantId = variantId
                if (parameterKey == null) {
                    throw NullPointerException("Null parameterKey")
                }
                builder.parameterKey = parameterKey
                builder.parameterValue = parameterValue
                builder.templateVersion = templateVersion
                builder.setMask = builder.setMask or 1
                entries.add(builder.build())
                index++
            } catch (e: JSONException) {
                throw RemoteConfigError("Exception parsing rollouts metadata to create RolloutsState.", e)
            }
        }
        return RolloutsSnapshot(entries)
    }

    /**
     * Maps CONTROL_AF_MODE to this result's own codes. An absent mode gives 1; OFF (0) and EDOF
     * (5) give 2; AUTO (1) and MACRO (2) give 3; CONTINUOUS_VIDEO (3) and CONTINUOUS_PICTURE (4)
     * give 4; any other value is logged and gives 1.
     */
    fun focusMode(): Int {
        val afMode = (holder as TotalCaptureResult).get(CaptureResult.CONTROL_AF_MODE) ?: return 1
        if (afMode != 0) {
            if (afMode == 1 || afMode == 2) {
                return 3
            }
            if (afMode == 3 || afMode == 4) {
                return 4
            }
            if (afMode != 5) {
                r0_2.l("C2CameraCaptureResult", "Undefined af mode: $afMode")
                return 1
            }
        }
        return 2
    }

    /**
     * Loads the extension constructor and calls it with args to make a MediaExtractor. It returns
     * null once the extension class is known to be missing.
     */
    fun createExtractor(vararg args: Any?): MediaExtractor? {
        val failed = holder as AtomicBoolean
        // The lookup runs while holding the flag's monitor, so concurrent callers do not load at
        // the same time. loadConstructor is called on every call until a ClassNotFoundException
        // sets the flag; after that, every call returns null without trying again.
        val extensionConstructor: Constructor<*>? = synchronized(failed) {
            if (!(holder as AtomicBoolean).get()) {
                try {
                    (delegate as ExtensionLoader).loadConstructor()
                } catch (e: ClassNotFoundException) {
                    (holder as AtomicBoolean).set(true)
                    null
                } catch (e: Exception) {
                    // Other loading errors are not remembered: they are wrapped and thrown, and
                    // the next call tries again.
                    throw RuntimeException("Error instantiating extension", e)
                }
            } else {
                null
            }
        }
        if (extensionConstructor == null) {
            return null
        }
        try {
            // Construction errors, including a wrong number or type of args, surface as
            // IllegalStateException.
            return extensionConstructor.newInstance(*args) as MediaExtractor
        } catch (e: Exception) {
            throw IllegalStateException("Unexpected error creating extractor", e)
        }
    }

    /**
     * Registers script as a document-start script on the WebSurface in delegate, limited by the
     * origin rules below. When a_2.g reports no support for DOCUMENT_START_SCRIPT, it only logs
     * and returns.
     */
    fun injectScript(origin: String?, script: Script) {
        if (!android.support.v4.media.session.a_2.g("DOCUMENT_START_SCRIPT")) {
            WebLog.info("ScriptInjector", ScriptMessage(script, 0))
            return
        }
        val restricted = script.restrictToOrigin
        val origins = if (origin != null && restricted) {
            SetUtil.of(origin)
        } else if (restricted) {
            SetUtil.of("https://localhost")
        } else {
            SetUtil.of("*")
        }
        val timing = script.timing
        // A null timing gives -1. Otherwise the enum's ordinal is looked up in TimingMappings, and
        // only the value 1 wraps the source.
        val mode = if (timing == null) -1 else TimingMappings.`$EnumSwitchMapping$0`[timing.ordinal]
        val source = script.source
        // Deferred scripts wait for the DOM before running.
        val code = if (mode == 1) {
            ("\n        (function() {\n          if (document.readyState === 'loading') {\n            document.addEventListener('DOMContentLoaded', function() {\n              " +
                source + "\n            });\n          } else {\n            " + source +
                "\n          }\n        })();\n    ").trimIndent()
        } else {
            // Any other timing, including none, registers the source unchanged.
            source
        }
        ScriptRegistrar.addStartScript(delegate as WebSurface, code, origins)
        WebLog.debug("ScriptInjector", ScriptMessage(script, 1))
    }

    /**
     * Sends event with the current metadata from delegate. Errors raised here, including a failed
     * cast, are caught and logged under BillingLogger and do not reach the caller.
     */
    fun logEvent(event: h1_2?) {
        try {
            send(event, delegate as r1_2?)
        } catch (e: Throwable) {
            com.google.android.gms.internal.play_billing.v_2.i("BillingLogger", "Unable to log.", e)
        }
    }

    /**
     * Rebuilds the metadata with code through r1_2.p and stores the result back in delegate, so
     * the code also stays on every later entry; then it sends event through logEvent.
     */
    fun logWithCode(event: h1_2?, code: Int) {
        try {
            val builder: u0_2 = (delegate as r1_2).g() as q1_2
            builder.e()
            r1_2.p(builder.c as r1_2, code)
            delegate = builder.a() as r1_2
            logEvent(event)
        } catch (e: Throwable) {
            com.google.android.gms.internal.play_billing.v_2.i("BillingLogger", "Unable to log.", e)
        }
    }

    /**
     * Stores code in delegate like logWithCode, but the timestamp goes only into a local copy, and
     * a timestamp of 0 adds none. Later sends keep the code but not this timestamp.
     */
    fun logWithCodeAndTime(event: h1_2?, code: Int, timestamp: Long) {
        try {
            val builder: u0_2 = (delegate as r1_2).g() as q1_2
            builder.e()
            r1_2.p(builder.c as r1_2, code)
            var metadata = builder.a() as r1_2
            delegate = metadata
            if (timestamp != 0L) {
                val timed: u0_2 = metadata.g() as q1_2
                timed.e()
                r1_2.r(timed.c as r1_2, timestamp)
                metadata = timed.a() as r1_2
            }
            send(event, metadata)
        } catch (e: Throwable) {
            com.google.android.gms.internal.play_billing.v_2.i("BillingLogger", "Unable to log.", e)
        }
    }

    /**
     * Nothing is stored here; consume relies only on the BitReader and StreamExtractor placed in
     * the fields beforehand.
     */
    override fun init(corrector: TimestampCorrector?, output: OutputSink?, trackIds: TrackIds?) {}

    /**
     * Passes flag through y1_2.n into a rebuilt copy of event.o() and places that copy into a
     * rebuilt event via h1_2.s. A non-zero timestamp goes into a local copy of the metadata, and
     * the result is sent. Unlike the code variants, delegate is left unchanged.
     */
    fun logWithFlag(event: h1_2?, timestamp: Long, flag: Boolean) {
        try {
            // A null event throws at !! and is caught below, so nothing is sent.
            val eventBuilder: u0_2 = event!!.g() as g1_2
            val flagsBuilder: u0_2 = event.o().g() as w1_2
            flagsBuilder.e()
            y1_2.n(flagsBuilder.c as y1_2, flag)
            eventBuilder.e()
            h1_2.s(eventBuilder.c as h1_2, flagsBuilder.a() as y1_2)
            val flaggedEvent = eventBuilder.a() as h1_2
            val metadata: r1_2?
            if (timestamp == 0L) {
                metadata = delegate as r1_2?
            } else {
                val timed: u0_2 = (delegate as r1_2).g() as q1_2
                timed.e()
                r1_2.r(timed.c as r1_2, timestamp)
                metadata = timed.a() as r1_2
            }
            send(flaggedEvent, metadata)
        } catch (e: Throwable) {
            com.google.android.gms.internal.play_billing.v_2.i("BillingLogger", "Unable to log.", e)
        }
    }

    /**
     * Reads a program association section with the BitReader in delegate. After a table id of 0
     * and a header byte with its top bit set, six more header bytes are skipped and the remaining
     * bytes are read as 4-byte entries, so 12 remaining bytes give 3 entries. Each entry holds a
     * 16-bit program number, 3 reserved bits and a 13-bit PID. Program 0 is skipped, and each new
     * PID gets a SectionStream with a ProgramMapReader in the StreamExtractor held in holder.
     */
    override fun consume(data: ByteReader) {
        // The second byte is read only when the first is 0, so a non-zero table id leaves just one
        // byte consumed.
        if (data.readUnsignedByte() == 0 && (data.readUnsignedByte() and 0x80) != 0) {
            data.skip(6)
            val count = data.remaining() / 4
            val extractor = holder as StreamExtractor
            var index = 0
            while (index < count) {
                val reader = delegate as BitReader
                // Each entry is copied into the reader's buffer and the reader is rewound to
                // position 0, so reader.data must hold at least 4 bytes.
                data.read(reader.data, 0, 4)
                reader.setPosition(0)
                val programNumber = reader.readBits(16)
                reader.skipBits(3)
                if (programNumber == 0) {
                    reader.skipBits(13)
                } else {
                    val pid = reader.readBits(13)
                    // A PID that is already registered is left alone, so a repeated section does
                    // not count its programs twice in remainingPrograms.
                    if (extractor.readers.get(pid) == null) {
                        extractor.readers.put(pid, SectionStream(ProgramMapReader(extractor, pid)))
                        extractor.remainingPrograms++
                    }
                }
                index++
            }
            // Unless the extractor's mode is 2, the reader at PID 0 is removed from the readers
            // once this section has been handled.
            if (extractor.mode != 2) {
                extractor.readers.remove(0)
            }
        }
    }

    /**
     * Combines the two variants. code is stored permanently in delegate as in logWithCode, flag
     * goes into a rebuilt event as in logWithFlag, and a non-zero timestamp goes only into the
     * local metadata used for this send.
     */
    fun logWithCodeAndFlag(event: h1_2?, code: Int, timestamp: Long, flag: Boolean) {
        try {
            val builder: u0_2 = (delegate as r1_2).g() as q1_2
            builder.e()
            r1_2.p(builder.c as r1_2, code)
            delegate = builder.a() as r1_2
            val eventBuilder: u0_2 = event!!.g() as g1_2
            val flagsBuilder: u0_2 = event.o().g() as w1_2
            flagsBuilder.e()
            y1_2.n(flagsBuilder.c as y1_2, flag)
            eventBuilder.e()
            h1_2.s(eventBuilder.c as h1_2, flagsBuilder.a() as y1_2)
            val flaggedEvent = eventBuilder.a() as h1_2
            val metadata: r1_2?
            if (timestamp == 0L) {
                metadata = delegate as r1_2?
            } else {
                val timed: u0_2 = (delegate as r1_2).g() as q1_2
                timed.e()
                r1_2.r(timed.c as r1_2, timestamp)
                metadata = timed.a() as r1_2
            }
            send(flaggedEvent, metadata)
        } catch (e: Throwable) {
            com.google.android.gms.internal.play_billing.v_2.i("BillingLogger", "Unable to log.", e)
        }
    }

    /**
     * Returns delegate as the capture tags; the result is null when delegate is null.
     */
    override fun tags(): CaptureTags? {
        return delegate as CaptureTags?
    }

    /**
     * Follows the same steps as logWithFlag for a j1_2 event, using i1_2, n() and j1_2.q, and
     * sends the result through sendSecondary.
     */
    fun logSecondaryWithFlag(event: j1_2?, timestamp: Long, flag: Boolean) {
        try {
            val eventBuilder: u0_2 = event!!.g() as i1_2
            val flagsBuilder: u0_2 = event.n().g() as w1_2
            flagsBuilder.e()
            y1_2.n(flagsBuilder.c as y1_2, flag)
            eventBuilder.e()
            j1_2.q(eventBuilder.c as j1_2, flagsBuilder.a() as y1_2)
            val flaggedEvent = eventBuilder.a() as j1_2
            val metadata: r1_2?
            if (timestamp == 0L) {
                metadata = delegate as r1_2?
            } else {
                val timed: u0_2 = (delegate as r1_2).g() as q1_2
                timed.e()
                r1_2.r(timed.c as r1_2, timestamp)
                metadata = timed.a() as r1_2
            }
            sendSecondary(flaggedEvent, metadata)
        } catch (e: Throwable) {
            com.google.android.gms.internal.play_billing.v_2.i("BillingLogger", "Unable to log.", e)
        }
    }

    /**
     * Adds capture details from the TotalCaptureResult in holder to exif after the interface's
     * default fillExif has run. Each attribute is written only when the result reports its value.
     */
    override fun fillExif(exif: ExifWriter) {
        val result: CaptureResult = holder as TotalCaptureResult
        super<CaptureResultInfo>.fillExif(exif)
        // Reading JPEG_ORIENTATION can throw BufferUnderflowException; it is logged, and the
        // remaining attributes are still written.
        try {
            val orientation = result.get(CaptureResult.JPEG_ORIENTATION)
            if (orientation != null) {
                exif.setOrientation(orientation)
            }
        } catch (e: BufferUnderflowException) {
            r0_2.J("C2CameraCaptureResult", "Failed to get JPEG orientation.")
        }
        val exposureTime = result.get(CaptureResult.SENSOR_EXPOSURE_TIME)
        val attributes = exif.attributes
        if (exposureTime != null) {
            // Exposure time is reported in nanoseconds and written in seconds, so 10,000,000 ns
            // becomes "0.01".
            exif.setAttribute(
                "ExposureTime",
                (exposureTime.toDouble() / TimeUnit.SECONDS.toNanos(1L)).toString(),
                attributes
            )
        }
        val aperture = result.get(CaptureResult.LENS_APERTURE)
        if (aperture != null) {
            exif.setAttribute("FNumber", aperture.toString(), attributes)
        }
        val sensitivity = result.get(CaptureResult.SENSOR_SENSITIVITY)
        if (sensitivity != null) {
            val boost = result.get(CaptureResult.CONTROL_POST_RAW_SENSITIVITY_BOOST)
            // The boost is a percentage. It is divided by 100 and truncated to a whole number
            // before multiplying, so ISO 100 with boost 200 gives 200, and with boost 150 gives
            // 100. The written value is capped at 65535.
            val iso = if (boost != null) sensitivity * (boost / 100.0f).toInt() else sensitivity
            exif.setAttribute("SensitivityType", 3.toString(), attributes)
            exif.setAttribute("PhotographicSensitivity", Math.min(65535, iso).toString(), attributes)
        }
        val focalLength = result.get(CaptureResult.LENS_FOCAL_LENGTH)
        if (focalLength != null) {
            // Focal length in millimetres is written as a rational over 1000, so 4.5 becomes
            // "4500/1000".
            exif.setAttribute("FocalLength", "${(focalLength * 1000.0f).toLong()}/1000", attributes)
        }
        val awbMode = result.get(CaptureResult.CONTROL_AWB_MODE)
        if (awbMode != null) {
            // AWB mode OFF (0) passes 2 to IntEnums.ordinal, and every other mode passes 1. An
            // ordinal of 0 writes "0", an ordinal of 1 writes "1", and anything else writes null.
            val whiteBalance = IntEnums.ordinal(if (awbMode == 0) 2 else 1)
            exif.setAttribute(
                "WhiteBalance",
                if (whiteBalance != 0) (if (whiteBalance != 1) null else 1.toString()) else 0.toString(),
                attributes
            )
        }
    }

    /**
     * Builds an A1_2 entry from the current metadata and record via A1_2.p and logs it through the
     * BillingTransport in holder; errors are caught and logged.
     */
    fun logRecord(record: n1_2?) {
        try {
            val builder = A1_2.t()
            builder.f(delegate as r1_2?)
            builder.e()
            A1_2.p(builder.c as A1_2, record)
            val entry = builder.a() as A1_2
            (holder as BillingTransport).log(entry)
        } catch (e: Throwable) {
            com.google.android.gms.internal.play_billing.v_2.i("BillingLogger", "Unable to log.", e)
        }
    }

    /**
     * Maps FLASH_STATE. An absent state gives 1; UNAVAILABLE (0) and CHARGING (1) give 2; READY
     * (2) gives 3; FIRED (3) and PARTIAL (4) give 4; any other value is logged and gives 1.
     */
    override fun flashState(): Int {
        val flashState = (holder as TotalCaptureResult).get(CaptureResult.FLASH_STATE) ?: return 1
        if (flashState != 0 && flashState != 1) {
            if (flashState != 2) {
                if (flashState != 3 && flashState != 4) {
                    r0_2.l("C2CameraCaptureResult", "Undefined flash state: $flashState")
                    return 1
                }
                return 4
            }
            return 3
        }
        return 2
    }

    /**
     * Same as logRecord, except that the diagnostic is attached through A1_2.r.
     */
    fun logDiagnostic(diagnostic: D1_2?) {
        try {
            val transport = holder as BillingTransport
            val builder = A1_2.t()
            builder.f(delegate as r1_2?)
            builder.e()
            A1_2.r(builder.c as A1_2, diagnostic)
            transport.log(builder.a() as A1_2)
        } catch (e: Throwable) {
            com.google.android.gms.internal.play_billing.v_2.i("BillingLogger", "Unable to log.", e)
        }
    }

    /**
     * Removes the SettingsConfig in delegate from the queue held in holder's c, whatever result
     * arrived.
     */
    override fun reply(result: Any?) {
        val queueHolder = holder as v0_2
        val queue = queueHolder.c as ConcurrentLinkedQueue<*>
        val config = delegate as SettingsConfig
        queue.remove(config)
        if (!(queueHolder.c as ConcurrentLinkedQueue<*>).isEmpty()) {
            Log.e("SettingsChannel", "The queue becomes empty after removing config generation " + config.generation)
        }
    }

    /**
     * A null extra is ignored before any builder work. Otherwise it is attached through A1_2.s and
     * logged in the same way as logRecord.
     */
    fun logExtra(extra: E1_2?) {
        if (extra == null) {
            return
        }
        try {
            val builder = A1_2.t()
            builder.f(delegate as r1_2?)
            builder.e()
            A1_2.s(builder.c as A1_2, extra)
            (holder as BillingTransport).log(builder.a() as A1_2)
        } catch (e: Throwable) {
            com.google.android.gms.internal.play_billing.v_2.i("BillingLogger", "Unable to log.", e)
        }
    }

    /**
     * Averages the colour of rect in bitmap by sampling every step-th pixel of the clipped region,
     * using the SamplingConfig in delegate. The rect is first clipped to the bitmap, so (-10, -10,
     * 50, 50) on a 100×100 bitmap becomes (0, 0, 50, 50). A region that is empty after clipping
     * returns the config's default colour.
     */
    fun averageColor(bitmap: Bitmap, rect: Rect): Int {
        var region: Rect? = Rect(
            Math.max(0, rect.left),
            Math.max(0, rect.top),
            Math.min(bitmap.width, rect.right),
            Math.min(bitmap.height, rect.bottom)
        )
        val empty = region!!.isEmpty
        val noAlpha: Float? = null
        if (empty) {
            region = null
        }
        val sampling = delegate as SamplingConfig
        if (region == null) {
            return sampling.defaultColor
        }
        val pixels = PixelReader.readPixels(bitmap, region)
        val width = region.width()
        val area = region.height() * width
        val sampleSize = sampling.sampleSize
        // The step depends on the region size: area divided by sampleSize squared is passed to
        // Values.interpolate between minStep and maxStep, and the result is rounded. With area
        // 2500 and sampleSize 50 the ratio passed is 1.0.
        val step = Rounding.round(
            Values.interpolate(sampling.minStep, sampling.maxStep, area.toFloat() / (sampleSize * sampleSize))
        )
        // Alpha is averaged only when the bitmap has alpha. Otherwise the fourth channel is absent
        // and null goes to Values.toColor.
        val channels = if (bitmap.hasAlpha()) 4 else 3
        val sums = FloatArray(channels)
        val lastIndex = pixels.size - 1
        // A zero or negative step is rejected before the loop, which could not advance otherwise.
        if (step <= 0) {
            throw IllegalArgumentException("Step must be positive, was: $step.")
        }
        val end = r0_2.v(0, lastIndex, step)
        var count = 0L
        if (end >= 0) {
            var index = 0
            // The loop stops only when index equals end, so end from r0_2.v must lie on the
            // sequence 0, step, 2·step and so on.
            while (true) {
                val color = pixels[index]
                sums[0] = Values.red(color) + sums[0]
                sums[1] = Values.green(color) + sums[1]
                sums[2] = Values.blue(color) + sums[2]
                if (channels > 3) {
                    sums[3] = Values.alpha(color) + sums[3]
                }
                count += 1L
                if (index == end) {
                    break
                }
                index += step
            }
        }
        val total = count.toFloat()
        val alphaSum: Float? = if (3 < channels) sums[3] else null
        return Values.toColor(
            sums[0] / total,
            sums[1] / total,
            sums[2] / total,
            if (alphaSum != null) alphaSum / total else noAlpha
        )
    }

    /**
     * Null events are dropped. Otherwise event and the given metadata are packed via A1_2.n and
     * logged through the transport. logEvent and the flag variants for h1_2 events all send
     * through here.
     */
    fun send(event: h1_2?, metadata: r1_2?) {
        if (event == null) {
            return
        }
        try {
            val builder = A1_2.t()
            builder.f(metadata)
            builder.e()
            A1_2.n(builder.c as A1_2, event)
            val entry = builder.a() as A1_2
            (holder as BillingTransport).log(entry)
        } catch (e: Throwable) {
            com.google.android.gms.internal.play_billing.v_2.i("BillingLogger", "Unable to log.", e)
        }
    }

    /**
     * Builds a new store on every call from the Context and the TaskContext held by the two
     * InstanceHolders. It uses SessionSerializer, a CorruptionHandler with a DefaultValueFactory,
     * a scope on the blocking dispatcher and a FileProducer for the context.
     */
    override fun get(): Any? {
        val appContext = (delegate as InstanceHolder).instance as Context
        val blockingDispatcher = (holder as InstanceHolder).instance as TaskContext
        return StoreFactory.create(
            SessionSerializer.instance,
            CorruptionHandler(DefaultValueFactory(1), 25),
            Launcher.scopeOf(blockingDispatcher),
            FileProducer(appContext, 4)
        )
    }

    /**
     * Returns SENSOR_TIMESTAMP, or -1 when the result does not carry one.
     */
    override fun getTimestamp(): Long {
        val timestamp = (holder as TotalCaptureResult).get(CaptureResult.SENSOR_TIMESTAMP) ?: return -1L
        return timestamp
    }

    override fun captureResult(): CaptureResult? {
        return holder as TotalCaptureResult?
    }

    /**
     * Counterpart of send for j1_2 events, packed through A1_2.o.
     */
    fun sendSecondary(event: j1_2?, metadata: r1_2?) {
        if (event == null) {
            return
        }
        try {
            val builder = A1_2.t()
            builder.f(metadata)
            builder.e()
            A1_2.o(builder.c as A1_2, event)
            (holder as BillingTransport).log(builder.a() as A1_2)
        } catch (e: Throwable) {
            com.google.android.gms.internal.play_billing.v_2.i("BillingLogger", "Unable to log.", e)
        }
    }

    /**
     * Translates CONTROL_AF_STATE. Both scan states, passive (1) and active (3), report SCANNING.
     * An absent state gives UNKNOWN, and an unknown value gives UNKNOWN after being logged.
     */
    override fun focusState(): FocusState {
        val afState = (holder as TotalCaptureResult).get(CaptureResult.CONTROL_AF_STATE)
        val unknown = FocusState.UNKNOWN
        if (afState == null) {
            return unknown
        }
        return when (afState) {
            0 -> FocusState.INACTIVE
            1, 3 -> FocusState.SCANNING
            2 -> FocusState.PASSIVE_FOCUSED
            4 -> FocusState.LOCKED_FOCUSED
            5 -> FocusState.LOCKED_NOT_FOCUSED
            6 -> FocusState.PASSIVE_NOT_FOCUSED
            else -> {
                r0_2.l("C2CameraCaptureResult", "Undefined af state: $afState")
                unknown
            }
        }
    }

    /**
     * Writes "[tag] message" to logcat when the level passes logLevel, and does nothing for a null
     * or empty message. A logLevel of 0 turns logcat output off; otherwise the message passes when
     * the levelRank of logLevel is at most the levelRank of level.
     */
    fun logMessage(level: Int, tag: String?, message: String?, vararg args: Any?) {
        if (!TextUtils.isEmpty(message)) {
            val minLevel = logLevel
            val loggable = if (minLevel != 0) {
                val rank = EnumCodes.levelRank(level)
                EnumCodes.levelRank(minLevel) <= rank
            } else {
                false
            }
            val listeners = holder as CopyOnWriteArrayList<*>
            val empty = listeners.isEmpty()
            if (loggable || !empty) {
                var text = "[$tag] $message"
                // Formatting is tried only when args are given, so a message containing % with no
                // args is written as is.
                if (args.size != 0) {
                    try {
                        text = String.format(text, *args)
                    } catch (e: Throwable) {
                        // Keep the unformatted text when the arguments do not fit.
                    }
                }
                if (loggable) {
                    val logTag = delegate as String?
                    when (LogLevelMapping.levels[IntEnums.ordinal(level)]) {
                        1 -> Log.d(logTag, text)
                        2 -> Log.e(logTag, text)
                        3 -> Log.w(logTag, text)
                        else -> {}
                    }
                }
                if (!empty) {
                    val iterator = listeners.iterator()
                    if (iterator.hasNext()) {
                        throw Unreachable.fromIterator(iterator)
                    }
                }
            }
        }
    }

    /**
     * Maps CONTROL_AWB_STATE 0 to 3 one to one, with the platform's SEARCHING (1) reported as
     * METERING. Absent values give UNKNOWN, and unknown values are logged and give UNKNOWN.
     */
    override fun whiteBalanceState(): WhiteBalanceState {
        val awbState = (holder as TotalCaptureResult).get(CaptureResult.CONTROL_AWB_STATE)
        val unknown = WhiteBalanceState.UNKNOWN
        if (awbState == null) {
            return unknown
        }
        return when (awbState) {
            0 -> WhiteBalanceState.INACTIVE
            1 -> WhiteBalanceState.METERING
            2 -> WhiteBalanceState.CONVERGED
            3 -> WhiteBalanceState.LOCKED
            else -> {
                r0_2.l("C2CameraCaptureResult", "Undefined awb state: $awbState")
                unknown
            }
        }
    }

    /**
     * Maps CONTROL_AE_STATE, reporting PRECAPTURE (5) as SEARCHING like state 1. Absent or unknown
     * values give UNKNOWN, and unknown ones are also logged.
     */
    override fun exposureState(): ExposureState {
        val aeState = (holder as TotalCaptureResult).get(CaptureResult.CONTROL_AE_STATE)
        val unknown = ExposureState.UNKNOWN
        if (aeState == null) {
            return unknown
        }
        return when (aeState) {
            0 -> ExposureState.INACTIVE
            1, 5 -> ExposureState.SEARCHING
            2 -> ExposureState.CONVERGED
            3 -> ExposureState.LOCKED
            4 -> ExposureState.FLASH_REQUIRED
            else -> {
                r0_2.l("C2CameraCaptureResult", "Undefined ae state: $aeState")
                unknown
            }
        }
    }

    /**
     * Once the task completes, removes the TaskCompletionSource in holder from the pending set
     * under its lock, whether the task succeeded, failed or was cancelled.
     */
    override fun onComplete(task: Task<Any?>) {
        val requests = delegate as PendingRequests
        val source = holder as TaskCompletionSource<*>?
        synchronized(requests.lock) {
            requests.pending.remove(source)
        }
    }

    /**
     * Answers keyboard state queries from the KeyboardHost in holder. When the host has no
     * manager, any call succeeds with the map last cached in delegate, which may be null.
     * Otherwise only getKeyboardState is handled, and other methods get notImplemented.
     */
    override fun onMethodCall(call: MethodInvocation, result: CallResult) {
        val host = holder as KeyboardHost
        if ((host.manager as v0_2?) == null) {
            (result as ReplyResult).success(delegate as Map<*, *>?)
            return
        }
        if (call.method != "getKeyboardState") {
            (result as ReplyResult).notImplemented()
            return
        }
        try {
            val handlers = (host.manager as v0_2).c as Array<KeyHandler>
            // The first key handler's pressed keys are wrapped by Collections.unmodifiableMap,
            // which is a read-only view, and cached in delegate. The no-manager branch returns
            // this same cache.
            delegate = Collections.unmodifiableMap((handlers[0] as KeyPressTracker).pressedKeys)
        } catch (e: IllegalStateException) {
            (result as ReplyResult).error("error", e.message, null)
        }
        (result as ReplyResult).success(delegate as Map<*, *>?)
    }

    /**
     * Loads the response string into the PageLoader from delegate, using the PageSource target and
     * base URL, unless the loader was cancelled first. A result that is not a String fails the
     * cast.
     */
    override fun onSuccess(result: Any?) {
        val response = result as String
        val loader = delegate as PageLoader
        if (loader.cancelled.get()) {
            return
        }
        val page = holder as PageSource
        val baseUrl = page.getBaseUrl()
        loader.load(page.target, baseUrl, response)
    }

    /**
     * Reads the visibility from value, falling back to the first parameter, through
     * Values.toBooleanOrNull; when neither parses, it logs a missing value. The parsed Boolean is
     * kept in visible.b, and that same object is passed to RefTextSupplier for the task log.
     */
    fun setVisibility(task: Int, event: Event, elementId: String?, value: String?, params: List<*>?, done: Completion) {
        val visible = kotlin.jvm.internal.B_2(0)
        visible.b = Values.toBooleanOrNull(value)
        if (visible.b == null && params != null && !params.isEmpty()) {
            visible.b = Values.toBooleanOrNull(params[0])
        }
        if (visible.b == null) {
            logMissing(task, event, "visibility value")
            done.invoke()
            return
        }
        logTask(task, event, RefTextSupplier(18, elementId, visible))
        val isVisible = visible.b as Boolean
        val bridge = delegate as lR
        val state = bridge.d as TaskState
        Launcher.launch(
            state.host.coroutineScope(), state.host.dispatchers.background(), null,
            VisibilityTask(state, elementId, null, isVisible), 2
        )
        done.invoke()
    }

    /**
     * Requires value to parse as a Boolean. There is no parameter fallback here, unlike
     * setVisibility.
     */
    fun setActivity(task: Int, event: Event, elementId: String?, value: String?, done: Completion) {
        val active = Values.toBooleanOrNull(value)
        if (active == null) {
            logMissing(task, event, "activity value")
            done.invoke()
            return
        }
        logTask(task, event, TextSupplier(elementId, 5))
        val bridge = delegate as lR
        val state = bridge.d as TaskState
        Launcher.launch(
            state.host.coroutineScope(), state.host.dispatchers.background(), null,
            ActivityTask(state, elementId, null, active), 2
        )
        done.invoke()
    }

    /**
     * Parses constraints such as "width=parent.width*0.5;left=parent.left+8" into an ElementLayout
     * and applies it to the element with elementId, animated when plan contains a LayoutEffect.
     * Null or blank constraints apply the element's configured layout again. On the apply paths,
     * done is handed to LayoutApplier; it is invoked here only on early exits.
     */
    fun changeLayout(
        task: Int,
        event: Event,
        elementId: String?,
        constraints: String?,
        plan: EffectPlan?,
        done: Completion,
    ) {
        val text: String? = constraints?.toString()
        var layout: ElementLayout?
        if (text != null && !text.isBlank()) {
            if (text.isBlank()) {
                layout = null
            } else {
                // Constraints are separated by ';' and each must have the form name=expression. A
                // later entry for the same name overwrites an earlier one.
                val iterator = text.split(';').iterator()
                var width = 0.0f
                var height = 0.0f
                var widthFactor = 0.0f
                var heightFactor = 0.0f
                var leftAnchor: Anchor? = null
                var topAnchor: Anchor? = null
                var rightAnchor: Anchor? = null
                var bottomAnchor: Anchor? = null
                var centerXAnchor: Anchor? = null
                var centerYAnchor: Anchor? = null
                var left = 0.0f
                var top = 0.0f
                var right = 0.0f
                var bottom = 0.0f
                var centerX = 0.0f
                var centerY = 0.0f
                while (iterator.hasNext()) {
                    val constraint = iterator.next()
                    val pair = Values.splitOnce(constraint, '=')
                    if (pair == null) {
                        s0_2.a("ElementLayoutParamsParser", "Invalid constraint - %s", true, constraint)
                        continue
                    }
                    // The name is lowercased and trimmed, so " CenterX" matches "centerx". The
                    // expression is not trimmed.
                    val lowered = (pair.first as String).lowercase(Locale.ROOT)
                    val name = lowered.trim()
                    val expression = pair.second as String
                    if (name.isBlank() || expression.isBlank()) {
                        s0_2.a("ElementLayoutParamsParser", "Invalid constraint params - %s", true, constraint)
                        continue
                    }
                    // A plain number becomes the value, with no reference and a factor of 0.
                    var value: Float? = Values.toFloatOrNull(expression)
                    var factor: Float
                    var reference: Any?
                    var attribute: Any?
                    if (value == null) {
                        // Split an expression such as "parent.top+8*0.5" at its operators.
                        val operators = arrayOf('+', '-', '*')
                        val parts = ArrayList<String>()
                        var start = 0
                        // Each operator ends the current part and starts a new part at itself, so
                        // "parent.top+8*0.5" splits into "parent.top", "+8" and "*0.5". An
                        // operator at position 0 adds an empty first part.
                        for ((position, ch) in expression.withIndex()) {
                            if (operators.contains(ch)) {
                                parts.add(expression.substring(start, position))
                                if (position > start) {
                                    start = position
                                }
                            }
                        }
                        parts.add(expression.substring(start, expression.length))
                        factor = 0.0f
                        reference = null
                        attribute = null
                        // In that example, "*0.5" sets factor 0.5, and "parent.top" gives
                        // reference "parent" and attribute "top". "+8" is parsed as the value with
                        // its sign included, and a later signed part replaces an earlier one.
                        for (part in parts) {
                            if (part.startsWith('*')) {
                                val number = Values.toFloatOrNull(part.substring(1, part.length))
                                factor = number ?: 0.0f
                                continue
                            }
                            if (!part.startsWith('+') && !part.startsWith('-')) {
                                if (part.contains('.')) {
                                    val target = Values.splitOnce(part, '.')
                                    if (target != null) {
                                        reference = target.first
                                        attribute = target.second
                                    }
                                }
                                continue
                            }
                            value = Values.toFloatOrNull(part.substring(0, part.length))
                        }
                    } else {
                        factor = 0.0f
                        reference = null
                        attribute = null
                    }
                    // A missing value becomes 0, so "width=parent.width*0.5" keeps width 0 with
                    // widthFactor 0.5.
                    val amount = value ?: 0.0f
                    // The four edges and two centres get anchors from com.facebook.appevents.n_2.a
                    // using attribute and reference. Only width and height store the factor.
                    val supported = when (name) {
                        "bottom" -> {
                            bottomAnchor = com.facebook.appevents.n_2.a(attribute as String?, reference as String?)
                            bottom = amount
                            true
                        }
                        "height" -> {
                            height = amount
                            heightFactor = factor
                            true
                        }
                        "top" -> {
                            topAnchor = com.facebook.appevents.n_2.a(attribute as String?, reference as String?)
                            top = amount
                            true
                        }
                        "left" -> {
                            leftAnchor = com.facebook.appevents.n_2.a(attribute as String?, reference as String?)
                            left = amount
                            true
                        }
                        "right" -> {
                            rightAnchor = com.facebook.appevents.n_2.a(attribute as String?, reference as String?)
                            right = amount
                            true
                        }
                        "width" -> {
                            width = amount
                            widthFactor = factor
                            true
                        }
                        "centerx" -> {
                            centerXAnchor = com.facebook.appevents.n_2.a(attribute as String?, reference as String?)
                            centerX = amount
                            true
                        }
                        "centery" -> {
                            centerYAnchor = com.facebook.appevents.n_2.a(attribute as String?, reference as String?)
                            centerY = amount
                            true
                        }
                        else -> false
                    }
                    // An unsupported name is only logged; values from the other constraints are
                    // kept.
                    if (!supported) {
                        s0_2.a("ElementLayoutParamsParser", "Unsupported SourceAnchor - %s", true, name)
                    }
                }
                layout = ElementLayout(
                    width, height, widthFactor, heightFactor,
                    leftAnchor, topAnchor, rightAnchor, bottomAnchor, centerXAnchor, centerYAnchor,
                    left, top, right, bottom, centerX, centerY, 0
                )
            }
            if (layout == null) {
                val message = TextSupplier(text, 6)
                if (s0_2.a) {
                    s0_2.a("Event", message.invoke() as String, true)
                }
                done.invoke()
                return
            }
        } else {
            layout = null
        }
        logTask(task, event, ValueMessage(elementId, text, 0))
        val bridge = delegate as lR
        val state = bridge.d as TaskState
        var elements: CopyOnWriteArrayList<*> = state.regularElements
        // The element is looked up among the regular elements first and then among the overlays.
        // elements records which list it came from, for use in the LayoutChange.
        var element = TaskState.findElement(elementId, elements)
        if (element == null) {
            elements = state.overlayElements
            element = TaskState.findElement(elementId, elements)
        }
        // A missing element, or one without a view, ends the call with done and makes no change.
        if (element == null) {
            done.invoke()
            return
        }
        val layoutManager: LayoutManager = state.layoutManager()
        val onLayoutChanged = MethodReference(
            0, state.rootGroup().layoutObserver, LayoutObserver::class.java,
            "onLayoutChanged", "onLayoutChanged()V", 0, 5
        )
        val elementView = element as ElementViewImpl
        val view: View? = elementView.view()
        if (view == null) {
            done.invoke()
            return
        }
        // When no layout was parsed, the target is the layout from the element's config.
        if (layout == null) {
            layout = elementView.config.layout
        }
        // When the target equals the element's current layout, nothing is applied.
        if (layout == elementView.currentLayout) {
            done.invoke()
            return
        }
        val change = LayoutChange(layout, element, elements)
        val animator: ViewAnimator = layoutManager.animator
        val apply = LayoutApplier(change, view, done, onLayoutChanged, 0)
        // Any running animation on the view is cancelled before the new layout is applied or
        // animated.
        animator.cancel(view)
        if (plan == null) {
            apply.invoke()
            return
        }
        // Only a plan with a LayoutEffect animates. The animation task runs on the animator's own
        // scope and dispatcher and receives apply along with the full effect list and timing.
        val effects = plan.effects as ArrayList<*>
        val layoutEffect = effects.firstOrNull { it is LayoutEffect }
        if (layoutEffect == null) {
            apply.invoke()
            return
        }
        val scope = animator.scope as TaskScope
        Launcher.launch(
            scope, animator.dispatcher as TaskDispatcher, null,
            LayoutAnimationTask(view, animator, plan.timing as AnimationTiming, effects, apply, change, null), 2
        )
    }

    /**
     * Follows the same flow as openUrl and differs only in its log code and its missing-parameter
     * label.
     */
    fun notifyOpenUrl(task: Int, event: Event, url: String?, params: List<*>?, done: Completion) {
        val target = firstText(url, params)
        if (target != null && !target.isBlank()) {
            logTask(task, event, TextSupplier(target, 9))
            val extra = firstLinkExtra(params)
            val bridge = delegate as lR
            val sourceName = holder as String
            val state = bridge.d as TaskState
            val listener = state.listener
            if (listener != null) {
                listener.onLeaving()
            }
            val callback = OpenUrlCallback(state, sourceName, extra)
            UrlOpener.open(bridge.c as Context, target, callback)
            done.invoke()
            return
        }
        logMissing(task, event, "notify open url")
        done.invoke()
    }

    /**
     * Passes a failed task through unchanged. When the result Bundle contains "google.messenger",
     * the Bundle in holder is sent again through the RpcClient in delegate, and that new task is
     * returned, chained through Continuations.passThrough on the direct runner. Otherwise the
     * original task is returned.
     */
    override fun then(task: Task<Any?>): Any? {
        val client = delegate as RpcClient
        if (!task.isSuccessful) {
            return task
        }
        val result: BaseBundle? = task.result as Bundle?
        return if (result != null && result.containsKey("google.messenger")) {
            client.send(holder as Bundle).onSuccessTask(Runners.direct, Continuations.passThrough)
        } else {
            task
        }
    }

    /**
     * Parses value with com.facebook.appevents.n_2.o. A blank or unparsable value is logged as
     * missing and nothing is applied. A parsed preset goes to the state listener when one exists.
     */
    fun applyPreset(task: Int, event: Event, value: String?, done: Completion) {
        val text = value?.toString()
        if (text != null && !text.isBlank()) {
            val preset = com.facebook.appevents.n_2.o(text)
            if (preset == null) {
                logMissing(task, event, "value")
                done.invoke()
                return
            }
            logTask(task, event, TextSupplier(text, 11))
            val bridge = delegate as lR
            val listener = (bridge.d as TaskState).listener
            if (listener != null) {
                listener.applyPreset(preset)
            }
            done.invoke()
            return
        }
        logMissing(task, event, "value")
        done.invoke()
    }

    /**
     * Only while s0_2.a is set, builds a line such as "Event - X (source - s), Task - schedule"
     * for task 12, with the source name taken from holder. Text from describe, when given, is then
     * combined with it through x_2.q.
     */
    fun logTask(task: Int, event: Event, describe: Function0<*>?) {
        if (s0_2.a) {
            val text = kotlin.jvm.internal.B_2(0)
            val builder = StringBuilder("Event - ").append(event.name).append(" (source - ")
                .append(holder as String?).append("), Task - ")
            // Only codes 1 to 26 have names. Any other code throws NullPointerException, but only
            // while logging is enabled.
            val name = when (task) {
                1 -> "track"
                2 -> "open"
                3 -> "notify_open"
                4 -> "skip"
                5 -> "close"
                6 -> "mute"
                7 -> "unmute"
                8 -> "repeat"
                9 -> "show"
                10 -> "hide"
                11 -> "progress"
                12 -> "schedule"
                13 -> "start"
                14 -> "lock_visibility"
                15 -> "unlock_visibility"
                16 -> "simulate_click"
                17 -> "open_privacy_sheet"
                18 -> "toggle_state_groups"
                19 -> "expand"
                20 -> "collapse"
                21 -> "request_permission"
                22 -> "report_click"
                23 -> "play"
                24 -> "pause"
                25 -> "change_layout"
                26 -> "change_activity"
                else -> throw NullPointerException()
            }
            text.b = builder.append(name).toString()
            if (describe != null) {
                text.b = androidx.work.x_2.q(
                    StringBuilder().append(text.b as String?).append(" ("),
                    describe.invoke() as String?,
                    ')'
                )
            }
            val message = DeferredMessage(text, 1)
            if (s0_2.a) {
                s0_2.a("Event", message.invoke() as String, false)
            }
        }
    }

    /**
     * Mirrors handleClose for CompleteHandler. Regular elements, overlays, groups and the root are
     * notified on the UI thread in that order; then done goes to the listener's complete, or is
     * invoked directly when there is no listener.
     */
    fun handleComplete(task: Int, event: Event, plan: EffectPlan?, done: Completion) {
        logTask(task, event, null)
        val bridge = delegate as lR
        val state = bridge.d as TaskState
        val regular = state.regularElements.iterator()
        while (regular.hasNext()) {
            val handler = Values.asInstance(CompleteHandler::class.java, regular.next() as ElementView)
            if (handler != null) {
                UiThread.run(NotifyRunnable(handler, 5))
            }
        }
        val overlays = state.overlayElements.iterator()
        while (overlays.hasNext()) {
            val handler = Values.asInstance(CompleteHandler::class.java, overlays.next() as ElementView)
            if (handler != null) {
                UiThread.run(NotifyRunnable(handler, 6))
            }
        }
        val groups = state.groups.iterator()
        while (groups.hasNext()) {
            val handler = Values.asInstance(CompleteHandler::class.java, groups.next() as ElementGroup)
            if (handler != null) {
                UiThread.run(NotifyRunnable(handler, 7))
            }
        }
        val rootHandler = Values.asInstance(CompleteHandler::class.java, state.rootGroup())
        if (rootHandler != null) {
            UiThread.run(NotifyRunnable(rootHandler, 8))
        }
        val listener = state.listener
        if (listener != null) {
            listener.complete(plan, done)
        } else {
            done.invoke()
        }
    }

    /**
     * As in skipElement, an optional count from the first parameter is passed to
     * RepeatElementTask, and it is null when no parameters are given.
     */
    fun repeatElement(task: Int, event: Event, elementId: String?, params: List<*>?, done: Completion) {
        logTask(task, event, TextSupplier(elementId, 8))
        val first = params?.firstOrNull()
        val count = if (first != null) Values.intParser.parse(first, null) as Int? else null
        val bridge = delegate as lR
        val state = bridge.d as TaskState
        Launcher.launch(
            state.host.coroutineScope(), state.host.dispatchers.background(), null,
            RepeatElementTask(state, elementId, null, count), 2
        )
        done.invoke()
    }

    /**
     * Launches a ResetElementTask for elementId with no parameter checks, then invokes done at
     * once.
     */
    fun resetElement(task: Int, event: Event, elementId: String?, done: Completion) {
        logTask(task, event, TextSupplier(elementId, 12))
        val bridge = delegate as lR
        val state = bridge.d as TaskState
        Launcher.launch(
            state.host.coroutineScope(), state.host.dispatchers.background(), null,
            ResetElementTask(state, elementId, null), 2
        )
        done.invoke()
    }

    companion object {
        /**
         * Minimum level for logcat output in logMessage, compared through EnumCodes.levelRank. A
         * value of 0 disables logcat output, and the value is shared by every instance.
         */
        @JvmField
        var logLevel: Int = 4

        /**
         * Decodes a JSON array of overlay names into UiOverlay values by matching each UiOverlay's
         * encodedName. The first ordinal adds TOP_OVERLAYS, the second adds BOTTOM_OVERLAYS, other
         * matches add nothing, and a name that matches none throws NoSuchFieldException. Repeated
         * names are added again, and an empty array yields an empty list.
         */
        @JvmStatic
        @Throws(NoSuchFieldException::class, JSONException::class)
        fun decodeOverlays(handler: CallbackHandler, array: JSONArray): ArrayList<UiOverlay> {
            val overlays = ArrayList<UiOverlay>()
            var index = 0
            outer@ while (index < array.length()) {
                val encodedName = array.getString(index)
                for (overlay in UiOverlay.values()) {
                    if (overlay.encodedName == encodedName) {
                        val ordinal = overlay.ordinal
                        if (ordinal != 0) {
                            if (ordinal == 1) {
                                overlays.add(UiOverlay.BOTTOM_OVERLAYS)
                            }
                        } else {
                            overlays.add(UiOverlay.TOP_OVERLAYS)
                        }
                        index++
                        continue@outer
                    }
                }
                throw NoSuchFieldException("No such SystemUiOverlay: $encodedName")
            }
            return overlays
        }

        /**
         * Finds the mode from IntEnums.values(4) whose name equals encodedName. The result is 1, 2
         * or 3 for the first three ordinals and 4 for any other. A null or unknown name throws
         * NoSuchFieldException.
         */
        @JvmStatic
        fun decodeUiMode(handler: CallbackHandler, encodedName: String?): Int {
            for (mode in IntEnums.values(4)) {
                val name = when (mode) {
                    1 -> "SystemUiMode.leanBack"
                    2 -> "SystemUiMode.immersive"
                    3 -> "SystemUiMode.immersiveSticky"
                    4 -> "SystemUiMode.edgeToEdge"
                    else -> throw NullPointerException()
                }
                if (name == encodedName) {
                    return when (IntEnums.ordinal(mode)) {
                        0 -> 1
                        1 -> 2
                        2 -> 3
                        else -> 4
                    }
                }
            }
            throw NoSuchFieldException("No such SystemUiMode: $encodedName")
        }

        /**
         * Reads each optional field of a system chrome request. Absent or JSON null entries give
         * null, except the two icon brightness fields, which fall back to 0. A present field of
         * the wrong type makes org.json throw JSONException.
         */
        @JvmStatic
        @Throws(JSONException::class)
        fun decodeSystemChrome(handler: CallbackHandler, json: JSONObject): SystemChromeStyle {
            val statusBarColor: Int? =
                if (!json.isNull("statusBarColor")) json.getInt("statusBarColor") else null
            val statusBarIconBrightness =
                if (!json.isNull("statusBarIconBrightness")) EnumCodes.brightnessOf(json.getString("statusBarIconBrightness")) else 0
            val systemStatusBarContrastEnforced: Boolean? =
                if (!json.isNull("systemStatusBarContrastEnforced")) json.getBoolean("systemStatusBarContrastEnforced") else null
            val systemNavigationBarColor: Int? =
                if (!json.isNull("systemNavigationBarColor")) json.getInt("systemNavigationBarColor") else null
            val systemNavigationBarIconBrightness =
                if (!json.isNull("systemNavigationBarIconBrightness")) EnumCodes.brightnessOf(json.getString("systemNavigationBarIconBrightness")) else 0
            val systemNavigationBarDividerColor: Int? =
                if (!json.isNull("systemNavigationBarDividerColor")) json.getInt("systemNavigationBarDividerColor") else null
            val systemNavigationBarContrastEnforced: Boolean? =
                if (!json.isNull("systemNavigationBarContrastEnforced")) json.getBoolean("systemNavigationBarContrastEnforced") else null
            return SystemChromeStyle(
                statusBarColor,
                statusBarIconBrightness,
                systemStatusBarContrastEnforced,
                systemNavigationBarColor,
                systemNavigationBarIconBrightness,
                systemNavigationBarDividerColor,
                systemNavigationBarContrastEnforced
            )
        }

        /**
         * Returns the map that x_2.t builds from text, after MapHelpers.putPair has been given the
         * selection and composing offsets together with their key names.
         */
        @JvmStatic
        fun editingState(
            text: String?,
            selectionBase: Int,
            selectionExtent: Int,
            composingBase: Int,
            composingExtent: Int,
        ): HashMap<*, *> {
            val state = androidx.work.x_2.t("text", text)
            MapHelpers.putPair(selectionBase, selectionExtent, "selectionBase", "selectionExtent", state)
            MapHelpers.putPair(composingBase, composingExtent, "composingBase", "composingExtent", state)
            return state
        }

        /**
         * Returns text unless it is null or blank, in which case the first parameter's string form
         * is used when params is non-empty. So ("", ["abc"]) gives "abc", while (" ", []) gives "
         * ", which callers reject as blank. A null first parameter throws at !!.
         */
        @JvmStatic
        fun firstText(text: String?, params: List<*>?): String? {
            val value = text?.toString()
            return if ((value == null || value.isBlank()) && params != null && !params.isEmpty()) {
                params[0]!!.toString()
            } else {
                value
            }
        }

        /**
         * Returns the first LinkExtra in params, skipping other items, or null when params is null
         * or holds no LinkExtra.
         */
        @JvmStatic
        fun firstLinkExtra(params: List<*>?): LinkExtra? {
            if (params != null) {
                val extras = ArrayList<Any?>()
                for (item in params) {
                    if (item is LinkExtra) {
                        extras.add(item)
                    }
                }
                return extras.firstOrNull() as LinkExtra?
            }
            return null
        }

        /**
         * Builds the MissingParamMessage only when s0_2.a is set, so no message is constructed
         * while logging is disabled.
         */
        @JvmStatic
        fun logMissing(task: Int, event: Event, param: String?) {
            val enabled = s0_2.a
            if (enabled) {
                val message = MissingParamMessage(task, param, 0, event)
                if (enabled) {
                    s0_2.a("Event", message.invoke() as String, true)
                }
            }
        }

        /**
         * Turns a JSON array of orientation names into one result by first building a bit mask:
         * the first ordinal sets bit 1, the second 4, the third 2 and the fourth 8. An empty array
         * gives -1, an unknown name throws NoSuchFieldException, and repeated names leave the mask
         * unchanged.
         */
        @JvmStatic
        fun decodeOrientations(handler: CallbackHandler, array: JSONArray): Int {
            val portraitResult = 0
            var index = 0
            var mask = 0
            var firstMask = 0
            outer@ while (index < array.length()) {
                val encodedName = array.getString(index)
                for (orientation in IntEnums.values(4)) {
                    val name = when (orientation) {
                        1 -> "DeviceOrientation.portraitUp"
                        2 -> "DeviceOrientation.portraitDown"
                        3 -> "DeviceOrientation.landscapeLeft"
                        4 -> "DeviceOrientation.landscapeRight"
                        else -> throw NullPointerException()
                    }
                    if (name == encodedName) {
                        when (IntEnums.ordinal(orientation)) {
                            0 -> mask = mask or 1
                            1 -> mask = mask or 4
                            2 -> mask = mask or 2
                            3 -> mask = mask or 8
                        }
                        // firstMask keeps the mask as it was right after the first matched name,
                        // which is that name's bit alone, and settles mixed masks below.
                        if (firstMask == 0) {
                            firstMask = mask
                        }
                        index++
                        continue@outer
                    }
                }
                throw NoSuchFieldException("No such DeviceOrientation: $encodedName")
            }
            if (mask == 0) {
                return -1
            }
            when (mask) {
                2 -> return portraitResult
                // For these mixed masks the first name decides: a first bit of 2 gives 0, 4 gives
                // 9, 8 gives 8, and 1 falls through to the default 1. So bits 2 then 1 (mask 3)
                // give 0, while bits 1 then 2 give 1.
                3, 6, 7, 9, 12, 13, 14 -> {
                    if (firstMask == 2) {
                        return portraitResult
                    }
                    if (firstMask == 4) {
                        return 9
                    }
                    if (firstMask == 8) {
                        return 8
                    }
                }
                // The remaining masks map directly: 2 gives 0, 4 gives 9, 5 gives 12, 8 gives 8,
                // 10 gives 11, 11 gives 2 and 15 gives 13, while mask 1 reaches the default 1.
                4 -> return 9
                5 -> return 12
                8 -> return 8
                10 -> return 11
                11 -> return 2
                15 -> return 13
            }
            return 1
        }
    }
}
