/*
 * A single function class whose invoke runs one of several bodies chosen by caseId. Cases 0 to 2
 * test the current thread and return a Boolean. Cases 3 to 5 act on the receiver and return Unit.
 * Case 6 and every other value wrap the receiver's AdController in an ad element.
 */
package threading

import android.os.Looper
import executors.ThreadExecutor
import ads.AdController
import ads2.ReportingAdElement
import ads2.RetryingAdElement
import functions.Function0Action
import kotlin.jvm.internal.j
import app.event.EventTaskManager
import events.EventType

/**
 * Bound function reference whose body is selected by [caseId].
 */
class ThreadAwareFunction(
    arity: Int,
    boundReceiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    val caseId: Int
) : j(arity, boundReceiver, owner, name, signature, flags), Function0Action<Any?> {

    override fun invoke(): Any? {
        when (caseId) {
            0 -> {
                val threadName = Thread.currentThread().getName()
                // The match is case-sensitive, so only a thread whose name begins exactly with
                // this prefix returns true.
                return threadName.startsWith("Firebase Background Thread #", false)
            }
            1 -> {
                val threadName = Thread.currentThread().getName()
                return threadName.startsWith("Firebase Blocking Thread #", false)
            }
            2 -> {
                val mainLooper = Looper.getMainLooper()
                // Returns true when called from any thread other than the main looper's thread.
                return !mainLooper.isCurrentThread()
            }
            3 -> {
                // Each receiver case casts to the type it expects, so a receiver of another type
                // throws ClassCastException.
                val executor = receiver as ThreadExecutor
                executor.flush()
                return Unit
            }
            4 -> {
                // This case does the same as case 3.
                val executor = receiver as ThreadExecutor
                executor.flush()
                return Unit
            }
            5 -> {
                val taskManager = receiver as EventTaskManager
                taskManager.sendEvent(EventType.OnLayoutChanged, null, null)
                return Unit
            }
            6 -> {
                val controller = receiver as AdController
                return ReportingAdElement(controller)
            }
            else -> {
                val controller = receiver as AdController
                return RetryingAdElement(controller)
            }
        }
    }
}
