/*
 * Turns an expiration signal into a load failure: onExpired hands the stored callback a timeout
 * AdError with code -1 and a fixed message.
 */
package ads.bidmachine.media;

import errors.AdError;
import io.bidmachine.AdResponseAdProcessCallback;
import io.bidmachine.ExpirationHandler;

public final class ExpirationListener implements ExpirationHandler.Listener{
	public final AdResponseAdProcessCallback callback;
	public ExpirationListener(final AdResponseAdProcessCallback callback){
		this.callback = callback;
	}

	@Override
	public final void onExpired(){
		AdError error =new AdError(AdError.TIMEOUT,-1,"Creative loading timeout reached");
		this.callback.processLoadFail(error);
	}
}
