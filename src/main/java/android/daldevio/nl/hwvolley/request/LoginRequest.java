/*
 * Sends a GET to the account login path with HTTP Basic credentials; a reply whose error code is
 * not 0 goes to the error listener through the parent's wrapping listener.
 */
package android.daldevio.nl.hwvolley.request;

import android.daldevio.nl.hwvolley.cloud.CloudConfig;
import android.daldevio.nl.hwvolley.response.CloudLoginResponse;
import android.util.Base64;

import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

public class LoginRequest extends CloudJsonRequest<CloudLoginResponse> {

    private String username;
    private String password;

    public LoginRequest(String username, String password, Response.Listener<CloudLoginResponse> listener, Response.ErrorListener errorListener) {
        super(Method.GET, CloudLoginResponse.class, "account/login", "", listener, errorListener);
        this.username = username;
        this.password = password;
    }

    @Override
    public String getUrl() {
        return CloudConfig.getBaseUrl() + this.getPath();
    }

    @Override
    public Map<String, String> getHeaders() {
        // Built fresh, so the parent's User-Agent header is not part of this request.
        Map<String, String> headers = new HashMap<>();
        String authCredentials = String.format("%s:%s", username, password);
        // NO_WRAP keeps the value on one line; for example "ann:pw" becomes "Basic YW5uOnB3".
        String authHeader = "Basic " + Base64.encodeToString(authCredentials.getBytes(), Base64.NO_WRAP);
        headers.put("Authorization", authHeader);
        return headers;
    }
}
