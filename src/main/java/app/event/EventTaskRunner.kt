/*
 * Runs one step of an event and reports that it is done by resuming the ContinuationWrapper passed
 * to run, which is what EventTaskManager.executeTasks waits on. A bucket runner of type 0 checks
 * the bucket's state groups and, if one matches, schedules runners of types 1, 2 and 3 as a
 * sequence, and each of these hands one of the bucket's task lists to launchTasks with a
 * ResumeAction as its completion. A single-task runner maps the task's targetId to an ordinal and
 * calls the matching CallbackHandler or EventController method, passing the same kind of
 * ResumeAction. Errors caught in runTask go to onFailure, which logs them and still invokes the
 * action so the waiting sequence can go on.
 */
package app.event

import ads2.EventController
import ads2.ParallelTaskCoroutine
import ads2.ShowAction
import app.bridge3.CallbackHandler
import app.continuation.ContinuationWrapper
import app.event.params.EventTaskBucketParams
import app.event.params.EventTaskParams
import app.event.params.EventType
import app.event.params.ExecutionMode
import app.records.ExceptionRecord
import ads.bidmachine.media.MultiActionSupplier
import ads.bidmachine.media.StringSupplier
import app.tasks.TaskTypes
import com.google.android.gms.internal.ads.lR
import com.google.android.gms.internal.play_billing.s0_2
import kotlinx.coroutines.launch

/**
 * Runs one step of an event.
 *
 * Type 0 checks the bucket's state groups and then runs types 1, 2 and 3 in sequence.
 * Types 1, 2 and 3 launch the primary, secondary and tertiary tasks of an [EventTaskBucketParams].
 * Type 4 runs a single [EventTaskParams].
 */
