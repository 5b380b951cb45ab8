/*
 * Request of type CUSTOM_USER_ID posted to /set_device_for_custom_id, whose response goes to a new
 * IntResponseHandler created with 23 on every call.
 */
package app.tracking;

import handlers.IntResponseHandler;
import logging.Logger;

public final class CustomUserIdRequest extends Request {
    public static final Logger logger = new Logger(CustomUserIdRequest.class.getSimpleName());

    public CustomUserIdRequest(long clock) {
        super("CUSTOM_USER_ID", clock);
    }

    @Override
    public String getPath() {
        return "/set_device_for_custom_id";
    }

    @Override
    public ResponseHandler createResponseHandler() {
        return new IntResponseHandler(23);
    }
}
