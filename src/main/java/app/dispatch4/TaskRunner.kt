/*
 * Runs one of many small jobs, chosen by the integer kind, against a single target object. Each
 * branch casts the target to its own type, so a kind paired with the wrong target fails at run
 * time with a ClassCastException. The analytics jobs form a chain. Kind 21 turns a tracked event
 * into parameters and either queues them or hands them to a batch dispatch executor. Kind 20 sends
 * stored batch events, one executor per event, and kind 19 finishes one send by deleting the event
 * and releasing the semaphore that kind 20 waits on.
 */
package app.dispatch4

import actionbar.ToolbarMenuHost
import analytics.AnalyticsCore
import analytics.BatchConfig
import analytics.BatchDispatchTask
import analytics.BatchEvent
import analytics.BatchSender
import analytics.ConfigHolder
import analytics.DataSharing
import analytics.EventBuilder
import analytics.EventParams
import analytics.EventStore
import analytics.PrefsStore
import analytics.Utils
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.widget.Toolbar
import androidx.work.ListenableWorker
import androidx.work.Logger
import androidx.work.impl.workers.ConstraintTrackingWorker
import appset.AppSetIdStore
import callbacks.TaskCallback
import com.google.android.gms.common.util.DefaultClock
import com.google.android.gms.internal.ads.du
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.android.material.textfield.TextInputLayout
import components.StatefulView
import consent.ConsentInitializer
import continuations.TaskContinuation
import deferred.PendingUpdate
import errorpayload.ErrorPayloads
import errors.AdErrors
import extractors.StreamExtractor
import hsdp.HsdpClient
import hsdp.OverlayRequest
import hsdp.ServiceConnectionCallback
import hsdp.ServiceConnectionManager
import identity.IdProvider
import ignitelog.IgniteLog
import io.bidmachine.AdRequest
import io.bidmachine.C0_2
import io.bidmachine.D0_2
import io.bidmachine.TrackEventType
import io.bidmachine.l0_2
import io.bidmachine.v0_2
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.AbstractMap
import java.util.Date
import java.util.LinkedList
import java.util.concurrent.Executors
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import jobs.SendEventJob
import jobs.TrackedEvent
import maps.CompactMap
import media.ProgressivePeriod
import menus.MenuModel
import mraid.MraidController
import mraid.MraidViewState
import org.json.JSONException
import org.json.JSONObject
import overlay.ProgressOverlay
import overlay.ProgressTimer
import overlay.ViewUtils
import reporting.ErrorCode
import reporting.ErrorReporter
import reporting.ErrorType
import requests.ApiRequest
import requests.RequestState
import requests.TaskQueue
import screen.ScreenMetrics
import viewtools.ViewAttacher
import workconstraints.WorkConstraintsChecker
import workruntime.WorkManagerRuntime

/**
 * Runs one of several small tasks on [target]; [kind] selects which one.
 */
class TaskRunner(@JvmField val target: Any, @JvmField val kind: Int) : Runnable {

    /**
     * The request is held through a WeakReference, so a queued runner doesn't keep it reachable;
     * if it has been collected by run time, kind 4 does nothing.
     */
    constructor(request: D0_2) : this(WeakReference(request), 4)

