/*
 * Runnable that reports media start to the tracker's media events, with duration and volume
 * captured at construction. It does nothing while mediaEvents is null, and logs any Throwable
 * instead of throwing it.
 */
package ads.bidmachine.media;

import com.iab.omid.library.appodeal.adsession.media.MediaEvents;

import utils.Logger;

public final class MediaStartTask implements Runnable {

    public final  MediaTracker tracker;
    public final  float duration;
    public final  float volume;

    public MediaStartTask(MediaTracker mediaTracker, float duration, float volume) {
        this.tracker = mediaTracker;
        this.duration = duration;
        this.volume = volume;
    }

    @Override
    public final void run() {
        try {
            MediaTracker mediaTracker = this.tracker;
            MediaEvents mediaEvents = mediaTracker.mediaEvents;
            if (mediaEvents != null) {
                // duration is kept in milliseconds, the media events expect seconds
                mediaEvents.start(this.duration / 1000.0f, this.volume);
                MediaTracker.logEvent("onMediaStarted");
            }
        } catch (Throwable throwable) {
            Logger.error(throwable);
        }
    }
}
