/*
 * Immutable snapshot of one version's session statistics: the session count, the first and last
 * session times, and the durations.
 */
package ads.bidmachine.media

import versions.Version

data class VersionMilestone(
    val version: Version,
    val sessionCount: Int,
    val firstSessionTime: Long,
    val lastSessionTime: Long,
    val currentSessionDuration: Long,
    val lastSessionDuration: Long,
)
