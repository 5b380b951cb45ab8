package app.event

import app.bridge3.CallbackHandler
import app.continuation.ContinuationWrapper
import app.event.params.EventTaskBucketParams
import app.event.params.EventTaskParams
import app.event.params.EventType
import app.event.params.ExecutionMode
import app.icons.CoroutineDispatchers
import app.scope.CoroutineScopeHolder
import app.stategroup.StateGroupController
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Manages the execution and dispatching of [EventTaskParams].
 *
 * Uses the [ExecutionMode] to determine how tasks are executed.
 */
internal class EventTaskManager(
    sourceName: String,
    stateGroupController: StateGroupController,
    eventBridge: CallbackHandler,
    coroutineScope: CoroutineScopeHolder,
    coroutineDispatchers: CoroutineDispatchers,
    attributes: Map<String, Any>
) {

    val sourceName: String

    val stateGroupController: StateGroupController

    val eventBridge: CallbackHandler

    val scope: CoroutineScopeHolder

    val dispatchers: CoroutineDispatchers

    val attributes: Map<String, Any>

    init {
        this.sourceName = sourceName
        this.stateGroupController = stateGroupController
        this.eventBridge = eventBridge
        this.scope = coroutineScope
        this.dispatchers = coroutineDispatchers
        this.attributes = attributes
    }

    /**
     * Launches the handling of [eventType] with its selector params and components.
     */
    fun sendEvent(
        eventType: EventType,
        selectorParams: Any?,
        componentsWrapperList: List<Any?>?
    ) {
        // Returns at once; the event is handled on the event dispatcher, not the caller's thread.
        val dispatcher = dispatchers.eventDispatcher()
        scope.launch(
            dispatcher,
            block = SendEventCoroutine(
                this,
                eventType,
                selectorParams,
                componentsWrapperList
            )
        )
    }

    /**
     * Runs every [EventTaskParams] of [tasks] in the given [executionMode] and then invokes [onComplete].
     */
    fun launchTasks(
        tasks: List<EventTaskParams>,
        executionMode: ExecutionMode,
        eventType: EventType,
        extras: List<Any?>?,
        onComplete: () -> Unit
    ) {
        // Every runner shares the same extras list.
        val taskRunners = tasks.map { task ->
            EventTaskRunner(this, eventType, task, extras)
        }
        executeTasks(executionMode, taskRunners, onComplete)
    }

    /**
     * Executes a [List] of [EventTaskRunner] using [ExecutionMode].
     *
     * Each runner is wrapped in a lazily started deferred; failures are ignored and [onSuccess] is invoked
     * once the runners are done.
     *
     * @param taskRunners A [List] of [EventTaskRunner] to execute.
     * @param executionMode The [ExecutionMode] that determines if the runners run one after another or together.
     */
    fun executeTasks(
        executionMode: ExecutionMode,
        taskRunners: List<EventTaskRunner>,
        onSuccess: () -> Unit
    ) {
        val dispatcher = dispatchers.taskDispatcher()
        scope.launch(dispatcher) {
            val children = taskRunners.map { runner ->
                this@EventTaskManager.scope.async(dispatchers.taskDispatcher(), CoroutineStart.LAZY) {
                    try {
                        // Suspends until the runner resumes the wrapper; a runner that never does
                        // holds this child, and in Sequence mode every later one.
                        suspendCancellableCoroutine<Unit> { continuation ->
                            runner.run(ContinuationWrapper(continuation))
                        }
                    } catch (e: Throwable) {
                        // Failures and cancellation become null, so one failing runner cannot stop
                        // the others or skip onSuccess.
                        null
                    }
                }
            }

            // Any other mode awaits nothing, so the lazy children never start and onSuccess runs
            // at once.
            when (executionMode) {
                ExecutionMode.Parallel -> {
                    runCatching {
                        children.awaitAll()
                    }
                }
                ExecutionMode.Sequence -> {
                    for (child in children) {
                        runCatching {
                            child.await()
                        }
                    }
                }
                else -> {}
            }

            // Runs after all awaited children, even on failure, and immediately for an empty list.
            onSuccess.invoke()
        }
    }

    companion object {

        /**
         * Runs the buckets of [bucketParamsList] one after another.
         */
        @JvmStatic
        fun runSequence(
            bucketParamsList: List<EventTaskBucketParams>,
            taskParamsList: List<Any?>?,
            manager: EventTaskManager,
            eventType: EventType
        ) {
            // Type 0 makes each bucket check its state groups before its stages run.
            val taskRunners = bucketParamsList.map { bucketParams ->
                EventTaskRunner(
                    manager,
                    bucketParams,
                    eventType,
                    taskParamsList,
                    0
                )
            }
            // Top-level sequences have no continuation to resume, so completion is a no-op.
            manager.executeTasks(
                ExecutionMode.Sequence,
                taskRunners,
                NoOpAction
            )
        }
    }
}
