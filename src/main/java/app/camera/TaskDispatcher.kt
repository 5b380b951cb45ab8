/*
 * Runs one of several unrelated jobs, chosen by an integer kind, using three untyped arguments
 * captured at construction, so the work can be handed to a Handler, executor or scheduler as a
 * plain Runnable. Kinds 0 through 10 each have their own branch, covering media events, analytics
 * queue tracking, audio track release, screen flash, focus and metering, zoom, view events,
 * surface preparation and synchronization, and task queue hand-off. Any other kind removes a
 * finished request from a monitor. The object keeps no state of its own: each branch changes only
 * the objects passed in or shared static fields such as those on AudioTrackReleaser.
 */
package app.camera

import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.params.MeteringRectangle
import android.media.AudioTrack
import android.os.Handler
import android.util.Log
import android.util.Pair
import android.util.Rational
import android.view.Surface
import android.view.SurfaceView

import androidx.datastore.preferences.protobuf.r0_2

import com.google.android.gms.common.util.BiConsumer
import com.google.android.gms.internal.ads.lR

import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

import adapter.ListenerAdapter
import analytics.CollectorHolder
import audio.ReleaseCallback
import bridge.CameraControlImpl
import bridge.CropRegionZoomImpl
import bridge.DeferredRunnable
import bridge.FocusMeteringController
import bridge.FocusResultListener
import bridge.FocusTimeoutTask
import bridge.MediaPeriodQueueTracker
import bridge.RequestListener
import bridge.ScreenFlashTask
import bridge.ViewTarget
import bridge.ZoomStateImpl
import callback.CallbackPayload
import callbacks.IndexedCallback
import checks.Preconditions
import collect.FrozenList
import collect.FrozenListBuilder
import core.AnalyticsCollector
import core.SurfaceControlCompat
import dispatch.ListenerHolder
import event.ViewEvent
import focus.FocusMeteringAction
import focus.OperationCanceledException
import futures.Completer
import futures.TrackedRequest
import model.PeriodKey
import model.ZoomController
import monitor.RequestMonitor
import playback.MediaEventListener
import presenter.ViewPresenter
import runnables.IndexedRunnable
import scheduling.TaskQueue
import session.CallbackWrapper
import sink.AudioTrackReleaser
import source.LoadData
import source.PeriodId
import state.ScreenFlashListener
import state.ZoomValue
import surface.SurfaceSyncHelper
import surface.TransactionFactory
import sync.SyncGroups
import tasks.IndexedTask
import timeline.Period
import widget.HostView

/**
 * Runnable whose work depends on kind; each branch casts the three Any? fields to its
 * own types, so a caller must pass what that branch expects or run() throws ClassCastException.
 */
