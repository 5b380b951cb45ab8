/*
 * Each entry is a no-argument function. Invoking scope builds a new IO coroutine scope every time,
 * and the other entries read device properties from Build, with the SDK level returned as a
 * string.
 */
package io.bidmachine

import android.os.Build
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

internal enum class DeviceInfoProvider : () -> Any? {

    scope,

    manufacturer,

    model,

    sdkVersion;

    override fun invoke(): Any? = when (this) {
        scope -> CoroutineScope(SupervisorJob() + Dispatchers.IO)
        manufacturer -> Build.MANUFACTURER
        model -> Build.MODEL
        sdkVersion -> Build.VERSION.SDK_INT.toString()
    }

}
