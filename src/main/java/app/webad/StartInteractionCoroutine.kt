package app.webad

import android.webkit.WebView

import clicks.ClickTrigger

/**
 * Runs the engaged-click check of [host] for the given
 * (view, trigger, startedAt) triple.
 */
internal suspend fun startInteraction(
    host: EngagedClickTracker,
    view: WebView,
    trigger: ClickTrigger,
    startedAt: Long,
) {
    // Only delegates; all of the check's behaviour lives in runEngagedClickCheck.
    EngagedClickTracker.runEngagedClickCheck(host, view, trigger, startedAt)
}