class TaskDispatcher(
        val kind: Int,
        val first: Any?,
        val second: Any?,
        val third: Any?,
) : Runnable {

    /**
     * Does all its work synchronously on the calling thread; a branch that fails a cast or a
     * non-null assertion throws out of run() and leaves whatever it already changed in place.
     */
    override fun run() {

        when (kind) {
            // Unwraps the listener held by the first argument and forwards the event; second must
            // be an android.util.Pair whose first element is an Int or null and whose second is a
            // PeriodId.
            0 -> (((first as lR).d as ListenerHolder).listener as MediaEventListener).onMediaEvent(
                    (second as Pair<*, *>).first as Int?,
                    second.second as PeriodId,
                    third as LoadData)
            1 -> {
                val owner = first as CollectorHolder
                val builder = second as FrozenListBuilder

                // Builds the queue once and stores an immutable copy in the tracker, so later
                // changes to the builder do not reach the tracked queue.
                val queue = builder.build()
                val collector = owner.collector as AnalyticsCollector
                val player = collector.player
                val tracker = collector.queueTracker
                tracker.queue = FrozenList.copyOf(queue)

                // With an empty queue, the playing and reading periods keep their previous values,
                // and third is never cast.
                if (!queue.isEmpty()) {
                    // The head of the new queue becomes the playing period, while the reading
                    // period comes from third rather than from the queue; for a queue [A, B] with
                    // third = B, playing is A and reading is B.
                    tracker.playingPeriod = queue[0] as PeriodKey
                    tracker.readingPeriod = third as PeriodKey
                }

                // The current period is derived only when none is set yet, so an existing one
                // survives queue updates; the lookup uses the queue and playing period just
                // stored.
                if (tracker.currentPeriod as PeriodKey? == null) {
                    tracker.currentPeriod = MediaPeriodQueueTracker.findCurrentPeriod(
                            player,
                            tracker.queue as FrozenList,
                            tracker.playingPeriod as PeriodKey?, tracker.period as Period)
                }

                // Runs last so the timeline update sees the queue and periods set above.
                tracker.updateTimelines(player.currentTimeline())
            }

            2 -> (first as BiConsumer<String, CallbackPayload>).accept(second as String, third as CallbackPayload)

            3 -> {

                val track = first as AudioTrack
                val handler = second as Handler
                val callback = third as ReleaseCallback
                // The finally block runs even if flush or release throws, so the callback is still
                // posted and the pending count still drops.
                try {
                    track.flush()
                    track.release()
                } finally {
                    // Posts only while the handler's looper thread is alive, so no callback is
                    // queued to a thread that has already ended.
                    if (handler.looper.thread.isAlive)
                        handler.post(IndexedTask(callback, 21))

                    // The count changes under the shared lock so concurrent releases see one
                    // consistent value; the release that brings it to 0 shuts the executor down
                    // and clears the field. The !! requires the executor to be set while any
                    // release is pending.
                    synchronized(AudioTrackReleaser.releaseLock) {
                        AudioTrackReleaser.pendingReleaseCount -= 1
                        if (AudioTrackReleaser.pendingReleaseCount == 0) {
                            AudioTrackReleaser.releaseExecutor!!.shutdown()
                            AudioTrackReleaser.releaseExecutor = null
                        }
                    }
                }
            }

            4 -> {
                val task = first as ScreenFlashTask

                r0_2.j(
                        "Camera2CapturePipeline", "ScreenFlashTask#preCapture: invoking applyScreenFlashUi")

                // The flash UI stays applied until a wall-clock deadline three seconds ahead; at a
                // current time of 10000 ms the deadline is 13000 ms.
                val expirationMillis = (System.currentTimeMillis() +
                        TimeUnit.SECONDS.toMillis(3))
                // Reads the listener held at run time, so a listener swapped into the reference
                // before this runs is the one used.
                val screenFlashListener = (second as AtomicReference<ScreenFlashListener>).get()
                // The completer is resolved as soon as applyUntil returns, without waiting for the
                // deadline.
                task.screenFlash.applyUntil(expirationMillis, screenFlashListener)
                (third as Completer).set(null)
            }

            5 -> {
                val control = first as FocusMeteringController
                val completer = second as Completer
                val action = third as FocusMeteringAction
                // An inactive camera fails the request at once, leaving any running focus
                // operation, listeners and scheduled tasks untouched.
                if (!control.active) {
                    completer.setException(OperationCanceledException("Camera is not active."))
                } else {
                    val sensorRect = (control.cameraControl.zoomController.zoomImpl as CropRegionZoomImpl).cropSensorRegion()
                    // Uses the preview aspect ratio when known, otherwise the ratio of the current
                    // crop region; a 4000 x 3000 crop gives 4000/3000.
                    val defaultAspectRatioForGivenViewSize =
                            if (control.previewAspectRatio != null) {
                                control.previewAspectRatio
                            } else {
                                val cropRect = (control.cameraControl.zoomController.zoomImpl as CropRegionZoomImpl).cropSensorRegion()
                                Rational(cropRect.width(), cropRect.height())
                            }
                    // Each of the three lists is built from its own points and the device's
                    // maximum region count for that mode, with a missing characteristic treated as
                    // 0 regions.
                    val meteringRectAf: List<MeteringRectangle> = control.meteringRectangles(
                            action.afPoints,
                            control.cameraControl.characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF) as Int? ?: 0,
                            defaultAspectRatioForGivenViewSize,
                            sensorRect,
                            1)
                    val meteringRectAe: List<MeteringRectangle> = control.meteringRectangles(
                            action.aePoints,
                            control.cameraControl.characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE) as Int? ?: 0,
                            defaultAspectRatioForGivenViewSize,
                            sensorRect,
                            2)
                    val meteringRectAwb: List<MeteringRectangle> = control.meteringRectangles(
                            action.awbPoints,
                            control.cameraControl.characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AWB) as Int? ?: 0,
                            defaultAspectRatioForGivenViewSize,
                            sensorRect,
                            4)
                    // The request fails only when all three lists are empty; if any mode has
                    // regions, the empty ones are simply passed along as empty arrays.
                    if (meteringRectAf.isEmpty() && meteringRectAe.isEmpty() &&
                            meteringRectAwb.isEmpty()) {
                        completer.setException(IllegalArgumentException(
                                "None of the specified AF/AE/AWB MeteringPoints is supported on this " +
                                        "camera."))
                    } else {
                        // Before taking over, the previous focus run is ended: its result listener
                        // is removed and its completer failed, so a caller waiting on the older
                        // request gets a cancellation instead of staying pending.
                        control.cameraControl.removeCaptureResultListener(control.sessionUpdateListener)
                        if (control.runningFocusCompleter != null) {
                            control.runningFocusCompleter!!.setException(OperationCanceledException("Cancelled by another startFocusAndMetering()"))
                            control.runningFocusCompleter = null
                        }
                        // Does the same for a pending cancel request and its listener.
                        control.cameraControl.removeCaptureResultListener(control.auxiliaryListener)
                        if (control.runningCancelCompleter != null) {
                            control.runningCancelCompleter!!.setException(OperationCanceledException("Cancelled by another startFocusAndMetering()"))
                            control.runningCancelCompleter = null
                        }
                        if (control.autoCancelHandle != null) {
                            control.autoCancelHandle!!.cancel(true)
                            control.autoCancelHandle = null
                        }
                        // The new completer is installed only after the old ones are failed, so
                        // the field always holds the latest request.
                        control.runningFocusCompleter = completer
                        control.cameraControl.removeCaptureResultListener(control.sessionUpdateListener)
                        if (control.autoCancelHandle != null) {
                            control.autoCancelHandle!!.cancel(true)
                            control.autoCancelHandle = null
                        }
                        if (control.timeoutHandle != null) {
                            control.timeoutHandle!!.cancel(true)
                            control.timeoutHandle = null
                        }
                        control.afRects = meteringRectAf.toTypedArray()
                        control.aeRects = meteringRectAe.toTypedArray()
                        control.awbRects = meteringRectAwb.toTypedArray()
                        val currentTimeUnixNano: Long
                        // With AF regions, focus is marked pending and an AF trigger follows the
                        // session update; without them focus counts as completed but unsuccessful
                        // and no trigger is sent.
                        if (control.afRects!!.isNotEmpty()) {
                            control.focusTriggered = true
                            control.focusCompleted = false
                            control.focusSuccessful = false
                            // The value returned by the session update is kept and handed to the
                            // result listener created below.
                            currentTimeUnixNano = control.cameraControl.updateSessionConfig()
                            control.triggerAf(true)
                        } else {
                            control.focusTriggered = false
                            control.focusCompleted = true
                            control.focusSuccessful = false
                            currentTimeUnixNano = control.cameraControl.updateSessionConfig()
                        }
                        control.focusState = 0
                        val wasAfAutoModeSet = control.cameraControl.supportedAfMode(1) == 1
                        // The new listener gets the AF mode check result and that value, then is
                        // registered in place of the one removed above.
                        control.sessionUpdateListener = FocusResultListener(control, wasAfAutoModeSet, currentTimeUnixNano)
                        control.cameraControl.addCaptureResultListener(control.sessionUpdateListener)
                        // Each request gets a fresh id by incrementing the counter, for example
                        // from 4 to 5; both scheduled tasks carry this id.
                        val timeoutId = (1 + control.focusTimeoutCounter)
                        control.focusTimeoutCounter = timeoutId
                        // The timeout task runs 5000 ms after scheduling unless its handle is
                        // cancelled first.
                        control.timeoutHandle = control.scheduler.schedule(
                                FocusTimeoutTask(0, timeoutId, control),
                                5000,
                                TimeUnit.MILLISECONDS)
                        // Auto-cancel is scheduled only for a positive duration; 0 or less leaves
                        // autoCancelHandle null.
                        if (action.autoCancelDurationMillis > 0) {
                            control.autoCancelHandle = control.scheduler.schedule(
                                    FocusTimeoutTask(1, timeoutId, control),
                                    action.autoCancelDurationMillis,
                                    TimeUnit.MILLISECONDS)
                        }
                    }
                }
            }

            6 -> {
                val zoomController = first as ZoomController
                val completer = second as Completer
                val zoomValue = third as ZoomValue
                // When inactive, the ratio is reset to 1.0 and snapshotted under the state's lock,
                // so the published value matches the reset, and then the request fails with a
                // cancellation.
                if (!zoomController.active) {
                    val zoomState = zoomController.zoomState as ZoomStateImpl
                    val resetValue = synchronized(zoomState) {
                        zoomState.setZoomRatio(1.0F)
                        ZoomValue.snapshot(zoomState)
                    }
                    zoomController.publishZoomState(resetValue)
                    completer.setException(OperationCanceledException("Camera is not active."))
                } else {
                    (zoomController.zoomImpl as CropRegionZoomImpl).setZoomRatio(zoomValue.zoomRatio, completer)
                    (zoomController.cameraControl as CameraControlImpl).updateSessionConfig()
                }
            }

            7 -> {
                val hostView = first as HostView
                val event = third as ViewEvent
                // With no listener on the host the event is dropped and second is never cast.
                val listener = hostView.listener
                if (listener != null) {
                    val presenter = (listener as ListenerAdapter).target as ViewPresenter
                    val presenterView = presenter.hostView
                    val callback = IndexedCallback(15, presenter, event)
                    // The delegate receives the presenter's own view and the target, with a
                    // callback bound to the presenter and the event.
                    presenter.delegate.dispatch(presenterView, second as ViewTarget, callback)
                }
            }

            // second may be null and is passed through as is; third must be a Surface.
            8 -> {
                (first as CallbackWrapper).callback.onSurfacePrepared(
                        second as CameraCaptureSession?, third as Surface)
            }

            9 -> {
                // Nothing happens when the view has no root surface control, and third is then
                // never run. Otherwise checkState throws if the group refuses the root control,
                // before the group is stored or the deferred work runs.
                val surfaceHelper = first as SurfaceSyncHelper
                (second as SurfaceView).rootSurfaceControl?.also {
                    surfaceHelper.syncGroup = SyncGroups.create()
                            .also { group -> Preconditions.checkState(group.add(it, IndexedRunnable(9))) }
                    (third as DeferredRunnable).run()
                    // After the deferred work runs, a new transaction is applied to the root
                    // control on its next draw.
                    TransactionFactory.newTransaction().also { transaction -> SurfaceControlCompat.applyTransactionOnDraw(it, transaction) }
                }
            }

            10 -> {
                val queue = first as TaskQueue
                val handler = second as Handler
                val runnable = third as Runnable
                // Pending entries are cleared before the runnable is posted, so it always starts
                // after the clear.
                queue.pending.clear()
                handler.post(runnable)
            }

            else -> {
                // Any kind outside 0 to 10 lands here; removing a request that is not in the list
                // leaves the list unchanged.
                val requestMonitor = first as RequestMonitor
                Log.d(
                        "RequestMonitor",
                        "RequestListener ${second as RequestListener}" + " done " + requestMonitor)
                (requestMonitor.listeners as MutableList<Any?>).remove(third as TrackedRequest)
            }
        }
    }
}
