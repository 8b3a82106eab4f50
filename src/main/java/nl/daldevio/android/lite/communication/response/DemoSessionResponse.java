/*
 * Holds a demo session's id, its validity limit and its session token, which can only be read
 * through getters.
 */
package nl.daldevio.android.lite.communication.response;

public class DemoSessionResponse {

    private String id;
    private long validUntil;
    private String sessionToken;

    public String getId() {
        return id;
    }

    public long getValidUntil() {
        return validUntil;
    }

    public String getSessionToken() {
        return sessionToken;
    }
}
