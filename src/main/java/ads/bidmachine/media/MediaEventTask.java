/*
 * Runnable that reports one media or ad event for a MediaTracker, chosen by kind. Kinds 0 to 6 map
 * to skipped, destroy, impression, click, first quartile, midpoint and third quartile; any other
 * kind reports a pause. Each branch reads the tracker's event objects, does nothing when they are
 * null, and logs the event name only after the call succeeds. Any Throwable is logged rather than
 * thrown to the thread that runs the task.
 */
package ads.bidmachine.media;

import com.iab.omid.library.appodeal.adsession.AdEvents;
import com.iab.omid.library.appodeal.adsession.AdSession;
import com.iab.omid.library.appodeal.adsession.media.InteractionType;
import com.iab.omid.library.appodeal.adsession.media.MediaEvents;

import utils.Logger;

public final class MediaEventTask implements Runnable{
	public final int kind;
	public final MediaTracker tracker;
	public MediaEventTask(final MediaTracker mediaTracker,final int kind){
		this.kind = kind;
		this.tracker = mediaTracker;
	}

	@Override
	public final void run(){
		MediaTracker mediaTracker;
		switch(this.kind){
			case 0:
				mediaTracker = this.tracker;
				try{
					MediaEvents mediaEvents = mediaTracker.mediaEvents;
					// A null check makes the event a no-op before the tracker is set up or after
					// it is destroyed.
					if(mediaEvents!=null){
						mediaEvents.skipped();
						MediaTracker.logEvent("onMediaSkipped");
					}
				} catch(Throwable throwable){
					Logger.error(throwable);
				}
				return;
			// Both event references are cleared before the session is finished, so later tasks on
			// this tracker find null and report nothing.
			case 1:
				mediaTracker = this.tracker;
				try{
					mediaTracker.mediaEvents = null;
					mediaTracker.adEvents = null;
					AdSession adSession = mediaTracker.adSession;
					if(adSession!=null){
						adSession.finish();
					}
					MediaTracker.logEvent("destroy");
				} catch(Throwable throwable){
					Logger.error(throwable);
				}
				return;
			case 2:
				mediaTracker = this.tracker;
				try{
					// Impressions go through adEvents; every other kind uses mediaEvents.
					AdEvents adEvents = mediaTracker.adEvents;
					if(adEvents!=null){
						adEvents.impressionOccurred();
						MediaTracker.logEvent("onAdShown");
					}
				} catch(Throwable throwable){
					Logger.error(throwable);
				}
				return;
			case 3:
				mediaTracker = this.tracker;
				try{
					MediaEvents mediaEvents = mediaTracker.mediaEvents;
					if(mediaEvents!=null){
						mediaEvents.adUserInteraction(InteractionType.CLICK);
						MediaTracker.logEvent("onAdClicked");
					}
				} catch(Throwable throwable){
					Logger.error(throwable);
				}
				return;
			case 4:
				mediaTracker = this.tracker;
				try{
					MediaEvents mediaEvents = mediaTracker.mediaEvents;
					if(mediaEvents!=null){
						mediaEvents.firstQuartile();
						MediaTracker.logEvent("onMediaFirstQuartile");
					}
				} catch(Throwable throwable){
					Logger.error(throwable);
				}
				return;
			case 5:
				mediaTracker = this.tracker;
				try{
					MediaEvents mediaEvents = mediaTracker.mediaEvents;
					if(mediaEvents!=null){
						mediaEvents.midpoint();
						MediaTracker.logEvent("onMediaMidpoint");
					}
				} catch(Throwable throwable){
					Logger.error(throwable);
				}
				return;
			case 6:
				mediaTracker = this.tracker;
				try{
					MediaEvents mediaEvents = mediaTracker.mediaEvents;
					if(mediaEvents!=null){
						mediaEvents.thirdQuartile();
						MediaTracker.logEvent("onMediaThirdQuartile");
					}
				} catch(Throwable throwable){
					Logger.error(throwable);
				}
				return;
			// Every kind outside 0 to 6, such as 7 or -1, lands here.
			default:
				mediaTracker = this.tracker;
				try{
					MediaEvents mediaEvents = mediaTracker.mediaEvents;
					if(mediaEvents!=null){
						mediaEvents.pause();
						MediaTracker.logEvent("onMediaPaused");
					}
				} catch(Throwable throwable){
					Logger.error(throwable);
				}
				return;
		}
	}

}