    /**
     * Sends every pending event whose send id is lower than a freshly incremented id, then waits
     * up to 60 seconds for the sends before reporting counts. idLock covers only taking the next
     * id, while sendLock stays held until the wait ends.
     */
    private fun sendEvents() {
        val sender = target as BatchSender
        try {
            try {
                sender.sendLock.acquire()
                sender.idLock.acquire()
            } catch (th: Throwable) {
                BatchSender.log.error(Utils.stackTraceOf(th))
            }
            val store = sender.eventStore
            // The persisted counter is read, incremented and written back under the store's
            // monitor, so two passes can't both take the same id; e.g. a stored 41 yields 42, and
            // a first run with nothing stored yields 1. A failed write is logged, but the new id
            // is still used in memory.
            val sendId = synchronized(store) {
                val application = store.application
                val nextId = PrefsStore.open(application, "batch_send_id").getLong("sendId", 0L) + 1L
                try {
                    PrefsStore.open(application, "batch_send_id").putLong("sendId", nextId)
                } catch (th: Throwable) {
                    EventStore.log.error(Utils.stackTraceOf(th))
                }
                nextId
            }
            sender.sendId = sendId
            sender.idLock.release()
            BatchSender.log.debug("sendEvents: total events to send " + sender.pendingEvents.size)
            // This executor sends nothing itself; it is handed to each SendEventJob created below.
            val service = Executors.newSingleThreadExecutor()
            // The keys are snapshotted here, so events added to the map after this point wait for
            // a later pass.
            val keys = sender.pendingEvents.keys.toTypedArray()
            // Only events queued under an earlier send id belong to this batch.
            val pendingKeys = LinkedList<String>()
            for (key in keys) {
                // Each key is JSON text carrying the send_id it was queued under; e.g. with sendId
                // 42, a key with send_id 41 joins this batch, while one with 42 waits for the next
                // pass.
                if (JSONObject(key).getLong("send_id") < sender.sendId) {
                    pendingKeys.add(key)
                }
            }
            val keysToSend = pendingKeys.toTypedArray()
            // Starts with zero permits; each finished or failed send releases one, and the wait
            // below asks for as many permits as there were queued events. Fair ordering is
            // requested.
            val semaphore = Semaphore(0, true)
            val sentCount = AtomicInteger(0)
            // Only events actually found in the map are counted, so a key whose event vanished
            // after the snapshot adds no permit to wait for.
            val queuedCount = AtomicInteger(0)
            for (key in keysToSend) {
                val event = sender.pendingEvents[key] as BatchEvent?
                if (event == null) {
                    BatchSender.log.debug("sendEvents: event not found for key: $key, skipping")
                } else {
                    queuedCount.incrementAndGet()
                    val lastFlush = PrefsStore.open(sender.context, "batch_send_id")
                        .getLong("pref-admon-last-flush-timestmap", 0L)
                    val now = Utils.clock.now()
                    // tsls is the milliseconds since the last recorded flush; e.g. now 10,000 and
                    // last flush 7,500 give "2500", and with no flush recorded (0) it is "0".
                    event.put("tsls", (if (lastFlush > 0L) now - lastFlush else 0L).toString())
                    BatchSender.log.debug("sendEvents: sending event with key: $key and body: $event")
                    try {
                        // Each event gets its own single-thread executor, shut down right after
                        // the submit; the submitted job still runs, and the thread ends once it
                        // finishes.
                        val eventService = Executors.newSingleThreadExecutor()
                        eventService.execute(SendEventJob(this, event, key, service, sentCount, semaphore))
                        eventService.shutdown()
                    } catch (th: Throwable) {
                        BatchSender.log.error(Utils.stackTraceOf(th))
                        // If submitting fails, the permit is released here so the wait below isn't
                        // left one short for this event.
                        semaphore.release()
                    }
                }
            }
            try {
                // Waits for all queued sends or 60 seconds, whichever comes first. The boolean
                // result isn't checked, so onEventsSent runs even after a timeout, with the counts
                // as they stand at that moment, e.g. 5 queued and 3 sent.
                semaphore.tryAcquire(queuedCount.get(), 60L, TimeUnit.SECONDS)
                BatchSender.onEventsSent(sender, queuedCount.get(), sentCount.get())
            } catch (th: Throwable) {
                BatchSender.log.error(Utils.stackTraceOf(th))
            } finally {
                // sendLock is released whether the wait returns normally or throws.
                sender.sendLock.release()
            }
        } catch (th: Throwable) {
            BatchSender.log.error(Utils.stackTraceOf(th))
        }
    }

