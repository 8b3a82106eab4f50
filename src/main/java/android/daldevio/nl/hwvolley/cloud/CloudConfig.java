package android.daldevio.nl.hwvolley.cloud;

/**
 * Configuration of the cloud connection.
 * Provide commonly needed information to classes involved in the cloud communication.
 */
public class CloudConfig {

    /**
     * Every request path is appended directly to this value, so it must end with a slash.
     */
    private static String baseUrl = "https://cloud.service.example/";
    /**
     * Empty until a session is set; CloudJsonRequest then builds URLs with an empty token segment,
     * giving a double slash before the path.
     */
    private static String sessionToken = "";
    private static String userAgentSuffix = "";
    private static CloudRequestQueue queue;

    /**
     * Returns the user agent.
     *
     * @return The currently set user agent string.
     */
    public static String getUserAgent() {
        // The suffix is appended directly after the fixed prefix, so any separator must be part of
        // the suffix itself.
        StringBuilder builder = new StringBuilder();
        builder.append("Lite 1.0(1)");
        builder.append(CloudConfig.userAgentSuffix);
        return builder.toString();
    }

    /**
     * Get the session token for the current session, or an empty string if there is no active session.
     *
     * @return The session token.
     */
    public static String getSessionToken() {
        return sessionToken;
    }

    /**
     * Set the session token for the current session.
     *
     * @param sessionToken The session token.
     */
    public static void setSessionToken(String sessionToken) {
        CloudConfig.sessionToken = sessionToken;
    }

    /**
     * Returns the base URL specified in this configuration. Should never return null.
     *
     * @return The base URL.
     */
    public static String getBaseUrl() {
        return host(baseUrl);
    }

    /**
     * With the system property "lite.cloud.url" set (e.g. http://127.0.0.1:8080), gives the URL with its
     * scheme and host swapped for that value, so that every cloud host points at one server; unset, the
     * URL as it is.
     */
    public static String host(String url) {
        String host = System.getProperty("lite.cloud.url");
        return host == null ? url : url.replaceFirst("^https?://[^/]+", host);
    }

    /**
     * Returns the cloud request queue specified in this configuration.
     *
     * @return The cloud request queue.
     */
    public static CloudRequestQueue getQueue() {
        return queue;
    }

    /**
     * Must be called before CloudRequests is first used, because that class reads the queue once
     * when it is initialised.
     */
    public static void setQueue(CloudRequestQueue queue) {
        CloudConfig.queue = queue;
    }
}
