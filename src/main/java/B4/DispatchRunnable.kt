/*
 * Holds four untyped argument slots and an integer `kind`, and on `run` casts the slots to the
 * types the selected branch expects and performs that branch's single action. Most branches pass
 * the slots straight on to a library entry point, sometimes in a different order from the slots. A
 * few hold logic of their own: building a listener proxy before a reflective call, reporting
 * results through a `TaskCompletionSource` or reply callback, forwarding WebView client events
 * over a Flutter message channel, releasing an `AudioTrack` under a shared reference count, and
 * opening a link. The creator must fill each slot with exactly the type the chosen branch casts it
 * to.
 */
package B4

import A9.PostedTask
import Ad.InstanceManager
import Ad.ReplyWrapper
import B1.QueuedTask
import Bd.AnalyticsHolder
import C.AdTaskRunner
import Dd.CrashlyticsApi
import E4.ModelRunner
import Ed.RecordErrorRequest
import Ed.ReplyCallback
import H4.ButtonTextHelper
import H4.ButtonTextTracker
import H4.PredictionLogger
import I.TimedLogTask
import I7.CrashReporter
import Jc.Base64Constants
import Jc.Base64Decoder
import Jc.CheckCallback
import Jc.CheckResult
import Jc.TargetLauncher
import M7.ChannelErrors
import M7.KeyValueTask
import M7.RecordExceptionTask
import Ma.ListenerTask
import N4.FensaTixHelper
import Na.TaskExecutor
import Na.TaskTracker
import O7.EventSink
import S7.SettingsHolder
import Td.ReplyAdapter
import Td.ResponseHolder
import Td.WebViewClientHost
import Wd.ConfigHolder
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.AudioTrack
import android.net.Uri
import android.net.http.SslError
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import androidx.datastore.preferences.protobuf.r0_2
import com.applovin.adview.AppLovinFullscreenAdViewObserver
import com.applovin.impl.g1_2
import com.applovin.impl.h2_2
import com.applovin.impl.i2_2
import com.applovin.impl.m0_2
import com.applovin.impl.mediation.ads.MaxFullscreenAdImpl
import com.applovin.impl.r2_2
import com.applovin.impl.sdk.nativeAd.AppLovinNativeAdImpl
import com.chartboost.sdk.ads.Ad_2
import com.facebook.internal.G_2
import com.google.android.gms.internal.ads.Om
import com.google.android.gms.internal.measurement.j3_2
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.ump.FormError
import com.inmobi.media.cp
import com.inmobi.sdk.InMobiSdk
import com.inmobi.sdk.SdkInitializationListener
import com.ironsource.adapters.ironsource.nativeAd.IronSourceNativeAdAdapter
import com.ironsource.mediationsdk.ads.nativead.AdapterNativeAdData
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAd
import com.ironsource.mediationsdk.ads.nativead.interfaces.NativeAdSmashListener
import com.ironsource.mediationsdk.adunit.adapter.internal.nativead.AdapterNativeAdViewBinder
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.vungle.ads.internal.u2_2
import io.flutter.plugins.firebase.crashlytics.FlutterError
import java.io.File
import java.lang.reflect.Proxy
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicMarkableReference
import o8.TrackListener
import org.json.JSONObject
import vd.MessageSender

