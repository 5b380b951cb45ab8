/*
 * Request of type CONFIG that targets the /config path and hands its response to an EventStore
 * built from itself and 19.
 */
package app.tracking;

import logging.Logger;
import persistence.EventStore;

public final class ConfigRequest extends Request {
    public static final Logger logger = new Logger(ConfigRequest.class.getSimpleName());

    public ConfigRequest(final long clock) {
        super("CONFIG", clock);
    }

    @Override
    public String getPath() {
        return "/config";
    }

    @Override
    public ResponseHandler createResponseHandler() {
        return new EventStore(this, 19);
    }
}
