package android.daldevio.nl.hwvolley.response;

/**
 * Represents the response to a login request to the cloud.
 */
public class CloudLoginResponse extends CloudJSONResponse {
    /**
     * Meant to be stored with CloudConfig.setSessionToken, so that later request URLs include it.
     */
    public String session;
}
