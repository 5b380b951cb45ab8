/*
 * Holds five untyped value slots and a task number; run() casts the slots back to concrete types
 * according to that number before doing the work. Each secondary constructor writes its typed
 * arguments into fixed slots, and the matching branch of run() must read those same slots, or the
 * casts fail with ClassCastException at run time. Some branches do the work in place: app
 * initialization, key download, camera session refresh, MRAID view setup and future cancellation.
 * The others pass the slots unchanged to a static call.
 */
package flutter.bridge

import ads.InstanceRegistry

import ads.bidmachine.media.AdEventListener
import ads.bidmachine.media.LoadCallback
import ads.bidmachine.media.ValueEncryptor

import auth.OpenIdKeyLoader

import banner.BannerViewListener

import callbacks.BannerLoadCallback
import callbacks.FullscreenLoadCallback

import camera.CameraHandle
import camera.ConfigKey
import camera.StreamSettings

import capture.CaptureController
import capture.SessionUnpacker

import channels.PigeonChannel

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.webkit.HttpAuthHandler
import android.webkit.WebView
import android.widget.FrameLayout

import androidx.lifecycle.p_2

import com.applovin.impl.c3_2
import com.applovin.impl.f1_2
import com.applovin.impl.g3_2
import com.applovin.impl.m6
import com.applovin.impl.mediation.MediationServiceImpl
import com.applovin.impl.r2_2
import com.applovin.impl.sdk.EventServiceImpl
import com.applovin.mediation.MaxAdFormat
import com.applovin.sdk.AppLovinAd
import com.chartboost.sdk.callbacks.StartCallback
import com.chartboost.sdk.events.ChartboostError
import com.chartboost.sdk.impl.x3_2
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.common.util.concurrent.ListenableFuture
import com.ironsource.Nh
import com.ironsource.o5_2
import com.ironsource.ye_2
import com.ironsource.zb_2
import com.mbridge.msdk.config.component.info.InfoCpt
import com.unity3d.mediation.LevelPlayInitListener
import com.unity3d.mediation.LevelPlayInitRequest
import com.vungle.ads.internal.ui.view.n_2
import com.vungle.ads.internal.ui.x_2

import dispatch.DispatchRunnable

import errors.AdError

import events.FullscreenEventForwarder

import firebase.AppInstance
import firebase.AppOptions

import fullscreen.FullscreenMraidLoader

import futures.ForwardingResult
import futures.RunState
import futures.RunStateReference
import futures.TaskFuture
import futures.TrackedFuture

import io.bidmachine.D0_2
import io.bidmachine.protobuf.InitRequest
import io.bidmachine.protobuf.sdk.MaskedSignals
import io.bidmachine.u0_2
import io.bidmachine.u_2
import io.flutter.plugins.firebase.core.FlutterFirebasePlugin

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

import kotlin.jvm.internal.Ref

import logging.Diagnostics

import messaging.MessageBus

import mraid.BannerMraidLoader
import mraid.MraidAdParams

import org.json.JSONObject

import pigeon.PigeonErrors

import render.MraidController
import render.MraidOptions
import render.MraidView

import session.SessionConfigFactory

import usecase.UseCaseConfig

import views.LayoutListener

import webview.ReplyCallback
import webview.ReplyHandler
import webview.WebViewClientProxy

