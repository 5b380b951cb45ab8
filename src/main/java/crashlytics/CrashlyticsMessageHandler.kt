/*
 * Decodes a message for one host method and queues the real work on
 * FlutterFirebasePlugin.cachedThreadPool, so handle returns before the api call finishes.
 * Arguments are cast by list position, so a message of the wrong shape fails with a cast or index
 * error before anything is queued. Most branches wrap reply in a ReplyCallback or ReplyWrapper and
 * give it to the queued runnable, which answers the caller later.
 */
package crashlytics

import tasks.SetCollectionEnabledTask
import plugin.CrashlyticsApi
import ads.ReplyWrapper
import android.os.Handler
import android.os.Looper
import app.dispatch.DelayedRunnable
import app.dispatch.DispatchRunnable
import app.rtsp.TaskRunnable
import bridge.DeviceAdapter
import io.flutter.plugins.firebase.core.FlutterFirebasePlugin
import messaging.MessageHandler

// index selects which host API method this handler serves
class CrashlyticsMessageHandler(private val api: CrashlyticsApi, private val index: Int) : MessageHandler {
    /**
     * Runs on the thread that delivered the message and does no api work itself.
     */
    override fun handle(message: Any?, reply: DeviceAdapter) {
        when (index) {
            0 -> {
                // Expects a two-element list, for example a key then a value, both strings.
                val args = message as List<Any?>
                val keyArg = args[0] as String
                val valueArg = args[1] as String
                val wrapped = ReplyWrapper<Long>(reply, 27)
                FlutterFirebasePlugin.cachedThreadPool.execute(DispatchRunnable(keyArg, valueArg, wrapped, api, 4))
            }

            1 -> {
                val immediateCallback = ReplyCallback<Boolean?>(reply, 1)
                FlutterFirebasePlugin.cachedThreadPool.execute(TaskRunnable(18, immediateCallback, api))
            }

            2 -> {
                // Looper.myLooper()!! throws if the calling thread has no looper. The runnable
                // runs 50 ms later on that thread, and this branch never answers reply.
                val handler = Handler(Looper.myLooper()!!)
                handler.postDelayed(DelayedRunnable(4), 50L)
            }

            3 -> {
                val immediateCallback = ReplyCallback<Long?>(reply, 3)
                FlutterFirebasePlugin.cachedThreadPool.execute(TaskRunnable(20, immediateCallback, api))
            }

            4 -> {
                val immediateCallback = ReplyCallback<Boolean?>(reply, 2)
                FlutterFirebasePlugin.cachedThreadPool.execute(TaskRunnable(19, immediateCallback, api))
            }

            5 -> {
                val args = message as List<Any?>
                val errorArg = args[0] as RecordErrorRequest
                val wrapped = ReplyCallback<Long?>(reply, 0)
                // Only recordError also gives its runnable a Handler on the main looper.
                val handler = Handler(Looper.getMainLooper())
                FlutterFirebasePlugin.cachedThreadPool.execute(DispatchRunnable(errorArg, api, wrapped, handler, 5))
            }

            6 -> {
                val args = message as List<Any?>
                val msgArg = args[0] as String
                val wrapped = ReplyCallback<Long?>(reply, 4)
                FlutterFirebasePlugin.cachedThreadPool.execute(runnables.DispatchRunnable(wrapped, msgArg, 6, api))
            }

            7 -> {
                val wrapped = ReplyCallback<Long?>(reply, 5)
                FlutterFirebasePlugin.cachedThreadPool.execute(TaskRunnable(21, wrapped, api))
            }

            8 -> {
                val args = message as List<Any?>
                val enabledArg = args[0] as Boolean
                val wrapped = ReplyWrapper<Long>(reply, 29)
                FlutterFirebasePlugin.cachedThreadPool.execute(
                    SetCollectionEnabledTask(enabledArg, wrapped, api, 1)
                )
            }

            else -> {
                // Serves index 9 and any index that matches no branch above, reading the first
                // element as a user id string.
                val args = message as List<Any?>
                val userIdArg = args[0] as String
                val wrapped = ReplyWrapper<Long>(reply, 28)
                FlutterFirebasePlugin.cachedThreadPool.execute(runnables.DispatchRunnable(wrapped, userIdArg, 5, api))
            }
        }
    }
}
