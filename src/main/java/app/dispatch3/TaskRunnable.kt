/*
 * Runs one deferred action chosen by an integer code. Each TaskRunnable holds the code, a target
 * and an argument, and run() casts both to the types that code expects. Codes 1 to 5 carry an
 * encoder session's error, output-format and surface events into listeners. Code 2 re-posts itself
 * as code 3 so the format reaches the listener on the session's callback executor. Code 28 tries
 * one ad unit of a waterfall, code 15 records which optional SDK classes are present, and most
 * other codes pass target and arg straight to a static helper.
 */
package app.dispatch3

import ads.AdError
import ads.AdRequestHolder
import ads.Logger
import ads.SurfaceResultCallback
import ads.ThreadUtils
import ads.listeners.ResultListener
import ads.listeners.SurfaceProvider
import android.content.Context
import android.media.MediaCodec
import android.media.MediaFormat
import android.os.Bundle
import android.text.TextUtils
import android.util.Pair
import android.view.Surface
import androidx.activity.ComponentActivity
import androidx.datastore.preferences.protobuf.r0_2
import app.mraid.MraidController
import backnav.BackPressDispatcher
import com.applovin.adview.AppLovinFullscreenActivity
import com.applovin.impl.r2_2
import com.applovin.impl.sdk.nativeAd.AppLovinNativeAdImpl
import com.applovin.mediation.adapters.AppLovinAdapterAdViewListener
import com.applovin.sdk.AppLovinAd
import com.google.android.gms.internal.ads.lR
import com.google.android.gms.internal.play_billing.s0_2
import com.ironsource.G5_2
import com.ironsource.Nh
import com.ironsource.environment.thread.IronSourceThreadManager
import com.mbridge.msdk.config.component.asy.AsyCpt
import com.mbridge.msdk.config.component.cal.CalCpt
import com.mbridge.msdk.config.component.vc.VCCpt
import com.tiktok.appevents.TTAppEventLogger
import com.unity3d.ads.IUnityAdsInitializationListener
import com.unity3d.ads.IUnityAdsLoadListener
import com.unity3d.ads.InitializationListener
import com.unity3d.ironsourceads.internal.services.InlineStoreActivity
import com.unity3d.services.ads.UnityAdsImplementation
import com.unity3d.services.core.properties.SdkProperties
import fensatix.FensaTixHelper
import db.DbHandle
import db.DbSession
import errors.Failures
import events.FormatChangeEvent
import exec.TaskExecutor
import io.bidmachine.TrackEventType
import io.bidmachine.protobuf.Waterfall
import listeners.EncoderState
import listeners.LoaderListener
import results.ReadyResult
import results.ResultData
import support.EncoderStates
import support.IntEnums
import support.SessionStates
import tasks.ActionRunnable
import video.SessionCallback
import video.SurfaceUpdateListener
import waterfall.AdTask
import waterfall.LoadCallback
import waterfall.LoaderTask
import waterfall.WaterfallLoader
import java.util.Objects
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.TimeUnit

/**
 * Nothing is checked at construction. run() relies on target and arg matching the types its code
 * casts to, so a mismatch throws ClassCastException only when the task runs. Codes without a
 * branch of their own, including negatives and anything above 28, fall to the else branch.
 */
