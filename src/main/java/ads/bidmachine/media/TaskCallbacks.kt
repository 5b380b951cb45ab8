/*
 * Implements several callbacks chosen by value and kind. get builds an animation or gradient error
 * message, and d logs a parsed click URL when told it is valid. The Task continuation checks that
 * a token ends with value, and the success continuation schedules a topic event on a TokenSender.
 */
package ads.bidmachine.media

import report.ClickUrl
import logs.Log2
import messaging.TokenSender
import messaging.TopicEvent
import callbacks.ResultCallback
import com.facebook.internal.l_2
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import android.text.TextUtils
import java.util.concurrent.ExecutionException

public class TaskCallbacks(@JvmField public val value: String, @JvmField public val kind: Int) : ResultCallback, l_2, SuccessContinuation<Any?, Void>, Continuation<Any?, Any?>
{
    /**
     * Kinds 0 to 3 pick their own messages; any other kind uses the gradient direction message.
     */
    override fun get(): Any
    {
        return when (kind) {
            0 -> "Animation duration don't found - ".plus(value)
            1 -> "Not found animation effect name - ".plus(value)
            2 -> "Unsupported animation effect - ".plus(value)
            3 -> "Incorrect gradient type parameter - ".plus(value)
            else -> "Incorrect gradient direction parameter - ".plus(value)
        }
    }

    /**
     * Parses value as a ClickUrl and saves it through Log2 only when both message and timestamp
     * are present. Any exception from parsing or saving is caught and dropped, so bad input simply
     * logs nothing.
     */
    override fun d(valid: Boolean)
    {
        if (valid) {
            try {
                with(ClickUrl(value)) {
                    if (message != null && timestamp != null) {
                        Log2.save(name, toString())
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    @Throws(ExecutionException::class)
    override fun then(task: Task<Any?>): Any?
    {
        // A failed task is rethrown wrapped in ExecutionException. A successful one must yield a
        // non-empty string ending with value, and value is returned rather than the full token;
        // otherwise the mismatch ExecutionException is thrown. Example: value abc and token xyzabc
        // return abc.
        if (!task.isSuccessful) {
            throw ExecutionException(task.exception)
        }

        val token = task.result as String?
        if (!TextUtils.isEmpty(token) && token!!.endsWith(value)) {
            return value
        }

        throw ExecutionException(IllegalArgumentException("Unexpected Error: FID NOT matching!"))
    }

    override fun then(input: Any?): Task<Void>
    {
        val sender = input as TokenSender
        // Kind 6 schedules a TopicEvent tagged S and every other kind one tagged U; in both cases
        // processing starts after scheduling, and the scheduled task is returned.
        return when (kind) {
            6 -> {
                val task: Task<Void> = sender.schedule(
                    TopicEvent(
                        "S",
                        value
                    )
                )
                sender.startProcessing()
                return task
            }

            else -> {
                val task: Task<Void> = sender.schedule(
                    TopicEvent(
                        "U",
                        value
                    )
                )
                sender.startProcessing()
                return task
            }
        }
    }
}
