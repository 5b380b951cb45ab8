/*
 * Reports a volume change to the session's media events when they exist, and logs any failure
 * instead of throwing it.
 */
package adsession

import utils.Logger

class MediaVolumeTask(val session: VideoAdSession, val volume: Float) : Runnable {

    override fun run() {
        try {
            session.mediaEvents?.let {
                it.volumeChange(volume)
                Logger.d(session.tag, "onMediaVolumeChanged")
            }
        } catch (e: Throwable) {
            Logger.e(e)
        }
    }
}