// Runs one of several deferred tasks; taskType selects the task and how the stored values are read.
class PluginTaskRunnable(
    val owner: Any?,
    val subject: Any?,
    val payload: Any?,
    val extra: Any?,
    val listener: Any?,
    val taskType: Int
) : Runnable {

    /**
     * Takes the same slots as the primary constructor but accepts payload as a String ahead of
     * subject, then swaps the two into primary order.
     */
    constructor(
        owner: Any?,
        payload: String?,
        subject: Any?,
        extra: Any?,
        listener: Any?,
        taskType: Int
    ) : this(owner, subject, payload, extra, listener, taskType)

    /**
     * Stores client in owner, view in subject, host in payload, handler in extra and realm in
     * listener, which is the layout task 6 reads back.
     */
    constructor(
        client: WebViewClientProxy,
        view: WebView,
        handler: HttpAuthHandler,
        host: String,
        realm: String
    ) : this(client, view, host, handler, realm, 6)

    /**
     * Stores context in owner, loader in subject, the creative markup in payload, params in extra
     * and callback in listener, as task 15 expects.
     */
    constructor(
        loader: FullscreenMraidLoader,
        params: MraidAdParams,
        context: Context,
        callback: FullscreenLoadCallback,
        creativeAdm: String
    ) : this(context, loader, creativeAdm, params, callback, 15)

    /**
     * Stores context in owner, request in subject, initConfig in payload, sessionManager in extra
     * and initListener in listener, as task 12 expects.
     */
    constructor(
        request: LevelPlayInitRequest,
        initConfig: ye_2,
        context: Context,
        sessionManager: o5_2,
        initListener: LevelPlayInitListener
    ) : this(context, request, initConfig, sessionManager, initListener, 12)

    /**
     * Stores context in owner, params in subject, the creative markup in payload, callback in
     * extra and loader in listener, as task 14 expects.
     */
    constructor(
        params: MraidAdParams,
        callback: BannerLoadCallback,
        loader: BannerMraidLoader,
        context: Context,
        creativeAdm: String
    ) : this(context, params, creativeAdm, callback, loader, 14)

    /**
     * Any taskType without its own branch falls through to the future-forwarding branch at the
     * end.
     */
    override fun run() {
        when (taskType) {
            0 -> {
                // Initializes a named app from the options message, then completes request with
                // the result of a follow-up task or with the exception that stopped it.
                val options = subject as OptionsMessage
                val plugin = listener as FirebaseCoreBridgePlugin
                val request = extra as TaskCompletionSource<Any?>
                val context = owner as Context?
                try {
                    // A null context throws here and is caught by the outer handler, so request is
                    // completed with that error instead of staying pending.
                    if (context == null) {
                        throw IllegalStateException("FlutterFirebaseCorePlugin is not attached to an engine")
                    }
                    // checkNotEmpty throws IllegalArgumentException for a null or empty value, and
                    // that exception also ends up in the outer catch.
                    val apiKey: String = Preconditions.checkNotEmpty(options.apiKey, "ApiKey must be set.")
                    val applicationId: String =
                        Preconditions.checkNotEmpty(options.appId, "ApplicationId must be set.")
                    val appOptions = AppOptions(
                        applicationId,
                        apiKey,
                        options.databaseUrl,
                        options.trackingId,
                        options.senderId,
                        options.storageBucket,
                        null,
                        options.projectId
                    )
                    // Looper.prepare throws if this thread already has a looper; that case is
                    // ignored, so a reused pool thread can run this branch again.
                    try {
                        Looper.prepare()
                    } catch (unused: Exception) {
                    }
                    val authDomain = options.authDomain
                    val appName = payload as String
                    try {
                        // The auth domain is recorded under the app name before the app is
                        // created, and only when one was supplied.
                        if (authDomain != null) {
                            FlutterFirebasePlugin.customAuthDomain.put(appName, authDomain)
                        }
                        val app = AppInstance.initialize(context, appName, appOptions)
                        val taskCompletionSource = TaskCompletionSource<Any?>()
                        // The follow-up work runs on the shared pool while this thread blocks in
                        // Tasks.await. Because await throws IllegalStateException on the main
                        // thread, this branch must run on a background thread; a failure of the
                        // awaited task is rethrown and passed to request.
                        FlutterFirebasePlugin.cachedThreadPool.execute(
                            DispatchRunnable(4, app, taskCompletionSource, plugin)
                        )
                        request.setResult(Tasks.await(taskCompletionSource.task))
                    } catch (exception: Exception) {
                        request.setException(exception)
                    }
                } catch (e: Exception) {
                    request.setException(e)
                }
            }

            1 -> {
                // Downloads a JSON document from the key URL, stores the entry named by kid into
                // result, and then signals the waiting thread.
                val condition = listener as Condition
                val openIdKeyUrl = owner as URL
                val result = subject as Ref.ObjectRef<String?>
                val kid = payload as String
                val lock: Lock = extra as ReentrantLock
                val connection = openIdKeyUrl.openConnection() as HttpURLConnection
                try {
                    val inputStream = connection.inputStream
                    val response = BufferedReader(InputStreamReader(inputStream, Charsets.UTF_8), 8192).readText()
                    connection.inputStream.close()
                    // optString gives an empty string when kid is absent. On any exception this
                    // assignment is skipped and result keeps whatever value it held before.
                    result.element = JSONObject(response).optString(kid)
                } catch (e: Exception) {
                    Log.d(OpenIdKeyLoader::class.java.name, e.message ?: "Error getting public key")
                } finally {
                    connection.disconnect()
                    // Wake the thread waiting for the key, whether or not it was found.
                    lock.lock()
                    try {
                        // signal has to be called while holding the lock; a ReentrantLock
                        // condition throws IllegalMonitorStateException otherwise.
                        condition.signal()
                    } finally {
                        lock.unlock()
                    }
                }
            }

            2 -> {
                // Passes the slots to a static call, with payload placed before subject.
                x_2.a(owner as n_2, payload as String, subject as x_2, extra as WebView, listener as Uri)
            }

            3 -> {
                // The session is rebuilt only if the camera captured when the task was posted is
                // still the controller's current camera, compared by identity; otherwise the stale
                // task does nothing.
                val controller = owner as CaptureController
                val currentCamera = controller.currentCamera()
                val camera = payload as CameraHandle
                if (camera === currentCamera) {
                    controller.sessionConfig = (subject as SessionConfigFactory).build(camera, true)
                    val key: ConfigKey = UseCaseConfig.SESSION_UNPACKER
                    // The unpacker option is asserted non-null, so a config that lacks it throws
                    // NullPointerException before updateSession runs.
                    val unpacker = (extra as UseCaseConfig).retrieveOption(key) as SessionUnpacker?
                    unpacker!!.unpack(controller.sessionConfig, listener as StreamSettings)
                    controller.updateSession()
                }
            }

            4 -> {
                // Passes the slots to a static call, with payload placed before subject.
                x3_2.a(owner as x3_2, payload as String, subject as String, extra as StartCallback, listener as ChartboostError)
            }

            5 -> {
                // Sends a login request over the named channel only if the client is registered in
                // the instance manager; otherwise it reports an error and sends nothing.
                val reply = ReplyCallback(1)
                val client = owner as WebViewClientProxy
                val api = client.api
                val view = subject as WebView
                val realm = payload as String
                val args = listener as String
                val registrar = api.registrar
                if (!(registrar.instanceManager as InstanceRegistry).containsInstance(client)) {
                    PigeonErrors.report(
                        "missing-instance-error",
                        "Callback to `WebViewClient.onReceivedLoginRequest` failed because native instance was not in the instance manager.",
                        ""
                    )
                } else {
                    val codec = registrar.codec()
                    // The message list holds client, view, realm taken from payload, the string in
                    // extra, and the string in listener, in that order.
                    PigeonChannel(
                        registrar.binaryMessenger as MessageBus,
                        "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedLoginRequest",
                        codec
                    ).send(listOf(client, view, realm, extra as String, args), ReplyHandler(reply, 4))
                }
            }

            6 -> {
                // Uses the same guard as task 5, for HTTP authentication. It sends client, view,
                // handler, host and realm in that order, taking host from payload and realm from
                // listener.
                val reply = ReplyCallback(1)
                val client = owner as WebViewClientProxy
                val api = client.api
                val view = subject as WebView
                val handler = extra as HttpAuthHandler
                val host = payload as String
                val realm = listener as String
                val registrar = api.registrar
                if (!(registrar.instanceManager as InstanceRegistry).containsInstance(client)) {
                    PigeonErrors.report(
                        "missing-instance-error",
                        "Callback to `WebViewClient.onReceivedHttpAuthRequest` failed because native instance was not in the instance manager.",
                        ""
                    )
                } else {
                    val codec = registrar.codec()
                    PigeonChannel(
                        registrar.binaryMessenger as MessageBus,
                        "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedHttpAuthRequest",
                        codec
                    ).send(listOf(client, view, handler, host, realm), ReplyHandler(reply, 11))
                }
            }

            7 -> {
                // Passes the slots to a static call in slot order, except that payload comes after
                // subject.
                f1_2.a(
                    owner as f1_2,
                    subject as View,
                    payload as FrameLayout,
                    extra as ViewTreeObserver,
                    listener as LayoutListener
                )
            }

            8 -> {
                // payload is passed ahead of subject in this call.
                m6.q(owner as m6, payload as String, subject as c3_2, extra as Activity, listener as MaxAdFormat)
            }

            9 -> {
                // subject comes first here, followed by the payload and extra maps and then the
                // activity.
                MediationServiceImpl.c(
                    owner as MediationServiceImpl,
                    subject as g3_2,
                    payload as Map<*, *>,
                    extra as Map<*, *>,
                    listener as Activity
                )
            }

            10 -> {
                r2_2.f(owner as r2_2, subject as p_2, payload as AppLovinAd, extra as ViewGroup, listener as Activity)
            }

            11 -> {
                // The payload string goes first, followed by the three maps.
                EventServiceImpl.b(
                    owner as EventServiceImpl,
                    payload as String,
                    subject as Map<*, *>,
                    extra as Map<*, *>,
                    listener as Map<*, *>
                )
            }

            12 -> {
                // The context stored in owner is passed third, after the request and
                // configuration.
                zb_2.a.c(
                    subject as LevelPlayInitRequest,
                    payload as ye_2,
                    owner as Context,
                    extra as o5_2,
                    listener as LevelPlayInitListener
                )
            }

            13 -> {
                InfoCpt.g(
                    owner as InfoCpt,
                    subject as com.mbridge.msdk.config.component.info.model.a_2,
                    payload as AtomicBoolean,
                    extra as Nh,
                    listener as com.mbridge.msdk.config.component.base.b_2
                )
            }

            14 -> {
                // Builds an MRAID banner view from the ad parameters and loads the creative markup
                // into it. Any Throwable during setup is logged and reported to the callback as an
                // internal load failure.
                val params = subject as MraidAdParams
                val callback = extra as BannerLoadCallback
                val loader = listener as BannerMraidLoader
                val context = owner as Context
                val creativeAdm = payload as String
                try {
                    val options = MraidOptions(1)
                    options.baseUrl = params.baseUrl
                    options.closeTime = params.closeTime
                    options.listener = BannerViewListener(callback)
                    options.adListener = loader.adListener
                    options.tracker = params.createTracker(callback)
                    val mraidView = MraidView(context, options)
                    // The loader holds the view before loadContent is called, so the view is set
                    // on the loader even if loading throws.
                    loader.view = mraidView
                    mraidView.loadContent(creativeAdm)
                } catch (th: Throwable) {
                    Diagnostics.log(th)
                    (callback as LoadCallback).onLoadFailed(
                        AdError.internal("Exception loading MRAID banner object", th)
                    )
                }
            }

            15 -> {
                // Fullscreen variant of task 14: it also copies the skip, close, countdown,
                // progress, loading and safe-area settings, and routes events through a
                // controller.
                val loader = subject as FullscreenMraidLoader
                val params = extra as MraidAdParams
                val context = owner as Context
                val callback = listener as FullscreenLoadCallback
                val creativeAdm = payload as String
                try {
                    val controller = MraidController()
                    val options = MraidOptions(2)
                    options.baseUrl = params.baseUrl
                    options.closeTime = params.closeTime
                    options.skipOffset = params.skipOffset
                    options.closeStyle = params.closeStyle
                    // The forwarder wraps the context, the callback and the loader's ad listener.
                    // The view listener set below comes from this same controller.
                    controller.eventForwarder = FullscreenEventForwarder(
                        context,
                        callback,
                        loader.adListener as AdEventListener
                    )
                    options.countDownStyle = params.countDownStyle
                    options.progressStyle = params.progressStyle
                    options.progressDuration = params.progressDuration
                    options.productLink = params.productLink
                    options.ignoreSafeArea = params.ignoreSafeArea
                    options.preload = params.preload
                    options.loadingStyle = params.loadingStyle
                    options.adListener = loader.adListener as AdEventListener
                    options.isFullscreen = true
                    options.tracker = params.createTracker(callback)
                    options.listener = controller.viewListener
                    val mraidView = MraidView(context, options)
                    // The view is attached to the controller, and the controller to the loader,
                    // before loading begins.
                    controller.view = mraidView
                    loader.controller = controller
                    mraidView.loadContent(creativeAdm)
                } catch (th: Throwable) {
                    Diagnostics.log(th)
                    (callback as LoadCallback).onLoadFailed(
                        AdError.internal("Exception loading MRAID fullscreen object", th)
                    )
                }
            }

            16 -> {
                // Fills the init request and the masked signals. The identifier read through
                // core.a is transformed, encrypted and set on the masked signals, while the
                // request's own field gets the fixed value below.
                val core = owner as D0_2
                val initRequest = subject as InitRequest.Builder
                val maskedSignalsBuilder = payload as MaskedSignals.Builder
                val valueEncryptor = extra as ValueEncryptor
                val settings = listener as u0_2
                u_2.b(core.a)
                initRequest.setIfa("00000000-0000-0000-0000-000000000000")
                maskedSignalsBuilder.setIfa(
                    com.facebook.appevents.n_2.w(
                        valueEncryptor.encrypt(
                            com.facebook.appevents.g_2.t(u_2.a(core.a))
                        )
                    )
                )
                // The vendor identifier is added only when it is neither null nor empty, since
                // TextUtils.isEmpty checks both.
                val vendorId = settings.n.b as String?
                if (!TextUtils.isEmpty(vendorId)) {
                    maskedSignalsBuilder.setIfv(
                        com.facebook.appevents.n_2.w(
                            valueEncryptor.encrypt(
                                com.facebook.appevents.g_2.t(vendorId)
                            )
                        )
                    )
                }
            }

            else -> {
                // Links a pending future to its source. If future is already done, subject is
                // pointed at payload; otherwise, if extra was cancelled, the cancellation is
                // carried over.
                val future: TrackedFuture = owner as TaskFuture
                if (future.isDone()) {
                    (subject as ForwardingResult).setFuture(payload as ListenableFuture<*>)
                } else if ((extra as ListenableFuture<*>).isCancelled) {
                    // compareAndSet lets only a task still in NOT_RUN move to CANCELLED. A run
                    // that has already started is therefore not cancelled, and cancellation
                    // happens at most once; false means the thread is not interrupted.
                    if ((listener as RunStateReference).compareAndSet(RunState.NOT_RUN, RunState.CANCELLED)) {
                        future.cancel(false)
                    }
                }
            }
        }
    }
}
