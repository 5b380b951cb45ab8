/*
 * Request of type GDPR_UNDER_13 sharing /opengdpr with the consent request, differing in type name
 * and its IntResponseHandler argument, 24.
 */
package app.tracking;

import handlers.IntResponseHandler;

/** Request sent to {@code /opengdpr} for users under 13. */
public final class GdprUnder13Request extends Request {
    public GdprUnder13Request(final long clock) {
        super("GDPR_UNDER_13", clock);
    }

    @Override
    public String getPath() {
        return "/opengdpr";
    }

    @Override
    public ResponseHandler createResponseHandler() {
        return new IntResponseHandler(24);
    }
}
