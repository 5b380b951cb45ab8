/*
 * Request of type GDPR_CONSENT whose clock goes to Request and whose response goes to a new
 * TaskResponseHandler created with 23.
 */
package app.tracking;

import tasks.TaskResponseHandler;

/**
 * Request sent to {@code /opengdpr} for GDPR consent.
 */
public final class GdprConsentRequest extends Request {
    public GdprConsentRequest(final long clock) {
        super("GDPR_CONSENT", clock);
    }

    @Override
    public String getPath() {
        return "/opengdpr";
    }

    @Override
    public ResponseHandler createResponseHandler() {
        return new TaskResponseHandler(23);
    }
}
