/*
 * Sends the media start event through the session's media events, if present, and logs any
 * Throwable.
 */
package adsession

import utils.Logger

class MediaStartTask(
    val session: VideoAdSession,
    val durationMs: Float,
    val volume: Float
) : Runnable {

    override fun run() {
        try {
            session.mediaEvents?.let {
                // Converts milliseconds to seconds; for example, 15000 becomes 15.0.
                it.start(durationMs / 1000, volume)
                Logger.d(session.tag, "onMediaStarted")
            }
        } catch (e: Throwable) {
            Logger.e(e)
        }
    }
}
