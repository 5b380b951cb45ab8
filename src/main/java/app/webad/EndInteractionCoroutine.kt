package app.webad

import android.os.SystemClock

import com.google.android.gms.internal.play_billing.s0_2

import clicktracking.EngagedClickEvent

import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.delay

/**
 * Closes an interaction window: waits [EngagedClickTracker.timeoutMillis], then
 * reports an [EngagedClickEvent] for [actionType] with the time elapsed since
 * [startedAt].
 */
internal suspend fun endInteraction(
    host: EngagedClickTracker,
    actionType: Int,
    startedAt: Long,
) {
    // The wait comes before the elapsed time is read, so elapsed includes it; e.g. with a 2,000 ms
    // timeout it is at least 2,000.
    delay(host.timeoutMillis.milliseconds)
    val type = host.config.type
    // startedAt must come from SystemClock.elapsedRealtime, or the difference is meaningless.
    val elapsed = SystemClock.elapsedRealtime() - startedAt
    val score = host.config.score
    host.reportEngagedClick(
        EngagedClickEvent(
            actionType,
            type, score,
            null,
            null,
            elapsed,
        )
    )

    s0_2.a(
        "EngagedClick",
        "endInteractionWindow: " + ads.StringHelpers.getActionName(actionType),
        false,
    )
}
