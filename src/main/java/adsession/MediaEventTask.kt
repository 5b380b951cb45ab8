/*
 * Sends one Open Measurement media event for a video session, chosen by an event code from the
 * companion constants. Each branch calls the matching method on the session's media events only
 * when that object is non-null, logs the event under the session tag, and logs rather than
 * rethrows any Throwable. The complete branch also sets the session's skipped flag, which
 * VideoAdSession.trackSkip checks before posting a skip.
 */
package adsession

import utils.Logger

class MediaEventTask(val session: VideoAdSession, val eventType: Int) : Runnable {

    override fun run() {
        when (eventType) {
            // Posted by trackResume. The start event is sent by MediaStartTask.
            MEDIA_EVENT_RESUME -> {
                try {
                    // A null mediaEvents turns this branch, like every branch, into a no-op that
                    // logs nothing.
                    session.mediaEvents?.let {
                        it.resume()
                        Logger.d(session.tag, "onMediaResumed")
                    }
                } catch (e: Throwable) {
                    Logger.e(e)
                }
            }

            MEDIA_EVENT_PAUSE -> {
                try {
                    session.mediaEvents?.let {
                        it.pause()
                        Logger.d(session.tag, "onMediaPaused")
                    }
                } catch (e: Throwable) {
                    Logger.e(e)
                }
            }

            MEDIA_EVENT_COMPLETE -> {
                try {
                    // Marks the media as ended without sending a skip event, so none follows.
                    session.skipped.set(true)
                    // The flag above is set before this null check, so later skips are suppressed
                    // even when mediaEvents is null.
                    session.mediaEvents?.let {
                        it.complete()
                        Logger.d(session.tag, "onMediaCompleted")
                    }
                } catch (e: Throwable) {
                    Logger.e(e)
                }
            }

            MEDIA_EVENT_FQ -> {
                try {
                    session.mediaEvents?.let {
                        it.firstQuartile()
                        Logger.d(session.tag, "onMediaFirstQuartile")
                    }
                } catch (e: Throwable) {
                    Logger.e(e)
                }
            }

            MEDIA_EVENT_TQ -> {
                try {
                    session.mediaEvents?.let {
                        it.thirdQuartile()
                        Logger.d(session.tag, "onMediaThirdQuartile")
                    }
                } catch (e: Throwable) {
                    Logger.e(e)
                }
            }

            MEDIA_EVENT_MID -> {
                try {
                    session.mediaEvents?.let {
                        it.midpoint()
                        Logger.d(session.tag, "onMediaMidpoint")
                    }
                } catch (e: Throwable) {
                    Logger.e(e)
                }
            }

            // skip
            else -> {
                // Covers MEDIA_EVENT_SKIP (6) and any code not matched above, so an unknown code
                // is reported as a skip.
                try {
                    session.mediaEvents?.let {
                        it.skipped()
                        Logger.d(session.tag, "onMediaSkipped")
                    }
                } catch (e: Throwable) {
                    Logger.e(e)
                }
            }
        }
    }

    /**
     * The codes are distinct ints whose values do not follow playback order; for example, first
     * quartile is 0 and midpoint is 4.
     */
    companion object {

        const val MEDIA_EVENT_RESUME = 1
        const val MEDIA_EVENT_PAUSE = 2
        const val MEDIA_EVENT_COMPLETE = 5
        const val MEDIA_EVENT_SKIP = 6
        const val MEDIA_EVENT_FQ = 0
        const val MEDIA_EVENT_TQ = 3
        const val MEDIA_EVENT_MID = 4
    }
}
