/*
 * Static entry points that each build one cloud request and hand it to the shared queue; results
 * come back only through the listeners the caller passes in.
 */
package android.daldevio.nl.hwvolley.cloud;

import android.daldevio.nl.hwvolley.request.LoginRequest;
import android.daldevio.nl.hwvolley.request.RecoveryRequest;
import android.daldevio.nl.hwvolley.request.SignupRequest;
import android.daldevio.nl.hwvolley.response.CloudLoginResponse;
import android.daldevio.nl.hwvolley.response.EasyOnlineRegistrationResponse;

import com.android.volley.Response;

public class CloudRequests {
    /**
     * Read once when this class is first loaded, so CloudConfig.setQueue must run before any
     * method here is used; a later setQueue is not seen, and an unset queue leaves null here.
     */
    private static CloudRequestQueue queue = CloudConfig.getQueue();

    public static void login(String username, String password, Response.Listener<CloudLoginResponse> listener, Response.ErrorListener errorListener) {
        LoginRequest request = new LoginRequest(username, password, listener, errorListener);
        // The URL and credential header are produced when the queue sends the request, not at this
        // point.
        queue.add(request);
    }

    public static void register(String email, String name, String country, String language, boolean newsletter,
                                Response.Listener<EasyOnlineRegistrationResponse> listener, Response.ErrorListener errorListener) {
        SignupRequest request = new SignupRequest(email, name, country, language, newsletter, listener, errorListener);
        queue.add(request);
    }

    public static void recoverPassword(String email, Response.Listener<Object> listener, Response.ErrorListener errorListener) {
        RecoveryRequest request = new RecoveryRequest(email, listener, errorListener);
        queue.add(request);
    }
}