class TaskRunnable(val type: Int, val target: Any?, val arg: Any?) : Runnable {
    override fun run() {
        when (type) {
            0 -> {
                (target as ResultListener).onResult(arg as ResultData?)
                return
            }

            1 -> {
                val session = (target as CodecCallback).session
                // Ordinals 0, 7 and 8 drop the codec error silently. Ordinals 1 to 6 pass it to
                // handleError with code 1 and the exception's message. Any other ordinal throws.
                when (IntEnums.ordinal(session.state)) {
                    0, 7, 8 -> {
                    }

                    1, 2, 3, 4, 5, 6 -> {
                        val codecException: Throwable = arg as MediaCodec.CodecException
                        session.handleError(1, codecException.message, codecException)
                    }

                    else -> {
                        throw IllegalStateException("Unknown state: " + EncoderStates.toName(session.state))
                    }
                }
                return
            }

            2 -> {
                val callback = target as CodecCallback
                val format = arg as MediaFormat?
                if (callback.reset) {
                    r0_2.J(
                        callback.session.tag,
                        "Receives onOutputFormatChanged after codec is reset."
                    )
                } else {
                    // This uses the same state rule as code 1: ordinals 0, 7 and 8 ignore the
                    // event, 1 to 6 forward it, and the rest throw.
                    when (IntEnums.ordinal(callback.session.state)) {
                        0, 7, 8 -> {
                        }

                        1, 2, 3, 4, 5, 6 -> {
                            val outputListener: OutputListener?
                            val callbackExecutor: Executor?
                            synchronized(callback.session.lock) {
                                val session = callback.session
                                outputListener = session.outputListener
                                callbackExecutor = session.callbackExecutor
                            }
                            try {
                                // The executor must be non-null here, because !! throws otherwise.
                                // A rejected post is passed to r0_2.m, and the format is not
                                // delivered.
                                callbackExecutor!!.execute(
                                    TaskRunnable(
                                        3,
                                        outputListener,
                                        format
                                    )
                                )
                            } catch (e: RejectedExecutionException) {
                                r0_2.m(
                                    callback.session.tag,
                                    "Unable to post to the supplied executor.",
                                    e
                                )
                            }
                        }

                        else -> {
                            throw IllegalStateException("Unknown state: " + EncoderStates.toName(callback.session.state))
                        }
                    }
                }
                return
            }

            3 -> {
                // The nullable format is wrapped with the fixed value 29 before the listener sees
                // it.
                val event = FormatChangeEvent(arg as MediaFormat?, 29)
                (target as OutputListener).onFormatChanged(event)
                return
            }

            4 -> {
                val event = arg as EncoderEvent?
                (target as OutputListener).onEncoderEvent(event)
                return
            }

            5 -> {
                // holder.first is the encoder state and holder.second the callback that receives
                // the outcome. holder.third is cast to a surface provider only in the ordinal-1
                // branch.
                val holder = target as AdRequestHolder
                val surface = arg as Surface?
                val encoderState = holder.first as EncoderState
                val stateIndex = IntEnums.ordinal(encoderState.state)
                val sessionCallback = holder.second as SessionCallback
                // Ordinal 1 hands the surface to the provider, ordinal 3 forwards a surface
                // update, and ordinals 0, 2 and 4 fall through to the decline path below. Any
                // other ordinal throws. Every path except ordinal 3 and the throw completes
                // sessionCallback.
                when (stateIndex) {
                    0, 2, 4 -> {
                        // Surface is not provided in these states; handled below.
                    }

                    1 -> {
                        val provider = holder.third as SurfaceProvider
                        // A provider that is already serviced gets no second surface. The callback
                        // completes with null and the encoder state is closed.
                        if (provider.isServiced()) {
                            r0_2.j(
                                "VideoEncoderSession",
                                "Not provide surface, " + Objects.toString(provider, "EMPTY") + " is already serviced."
                            )
                            sessionCallback.complete(null)
                            encoderState.close()
                            return
                        }
                        // The surface is stored before provideSurface, so the state already holds
                        // it when the code-3 result callback reports back.
                        encoderState.surface = surface
                        r0_2.j("VideoEncoderSession", "provide surface: $surface")
                        val resultCallback = SurfaceResultCallback(encoderState, 3)
                        provider.provideSurface(
                            surface,
                            encoderState.executor as TaskExecutor?,
                            resultCallback
                        )
                        // The state becomes 4 only after provideSurface returns. The encoder is
                        // then handed to the callback, and a null encoder arrives as null.
                        encoderState.state = 4
                        sessionCallback.complete(encoderState.encoder as Encoder?)
                        return
                    }

                    3 -> {
                        // The update is posted as ActionRunnable code 23 only when a listener
                        // exists, and it is skipped if the update executor is null.
                        // sessionCallback is not completed in this branch.
                        if (encoderState.surfaceUpdateListener as SurfaceUpdateListener? != null) {
                            val updateExecutor = encoderState.surfaceUpdateExecutor as TaskExecutor?
                            updateExecutor?.execute(
                                ActionRunnable(
                                    23,
                                    encoderState,
                                    surface
                                )
                            )
                        }
                        r0_2.J(
                            "VideoEncoderSession",
                            "Surface is updated in READY state: $surface"
                        )
                        return
                    }

                    else -> {
                        throw IllegalStateException(
                            "State " + SessionStates.toName(encoderState.state) + " is not handled"
                        )
                    }
                }
                // This is reached only from ordinals 0, 2 and 4, where the surface is declined.
                r0_2.j(
                    "VideoEncoderSession",
                    "Not provide surface in " + SessionStates.toName(encoderState.state)
                )
                sessionCallback.complete(null)
                return
            }

            6 -> {
                val params = arg as HashMap<String, Any?>?
                CalCpt.g(target as com.mbridge.msdk.config.manager.callback.c_2?, params)
                return
            }

            7 -> {
                // preparePreloadState runs first. readyResult is stored before onReady, so the
                // listener can read it from the controller it receives.
                val result = arg as ReadyResult?
                val mraidController = target as MraidController
                try {
                    mraidController.preparePreloadState()
                    mraidController.readyResult = result
                    mraidController.listener.onReady(mraidController)
                } catch (t: Throwable) {
                    // Any throwable from the three steps, including one thrown by the listener,
                    // becomes a failed preload state instead of escaping run().
                    s0_2.c(t)
                    mraidController.reportFailedPreloadState(Failures.fromThrowable(t))
                }
                return
            }

            // Codes 8 to 11 and 16 to 27 only unwrap target and arg and pass them on, possibly
            // null. The nullable casts accept null but still throw for a wrong type.
            8 -> {
                AppLovinFullscreenActivity.e(target as AppLovinFullscreenActivity?, arg as Long?)
                return
            }

            9 -> {
                AppLovinFullscreenActivity.f(target as AppLovinFullscreenActivity?, arg as r2_2?)
                return
            }

            10 -> {
                com.applovin.impl.sdk.nativeAd.b_2.e(
                    target as com.applovin.impl.sdk.nativeAd.b_2?,
                    arg as AppLovinNativeAdImpl?
                )
                return
            }

            11 -> {
                AppLovinAdapterAdViewListener.a(target as AppLovinAdapterAdViewListener?, arg as AppLovinAd?)
                return
            }

            12 -> {
                val delegated = target as ArrayList<Pair<com.facebook.q_2, com.facebook.x_2>>
                val requests = arg as com.facebook.w_2
                // Every pair is handled before any entry of requests.e runs, and both loops keep
                // list order on the thread running this task.
                for (pair in delegated) {
                    pair.first.a(pair.second)
                }
                for (callback in requests.e) {
                    callback.a.run()
                }
                return
            }

            13 -> {
                val accessTokenAppId = target as com.facebook.appevents.b_2
                val appEvent = arg as com.facebook.appevents.e_2
                if (!FensaTixHelper.isCrashed(com.facebook.appevents.i_2::class.java)) {
                    try {
                        val eventStore = com.facebook.appevents.i_2.a
                        // The event is added under the store's lock. If d(accessTokenAppId)
                        // returns null, the event is dropped.
                        synchronized(eventStore) {
                            val session = eventStore.d(accessTokenAppId)
                            session?.a(appEvent)
                        }
                        com.facebook.appevents.k.c
                        // When d_2.y() is not 2 and i_2.a.c() is 101 or more, i_2.d(5) runs at
                        // once. Otherwise i_2.d is scheduled 15 seconds out, but only while i_2.c
                        // is null, so later events do not add another schedule until it is
                        // cleared.
                        if (com.explorestack.protobuf.adcom.d_2.y() != 2 && com.facebook.appevents.i_2.a.c() > 100) {
                            com.facebook.appevents.i_2.d(5)
                        } else if (com.facebook.appevents.i_2.c == null) {
                            com.facebook.appevents.i_2.c = com.facebook.appevents.i_2.b.schedule(
                                com.facebook.appevents.i_2.d,
                                15L,
                                TimeUnit.SECONDS
                            )
                        }
                    } catch (e: Throwable) {
                        // Any failure is reported to FensaTixHelper. Once i_2 is marked as
                        // crashed, this branch skips the work entirely.
                        FensaTixHelper.reportCrash(com.facebook.appevents.i_2::class.java, e)
                    }
                }
                return
            }

            14 -> {
                val token = target as com.facebook.appevents.b_2
                val session = arg as com.facebook.appevents.t_2
                // This uses the same crash guard as code 13, so any throwable from j.x is reported
                // rather than rethrown.
                if (!FensaTixHelper.isCrashed(com.facebook.appevents.i_2::class.java)) {
                    try {
                        com.facebook.appevents.j.x(token, session)
                    } catch (e: Throwable) {
                        FensaTixHelper.reportCrash(com.facebook.appevents.i_2::class.java, e)
                    }
                }
                return
            }

            15 -> {
                val context = target as Context
                val logger = arg as com.facebook.appevents.k
                val param = Bundle()
                // classes and keys are parallel arrays. Entry i of each gives bit i of the mask,
                // so both must keep the same order and length, and the loop bound of 11 must match
                // them.
                val classes = arrayOf(
                    "com.facebook.core.Core",
                    "com.facebook.login.Login",
                    "com.facebook.share.Share",
                    "com.facebook.places.Places",
                    "com.facebook.messenger.Messenger",
                    "com.facebook.applinks.AppLinks",
                    "com.facebook.marketing.Marketing",
                    "com.facebook.gamingservices.GamingServices",
                    "com.facebook.all.All",
                    "com.android.billingclient.api.BillingClient",
                    "com.android.vending.billing.IInAppBillingService"
                )
                val keys = arrayOf(
                    "core_lib_included",
                    "login_lib_included",
                    "share_lib_included",
                    "places_lib_included",
                    "messenger_lib_included",
                    "applinks_lib_included",
                    "marketing_lib_included",
                    "gamingservices_lib_included",
                    "all_lib_included",
                    "billing_client_lib_included",
                    "billing_service_lib_included"
                )
                var bitmask = 0
                for (i in 0 until 11) {
                    val className = classes[i]
                    val key = keys[i]
                    try {
                        // Only whether the lookup succeeds matters. A ClassNotFoundException
                        // leaves the key out of the bundle and the bit clear. For example, if only
                        // the first two classes load, the bundle holds two keys set to 1 and the
                        // mask is 1 or 2, which is 3.
                        Class.forName(className)
                        param.putInt(key, 1)
                        bitmask = bitmask or (1 shl i)
                    } catch (e: ClassNotFoundException) {
                        // Ignore
                    }
                }

                val preferences = context.getSharedPreferences(
                    "com.facebook.sdk.appEventPreferences",
                    Context.MODE_PRIVATE
                )
                // The stored mask defaults to 0, so the bundle is logged only when the set of
                // present classes differs from the last recorded one. With no classes present, the
                // mask is 0 and nothing is written or logged. apply() persists asynchronously.
                if (preferences.getInt("kitsBitmask", 0) != bitmask) {
                    preferences.edit().putInt("kitsBitmask", bitmask).apply()
                    logger.g(param, "fb_sdk_initialize")
                }
                return
            }

            16 -> {
                val countDownLatch = arg as CountDownLatch?
                IronSourceThreadManager.o(
                    target as Runnable?,
                    countDownLatch
                )
                return
            }

            17 -> {
                com.ironsource.sdk.controller.v_2.e(target as com.ironsource.sdk.controller.v_2?, arg as String?)
                return
            }

            18 -> {
                AsyCpt.g(target as AsyCpt?, arg as com.mbridge.msdk.config.component.base.b_2?)
                return
            }

            19 -> {
                com.mbridge.msdk.config.component.common.metrics.a_2.c(
                    target as Context?,
                    arg as com.mbridge.msdk.tracker.e_2?
                )
                return
            }

            20 -> {
                VCCpt.i(target as VCCpt?, arg as String?)
                return
            }

            21 -> {
                val params = arg as HashMap<String, Any?>?
                com.mbridge.msdk.config.manager.a_2.h(target as com.mbridge.msdk.config.manager.callback.a_2?, params)
                return
            }

            22 -> {
                TTAppEventLogger.i(target as TTAppEventLogger?, arg as TTAppEventLogger.FlushReason?)
                return
            }

            23 -> {
                InlineStoreActivity.b(target as Map<String, Any?>?, arg as G5_2?)
                return
            }

            24 -> {
                UnityAdsImplementation.b(target as IUnityAdsLoadListener?, arg as String?)
                return
            }

            25 -> {
                SdkProperties.c(target as InitializationListener?, arg as String?)
                return
            }

            26 -> {
                SdkProperties.b(target as IUnityAdsInitializationListener?, arg as String?)
                return
            }

            27 -> {
                ComponentActivity.`_access$addObserverForBackInvoker`(
                    target as ComponentActivity?,
                    arg as BackPressDispatcher?
                )
                return
            }

            28 -> {
                val loader = target as WaterfallLoader
                val waterfallId = loader.waterfallId
                val adCache = loader.adCache
                val format = loader.adsFormat
                val currentAd = adCache.getLoaded(format)
                val adUnit = arg as Waterfall.Configuration.AdUnit
                val listener = loader.listener
                // The unit is skipped when a cached ad exists, this unit's price does not exceed
                // that ad's price, and the cache holds at least maxLoaded ads. For example, cached
                // price 2.0, unit 1.5, one loaded ad and maxLoaded 1 gives a skip. A unit priced
                // 2.5 would load instead.
                if (currentAd != null && adUnit.price <= currentAd.adUnit.price && adCache.loadedCount(format) >= loader.maxLoaded) {
                    Logger.dispatch(listener, LoaderTask(loader, 2))
                    loader.reportResult(
                        adUnit,
                        Waterfall.Result.AdUnit.Status.STATUS_SKIPPED,
                        null,
                        null
                    )
                    // Every unit still queued is also reported as skipped before finish(). The
                    // loop reads the queue without removing entries.
                    for (unit in loader.pendingAdUnits as ConcurrentLinkedQueue<Waterfall.Configuration.AdUnit>) {
                        loader.reportResult(
                            unit,
                            Waterfall.Result.AdUnit.Status.STATUS_SKIPPED,
                            null,
                            null
                        )
                    }
                    loader.finish()
                } else {
                    try {
                        val internalAd = loader.adFactory.createAd(
                            loader.config,
                            loader.requestParams,
                            loader.adsFormat,
                            adUnit,
                            LoaderListener(loader, 8)
                        )
                        // A null from the factory counts as a skipped unit, and loadNext(null)
                        // moves on to the next unit.
                        if (internalAd == null) {
                            Logger.dispatch(listener, LoaderTask(loader, 3))
                            loader.reportResult(
                                adUnit,
                                Waterfall.Result.AdUnit.Status.STATUS_SKIPPED,
                                null,
                                AdError.create("Can't create InternalAd")
                            )
                            loader.loadNext(null)
                        } else {
                            val customParams = internalAd.customParams
                            // The ids are added to customParams only when waterfallId is
                            // non-empty. A null or empty id leaves them out.
                            if (!TextUtils.isEmpty(waterfallId)) {
                                customParams.put("gam_waterfall_id", waterfallId)
                                customParams.put("gam_ad_unit_id", adUnit.adUnitId)
                            }
                            val context = loader.context
                            val loadCallback = LoadCallback(loader)
                            val adTask = AdTask(internalAd, 1)
                            // The listener is notified before the background load is started, and
                            // the load receives the application context rather than the loader's
                            // own context.
                            Logger.dispatch(internalAd.listener, adTask)
                            val applicationContext = context.applicationContext
                            ThreadUtils.runInBackground(Nh(17, internalAd, applicationContext, loadCallback))
                            loader.trackEvent(
                                TrackEventType.AdUnitLoadStart,
                                internalAd.adUnit,
                                internalAd,
                                null
                            )
                        }
                    } catch (t: Throwable) {
                        // Any throwable from creating or starting the load reports this unit as
                        // skipped with the cause and then calls loadNext(null). One failing unit
                        // therefore does not stop the waterfall.
                        Logger.logError(t)
                        loader.reportResult(
                            adUnit,
                            Waterfall.Result.AdUnit.Status.STATUS_SKIPPED,
                            null,
                            AdError.fromException("Exception loading InternalAd object", t)
                        )
                        loader.loadNext(null)
                    }
                }
                return
            }

            else -> {
                // Only verifies that the handle is present; throws if it is missing.
                ((target as lR).d as DbSession).handle as DbHandle
                return
            }
        }
    }
}