internal class EventTaskRunner private constructor(
    private val type: Int,
    private val manager: EventTaskManager,
    private val params: Any,
    private val eventType: EventType,
    private val extras: List<Any?>?
) {

    /**
     * Bucket runner. The type argument picks the stage: 0 for the state-group check, 1 to 3 for a
     * task list. runSequence always passes 0, and only checkStateGroupAndContinue creates types 1
     * to 3.
     */
    constructor(
        manager: EventTaskManager,
        params: EventTaskBucketParams,
        eventType: EventType,
        extras: List<Any?>?,
        type: Int
    ) : this(type, manager, params, eventType, extras)

    /**
     * Single-task runner. The type is fixed at 4, so run always goes to runTask.
     */
    constructor(
        manager: EventTaskManager,
        eventType: EventType,
        params: EventTaskParams,
        extras: List<Any?>?
    ) : this(4, manager, params, eventType, extras)

    /**
     * The caller suspends until cont is resumed, so each branch must end in a resume, either
     * directly or through the ResumeAction it hands on.
     */
    fun run(cont: ContinuationWrapper) {
        // This is passed as onComplete to launchTasks, so cont resumes only after that list's
        // tasks have finished under the chosen ExecutionMode.
        val action = ResumeAction(cont)

        when (type) {
            // Resumes cont without running anything, or only after the three stage runners finish,
            // depending on the state-group check.
            0 -> (params as EventTaskBucketParams).checkStateGroupAndContinue(cont)

            // Primary tasks always run in parallel, whatever the bucket's executionMode is.
            1 -> run {
                val bucket = params as EventTaskBucketParams
                manager.launchTasks(
                    bucket.primary,
                    ExecutionMode.Parallel,
                    eventType,
                    extras,
                    action
                )
            }

            // Secondary is the only stage that follows the bucket's own executionMode.
            2 -> run {
                val bucket = params as EventTaskBucketParams
                manager.launchTasks(
                    bucket.secondary,
                    bucket.executionMode,
                    eventType,
                    extras,
                    action
                )
            }

            // Tertiary tasks always run in parallel, like the primary ones.
            3 -> run {
                val bucket = params as EventTaskBucketParams
                manager.launchTasks(
                    bucket.tertiary,
                    ExecutionMode.Parallel,
                    eventType,
                    extras,
                    action
                )
            }

            else -> runTask(cont)
        }
    }

    /**
     * Runs the primary, secondary and tertiary stages in sequence when the bucket has no state groups
     * or one of them is "default" or active; otherwise resumes right away.
     */
    private fun EventTaskBucketParams.checkStateGroupAndContinue(cont: ContinuationWrapper) {
        val stateGroupController = manager.stateGroupController
        val onSuccess = ResumeAction(cont)

        // Passes when the bucket lists no groups, or when any listed group is "default" or is in
        // activeGroups. Example: ["promo"] with active {"promo"} passes, while ["x"] with no
        // active groups fails.
        val check = synchronized(stateGroupController.activeGroups) {
            this.stateGroups.isEmpty() || this.stateGroups.any { stateGroup ->
                synchronized(stateGroupController.activeGroups) {
                    stateGroup == "default" || stateGroupController.activeGroups.contains(stateGroup)
                }
            }
        }

        // The three runners run as a Sequence of lazily started deferreds, so each stage starts
        // only after the previous stage's launchTasks completion has resumed its continuation.
        if (check) {
            // Runs sequence
            manager.executeTasks(
                ExecutionMode.Sequence,
                listOf(
                    EventTaskRunner(
                        manager,
                        this,
                        eventType,
                        extras,
                        1
                    ),
                    EventTaskRunner(
                        manager,
                        this,
                        eventType,
                        extras,
                        2
                    ),
                    EventTaskRunner(
                        manager,
                        this,
                        eventType,
                        extras,
                        3
                    )
                ),
                onSuccess
            )
        } else {
            // No group matched, so no stage runs. Resuming here lets the outer sequence move on to
            // the next bucket.
            cont.resume()
        }
    }

    /**
     * Runs a single [EventTaskParams].
     */
    private fun runTask(cont: ContinuationWrapper) {
        val action = ResumeAction(cont)
        val taskParams = params as EventTaskParams
        val eventBridge = manager.eventBridge
        val targetId = taskParams.targetId

        // An unknown targetId makes ordinalOf throw. The task is then logged as failed and
        // completed through the action, so the sequence goes on.
        val type = try {
            TaskTypes.ordinalOf(targetId)
        } catch (e: Throwable) {
            onFailure(e, action)
            return
        }

        val target = taskParams.target
        val value = taskParams.value
        val component = taskParams.component

        val defaultState = eventBridge.defaultState as lR

        try {
            // Most handlers receive the action and are responsible for invoking it when they
            // finish. This runner does not resume cont itself in those branches.
            when (type) {
                0 -> {
                    eventBridge.trackUrl(targetId, eventType, value, action)
                }
                1 -> {
                    eventBridge.openUrl(targetId, eventType, value, extras, action)
                }
                2 -> {
                    eventBridge.notifyOpenUrl(targetId, eventType, value, extras, action)
                }
                3 -> {
                    eventBridge.applyDevice(targetId, eventType, component, action)
                }
                4 -> {
                    eventBridge.simulateClick(targetId, eventType, component, action)
                }
                5 -> {
                    eventBridge.requestPermission(targetId, eventType, target, extras, action)
                }
                6 -> {
                    eventBridge.skip(targetId, eventType, target, extras, action)
                }
                7 -> {
                    eventBridge.lockVisibility(targetId, eventType, target, action)
                }
                8 -> {
                    // Logs the target, then launches ShowAction on the controller's own scope and
                    // event dispatcher. Completion comes from ShowAction through the action it is
                    // given, passed twice.
                    val actionString = StringSupplier(target, 16)
                    eventBridge.logTask(targetId, eventType, actionString)
                    val controller = defaultState.d as EventController
                    val scope = controller.environment.scope()
                    val dispatcher = controller.environment.dispatchers.eventDispatcher()
                    scope.launch(
                        dispatcher,
                        block = ShowAction(
                            controller,
                            target,
                            action,
                            component,
                            action
                        )
                    )
                }
                9 -> {
                    // Follows the same pattern as ordinal 8 but launches ParallelTaskCoroutine
                    // instead of ShowAction.
                    val actionString = StringSupplier(target, 7)
                    eventBridge.logTask(targetId, eventType, actionString)
                    val controller = defaultState.d as EventController
                    val scope = controller.environment.scope()
                    val dispatcher = controller.environment.dispatchers.eventDispatcher()
                    scope.launch(
                        dispatcher,
                        block = ParallelTaskCoroutine(
                            controller,
                            target,
                            action,
                            component,
                            action
                        )
                    )
                }
                10 -> {
                    eventBridge.updateProgress(targetId, eventType, target, extras, action)
                }
                11 -> {
                    eventBridge.openSheet(targetId, eventType, target, value, action)
                }
                12 -> {
                    eventBridge.setValue(targetId, eventType, target, value, action)
                }
                13 -> {
                    eventBridge.setVisibility(targetId, eventType, target, value, extras, action)
                }
                14 -> {
                    eventBridge.collapse(targetId, eventType, target, action)
                }
                15 -> {
                    eventBridge.openPrivacySheet(targetId, eventType, target, value, action)
                }
                16 -> {
                    eventBridge.openDeepLink(targetId, eventType, value, action)
                }
                17 -> {
                    eventBridge.toggleStateGroups(targetId, eventType, value, action)
                }
                18 -> {
                    eventBridge.logTask(targetId, eventType, null)
                    val recorder = (defaultState.d as EventController).recorder
                    // Without a recorder the action is invoked at once, so a missing recorder does
                    // not stall the sequence.
                    if (recorder != null) {
                        recorder.onNativeShow(component, action)
                    } else {
                        action.invoke()
                    }
                }
                19 -> {
                    eventBridge.logTask(targetId, eventType, null)
                    val recorder = (defaultState.d as EventController).recorder
                    // Follows the same recorder fallback as ordinal 18, using the click callback.
                    if (recorder != null) {
                        recorder.onNativeClick(component, action)
                    } else {
                        action.invoke()
                    }
                }
                // This ordinal is never sent to a handler. The branch may emit an integration
                // message and then completes straight away.
                20 -> {
                    if (s0_2.a) {
                        s0_2.a(
                            "Event",
                            "RequestPermission task must not be executed with other tasks! Check integration!",
                            true
                        )
                    }
                    action.invoke()
                }
                21 -> {
                    // The first extra is reported only if it is an ExceptionRecord, and the local
                    // component here hides the task's component. The action is invoked at once,
                    // whether or not a recorder exists.
                    val component = extras?.firstOrNull()
                    val errorComponent = component as? ExceptionRecord
                    val actionString = MultiActionSupplier(errorComponent, 22)
                    eventBridge.logTask(targetId, eventType, actionString)
                    val openDeepLinkValue = CallbackHandler.selectFirstParams(extras)
                    val recorder = (defaultState.d as EventController).recorder
                    recorder?.reportError(errorComponent, openDeepLinkValue)
                    action.invoke()
                }
                22 -> {
                    eventBridge.start(targetId, eventType, target, action)
                }
                23 -> {
                    eventBridge.expand(targetId, eventType, target, action)
                }
                24 -> {
                    eventBridge.updateLayoutParams(targetId, eventType, target, value, component, action)
                }
                25 -> {
                    eventBridge.setActivity(targetId, eventType, target, value, action)
                }
                else -> {}
            }
        } catch (e: Throwable) {
            // Only exceptions thrown synchronously by a handler or cast land here. Failures inside
            // the coroutines launched for ordinals 8 and 9 surface in those coroutines instead.
            onFailure(e, action)
        }
    }

    /**
     * Logs the failure and still invokes the completion callback.
     */
    private fun onFailure(throwable: Throwable, onFailure: () -> Unit) {
        s0_2.c(throwable)
        // runCatching keeps an exception thrown by the completion callback from escaping the
        // failure path.
        runCatching {
            onFailure.invoke()
        }
    }
}
