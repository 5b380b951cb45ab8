/*
 * Builds one error line for a failed call and writes it to the Android log under the tag
 * "ProxyApiRegistrar". An ApiException contributes its API name, error code and details; any other
 * Throwable contributes its simple class name and message.
 */
package ads;

import android.util.Log;

import text.MessageFormatter;

public abstract class ProxyErrorLogger implements Runnable {
    public static void logError(String methodName, Throwable error) {
        String message;
        
        // For example, an ApiException with apiName "Cam", code 7 and details "x" from "open" logs
        // "Cam: Error returned from calling open: 7 Details: x".
        if (error instanceof ApiException) {
            ApiException apiError = (ApiException) error;
            StringBuilder builder = new StringBuilder();
            MessageFormatter.append(builder, apiError.apiName, ": Error returned from calling ", methodName, ": ");
            builder.append(apiError.errorCode);
            builder.append(" Details: ");
            builder.append(apiError.details);
            message = builder.toString();
        } else {
            // getMessage may be null, which concatenation writes as "null".
            message = error.getClass().getSimpleName() + ": Error returned from calling " + methodName + ": " + error.getMessage();
        }
        Log.e("ProxyApiRegistrar", message);
    }
}
