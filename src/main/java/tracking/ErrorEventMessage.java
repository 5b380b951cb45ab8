/*
 * Produces a log message for an error event sent to the server, built only when get is called;
 * kind picks one of two text formats.
 */
package tracking;

import cd.AdError;

import kd.MessageFormatter;

public final class ErrorEventMessage implements ed.ResultCallback {
    public final int kind;
    public final int code;
    public final AdError error;

    public ErrorEventMessage(int code, AdError adError, int kind) {
        this.kind = kind;
        this.code = code;
        this.error = adError;
    }

    @Override
    public final Object get() {
        AdError adError;
        switch (this.kind) {
            case 0:
                return "Sending error event to server - " + this.code + ", error - " + this.error;
            // Any kind other than 0 reads error.code and error.message, so error must be non-null
            // here; kind 0 only concatenates the error, which prints "null" when absent.
            default:
                adError = this.error;
                int errorCode = adError.code;
                StringBuilder builder = new StringBuilder("Dispatching error event to server - (");
                MessageFormatter.appendValues(this.code, errorCode, "-", ") - ", builder);
                builder.append(adError.message);
                return builder.toString();
        }
    }
}
