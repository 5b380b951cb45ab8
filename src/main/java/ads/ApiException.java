/*
 * Bundles the failed API's name, its error code and whatever details came back into public final
 * fields; the error code also becomes the exception message.
 */
package ads;

/**
 * A proxy-API call that failed: the API's name, the error code and the details it returned.
 */
public class ApiException extends Exception {
    public final String apiName;
    public final String errorCode;
    public final Object details;

    public ApiException(String apiName, String errorCode, Object details) {
        super(errorCode);
        this.apiName = apiName;
        this.errorCode = errorCode;
        this.details = details;
    }
}
