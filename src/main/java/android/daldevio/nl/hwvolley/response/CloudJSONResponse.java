package android.daldevio.nl.hwvolley.response;

/**
 * This class represents the basics of a cloud response.
 * Structure of the class is based on it's Json representation.
 *
 */

public class CloudJSONResponse {
    public String status;
    /**
     * Zero means success; CloudJsonRequest treats every other value as a cloud error.
     */
    public int error;
    public boolean cloud;
    public String version;
    public String errorMessage;
}