    override fun run() {
        when (kind) {
            0 -> {
                val binder = target as IgniteServiceBinder
                // The availability check and the bind both run under the binder's lock, which
                // serializes them with any other code holding that lock.
                synchronized(binder.lock) {
                    val explicitService = Intent().apply {
                        setClassName(binder.packageName, "com.digitalturbine.ignite.cl.IgniteRemoteService")
                    }
                    // When the binder has no context, the method returns without binding and
                    // without notifying the listener.
                    val context = binder.context ?: return
                    val packageManager = context.packageManager
                    // The service is usable only if it resolves and neither its package nor the component is disabled.
                    val serviceAvailable = run check@{
                        // setClassName already sets a component, so the resolveService fallback
                        // runs only if the intent has none.
                        var component = explicitService.component
                        if (component == null) {
                            val resolveInfo = packageManager.resolveService(explicitService, 0)
                            if (resolveInfo?.serviceInfo == null) return@check false
                            component = ComponentName(resolveInfo.serviceInfo.packageName, resolveInfo.serviceInfo.name)
                        }
                        val packageName = component.packageName
                        try {
                            // Disabled, user-disabled and disabled-until-used package states fail
                            // the check; any other state falls back to ApplicationInfo.enabled. An
                            // unknown package throws NameNotFoundException, which also counts as
                            // unavailable.
                            val state = packageManager.getApplicationEnabledSetting(packageName)
                            when (state) {
                                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                                PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER,
                                PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED -> return@check false
                                else -> if (!packageManager.getApplicationInfo(packageName, 0).enabled) return@check false
                            }
                        } catch (e: PackageManager.NameNotFoundException) {
                            return@check false
                        } catch (e: IllegalArgumentException) {
                            return@check false
                        }
                        // Only an explicit disabled or user-disabled component setting blocks
                        // binding; the default and enabled settings pass.
                        val enabled = packageManager.getComponentEnabledSetting(component)
                        enabled != PackageManager.COMPONENT_ENABLED_STATE_DISABLED &&
                            enabled != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                    }
                    if (serviceAvailable) {
                        try {
                            // BIND_WAIVE_PRIORITY keeps the binding from raising the service
                            // process's priority; binder receives the connection callbacks.
                            binder.context.bindService(explicitService, binder, Context.BIND_AUTO_CREATE or Context.BIND_WAIVE_PRIORITY)
                        } catch (th: Throwable) {
                            IgniteLog.instance.logger?.e("Failed to bind IgniteRemoteService", th)
                            // A failure whose message contains that rate-limit text is logged but
                            // not reported; any other bind failure is reported with the
                            // service-unavailable code. Neither path notifies the listener.
                            if (th.message?.contains("Too many bind requests") == true) return
                            ErrorReporter.report(
                                ErrorType.ONE_DT_GENERAL_ERROR,
                                ErrorPayloads.build(th, ErrorCode.IGNITE_SERVICE_UNAVAILABLE)
                            )
                        }
                    } else {
                        IgniteLog.log("%s : Ignite service not available (disabled)", "IgniteAuthenticationComponent")
                        // The listener is notified only on this disabled path, and only if one is
                        // set.
                        binder.listener?.onServiceUnavailable("Service not available")
                    }
                }
            }
            1 -> {
                val period = target as ProgressivePeriod
                // Every sample queue is reset, and any DRM session it holds is released. The
                // session and downstream format are then cleared, so later code can't reach the
                // released session.
                for (sampleQueue in period.sampleQueues) {
                    sampleQueue.reset(true)
                    val drmSession = sampleQueue.drmSession
                    if (drmSession != null) {
                        drmSession.release(sampleQueue.drmEventDispatcher)
                        sampleQueue.drmSession = null
                        sampleQueue.downstreamFormat = null
                    }
                }
                val holder = period.extractorHolder
                // The extractor is released and cleared only if one is present, while the input
                // reference is cleared in every case.
                val extractor = holder.extractor as StreamExtractor?
                if (extractor != null) {
                    extractor.release()
                    holder.extractor = null
                }
                holder.input = null
            }
            2 -> {
                val host = target as ToolbarMenuHost
                val callback = host.windowCallback
                val menu = host.getMenu()
                val menuModel = if (menu is MenuModel) menu else null
                // Item-change dispatch is paused while the menu is cleared and refilled; the
                // finally resumes it even if a callback throws.
                menuModel?.stopDispatchingItemsChanged()
                try {
                    menu.clear()
                    // If the callback declines to create the options panel, or declines to prepare
                    // it, the menu is cleared again so no partly built items remain. Because of
                    // short-circuiting, prepare is never called when create returns false.
                    if (!callback.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu) || !callback.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu)) {
                        menu.clear()
                    }
                } finally {
                    menuModel?.startDispatchingItemsChanged()
                }
            }
            3 -> {
                val processor = l0_2.a()
                val request = target as AdRequest
                // A null response counts as failure: the request is marked failed with
                // REQUEST_FAILED and then cancelled. A non-null response goes to the success
                // handler.
                val adResponse = processor.e(request.adRequestParameters)
                if (adResponse != null) request.processApiRequestSuccess(adResponse) else {
                    request.processApiRequestFail(AdErrors.REQUEST_FAILED, false)
                    request.cancel()
                }
            }
            4 -> {
                ((target as WeakReference<*>).get() as D0_2?)?.let { adRequest ->
                    adRequest.c.eventStart(TrackEventType.InitLoading, null)
                    TaskQueue.submit(C0_2(adRequest))
                }
            }
            5 -> {
                val layout = target as TextInputLayout
                val editText = layout.d.h
                // The view is clicked first, and its drawables are then jumped to their current
                // state, so any state-change animation is skipped.
                editText.performClick()
                editText.jumpDrawablesToCurrentState()
            }
            6 -> {
                val request = target as ApiRequest
                ApiRequest.`_access$100`(request)
                // The callback fires only if it is set and the request wasn't cancelled. Any state
                // other than Success, not just a failure state, goes to onFail with errorResult.
                if (request.callback != null && !request.isCanceled) {
                    if (request.currentState == RequestState.Success) {
                        request.callback.onSuccess(request.requestResult)
                    } else {
                        request.callback.onFail(request.errorResult)
                    }
                }
            }
            7 -> {
                val hsdpLoadingPanel = target as v0_2
                val loadingView = hsdpLoadingPanel.e as View?
                if (loadingView != null) {
                    val activity = hsdpLoadingPanel.c as Activity
                    // Nothing happens without a loading view; in picture-in-picture mode the
                    // window isn't resized, and the other call is made instead.
                    if (activity.isInPictureInPictureMode) {
                        hsdpLoadingPanel.E()
                    } else {
                        try {
                            (loadingView.layoutParams as WindowManager.LayoutParams?)?.apply {
                                // The height is the smaller of a dimension resource and 60% of the
                                // screen height; e.g. on a 2000 px screen it can't exceed 1200 px.
                                height = minOf(
                                    activity.resources.getDimensionPixelSize(2131166119),
                                    (ScreenMetrics.getScreenHeight(activity) * 0.6f).toInt()
                                )
                                // Screens wider than 640 dp get a fixed 640 dp width converted to
                                // pixels; narrower screens fill the full width.
                                width = if (activity.resources.configuration.screenWidthDp > 640) {
                                    ScreenMetrics.dpToPx(activity, 640)
                                } else {
                                    WindowManager.LayoutParams.MATCH_PARENT
                                }
                                (hsdpLoadingPanel.d as WindowManager).updateViewLayout(loadingView, this)
                                Log.i("HsdpLoadingPanel", "updateLoadingView: updated window size.")
                            }
                        } catch (exception: RuntimeException) {
                            Log.e("HsdpLoadingPanel", "updateLoadingView: error updating window size.", exception)
                        }
                    }
                }
            }
            8 -> {
                val proxy = target as ServiceConnectionCallback
                (proxy.manager as ServiceConnectionManager).apply {
                    // Only a live service is unlinked and announced as disconnected, while
                    // isBinding is cleared either way. The death recipient is unlinked before
                    // service is nulled, so it won't fire for a binder that has already been
                    // dropped.
                    if (service != null) {
                        if (Log.isLoggable("ServiceConnMgrImpl", Log.INFO)) Log.i("ServiceConnMgrImpl", "unlinkToDeath")
                        service!!.asBinder().unlinkToDeath(deathRecipient, 0)
                        service = null
                        Log.i("ServiceConnMgrImpl", "notifyOnDisconnected in onServiceDisconnected()")
                        notifyOnDisconnected()
                    }
                    isBinding = false
                }
            }
            9 -> {
                val iterator = (target as HsdpClient).overlays.values.iterator()
                while (iterator.hasNext()) {
                    (iterator.next() as OverlayRequest).cancel(4)
                    iterator.remove()
                }
                Log.d("HsdpClientImpl", "HSDP overlays: empty")
            }
            10 -> (target as StatefulView).apply {
                pendingStateRunnable = null
                drawableStateChanged()
            }
            11 -> (target as Toolbar).v()
            12 -> {
                val task = target as TaskCompletionSource<*>
                // trySetException returns false if the task has already completed. The timeout
                // therefore fails the task, and logs, only when no response or other outcome
                // arrived first.
                if (task.trySetException(IOException("TIMEOUT"))) Log.w("Rpc", "No response")
            }
            13 -> {
                val worker = target as ConstraintTrackingWorker
                // The delegate worker's class name comes from the input data; a missing or empty
                // name fails the work with no retry.
                val className = worker.inputData.getString("androidx.work.impl.workers.ConstraintTrackingWorker.ARGUMENT_CLASS_NAME")
                when {
                    TextUtils.isEmpty(className) -> {
                        Logger.get().error(ConstraintTrackingWorker.TAG, "No worker to delegate to.")
                        worker.mFuture.set(ListenableWorker.Result.Failure())
                    }
                    else -> {
                        // The factory can return null, e.g. when the class can't be created; that
                        // also fails the work.
                        worker.mDelegate = worker.workerFactory.createWorkerWithDefaultFallback(worker.applicationContext, className!!, worker.mWorkerParameters)
                        when (worker.mDelegate) {
                            null -> {
                                Logger.get().debug(ConstraintTrackingWorker.TAG, "No worker to delegate to.")
                                worker.mFuture.set(ListenableWorker.Result.Failure())
                            }
                            else -> {
                                // If no spec comes back for this worker's id, the work fails
                                // without checking constraints.
                                val workSpec = (WorkManagerRuntime.getInstance(worker.applicationContext).workDatabase.workSpecDao()
                                    as com.google.android.gms.internal.consent_sdk.c_2).k(worker.id.toString())
                                when (workSpec) {
                                    null -> worker.mFuture.set(ListenableWorker.Result.Failure())
                                    else -> {
                                        // The tracker is given only this worker's spec, so the
                                        // constraint check below concerns this work alone.
                                        val workConstraintsTracker = WorkConstraintsChecker(worker.applicationContext, worker.taskExecutor, worker)
                                        workConstraintsTracker.setWorkSpecs(listOf(workSpec))
                                        // When constraints are met, the delegate starts and a
                                        // listener on its future runs on the background executor.
                                        // When they are not met at this check, Retry is set and
                                        // the delegate never starts.
                                        if (workConstraintsTracker.areConstraintsMet(worker.id.toString())) {
                                            Logger.get().debug(ConstraintTrackingWorker.TAG, "Constraints met for delegate $className")
                                            try {
                                                val listenableFuture = worker.mDelegate.startWork()
                                                listenableFuture.addListener(du(worker, listenableFuture, 19, false), worker.backgroundExecutor)
                                            } catch (throwable: Throwable) {
                                                Logger.get().debug(ConstraintTrackingWorker.TAG, "Delegated worker $className threw exception in startWork.", throwable)
                                                // Under the worker's lock, an exception from
                                                // startWork becomes Retry if the constraints have
                                                // meanwhile been flagged as unmet, and Failure
                                                // otherwise.
                                                synchronized(worker.mLock) {
                                                    when (worker.mAreConstraintsUnmet) {
                                                        true -> {
                                                            Logger.get().debug(ConstraintTrackingWorker.TAG, "Constraints were unmet, Retrying.")
                                                            worker.mFuture.set(ListenableWorker.Result.Retry())
                                                        }
                                                        else -> worker.mFuture.set(ListenableWorker.Result.Failure())
                                                    }
                                                }
                                            }
                                        } else {
                                            Logger.get().debug(ConstraintTrackingWorker.TAG, "Constraints not met for delegate $className. Requesting retry.")
                                            worker.mFuture.set(ListenableWorker.Result.Retry())
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            14 -> {
                val client = target as ConsentInitializer
                // canInitialize and the isInitializing flag are checked and set together under the
                // client's monitor.
                val isAbleToInitialize = synchronized(client) {
                    val able = client.canInitialize()
                    if (able) {
                        synchronized(client) { client.isInitializing = true }
                    }
                    able
                }
                if (isAbleToInitialize) {
                    val storedConsent = client.consentStore.getStoredConsent()
                    val currentTime = client.clock.currentTimeMillis()
                    when {
                        // A stored consent still valid at the clock's current time is reused.
                        // Otherwise, both ID tasks are started and combined.
                        Date(currentTime).before(storedConsent.validUntil) -> client.useStoredConsent()
                        else -> {
                            val idProvider = client.idProvider as IdProvider
                            val latestAdIdInfoTask = idProvider.getAdIdInfo()
                            val latestPublisherProvidedIdTask = idProvider.getPublisherProvidedId()
                            // whenAllComplete waits for both tasks whether they succeed or fail,
                            // then continues on the client's executor. The second whenAllComplete
                            // does the same for the combined task, so its callback runs even if
                            // the combined task failed.
                            val combinedTask = Tasks.whenAllComplete(latestAdIdInfoTask, latestPublisherProvidedIdTask).continueWithTask(
                                client.executor, TaskContinuation(25, client, latestAdIdInfoTask, latestPublisherProvidedIdTask)
                            )
                            Tasks.whenAllComplete(combinedTask).continueWith(client.executor, TaskCallback(15, client, combinedTask))
                        }
                    }
                }
            }
            15 -> {
                val controller = target as MraidController
                val mraidViewState = controller.adView.mraidViewState
                // Branches are checked in this order. RESIZED puts the web view back into the ad
                // view at DEFAULT. EXPANDED tears down the expanded container and restores the
                // saved orientation. Any other state hides the view, and only if canHide allows
                // it.
                when {
                    mraidViewState == MraidViewState.RESIZED -> {
                        val webView = controller.adView.contentHolder.webView
                        try {
                            // A failure while removing views is swallowed, so the web view is
                            // still reattached and the state reset.
                            controller.adView.removeAllViews()
                        } catch (th: Throwable) {
                            // no-op
                        }
                        ViewAttacher.attach(2, webView, null, controller.adView)
                        controller.adView.setViewState(MraidViewState.DEFAULT)
                    }
                    mraidViewState == MraidViewState.EXPANDED -> {
                        controller.expandedContainer?.let { viewGroup ->
                            viewGroup.removeAllViews()
                            ViewUtils.removeFromParent(viewGroup)
                        }
                        controller.expandedContainer = null
                        // The orientation is restored only if both an activity and a saved
                        // orientation exist. It is cleared after use, so a later collapse won't
                        // apply it again.
                        controller.findActivity()?.let { activity ->
                            controller.originalOrientation?.let { origOrientation ->
                                activity.requestedOrientation = origOrientation
                                controller.originalOrientation = null
                            }
                        }
                        controller.adView.onCollapsed()
                    }
                    controller.adView.canHide() -> {
                        controller.adView.isDisplayed.set(false)
                        controller.adView.setViewState(MraidViewState.HIDDEN)
                        controller.listener?.onHidden(controller)
                    }
                }
            }
            16 -> {
                val store = target as AppSetIdStore
                // The stored value is the last-used time, and -1 means none was saved, in which
                // case nothing is cleared.
                val currentTime = AppSetIdStore.getPreferences(store.context).getLong("app_set_id_last_used_time", -1L)
                // Expiry falls 390 days after last use; e.g. a last use at 0 ms expires once the
                // clock passes 33,696,000,000 ms.
                val diff = if (currentTime != -1L) TimeUnit.DAYS.toMillis(390L) + currentTime else -1L
                if (diff != -1L && DefaultClock.getInstance().currentTimeMillis() > diff) {
                    val context = store.context
                    // The ID and its last-used time are removed with synchronous commits. A
                    // failure of either is logged and doesn't stop the other.
                    if (!AppSetIdStore.getPreferences(context).edit().remove("app_set_id").commit()) {
                        Log.e("AppSet", "Failed to clear app set ID generated for App ${context.packageName}")
                    }
                    if (!context.getSharedPreferences("app_set_id_storage", Context.MODE_PRIVATE).edit().remove("app_set_id_last_used_time").commit()) {
                        Log.e("AppSet", "Failed to clear app set ID last used time for App ${context.packageName}")
                    }
                }
            }
            17 -> {
                val progressOverlay = target as ProgressOverlay
                // isShowing turns false at once, before the fade starts, so it already reads false
                // during the 400 ms fade.
                progressOverlay.isShowing = false
                val view = progressOverlay.view
                if (view != null && progressOverlay.host != null) {
                    // The fade runs only when both a view and a host exist; hideListener receives
                    // the animation events, and withLayer draws the fade on a hardware layer.
                    view.animate().alpha(0.0f).setDuration(400L).setListener(progressOverlay.hideListener).withLayer()
                }
            }
            18 -> {
                val progressUpdater = target as ProgressTimer
                // Each tick adds 16 ms, capped at the duration, and only while the view is shown,
                // so time spent hidden doesn't count.
                var elapsed = progressUpdater.elapsed
                if (progressUpdater.view.isShown) {
                    elapsed = minOf(progressUpdater.duration, elapsed + 16L)
                    progressUpdater.elapsed = elapsed
                    // E.g. duration 5000 and elapsed 2016 give 40.32 percent, with 2 elapsed
                    // seconds and 5 total seconds after integer division.
                    val percent = elapsed * 100.0f / progressUpdater.duration
                    val totalSeconds = (progressUpdater.duration / 1000L).toInt()
                    val elapsedSeconds = (elapsed / 1000L).toInt()
                    (progressUpdater.owner.value as MraidController).progressOverlay?.updateProgress(percent, elapsedSeconds, totalSeconds)
                }
                // Once elapsed reaches the duration, the overlay completes. The controller then
                // closes only if the user hasn't interacted, closeOnComplete is set and closeDelay
                // is positive. Until then, the runner reposts itself every 16 ms, even while the
                // view is hidden.
                if (elapsed >= progressUpdater.duration) {
                    (progressUpdater.owner.value as MraidController).apply {
                        progressOverlay?.onComplete()
                        if (!adView.userInteracted.get() && closeOnComplete && closeDelay > 0.0f) close()
                    }
                } else progressUpdater.view.postDelayed(this, 16L)
            }
            19 -> {
                // A send job finished its event: drop it from the pending map and the store.
                val job = target as SendEventJob
                try {
                    ((job.runner as TaskRunner).target as BatchSender).pendingEvents.remove(job.key)
                    val store = ((job.runner as TaskRunner).target as BatchSender).eventStore
                    val key = job.key
                    synchronized(store) {
                        EventStore.log.debug("deleteEvent: key: $key")
                        store.storage.delete(key)
                    }
                    (job.sentCount as AtomicInteger).incrementAndGet()
                } catch (th: Throwable) {
                    // A failure skips the sentCount increment, so onEventsSent counts the event as
                    // unsent. The finally still releases the permit, so the wait in sendEvents
                    // isn't held until its timeout.
                    BatchSender.log.error(Utils.stackTraceOf(th))
                } finally {
                    (job.semaphore as Semaphore).release()
                }
            }
            20 -> sendEvents()
            21 -> {
                val event = target as TrackedEvent
                // The event's timestamp both seeds the parameters and serves as the point that t
                // measures from, relative to the session start.
                val msSinceEpoch = event.timestamp
                val params = EventParams(msSinceEpoch)
                val core = AnalyticsCore.instance
                val sessionStart = core.session.startTime
                val builder = EventBuilder()
                builder.put("n", event.eventName as String)
                val rawPayload = event.eventArgs as String
                try {
                    // An empty payload becomes {"is_revenue_event":false}. Otherwise, a
                    // data-sharing entry is taken out: a Boolean becomes data_sharing_options JSON
                    // with limit_data_sharing, and any other non-null value is logged and dropped.
                    val processedPayload = when {
                        Utils.isEmpty(rawPayload) -> JSONObject().put("is_revenue_event", false).toString()
                        else -> {
                            val payloadJson = JSONObject(rawPayload)
                            var payload = rawPayload
                            if (payloadJson.has(DataSharing.DATA_SHARING_KEY)) {
                                val dataSharingKey = payloadJson.opt(DataSharing.DATA_SHARING_KEY)
                                if (dataSharingKey is Boolean) {
                                    val map: AbstractMap<String, Any> = CompactMap()
                                    map.put("limit_data_sharing", dataSharingKey)
                                    builder.put("data_sharing_options", JSONObject(map).toString())
                                } else if (dataSharingKey != null && dataSharingKey != JSONObject.NULL) {
                                    EventParams.log.error("${DataSharing.DATA_SHARING_KEY} must be a Boolean; ignoring per-event override.")
                                }
                                payloadJson.remove(DataSharing.DATA_SHARING_KEY)
                                payload = payloadJson.toString()
                            }
                            // The payload is reserialized only when the JSON changed; e.g. {"a":1}
                            // becomes {"a":1,"is_revenue_event":false}, while a payload already
                            // flagged true with no data-sharing entry stays exactly as given.
                            if (!payloadJson.optBoolean("is_revenue_event", false)) {
                                payloadJson.put("is_revenue_event", false)
                                payload = payloadJson.toString()
                            }
                            payload
                        }
                    }
                    builder.put("e", processedPayload)
                } catch (e: JSONException) {
                    AnalyticsCore.reportInternalError("e15")
                    EventParams.log.exception("Error in JSON serialization", e)
                } catch (th: Throwable) {
                    AnalyticsCore.reportInternalError("e120")
                    EventParams.log.exception("Caught throwable during JSON serialization", th)
                }
                // t is seconds since the session start; e.g. a timestamp of 1,500,000 with a
                // session start of 1,497,500 gives "2.5".
                builder.put("t", ((msSinceEpoch - sessionStart) * 0.001).toString())
                builder.put("s", sessionStart.toString())
                // The session sequence is incremented before it is written, so an event following
                // a sequence of 0 carries "1".
                core.session.sequence += 1L
                builder.put("seq", core.session.sequence.toString())
                builder.addDeviceInfo(core.deviceInfo)
                builder.addCoreInfo(core, false)
                builder.put("av", core.config.appVersion)
                builder.put("sdk", Utils.sdkVersion(core))
                builder.put("custom_user_id", core.config.customUserId)
                params.putAll(builder)
                // Events that aren't batch eligible, and every event when no BatchSender exists,
                // go straight to the core queue.
                if (!params.isBatchEligible() || BatchSender.getInstance() == null) {
                    AnalyticsCore.instance.queue.enqueue(params)
                } else {
                    val dispatchService = BatchSender.getInstance()
                    // When no batch config is held, both flags fall back to the default config.
                    val wifiOnly = (ConfigHolder.getInstance().batchConfig?.isWifiOnly() ?: BatchConfig.getDefault().isWifiOnly())
                    val serverEnabled = (ConfigHolder.getInstance().batchConfig?.isServerEnabled() ?: BatchConfig.getDefault().isServerEnabled())
                    val dispatchServiceLog = BatchSender.log
                    // With Wi-Fi-only and server both enabled, a BatchEvent copy is also queued on
                    // the core queue. Conversion errors are only logged, and dispatch still
                    // proceeds.
                    if (wifiOnly && serverEnabled && params.isBatchEligible()) {
                        try {
                            val batchEvent = BatchEvent.fromJson(params.toJson())
                            AnalyticsCore.instance.queue.enqueue(batchEvent)
                        } catch (e: IOException) {
                            dispatchServiceLog.exception("IOExceptionException", e)
                        } catch (th: Throwable) {
                            dispatchServiceLog.exception("Throwable", th)
                        }
                    }
                    try {
                        // BatchDispatchTask runs on its own single-thread executor, which is shut
                        // down right after the submit; it receives the flags read above.
                        val batchService = Executors.newSingleThreadExecutor()
                        batchService.execute(BatchDispatchTask(dispatchService, params, wifiOnly, serverEnabled))
                        batchService.shutdown()
                    } catch (th: Throwable) {
                        dispatchServiceLog.error(Utils.stackTraceOf(th))
                    }
                }
            }
            // Queues a prepared BatchEvent as it is, without the parameter building done in kind
            // 21.
            22 -> AnalyticsCore.instance.queue.enqueue(target as BatchEvent)
            else -> {
                // Any kind outside 0 to 22 treats the target as a PendingUpdate and applies that
                // update's own stored value.
                val update = target as PendingUpdate
                update.applyValue(update.value)
            }
        }
    }
}
