/*
 * Runnable that applies a volume change, chosen by kind. Kind 0 reports the volume to a
 * MediaTracker's media events, logging any failure. Every other kind stores the volume in state
 * reached through a dx owner and sends it to each session registered there.
 */
package ads.bidmachine.media;

import com.google.android.gms.internal.ads.HF;
import com.google.android.gms.internal.ads.Qw;
import com.google.android.gms.internal.ads.dx;
import com.google.android.gms.internal.ads.ex;
import com.google.android.gms.internal.ads.hx;
import com.google.android.gms.internal.ads.nx;
import com.google.android.gms.internal.ads.qx;
import com.iab.omid.library.appodeal.adsession.media.MediaEvents;

import java.util.Collections;

import utils.Logger;

public final class VolumeChangeTask implements Runnable{
	public final int kind;
	public final float volume;
	public final Object owner;
	public VolumeChangeTask(final Object owner,final float volume,final int kind){
		this.kind = kind;
		this.owner = owner;
		this.volume = volume;
	}

	@Override
	public final void run(){
		switch(this.kind){
			case 0:
				// For kind 0 the owner must be a MediaTrackerHost; any other type throws
				// ClassCastException before the try block.
				MediaTracker mediaTracker = (MediaTrackerHost) this.owner;
				try{
					MediaEvents mediaEvents = mediaTracker.mediaEvents;
					if(mediaEvents!=null){
						mediaEvents.volumeChange(this.volume);
						MediaTracker.logEvent("onMediaVolumeChanged");
					}
				} catch(Throwable throwable){
					Logger.error(throwable);
				}
				return;
			default:
				// For other kinds the owner must be a dx whose c field is an ex; casts here are
				// not guarded.
				nx volumeState = ((ex) ((dx) this.owner).c).g;
				float volume = this.volume;
				volumeState.a = volume;
				// c is filled with hx.c on first use when still null, so the loop below always has
				// a source.
				if(volumeState.c==null){
					volumeState.c = hx.c;
				}
				// Push the new device volume to every registered session
				for(Object item : Collections.unmodifiableCollection(volumeState.c.b)){
					qx session = ((Qw) item).d;
					// Each call passes the new volume together with the session's a field.
					HF.e.p(session.c(),"setDeviceVolume",new Object[]{volume,session.a});
				}
			}
		}
}
