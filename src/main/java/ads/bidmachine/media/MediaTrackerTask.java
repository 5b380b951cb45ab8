/*
 * Runnable that reports resume or completion for a tracker host, chosen by kind: 0 resumes, and
 * any other kind completes. Because MediaTrackerHost is assigned to MediaTracker, it shares the
 * tracker's event fields. Failures are logged, not thrown.
 */
package ads.bidmachine.media;

import com.iab.omid.library.appodeal.adsession.media.MediaEvents;

import java.util.concurrent.atomic.AtomicBoolean;

import utils.Logger;
import utils.ThreadUtils;

public final class MediaTrackerTask implements Runnable{
	public final int kind;
	public final MediaTrackerHost tracker;

    public MediaTrackerTask(final MediaTrackerHost mediaTrackerHost,final int kind){
        this.kind = kind;
        this.tracker = mediaTrackerHost;
    }

	@Override
	public final void run(){
		switch(this.kind){
			case 0:
				MediaTracker resumedTracker = this.tracker;
				try{
					MediaEvents mediaEvents = resumedTracker.mediaEvents;
					if(mediaEvents!=null){
						mediaEvents.resume();
						MediaTracker.logEvent("onMediaResumed");
					}
				} catch(Throwable throwable){
					Logger.error(throwable);
				}
				return;
			default:
				MediaTracker completedTracker = this.tracker;
				try{
					AtomicBoolean completed = completedTracker.completed;
					// The compare-and-set succeeds only for the first completion on this tracker,
					// so the kind 0 MediaEventTask is posted once even if completion runs many
					// times.
					if(completed.compareAndSet(false,true)){
						ThreadUtils.post(new MediaEventTask(completedTracker,0));
					}
					// Completion is still reported on every run while mediaEvents is set.
					MediaEvents mediaEvents = completedTracker.mediaEvents;
					if(mediaEvents!=null){
						mediaEvents.complete();
						MediaTracker.logEvent("onMediaCompleted");
					}
				} catch(Throwable throwable){
					Logger.error(throwable);
				}
				return;
			}
		}
}
