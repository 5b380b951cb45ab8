/*
 * Runs one app-level query chosen by taskType and completes taskCompletionSource with a result map
 * or with the exception raised. Task 0 instead hands the app and source to a registry call.
 * Queries that read one product's flag return an empty map for any app other than the default one.
 */
package flutter.bridge

import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.messaging.FirebaseMessaging

import crashlytics.CrashlyticsApi

import firebase.AppInstance

import io.flutter.plugins.firebase.core.FlutterFirebasePluginRegistry

import java.util.HashMap

import mapping.FlutterFirebaseMap

import settings.ConfigComponent

class SettingsFetchTask(
    val app: AppInstance,
    val taskCompletionSource: TaskCompletionSource<Any?>,
    val taskType: Int
) : Runnable {

    /**
     * marker is accepted and discarded, so the result is the same as the primary constructor's.
     */
    constructor(
        app: AppInstance,
        marker: Any?,
        taskCompletionSource: TaskCompletionSource<Any?>,
        taskType: Int
    ) : this(app, taskCompletionSource, taskType)

    override fun run() {
        when (taskType) {
            0 ->
                FlutterFirebasePluginRegistry.b(app, taskCompletionSource)

            1 -> {
                try {
                    val result = HashMap<String, Any?>()
                    // checkNotDeleted throws for a deleted app, which leads to setException rather
                    // than an empty map.
                    app.checkNotDeleted()
                    // Only the app named "[DEFAULT]" reports the flag, which is read from the
                    // default instance; every other app gets an empty map.
                    if (app.name == "[DEFAULT]") {
                        result.put(
                            "isCrashlyticsCollectionEnabled",
                            CrashlyticsApi.isCollectionEnabled(AppInstance.getDefault())
                        )
                    }
                    taskCompletionSource.setResult(result)
                } catch (exception: Exception) {
                    taskCompletionSource.setException(exception)
                }
            }

            2 -> {
                try {
                    val remoteConfig = (app.get(ConfigComponent::class.java) as ConfigComponent).defaultConfig()
                    val map = FlutterFirebaseMap.propertiesOf(remoteConfig)
                    // The properties are copied into a new map, so the parameters entry is added
                    // to the copy and not to the returned one.
                    val result = HashMap<String, Any?>(map)
                    result.put(
                        "parameters",
                        FlutterFirebaseMap.parametersOf(remoteConfig.allValues())
                    )
                    taskCompletionSource.setResult(result)
                } catch (exception: Exception) {
                    taskCompletionSource.setException(exception)
                }
            }

            else -> {
                try {
                    val result = HashMap<String, Any?>()
                    app.checkNotDeleted()
                    // As in task 1, only the default app adds the auto-init flag.
                    if (app.name.equals("[DEFAULT]")) {
                        result.put(
                            "AUTO_INIT_ENABLED",
                            FirebaseMessaging.d().f.q()
                        )
                    }
                    taskCompletionSource.setResult(result)
                } catch (exception: Exception) {
                    taskCompletionSource.setException(exception)
                }
            }
        }
    }
}
