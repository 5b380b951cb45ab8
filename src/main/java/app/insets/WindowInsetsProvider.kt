package app.insets

import android.content.Context
import android.view.WindowManager
import C0.L0_2

/** The current window's insets, read from WindowMetrics (API 30+). */
object WindowInsetsProvider {

    fun currentInsets(context: Context): L0_2 {
        val wm = context.getSystemService(WindowManager::class.java)
        // currentWindowMetrics exists only from API 30, so this fails on older devices.
        val frameworkInsets = wm.currentWindowMetrics.windowInsets
        return L0_2.h(null, frameworkInsets)
    }
}
