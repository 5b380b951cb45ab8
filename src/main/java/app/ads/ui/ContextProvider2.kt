/*
 * Zero-argument function whose result is picked by kind at construction: a WidgetController, the
 * renderer cache registered with ConfigRegistry, the bare renderer cache, the device's last known
 * location, or a WidgetView with a click listener. Each call builds or fetches anew, and nothing
 * is kept between calls.
 */
package app.ads.ui

import ads.bidmachine.media.RendererCache
import config.ConfigRegistry
import widget.WidgetClickListener
import widget.WidgetController
import widget.WidgetView
import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Criteria
import android.location.LocationManager
import android.os.Build
import android.os.Process
import android.view.View
import kotlin.jvm.internal.Lambda

class ContextProvider2(val kind: Int, val context: Context) : Lambda<Any?>(0), () -> Any? {
    override fun invoke(): Any? {
        return when (kind) {
            0 -> WidgetController(context)
            1 -> ConfigRegistry.register(RendererCache.getRendererCache(context))
            2 -> RendererCache.getRendererCache(context)
            // Returns null unless coarse location permission is granted. Any exception, including
            // one from the location lookups, also yields null instead of propagating.
            3 -> try {
                val granted = runCatching {
                    context.checkPermission(
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Process.myPid(),
                        Process.myUid()
                    ) == PackageManager.PERMISSION_GRANTED
                }.getOrNull()
                if (granted != true) {
                    null
                } else {
                    runCatching { context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager }.getOrNull()?.let {
                        // On API 34 and later the provider is requested by the name "fused". Below
                        // that, getBestProvider with an empty Criteria and enabledOnly false may
                        // choose a disabled provider, and a null result ends the lookup with null.
                        val provider = if (Build.VERSION.SDK_INT >= 34) {
                            "fused"
                        } else {
                            it.getBestProvider(Criteria(), false)
                        }
                        provider?.let { bestProvider ->
                            // Fall back to any other provider that still has a cached fix
                            it.getLastKnownLocation(bestProvider)
                                ?: it.allProviders.takeIf { providers ->
                                providers.size > 1
                            }?.firstNotNullOfOrNull { other ->
                                if (other != null && other != bestProvider) {
                                    // Providers are tried in allProviders order. The chosen
                                    // provider is skipped here since it already returned no fix.
                                    it.getLastKnownLocation(other)
                                } else {
                                    null
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                null
            }
            else -> {
                val view: View = WidgetView(context)
                view.setOnClickListener(WidgetClickListener())
                view
            }
        }
    }
}
