/*
 * Connects the plugin to an engine's message bus as the handler for two host APIs, and keeps the
 * application context only while attached. Its static helpers turn app options into a message and
 * relay task completion to a handler.
 */
package flutter.bridge

import android.content.Context

import com.google.android.gms.tasks.TaskCompletionSource

import firebase.AppOptions

import handlers.CompletionHandler

import listeners.TaskListenerAdapter

import messaging.MessageBus

import plugins.EngineBinding
import plugins.EnginePlugin

class FirebaseCoreBridgePlugin : EnginePlugin, CoreHostApi, AppHostApi {
    var context: Context? = null
    var initialized: Boolean = false

    /**
     * Both APIs are registered on the engine's messenger, and detaching must pass null to that
     * same messenger to unregister them.
     */
    override fun onAttachedToEngine(binding: EngineBinding) {
        val messenger: MessageBus = binding.binaryMessenger
        CoreHostApi.setUp(messenger, this)
        AppHostApi.setUp(messenger, this)
        context = binding.applicationContext
    }

    override fun onDetachedFromEngine(binding: EngineBinding) {
        context = null
        val messenger: MessageBus = binding.binaryMessenger
        CoreHostApi.setUp(messenger, null)
        AppHostApi.setUp(messenger, null)
    }

    companion object {
        /**
         * A null API key, sender ID or project ID becomes an empty string, so those message fields
         * are never null; the other values pass through unchanged.
         */
        fun buildOptions(options: AppOptions): OptionsMessage {
            val apiKey: String? = options.apiKey

            return OptionsMessage(
                apiKey ?: "", options.applicationId, options.senderId ?: "", options.projectId
                    ?: "", null, options.databaseUrl, options.storageBucket, null, options.trackingId,
                null, null, null, null, null
            )
        }

        /**
         * When no executor is given, the task library calls the adapter on the main thread once
         * the task completes.
         */
        fun addCompletionListener(source: TaskCompletionSource<*>, handler: CompletionHandler) {
            source.task.addOnCompleteListener(TaskListenerAdapter(handler, 19))
        }
    }
}