// Runnable that runs one of several captured calls; `kind` selects which one.
class DispatchRunnable(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?,
    val kind: Int,
) : Runnable {
    /**
     * The branch is chosen only by `kind`. Values 0 through 28 have their own branches, and every
     * other value, including negatives, runs the final `else` branch.
     */
    override fun run() {
        when (kind) {
            0 -> {
                // The casts run before the guard and outside the `try`, so a slot holding the
                // wrong type throws out of `run` rather than being reported.
                val host = first as CallbackHost
                val sink = second as Runnable
                val invocation = third as ProxyArgs
                val parameters = fourth as ArrayList<*>
                // If the crash shield already flags the `CallbackHost` class, the whole branch is
                // skipped and nothing is built or called.
                if (FensaTixHelper.isCrashed(CallbackHost::class.java)) return
                try {
                    val listenerInterface = host.listenerInterface
                    // The proxy implements whatever interface the host names, and every call made
                    // on it goes to a `ProxyHandler` built from the host, the sink runnable and
                    // mode 0.
                    val proxy = Proxy.newProxyInstance(
                        listenerInterface.classLoader,
                        arrayOf<Class<*>>(listenerInterface),
                        ProxyHandler(host, sink, 0),
                    )
                    // The invocation and raw parameter list are turned into the argument value
                    // handed to the reflective call below.
                    val decoded = host.paramsFactory.createParams(invocation, parameters)
                    // Reading the target is itself guarded by the crash shield.
                    val target = if (!FensaTixHelper.isCrashed(host)) {
                        try {
                            host.target
                        } catch (t: Throwable) {
                            FensaTixHelper.reportCrash(host, t)
                            null
                        }
                    } else {
                        null
                    }
                    // The target class and method, the target (null when the host is flagged or
                    // reading it threw), the decoded arguments and the proxy are passed on
                    // together.
                    r0_2.y(host.targetClass, host.targetMethod, target, decoded, proxy)
                } catch (t: Throwable) {
                    // Any failure after the guard is reported under the `CallbackHost` class, the
                    // same key tested at the top of this branch.
                    FensaTixHelper.reportCrash(CallbackHost::class.java, t)
                }
            }
            1 -> {
                // Works like kind 0, with three differences: the sink is wrapped in a one-element
                // array, the handler mode is 1, and the call is skipped entirely when
                // `createParams` returns null.
                val host = first as CompletionHost
                val sink = second as Runnable
                val invocation = third as ProxyArgs
                val parameters = fourth as ArrayList<*>
                if (FensaTixHelper.isCrashed(CompletionHost::class.java)) return
                try {
                    val listenerInterface = host.listenerInterface
                    val proxy = Proxy.newProxyInstance(
                        listenerInterface.classLoader,
                        arrayOf<Class<*>>(listenerInterface),
                        ProxyHandler(host, arrayOf<Any>(sink), 1),
                    )
                    val decoded = host.createParams(invocation, parameters)
                    // A null result from `createParams` ends the branch quietly, without reading
                    // the target and without a crash report.
                    if (decoded != null) {
                        // Reading the target is itself guarded by the crash shield.
                        val target = if (!FensaTixHelper.isCrashed(host)) {
                            try {
                                host.target
                            } catch (t: Throwable) {
                                FensaTixHelper.reportCrash(host, t)
                                null
                            }
                        } else {
                            null
                        }
                        r0_2.y(host.targetClass, host.targetMethod, target, decoded, proxy)
                    }
                } catch (t: Throwable) {
                    FensaTixHelper.reportCrash(CompletionHost::class.java, t)
                }
            }
            2 -> {
                // Completes `completion` with null on success or with the caught `Exception`. A
                // `Throwable` that is not an `Exception` propagates out of `run` and leaves the
                // task incomplete.
                val holder = first as AnalyticsHolder
                val event = second as String
                val params = third as String
                val completion = fourth as TaskCompletionSource<Void?>
                try {
                    val analytics = holder.analytics
                    val service = analytics.a
                    service.c(j3_2(service, null, event, params, false))
                    // The result is set as soon as `service.c` returns without throwing.
                    completion.setResult(null)
                } catch (exception: Exception) {
                    completion.setException(exception)
                }
            }
            3 -> {
                val firstTask = second as Om
                val secondTask = fourth as Om
                val host = first as AdTaskRunner
                // Slot order differs from call order: the host is `first`, and `runTasks` receives
                // `second`, then the executor from `third`, then `fourth`.
                host.runTasks(firstTask, third as ExecutorService, secondTask)
            }
            4 -> {
                val key = first as String
                val value = second as String
                val callback = third as ReplyWrapper
                try {
                    val service = CrashReporter.getInstance().core
                    // The key/value write is only submitted to the main worker here, with mode 0.
                    service.workers.mainWorker.submit(KeyValueTask(service, key, value, 0))
                    // Success is reported right after submission, so it means the write was
                    // queued, not that it finished.
                    callback.invoke(Result.success(Unit))
                } catch (error: Exception) {
                    // Any `Exception` from obtaining the reporter or submitting is turned into an
                    // error reply on the same callback.
                    CrashlyticsApi.sendError(callback, error)
                }
            }
            5 -> {
                // Records one error from a request: build ids first, then the reason and exception
                // strings, then the mapped stack, optional log text, and finally a fatal or
                // non-fatal record. Every write is queued on the core's main worker.
                val request = first as RecordErrorRequest
                val api = second as CrashlyticsApi
                val callback = third as ReplyCallback
                val handler = fourth as Handler
                try {
                    val client = CrashReporter.getInstance()
                    val exception = request.exception
                    val reason = request.reason
                    val information = request.information
                    val isFatal = request.fatal
                    var buildIdentifier = request.buildId
                    val buildIds = request.buildIds
                    // A non-null `api.buildId` replaces the request's own build id. For example,
                    // request id "a1" with api id "b2" writes "b2".
                    val overrideBuildId = api.buildId
                    if (overrideBuildId != null) {
                        buildIdentifier = overrideBuildId
                    }
                    // Slot 0 is written only for a non-empty id. The extra ids below still start
                    // at slot 1 either way.
                    if (buildIdentifier.isNotEmpty()) {
                        val service = CrashReporter.getInstance().core
                        service.workers.mainWorker.submit(
                            KeyValueTask(service, "com.crashlytics.flutter.build-id.0", buildIdentifier, 1),
                        )
                    }
                    // Further build ids go to the following numbered slots.
                    buildIds.forEachIndexed { index, buildIdEntry ->
                        val buildIdService = CrashReporter.getInstance()
                        // For example, a `buildIds` list of ["x", "y"] writes keys ending ".1" and
                        // ".2", each with mode 1 like slot 0.
                        val slotKey = "com.crashlytics.flutter.build-id." + (index + 1)
                        val service = buildIdService.core
                        service.workers.mainWorker.submit(KeyValueTask(service, slotKey, buildIdEntry, 1))
                    }
                    val service = client.core
                    val flutterError = if (reason != null) {
                        // For example, reason "during build" becomes "thrown during build". That
                        // text is posted through the handler to `errorSink` when one is set, and
                        // is also stored under `flutter_error_reason`.
                        val thrownReason = "thrown ".plus(reason)
                        api.errorSink?.let { sink ->
                            handler.post(PostedTask(17, sink, thrownReason))
                        }
                        service.workers.mainWorker.submit(
                            KeyValueTask(service, "flutter_error_reason", thrownReason, 0),
                        )
                        // With exception "E" and reason "R", the message becomes "E. Error thrown
                        // R.". Without a reason, the bare exception text is used.
                        FlutterError("$exception. Error thrown $reason.")
                    } else {
                        FlutterError(exception)
                    }
                    // The exception text is stored as a key/value whether or not a reason was
                    // given.
                    service.workers.mainWorker.submit(KeyValueTask(service, "flutter_error_exception", exception, 0))
                    val mapped = ArrayList<StackTraceElement>()
                    // Each Dart frame becomes a `StackTraceElement`, and a null class name is
                    // replaced by an empty string.
                    for (frame in request.stackFrames) {
                        val generated = try {
                            val classNameText = frame.className ?: ""
                            val methodNameText = frame.methodName
                            val fileNameText = frame.fileName
                            // A line number that is not a decimal integer, such as "?", makes
                            // `parseInt` throw. That frame is then logged and dropped, while the
                            // remaining frames are kept.
                            val lineNumber = Integer.parseInt(frame.lineNumber)
                            StackTraceElement(classNameText, methodNameText, fileNameText, lineNumber)
                        } catch (exception: Exception) {
                            Log.e(
                                "FLTFirebaseCrashlytics",
                                "Unable to generate stack trace element from Dart error.",
                            )
                            null
                        }
                        if (generated != null) {
                            mapped.add(generated)
                        }
                    }
                    // The frames that survived mapping replace the error's stack trace, in their
                    // original order. If none survived, the array is empty.
                    flutterError.stackTrace = mapped.toTypedArray()
                    if (information.isNotEmpty()) {
                        // The log text is queued with the milliseconds elapsed since
                        // `service.startTime`, and only when it is non-empty.
                        val elapsed = System.currentTimeMillis() - service.startTime
                        service.workers.mainWorker.submitTask(TimedLogTask(service, elapsed, information))
                    }
                    if (isFatal) {
                        // Fatal errors take this path instead of being queued as a
                        // `RecordExceptionTask`.
                        r0_2.D(flutterError)
                    } else {
                        service.workers.mainWorker.submit(RecordExceptionTask(service, flutterError, 0))
                    }
                    // Success is sent after all writes are queued. Any `Exception` thrown earlier
                    // skips the remaining steps and replies with an error instead.
                    callback.invoke(Result.success(Unit))
                } catch (error: Exception) {
                    CrashlyticsApi.sendError(callback, error)
                }
            }
            6 -> {
                val task = third as String
                val bundle = fourth as ConfigHolder
                val loadCallback = first as u2_2
                val context = second as Context
                // The arguments are forwarded in slot order.
                u2_2.a(loadCallback, context, task, bundle)
            }
            7 -> {
                val viewData = first as JSONObject
                val buttonText = second as String
                val tracker = third as ButtonTextTracker
                val eventKey = fourth as String
                // The branch is skipped when the crash shield already flags `ButtonTextTracker`.
                if (FensaTixHelper.isCrashed(ButtonTextTracker::class.java)) return
                try {
                    // The inner `catch` swallows ordinary exceptions from prediction. The outer
                    // one reports any other `Throwable` under `ButtonTextTracker`.
                    try {
                        // The language tag is lowercased using the device's default locale before
                        // it is used for both the features and the text.
                        val languageTag = G_2.l(com.facebook.m_2.a()).lowercase(Locale.getDefault())
                        val features = ButtonTextHelper.extractFeatures(languageTag, viewData)
                        val text = ButtonTextHelper.buildText(buttonText, tracker.screenName, languageTag)
                        if (features != null) {
                            // Prediction runs only when feature extraction returned non-null, and
                            // it sends one feature row and one text row together.
                            val predictions = ModelRunner.predict(2, arrayOf(features), arrayOf(text))
                            if (predictions != null) {
                                // Only the first label is used, and it is logged under `eventKey`
                                // whatever its value.
                                val label = predictions[0]
                                PredictionLogger.log(eventKey, label)
                                // Labels equal to "other" are logged but not stored.
                                if (label != "other") {
                                    ButtonTextHelper.storeResult(label, buttonText, features)
                                }
                            }
                        }
                    } catch (exception: Exception) {
                        // Prediction failures are ignored.
                    }
                } catch (t: Throwable) {
                    FensaTixHelper.reportCrash(ButtonTextTracker::class.java, t)
                }
            }
            8 -> {
                val file = first as File
                val impressionSelector = second as com.vungle.ads.internal.load.c_2
                val fullscreenAd = third as com.vungle.ads.internal.downloader.l_2
                val adLoadCallback = fourth as com.vungle.ads.internal.load.i_2
                // Forwards the four slots in order to the overload of `c_2.a` that takes a `File`
                // first.
                com.vungle.ads.internal.load.c_2.a(file, impressionSelector, fullscreenAd, adLoadCallback)
            }
            9 -> {
                val task = first as com.vungle.ads.internal.downloader.l_2
                val cacheDirProvider = second as com.vungle.ads.internal.load.i_2
                val impressionSelector = third as com.vungle.ads.internal.load.c_2
                val adLoadCallback = fourth as com.vungle.ads.internal.downloader.c_2
                // Forwards the four slots in order to the overload of `c_2.a` whose first argument
                // is the downloader task.
                com.vungle.ads.internal.load.c_2.a(task, cacheDirProvider, impressionSelector, adLoadCallback)
            }
            10 -> {
                // The listener slot may be null. The other three slots must be non-null.
                val track = first as AudioTrack
                val listener = second as TrackListener?
                val handler = third as Handler
                val task = fourth as TaskTracker
                // The track is flushed before release. The `finally` block runs even if either
                // call throws.
                try {
                    track.flush()
                    track.release()
                } finally {
                    // The listener is notified only if one was given and the handler's looper
                    // thread is still alive to run the posted task.
                    if (listener != null && handler.looper.thread.isAlive) {
                        handler.post(ListenerTask(7, listener, task))
                    }
                    // The shared count is changed under `TaskExecutor.lock`, so concurrent
                    // releases cannot lose a decrement.
                    synchronized(TaskExecutor.lock) {
                        // The last release shuts the shared executor down and clears it. For
                        // example, with two tracks open, the count goes 2 to 1 and the executor
                        // stays; on the next release, 1 to 0 shuts it down.
                        if (--TaskExecutor.refCount == 0) {
                            val executorService = TaskExecutor.executor
                            executorService.shutdown()
                            TaskExecutor.executor = null
                        }
                    }
                }
            }
            11 -> {
                val tracker = first as SettingsHolder
                // Writes are made in a fixed order: token, then attributes, then events, each
                // under the same campaign identifier.
                val cachedToken = (tracker.tokenReference as AtomicMarkableReference<*>).reference as String?
                val campaignIdentifier = second as String
                val jsonTracker = tracker.sink as EventSink
                if (cachedToken != null) {
                    // The reference is read again rather than reusing `cachedToken`, so the value
                    // written is whatever it holds at this moment.
                    val resolvedToken = (tracker.tokenReference as AtomicMarkableReference<*>).reference as String?
                    jsonTracker.writeToken(campaignIdentifier, resolvedToken)
                }
                // Attributes are written only when the map is non-empty, and always with the flag
                // set to false.
                val customAttributes = third as Map<*, *>
                if (customAttributes.isNotEmpty()) {
                    jsonTracker.writeAttributes(campaignIdentifier, customAttributes, false)
                }
                val submittedEvents = fourth as List<*>
                // Events are written only when the list is non-empty.
                if (submittedEvents.isNotEmpty()) {
                    jsonTracker.writeEvents(campaignIdentifier, submittedEvents)
                }
            }
            12 -> {
                val ad = first as Ad_2
                val flywheel = second as com.chartboost.sdk.impl.d_2
                val event = third as String
                val params = fourth as String
                // The four slots are forwarded in order to `d_2.a`.
                com.chartboost.sdk.impl.d_2.a(ad, flywheel, event, params)
            }
            13 -> {
                // The holder receives the reply through the adapter. Each callback kind in these
                // branches uses its own adapter mode: 12 here, then 13, 9 and 2.
                val response = ResponseHolder(1)
                val host = first as WebViewClientHost
                val api = host.api
                val webView = second as WebView
                val dontResend = third as Message
                val resend = fourth as Message
                val manager = api.registrar
                // When the host is not registered with the instance manager, only an error value
                // is created and nothing is sent to Dart.
                if (!(manager.instanceManager as InstanceManager).containsInstance(host)) {
                    ChannelErrors.create(
                        "missing-instance-error",
                        "Callback to `WebViewClient.onFormResubmission` failed because native instance was not in the instance manager.",
                        "",
                    )
                } else {
                    val codec = manager.codec()
                    val messenger = manager.messenger as MessageSender
                    // The message carries the host followed by the three callback arguments, in
                    // slot order, on the channel named for this callback.
                    BasicMessageChannelRequest(
                        messenger,
                        "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onFormResubmission",
                        codec,
                        null,
                        24,
                    ).send(listOf(host, webView, dontResend, resend), ReplyAdapter(response, 12))
                }
            }
            14 -> {
                val response = ResponseHolder(1)
                val host = first as WebViewClientHost
                val api = host.api
                val webView = second as WebView
                val sslErrorHandler = third as SslErrorHandler
                val error = fourth as SslError
                val manager = api.registrar
                // This branch follows the same registration check and send as kind 13, for the SSL
                // error callback.
                if (!(manager.instanceManager as InstanceManager).containsInstance(host)) {
                    ChannelErrors.create(
                        "missing-instance-error",
                        "Callback to `WebViewClient.onReceivedSslError` failed because native instance was not in the instance manager.",
                        "",
                    )
                } else {
                    val codec = manager.codec()
                    val messenger = manager.messenger as MessageSender
                    // The `SslErrorHandler` is sent as one of the message values, so the reply
                    // side receives it along with the error.
                    BasicMessageChannelRequest(
                        messenger,
                        "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedSslError",
                        codec,
                        null,
                        24,
                    ).send(listOf(host, webView, sslErrorHandler, error), ReplyAdapter(response, 13))
                }
            }
            15 -> {
                val response = ResponseHolder(1)
                val host = first as WebViewClientHost
                val api = host.api
                val webView = second as WebView
                val webResource = third as WebResourceRequest
                val errorResponse = fourth as WebResourceError
                val manager = api.registrar
                // This branch follows the same pattern as kind 13, for request errors.
                if (!(manager.instanceManager as InstanceManager).containsInstance(host)) {
                    ChannelErrors.create(
                        "missing-instance-error",
                        "Callback to `WebViewClient.onReceivedRequestError` failed because native instance was not in the instance manager.",
                        "",
                    )
                } else {
                    val codec = manager.codec()
                    val messenger = manager.messenger as MessageSender
                    BasicMessageChannelRequest(
                        messenger,
                        "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedRequestError",
                        codec,
                        null,
                        24,
                    ).send(listOf(host, webView, webResource, errorResponse), ReplyAdapter(response, 9))
                }
            }
            16 -> {
                val response = ResponseHolder(1)
                val host = first as WebViewClientHost
                val api = host.api
                val webView = second as WebView
                val webResource = third as WebResourceRequest
                val errorResponse = fourth as WebResourceResponse
                val manager = api.registrar
                // This branch follows the same pattern as kind 13, for HTTP errors, and sends the
                // `WebResourceResponse` as the last value.
                if (!(manager.instanceManager as InstanceManager).containsInstance(host)) {
                    ChannelErrors.create(
                        "missing-instance-error",
                        "Callback to `WebViewClient.onReceivedHttpError` failed because native instance was not in the instance manager.",
                        "",
                    )
                } else {
                    val codec = manager.codec()
                    val messenger = manager.messenger as MessageSender
                    BasicMessageChannelRequest(
                        messenger,
                        "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedHttpError",
                        codec,
                        null,
                        24,
                    ).send(listOf(host, webView, webResource, errorResponse), ReplyAdapter(response, 2))
                }
            }
            17 -> {
                val context = first as cp
                val placement = second as String
                val webView = third as String
                val callback = fourth as String
                // The four slots are forwarded in order to `cp.a`.
                cp.a(context, placement, webView, callback)
            }
            18 -> {
                val context = first as Context
                val appId = second as String
                val consent = third as JSONObject
                val listener = fourth as SdkInitializationListener
                // The four slots are forwarded in order to `InMobiSdk.a`.
                InMobiSdk.a(context, appId, consent, listener)
            }
            19 -> {
                val adUnit = first as IronSourceNativeAdAdapter
                val serverData = second as JSONObject
                val callback = third as NativeAdSmashListener
                val signal = fourth as String
                // The four slots are forwarded in order to the static
                // `IronSourceNativeAdAdapter.a`.
                IronSourceNativeAdAdapter.a(adUnit, serverData, callback, signal)
            }
            20 -> {
                val ad = first as LevelPlayNativeAd
                val adData = second as AdapterNativeAdData
                val viewBinder = third as AdapterNativeAdViewBinder
                val adInfo = fourth as AdInfo
                // The four slots are forwarded in order to `LevelPlayNativeAd.b`.
                LevelPlayNativeAd.b(ad, adData, viewBinder, adInfo)
            }
            21 -> {
                // Resolves a link and reports to `listener` exactly one result when the launch
                // happens on this thread: `OPENED` or `NOT_OPENED`. Only the context, `Uri` and
                // callback slots are read.
                val context = second as Context
                var url = (third as Uri).toString()
                val listener = fourth as CheckCallback
                val invalidResult = CheckResult.NOT_OPENED
                // An empty link is rejected before any decoding.
                if (url.isEmpty()) {
                    listener.execute(invalidResult)
                    return
                }
                val appContext = context.applicationContext
                // The launch target is derived from the link text. A null or empty result is
                // reported as not opened.
                val launchUri = Base64Constants.decode(url)
                if (launchUri.isNullOrEmpty()) {
                    listener.execute(invalidResult)
                    return
                }
                // A target that fails to parse is not an error here; it only leaves the flag set
                // empty.
                val parsedLaunchUri = try {
                    Base64Decoder.parseUri(launchUri)
                } catch (t: Throwable) {
                    null
                }
                val launchFlags: Set<String> = if (parsedLaunchUri == null) {
                    emptySet()
                } else {
                    // Flags come from the target's "bmcp" parameter, split on underscores with
                    // blank parts dropped. For example, "lraw_rcp_" gives {"lraw", "rcp"}, and a
                    // missing parameter gives no flags.
                    val parameterValue = parsedLaunchUri.getQueryParameter("bmcp") ?: ""
                    parameterValue.split("_").filterNot { it.isBlank() }.toSet()
                }
                // With "lraw", the original link, not the derived target, is opened directly as a
                // VIEW intent.
                if (launchFlags.contains("lraw")) {
                    // The "rcp" flag removes "bmcp" from the original link's query. If the link
                    // cannot be parsed, it is used unchanged.
                    if (launchFlags.contains("rcp")) {
                        var parsedUrl: Uri? = null
                        try {
                            parsedUrl = Base64Decoder.parseUri(url)
                        } catch (t: Throwable) {
                        }
                        if (parsedUrl != null) {
                            // Drop the custom "bmcp" parameter before opening the link.
                            val removeKeys: Collection<String> = setOf("bmcp")
                            var sanitizedUrl: Uri = parsedUrl
                            if (!removeKeys.isEmpty()) {
                                // The query is cleared and then refilled by `copyQueryParameters`
                                // from the parsed link, given the keys to leave out.
                                val sanitizedUrlBuilder = parsedUrl.buildUpon().clearQuery()
                                Base64Decoder.copyQueryParameters(sanitizedUrlBuilder, parsedUrl, removeKeys)
                                sanitizedUrl = sanitizedUrlBuilder.build()
                            }
                            url = sanitizedUrl.toString()
                        }
                    }
                    // A link that cannot be parsed at this point is reported as not opened.
                    val landingUri = try {
                        Base64Decoder.parseUri(url)
                    } catch (t: Throwable) {
                        null
                    }
                    if (landingUri == null) {
                        listener.execute(invalidResult)
                        return
                    }
                    // `FLAG_ACTIVITY_NEW_TASK` lets `startActivity` work from a non-Activity
                    // context. `OPENED` is reported inside the same block, after the start.
                    val launchResult = runCatching {
                        val intent = Intent("android.intent.action.VIEW", landingUri)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        context.startActivity(intent)
                        listener.execute(CheckResult.OPENED)
                    }
                    // If either the launch or the `OPENED` callback throws, the listener is then
                    // also told `NOT_OPENED`.
                    if (launchResult.exceptionOrNull() != null) {
                        listener.execute(invalidResult)
                        return
                    }
                    return
                }
                // Some targets are launched on a fresh single-thread executor, shut down after
                // that one task. All others launch synchronously on the calling thread.
                if (Base64Decoder.runsInBackground(launchUri)) {
                    // `shutdown` does not cancel the task already submitted. It lets that one task
                    // run and refuses further work, so the thread ends afterwards.
                    val launchService = Executors.newSingleThreadExecutor()
                    launchService.execute(
                        QueuedTask(14, appContext, launchUri, listener),
                    )
                    launchService.shutdown()
                    return
                }
                // The remaining targets are built from the application context and launched on the
                // calling thread.
                TargetLauncher.launch(Base64Decoder.createTarget(appContext, launchUri), listener)
            }
            22 -> {
                val helper = first as g1_2
                val nativeAd = second as AppLovinNativeAdImpl
                val activity = third as Activity
                val uri = fourth as Uri
                // The four slots are forwarded in order to `g1_2.c`.
                g1_2.c(helper, nativeAd, activity, uri)
            }
            23 -> {
                val manager = first as g1_2
                val popup = second as com.applovin.impl.adview.a_2
                val activity = third as Activity
                val trackingUri = fourth as Uri
                // The four slots are forwarded in order to `g1_2.d`.
                g1_2.d(manager, popup, activity, trackingUri)
            }
            24 -> {
                val fetcher = first as i2_2
                val rawPayload = second as String
                val callback = third as h2_2
                val requestUri = fourth as JSONObject
                // The four slots are forwarded in order to `i2_2.a`.
                i2_2.a(fetcher, rawPayload, callback, requestUri)
            }
            25 -> {
                val upload = first as com.applovin.impl.j
                val attachment = second as com.applovin.impl.j.b_2
                val filePath = third as String
                val mimeType = fourth as String
                // The four slots are forwarded in order to `com.applovin.impl.j.a`.
                com.applovin.impl.j.a(upload, attachment, filePath, mimeType)
            }
            26 -> {
                val impl = first as MaxFullscreenAdImpl
                val activity = second as Activity
                val launchContext = third as Context
                val listener = fourth as com.applovin.impl.i_2
                // The four slots are forwarded in order to `MaxFullscreenAdImpl.r`.
                MaxFullscreenAdImpl.r(impl, activity, launchContext, listener)
            }
            27 -> {
                val impl = first as MaxFullscreenAdImpl
                val creativeId = second as String
                val task = third as String
                val activity = fourth as Activity
                // The four slots are forwarded in order to `MaxFullscreenAdImpl.m`.
                MaxFullscreenAdImpl.m(impl, creativeId, task, activity)
            }
            28 -> {
                val connection = first as com.applovin.impl.privacy.cmp.a_2
                val error = second as FormError
                val state = third as m0_2
                val callback = fourth as com.applovin.impl.privacy.cmp.a_2.a_3
                // Call order differs from slot order: the state from `third` and the callback from
                // `fourth` come before the connection and the error.
                com.applovin.impl.privacy.cmp.a_2.f(state, callback, connection, error)
            }
            else -> {
                // This branch is reached by any `kind` not matched above.
                val state = first as r2_2
                val container = second as ViewGroup
                val activity = third as Activity
                val listener = fourth as AppLovinFullscreenAdViewObserver
                // The activity from `third` and the observer from `fourth` are passed before the
                // container from `second`.
                r2_2.c(state, activity, listener, container)
            }
        }
    }
}
