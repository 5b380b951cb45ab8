/*
 * Records which objects have crashed and, when enabled, forwards the exception to crash reporting.
 * Callers pass themselves to reportCrash, and isCrashed answers from a weak-keyed set, so an entry
 * disappears once its caller is garbage-collected.
 */
package fensatix

import com.facebook.B_2
import reporting.CrashSource
import errorreport.CrashReporter
import errorreport.CrashReportBuilder

import java.util.Collections
import java.util.WeakHashMap

/**
 * FensaTixHelper is used to manage crash shield.
 */
object FensaTixHelper {

    var enabled: Boolean = false

    val crashedObjects = Collections.newSetFromMap(WeakHashMap<Any, Boolean>())

    fun reportCrash(caller: Any, exception: Throwable?) {
        if (!enabled) {
            return
        }
        crashedObjects.add(caller)

        // This local shadows the object's enabled flag. It gates only the two report sends, not
        // the recording above.
        val enabled = B_2.c()
        if (enabled) {
            CrashReporter.reportException(exception)

            val builder = CrashReportBuilder.create(exception, CrashSource.FensaTix)
            builder.send()
        }
    }

    fun isCrashed(caller: Any): Boolean {
        return crashedObjects.contains(caller)
    }
}
