/*
 * Runs one of thirty small jobs on the three objects it was built with, with the job picked by an
 * integer kind in a single when block. Each branch casts receiver, argument and extra to the types
 * that kind expects. It then does its work on the calling thread: completing a
 * TaskCompletionSource or Completer, answering a reply, submitting work to an executor, or
 * forwarding to a helper. The branches share no state with one another, so the only rule a caller
 * must keep is to pair each kind with objects of the matching types. The two typed secondary
 * constructors fix the kind for the surface-attach jobs.
 */
package dispatch

import adapter.FutureAdapter

import flutter.bridge.FirebaseCoreBridgePlugin

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Parcel
import android.view.SurfaceView
import android.webkit.ClientCertRequest
import android.webkit.WebResourceRequest
import android.webkit.WebView

import androidx.datastore.preferences.protobuf.r0_2

import appcore.AppInstance

import appstate.ContextHolder

import app.bridge2.AdEventBridge
import bridge.BillingBridge
import bridge.ListenerHandler
import bridge.ProxyHandler
import bridge.QueryRequest

import builders.KeyValuesBuilder

import camera.StateObserver
import camera.SurfaceRegistry
import camera.SurfaceRegistryImpl
import camera.TimebaseInfo

import channels.MessageChannel

import checks.Checks

import collector.EventCollector

import com.google.android.gms.internal.ads.Om
import com.google.android.gms.internal.measurement.A3_2
import com.google.android.gms.internal.measurement.m3_2
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.common.util.concurrent.ListenableFuture
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import com.vungle.ads.internal.AnalyticsClient
import com.vungle.ads.internal.g1_2
import com.vungle.ads.internal.model.j3_2
import com.vungle.ads.internal.protos.Sdk

import concurrent.Completer

import crash.CrashReporter
import crash.ResultForwarder

import crashcore.Helpers

import fensatix.FensaTixHelper

import db.SwitchRunnable

import dual.DualProcessor

import emoji.FontLoader
import emoji.LoadCallback

import emojicallback.InitCallback

import emojiinit.EmojiLoaderTask

import errors.ErrorReporter

import executors.SerialExecutor

import files.FileLoader
import files.FileResultHandler
import files.FileSource

import firebasecore.FirebaseCorePlugin
import firebasecore.PigeonInitializeResponse

import futures.FailedFuture
import futures.FutureUtils
import futures.LogTask

import io.flutter.plugins.firebase.core.FlutterFirebasePluginRegistry
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingBackgroundService

import java.lang.reflect.Proxy
import java.util.AbstractMap
import java.util.Objects
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.atomic.AtomicBoolean

import jobs.IndexedCallable

import keys.CustomKeyStore

import listeners.SessionCallback

import lists.ItemList
import lists.ItemListBuilder

import logging.LogReply

import messages.MessageSender

import messaging.MessageStore
import messaging.MessageStream
import messaging.ResultMap

import player.PlaybackHandler

import plugin.InstanceManager
import ads.ReplyWrapper

import processing.DefaultProcessor
import processing.EncoderSession
import processing.ProcessorOutput

import recorder.ConfigureTask
import recorder.RecorderCore
import recorder.RecorderSurfaceHandler
import recorder.SessionStep
import recorder.SurfaceUpdateListener
import recorder.VideoSpec

import render.FrameCallback

import routing.OutputRouter

import sessions.CallListener
import sessions.CallTarget
import sessions.PendingCall

import source.PeriodId

import support.Ordinals
import support.PeriodQueueTracker

import surface.PendingSurfaceRequest
import surface.SurfaceTarget

import surfacecompat.TransactionCompat

import sync.SurfaceSyncHelper

import syncgroup.SyncGroupFactory

import tasks.TaskRunnable

import threads.Threads

import timeline.TimelinePeriod

import transaction.TransactionFactory

import util.CoroutineIntrinsics

import verify.Verifier

import webview.NoOpCallback
import webview.ReplyHandler
import webview.WebViewClientImpl

