/*
 * Immutable wrapper around a single RenderCache given at construction.
 */
package ads.bidmachine.media;

import render.RenderCache;

public final class RequestHolder {
	public final RenderCache request;
	public RequestHolder(final RenderCache request){
		this.request = request;
	}
}