// Runs one of several small tasks, chosen by kind, on the objects it was created with.
class DispatchRunnable(
    @JvmField val kind: Int,
    @JvmField val receiver: Any?,
    @JvmField val argument: Any?,
    @JvmField val extra: Any?
) : Runnable {

    /**
     * Kinds 0 to 28 are matched exactly and any other value falls to the emoji loading branch.
     * Each cast is unchecked against the kind, so a receiver, argument or extra of the wrong type
     * fails with ClassCastException before any work happens.
     */
    override fun run() {
        when (this.kind) {
            0 -> {
                // The render state takes the new id even when the context has no response, so the
                // id is updated on every run.
                val holder = (receiver as RendererInitializer).holder
                val id: String = argument as String
                val state: RenderState = holder.state as RenderState
                state.id = id
                val context: RenderContext = extra as RenderContext
                val response: AdResponse? = context.response()
                val view: RenderView = state.view
                // A response is cached under the context's key and the view is marked dirty only
                // when one exists. If the key already holds a response, the new one replaces it.
                if (response != null) {
                    val registry: ResponseRegistry = view.registry
                    val key: Int = context.key()
                    registry.cache.responses[key] = response
                    view.dirty = true
                }
                // Refresh runs in both cases, so the view redraws even when nothing new was
                // cached.
                view.refresh()
            }

            1 -> {
                val bridge: AdEventBridge = receiver as AdEventBridge
                val request: QueryRequest = argument as QueryRequest
                val callback: Runnable = extra as Runnable
                // A crash already recorded against the whole bridge class skips the job, so the
                // callback is never reached through this path.
                if (FensaTixHelper.isCrashed(AdEventBridge::class.java)) {
                    return
                }
                try {
                    // The listener is a dynamic proxy of the bridge's listener interface, built in
                    // the interface's own class loader. Every call the proxy receives goes to a
                    // ListenerHandler holding the bridge, request and callback.
                    val listenerClass = bridge.listenerClass
                    val listener: Any = Proxy.newProxyInstance(
                        listenerClass.classLoader,
                        arrayOf<Class<*>>(listenerClass),
                        ListenerHandler(bridge, request, callback)
                    )
                    // The client stays null when this bridge instance has already crashed or its
                    // getter throws. That failure is recorded against the instance, and the outer
                    // work still goes on with a null client.
                    var client: Any? = null
                    if (!FensaTixHelper.isCrashed(bridge)) {
                        try {
                            client = bridge.client
                        } catch (th: Throwable) {
                            FensaTixHelper.reportCrash(bridge, th)
                        }
                    }
                    r0_2.y(
                        bridge.clientClass, bridge.queryMethod, client,
                        request.type, listener
                    )
                } catch (th: Throwable) {
                    // A failure anywhere else in the branch is recorded against the bridge class,
                    // not the instance, which makes the class-level check above skip later runs.
                    FensaTixHelper.reportCrash(AdEventBridge::class.java, th)
                }
            }

            2 -> {
                val bridge: BillingBridge = receiver as BillingBridge
                val request: QueryRequest = argument as QueryRequest
                val callback: Runnable = extra as Runnable

                // Same guard as kind 1, but keyed on the billing bridge class.
                if (FensaTixHelper.isCrashed(BillingBridge::class.java)) {
                    return
                }

                try {
                    val listenerClass = bridge.listenerClass
                    // Here the proxy's handler receives the request and callback packed into one
                    // array, together with the selector 1.
                    val listener: Any = Proxy.newProxyInstance(
                        listenerClass.classLoader,
                        arrayOf<Class<*>>(listenerClass),
                        ProxyHandler(bridge, arrayOf<Any?>(request, callback), 1)
                    )

                    // As in kind 1, a crashed instance or a throwing getter gives a null client
                    // instead of ending the branch.
                    val client: Any? = if (!FensaTixHelper.isCrashed(bridge)) {
                        try {
                            bridge.client
                        } catch (th: Throwable) {
                            FensaTixHelper.reportCrash(bridge, th)
                            null
                        }
                    } else {
                        null
                    }

                    val builderClass = bridge.paramsBuilderClass
                    // Params come from three chained steps: a builder from the params class, the
                    // request type set on it, then a build. Any throw in the chain is recorded
                    // against the instance and leaves params null, and the final call below still
                    // runs with null params.
                    val params: Any? = if (FensaTixHelper.isCrashed(bridge)) {
                        null
                    } else try {
                        val builder = r0_2.y(bridge.paramsClass, bridge.newBuilderMethod, null)
                        val configured = r0_2.y(builderClass, bridge.setTypeMethod, builder, request.type)
                        r0_2.y(builderClass, bridge.buildMethod, configured)
                    } catch (th: Throwable) {
                        FensaTixHelper.reportCrash(bridge, th)
                        null
                    }

                    r0_2.y(bridge.clientClass, bridge.queryMethod, client, params, listener)
                } catch (th: Throwable) {
                    FensaTixHelper.reportCrash(
                        BillingBridge::class.java,
                        th
                    )
                }
            }

            3 -> {
                val firebaseCoreBridgePlugin: FirebaseCoreBridgePlugin =
                    receiver as FirebaseCoreBridgePlugin
                val str = argument as String
                val taskCompletionSource = extra as TaskCompletionSource<Any?>
                // The source completes with null on success, or with the caught exception, so a
                // waiting caller is released either way. Throwables that are not Exceptions are
                // not caught here.
                try {
                    val analytics = firebaseCoreBridgePlugin.analytics
                    val measurement: A3_2 = analytics.a
                    measurement.c(m3_2(measurement, str, 0))
                    taskCompletionSource.setResult(null)
                } catch (e: Exception) {
                    taskCompletionSource.setException(e)
                }
            }

            4 -> {
                val app = receiver as AppInstance
                val taskCompletionSource = argument as TaskCompletionSource<Any?>
                try {
                    // Tasks.await blocks this thread until the registry's task finishes, so this
                    // kind has to run off the main thread. A null constant map becomes empty,
                    // which leaves pluginConstants empty.
                    val constants =
                        Tasks.await(FlutterFirebasePluginRegistry.getPluginConstantsForFirebaseApp(app))
                            ?: emptyMap()
                    // The constants are copied into a new HashMap sized to the source. Later
                    // changes to the registry's map then cannot show up in the response.
                    val pluginConstants = HashMap<String, Any?>(constants.size)
                    for ((key, value) in constants) {
                        pluginConstants[key] = value
                    }
                    val name = app.name
                    val options = app.options
                    val pigeonOptions = FirebaseCorePlugin.toPigeonOptions(options)
                    val dataCollectionEnabled = app.dataCollectionEnabled()
                    // The response bundles the app's name, its options converted for the channel,
                    // the data-collection flag and the copied constants.
                    taskCompletionSource.setResult(
                        PigeonInitializeResponse(name, pigeonOptions, dataCollectionEnabled, pluginConstants)
                    )
                } catch (e: Exception) {
                    taskCompletionSource.setException(e)
                }
            }

            5 -> {
                val userId = argument as String
                val reply = receiver as ReplyWrapper
                try {
                    val core = CrashReporter.getInstance().core
                    // The user id goes to the crash core's common worker inside a TaskRunnable
                    // with selector 25. The reply reports success once the submit returns, before
                    // that task has run.
                    core.workers.common.submit(
                        TaskRunnable(
                            25,
                            core,
                            userId
                        )
                    )
                    reply.invoke(Result.success(Unit))
                } catch (e: Exception) {
                    // Only an exception from getting the core or submitting is reported through
                    // the reply. Errors inside the submitted task never reach it.
                    ErrorReporter.report(reply, e)
                }
            }

            6 -> {
                val message = argument as String
                val reply = receiver as LogReply
                try {
                    val core = CrashReporter.getInstance().core
                    // Elapsed time is measured from the core's start time. For example, a start of
                    // 1,000 ms and a current time of 4,500 ms give 3,500, which LogTask receives
                    // with the message.
                    val elapsed = System.currentTimeMillis() - core.startTime
                    core.workers.common.submitTask(
                        LogTask(
                            core,
                            elapsed,
                            message
                        )
                    )
                    // As in kind 5, success is replied right after queuing, not after the message
                    // is logged.
                    reply.invoke(Result.success(Unit))
                } catch (e: Exception) {
                    ErrorReporter.report(reply, e)
                }
            }

            7 -> {
                // The receiver's c field is cast twice and used as a single object for both steps
                // below.
                val liveData: androidx.lifecycle.E_2 =
                    (receiver as Om).c as androidx.lifecycle.G_2
                val previousObserver =
                    argument as StateObserver?
                if (previousObserver != null) {
                    liveData.i(previousObserver)
                }
                liveData.e(extra as StateObserver)
            }

            // The three values go straight to a static helper, in receiver, argument, extra order.
            8 -> AnalyticsClient.b(
                receiver as Sdk.SDKError.Reason,
                argument as String,
                extra as com.vungle.ads.internal.util.t_2
            )

            9 -> {
                val params: Map<*, *> = receiver as Map<*, *>
                val keyStore: CustomKeyStore = argument as CustomKeyStore
                val taskCompletionSource = extra as TaskCompletionSource<Any?>
                try {
                    // The builder's values are replaced with a fresh map before filling, so no
                    // earlier entries carry over.
                    val builder = KeyValuesBuilder(3, false)
                    builder.values = HashMap<String, String?>()
                    val values = builder.values as HashMap<String, String?>
                    // Each key must be a String. Strings are kept as they are, while Long, Int and
                    // Double values are stored as their decimal text, so Int 7 and Long 7 both
                    // become "7". A null value stores a null entry, and a value of any other type,
                    // such as a Boolean, adds no entry.
                    for ((rawKey, value) in params) {
                        val key = rawKey as String
                        if (value is String) {
                            values[key] = value
                        } else if (value is Long) {
                            values[key] = java.lang.Long.toString(value)
                        } else if (value is Int) {
                            values[key] = java.lang.Long.toString(value.toLong())
                        } else if (value is Double) {
                            values[key] = java.lang.Double.toString(value)
                        } else if (value == null) {
                            values[key] = null
                        }
                    }
                    val keyValues = com.facebook.appevents.f_2(builder)
                    // The key-value object is handed to an IndexedCallable with selector 5 on the
                    // key store's executor. The wait on it blocks this thread, so the task source
                    // is completed only after that callable finishes or throws.
                    Tasks.await(
                        Tasks.call(
                            keyStore.executor,
                            IndexedCallable(
                                5,
                                keyStore,
                                keyValues
                            )
                        )
                    )
                    taskCompletionSource.setResult(null)
                } catch (e: Exception) {
                    taskCompletionSource.setException(e)
                }
            }

            // Delegates all three values unchanged to a static helper, receiver first.
            10 -> com.vungle.ads.internal.downloader.i_2.a(
                receiver as com.vungle.ads.internal.downloader.i_2,
                argument as com.vungle.ads.internal.downloader.l_2,
                extra as com.vungle.ads.internal.downloader.e_2
            )

            11 -> {
                val arguments: Map<*, *> = argument as Map<*, *>
                val taskCompletionSource = extra as TaskCompletionSource<Any?>
                try {
                    val messaging = FirebaseMessaging.getInstance()
                    // A missing "enabled" entry makes requireNonNull throw NullPointerException,
                    // and a value that is not a Boolean throws ClassCastException. Both are caught
                    // below and complete the task with that exception.
                    val enabled: Any? = arguments["enabled"]
                    Objects.requireNonNull(enabled)
                    messaging.setAutoInitEnabled(enabled as Boolean)
                    // The reply map reads the flag back from the messaging instance after setting
                    // it, instead of echoing the requested value.
                    val result: AbstractMap<String, Any?> = ResultMap()
                    result["isAutoInitEnabled"] = messaging.f.q()
                    taskCompletionSource.setResult(result)
                } catch (e: Exception) {
                    taskCompletionSource.setException(
                        e
                    )
                }
            }

            12 -> {
                val remoteMessage = receiver as RemoteMessage
                val context = argument as Context
                val pendingResult = extra as BroadcastReceiver.PendingResult
                try {
                    // A message is stored only when it carries a notification payload. Data-only
                    // messages skip the store but are still delivered below.
                    if (remoteMessage.notification != null) {
                        MessageStore.getInstance().store(remoteMessage)
                    }

                    // In the foreground the message goes to a shared stream, created lazily on
                    // first use. In the background it is parcelled into an intent for the
                    // background service.
                    if (ContextHolder.isInForeground(context)) {
                        if (MessageStream.instance == null) {
                            MessageStream.instance =
                                MessageStream()
                        }
                        MessageStream.instance.post(remoteMessage)
                    } else {
                        val intent =
                            Intent(context, FlutterFirebaseMessagingBackgroundService::class.java)
                        // The message is written into a Parcel and its marshalled bytes are put
                        // under "notification", so the service receives raw bytes, not the message
                        // object.
                        val parcel = Parcel.obtain()
                        remoteMessage.writeToParcel(parcel, 0)
                        intent.putExtra("notification", parcel.marshall())

                        val bundle = remoteMessage.b
                        // The original priority wins over the current one. For example, an
                        // original priority of "high" marks the start as high even if the current
                        // priority is "normal". Only the exact string "high" sets the flag.
                        var priority: String? = bundle.getString("google.original_priority")
                        if (priority == null) {
                            priority = bundle.getString("google.priority")
                        }

                        FlutterFirebaseMessagingBackgroundService.d(
                            context, intent,
                            "high" == priority
                        )
                    }
                } finally {
                    // The broadcast's pending result is finished in every case, including when
                    // delivery throws, so the receiver is never left waiting.
                    pendingResult.finish()
                }
            }

            // Forwards to a static helper with the three values in receiver, argument, extra
            // order.
            13 -> com.vungle.ads.internal.load.k.a(
                receiver as com.vungle.ads.internal.load.l_2,
                argument as j3_2,
                extra as com.vungle.ads.internal.network.o_2
            )

            14 -> {
                val context = receiver as Context
                // The path string passes through CoroutineIntrinsics.trim before the file source
                // is opened with the context.
                val path: String = CoroutineIntrinsics.trim(argument as String)
                val handler = extra as FileResultHandler
                FileLoader.load(FileSource.open(context, path), handler)
            }

            15 -> {
                val playbackHandler: PlaybackHandler = receiver as PlaybackHandler
                // The built queue is copied again into the tracker, so the tracker's list does not
                // share the builder's result.
                val queue = (argument as ItemListBuilder).build()
                val collector: EventCollector = playbackHandler.collector as EventCollector
                val player = collector.player
                val tracker: PeriodQueueTracker = collector.queueTracker
                tracker.periodQueue = ItemList.copyOf(queue)
                // Playing and reading periods change only for a non-empty queue. With an empty
                // queue they keep their earlier values and extra is never read.
                if (!queue.isEmpty()) {
                    tracker.playingPeriod = queue[0] as PeriodId
                    val readingPeriod: PeriodId = extra as PeriodId
                    tracker.readingPeriod = readingPeriod
                }
                // The current player period is worked out only when none is set yet. It comes from
                // the player, the new queue, the playing period and the tracker's period, so an
                // existing value survives a queue update.
                if (tracker.currentPlayerPeriod as PeriodId? == null) {
                    tracker.currentPlayerPeriod = PeriodQueueTracker.findCurrentPlayerPeriod(
                        player,
                        tracker.periodQueue as ItemList?,
                        tracker.playingPeriod as PeriodId?,
                        tracker.period as TimelinePeriod?
                    )
                }
                // Timelines are refreshed from the player on every run, after the periods are set.
                tracker.updateTimelines(player.currentTimeline())
            }

            16 -> {
                val processor =
                    receiver as DefaultProcessor
                val ifReleased = argument as Runnable
                val otherwise = extra as Runnable
                // Exactly one of the two runnables runs, on this thread, chosen by the processor's
                // released flag at the moment of the check.
                if (processor.released) {
                    ifReleased.run()
                } else {
                    otherwise.run()
                }
            }

            17 -> {
                val processor =
                    receiver as DefaultProcessor
                val target = argument as SurfaceTarget
                val completer = extra as Completer<Void?>
                try {
                    // A RuntimeException from attaching fails the completer, and success completes
                    // it with null. Other throwables escape run() and leave the completer pending.
                    processor.renderer.attach(target)
                    completer.set(null)
                } catch (e: RuntimeException) {
                    completer.setException(e)
                }
            }

            // Hands the output and one map entry to the router, which does all the work.
            18 -> {
                (receiver as OutputRouter).dispatch(
                    argument as ProcessorOutput,
                    extra as Map.Entry<*, *>
                )
            }

            19 -> {
                val processor: DualProcessor = receiver as DualProcessor
                val target = argument as SurfaceTarget
                val completer = extra as Completer<Void?>

                try {
                    // Same attach-and-complete pattern as kind 17, for the dual processor.
                    processor.renderer.attach(target)
                    completer.set(null)
                } catch (e: RuntimeException) {
                    completer.setException(e)
                }
            }

            20 -> {
                val processor = receiver as DualProcessor
                val ifReleased = argument as Runnable
                val otherwise: Runnable = extra as Runnable
                // Same released check as kind 16, for the dual processor.
                if (processor.released) {
                    ifReleased.run()
                } else {
                    otherwise.run()
                }
            }

            21 -> {
                val syncHelper = receiver as SurfaceSyncHelper
                val rootSurface = (argument as SurfaceView).rootSurfaceControl
                // Nothing happens without a root surface control; the frame callback is then not
                // run and no sync group is made.
                if (rootSurface != null) {
                    val surfaceSyncGroup = SyncGroupFactory.create()
                    // The new sync group is stored on the helper before the root surface is added.
                    // checkState throws if the add reports failure, and that throw happens before
                    // the frame callback runs.
                    syncHelper.syncGroup = surfaceSyncGroup
                    Checks.checkState(surfaceSyncGroup.add(rootSurface, SwitchRunnable(9)))
                    (extra as FrameCallback).run()
                    TransactionCompat.applyOnDraw(rootSurface, TransactionFactory.create())
                }
            }

            // Passes to a static helper with argument first, then receiver, then extra, unlike the
            // other forwarding kinds.
            22 -> com.vungle.ads.internal.util.q_2.a(
                argument as String,
                receiver as com.vungle.ads.internal.util.t_2,
                extra as g1_2
            )

            23 -> {
                val call: PendingCall = receiver as PendingCall
                val code = call.code
                val target = argument
                // The listener may be null, and it is passed through unchanged along with the
                // call's code and payload.
                val listener: CallListener? = extra as CallListener?
                (target as CallTarget).deliver(code, call.payload, listener)
            }

            24 -> {
                val recorder: RecorderCore = receiver as RecorderCore
                val current = recorder.surfaceRequest
                // An earlier request that was never serviced is told no surface will come before
                // it is replaced. After the field is overwritten it could not be reached.
                if (current != null && !current.isServiced()) {
                    recorder.surfaceRequest.willNotProvideSurface()
                }
                val request = argument as PendingSurfaceRequest
                recorder.surfaceRequest = request
                val timebase = extra as TimebaseInfo
                recorder.timebase = timebase

                // The new request and timebase are stored on the recorder and then used to
                // configure it, with the flag set to true.
                recorder.configure(
                    request,
                    timebase,
                    true
                )
            }

            25 -> {
                val handler: RecorderSurfaceHandler = receiver as RecorderSurfaceHandler
                val request = argument as PendingSurfaceRequest
                val serviced = request.isServiced()
                val recorder: RecorderCore = handler.recorder
                var alreadyConfigured = false
                // A request that is already serviced skips all setup and only produces the log
                // below.
                if (!serviced) {
                    val current: EncoderSession = recorder.encoderSession
                    // States with ordinal 1 or 3 count as already configured only when the session
                    // holds this very request (identity, not equality). Ordinals 0, 2 and 4 fall
                    // through to a fresh session, and any other ordinal throws.
                    when (Ordinals.ordinal(current.state)) {
                        1, 3 -> if (current.surfaceRequest as PendingSurfaceRequest? === request) {
                            alreadyConfigured = true
                        }

                        0, 2, 4 -> {}
                        else -> throw IllegalStateException(
                            "State " + Helpers.stateName(current.state) + " is not handled"
                        )
                    }
                    if (!alreadyConfigured) {
                        val encoderFactory = recorder.encoderFactory
                        val executor = recorder.executor
                        val sequentialExecutor = recorder.sequentialExecutor
                        val session = EncoderSession(encoderFactory, sequentialExecutor, executor)
                        val videoSpec: VideoSpec = RecorderCore.videoSpecOf(recorder.mediaSpec) as VideoSpec
                        val frameRate = recorder.frameRate
                        val future: ListenableFuture<*>
                        // A fresh session is expected to start at ordinal 0. Any other state gives
                        // a failed future instead of configuring, and that future still reaches
                        // the forwarder below.
                        if (Ordinals.ordinal(session.state) != 0) {
                            future = FailedFuture(
                                IllegalStateException(
                                    "configure() shouldn't be called in " + Helpers.stateName(session.state)
                                ),
                                1
                            )
                        } else {
                            // The state is set and the request stored before the ready and
                            // released futures are created. The configure step then runs with the
                            // timebase from extra, the recorder's frame rate and the video spec
                            // derived from its media spec.
                            session.state = 2
                            session.surfaceRequest = request
                            r0_2.j("VideoEncoderSession", "Create VideoEncoderSession: $session")
                            session.readyFuture = FutureAdapter.getFuture(SessionStep(session, 0))
                            session.releasedFuture = FutureAdapter.getFuture(SessionStep(session, 1))
                            val configured = FutureAdapter.getFuture(
                                ConfigureTask(
                                    session,
                                    request,
                                    extra as TimebaseInfo,
                                    frameRate,
                                    videoSpec
                                )
                            )
                            // The configure future's callback runs on the session's own serial
                            // executor.
                            FutureUtils.addCallback(
                                configured,
                                SessionCallback(session, 26),
                                session.executor as SerialExecutor
                            )
                            // The recorder gets a wrapper that does not pass cancellation back
                            // into configuration.
                            future = FutureUtils.nonCancellationPropagating(configured)
                        }
                        // The new session replaces the recorder's current one before the result is
                        // forwarded to the handler on the sequential executor. The return skips
                        // the ignore log.
                        recorder.encoderSession = session
                        FutureUtils.addCallback(
                            future,
                            ResultForwarder(handler, session, 27, false),
                            sequentialExecutor
                        )
                        return
                    }
                }
                // Reached when the request was already serviced or the current session already
                // holds it, so the request is dropped with only a log line.
                r0_2.J(
                    "Recorder",
                    "Ignore the SurfaceRequest $request isServiced: ${request.isServiced()} VideoEncoderSession: ${recorder.encoderSession} has been configured with a persistent in-progress recording."
                )
            }

            26 -> {
                // The check runs before any state changes, so a call off the main thread is caught
                // before the flag is set.
                Verifier.check("Surface update cancellation should only occur on main thread.", Threads.isMainThread())
                (receiver as AtomicBoolean).set(true)
                val listener = extra as SurfaceUpdateListener
                val registry: SurfaceRegistry = argument as SurfaceRegistryImpl
                (registry.config.listeners as ArrayList<Any?>).remove(listener)
                registry.pending.remove(listener)
            }

            27 -> {
                val callback = NoOpCallback(1)
                val client = receiver as WebViewClientImpl
                val api = client.api
                val view = argument as WebView
                val request = extra as ClientCertRequest
                val registrar = api.registrar
                // The callback is sent only when the client is still known to the instance
                // manager. Otherwise a missing-instance error is raised and nothing is sent.
                if (!(registrar.instanceManager as InstanceManager).containsInstance(client)) {
                    Helpers.flutterError(
                        "missing-instance-error",
                        "Callback to `WebViewClient.onReceivedClientCertRequest` failed because native instance was not in the instance manager.",
                        ""
                    )
                } else {
                    val codec = registrar.getCodec()
                    val messenger = registrar.messenger as MessageSender
                    MessageChannel(
                        messenger,
                        "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedClientCertRequest",
                        codec, null, 24
                    ).send(listOf(client, view, request), ReplyHandler(callback, 6))
                }
            }

            28 -> {
                val callback = NoOpCallback(1)
                val client = receiver as WebViewClientImpl
                val api = client.api
                val webView = argument as WebView
                val request = extra as WebResourceRequest
                val registrar = api.registrar
                // Same instance-manager guard as kind 27, for a resource request instead of a
                // certificate request.
                if (!(registrar.instanceManager as InstanceManager).containsInstance(client)) {
                    Helpers.flutterError(
                        "missing-instance-error",
                        "Callback to `WebViewClient.requestLoading` failed because native instance was not in the instance manager.",
                        ""
                    )
                } else {
                    val codec = registrar.getCodec()
                    val messenger = registrar.messenger as MessageSender
                    MessageChannel(
                        messenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.requestLoading", codec,
                        null, 24
                    ).send(listOf(client, webView, request), ReplyHandler(callback, 7))
                }
            }

            else -> {
                val loaderTask = receiver as EmojiLoaderTask
                val initCallback = argument as InitCallback
                val threadPoolExecutor = extra as ThreadPoolExecutor
                try {
                    // A missing font configuration throws, which leads to the failure path below.
                    val fontConfig = CoroutineIntrinsics.fontConfig(loaderTask.context)
                        ?: throw RuntimeException("EmojiCompat font provider not available on this device.")

                    val loader = fontConfig.loader as FontLoader
                    // The loader's executor is set under its lock, so the change cannot race with
                    // other code that takes the same lock. It is set before load starts, so
                    // loading uses the given pool.
                    synchronized(loader.lock) {
                        loader.executor = threadPoolExecutor
                    }

                    fontConfig.loader.load(LoadCallback(initCallback, threadPoolExecutor))
                } catch (e: Throwable) {
                    initCallback.onFailed(e)
                    threadPoolExecutor.shutdown()
                }
            }
        }
    }

    /**
     * Builds a kind 17 job, attaching the target to a default processor and completing the
     * completer.
     */
    constructor(processor: DefaultProcessor, target: SurfaceTarget, completer: Completer<Void?>) : this(
        17,
        processor,
        target,
        completer
    )

    /**
     * Builds a kind 19 job, the same attach for a dual processor.
     */
    constructor(processor: DualProcessor, target: SurfaceTarget, completer: Completer<Void?>) : this(
        19,
        processor,
        target,
        completer
    )

    /**
     * Takes the kind third and reorders into the primary constructor, so receiver, argument and
     * extra keep their usual roles.
     */
    constructor(receiver: Any?, argument: String?, kind: Int, extra: Any?) : this(kind, receiver, argument, extra)
}
