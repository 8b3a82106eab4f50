/*
 * Posts the new account's details as one JSON object to a fixed signup endpoint; Gson parses the
 * reply into EasyOnlineRegistrationResponse, which goes to the listener with no check of its error
 * field.
 */
package android.daldevio.nl.hwvolley.request;

import android.daldevio.nl.hwvolley.cloud.CloudConfig;
import android.daldevio.nl.hwvolley.response.EasyOnlineRegistrationResponse;
import android.util.Log;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request registering a new account.
 */
public class SignupRequest extends GsonRequest<EasyOnlineRegistrationResponse, EasyOnlineRegistrationResponse> {

    public SignupRequest(String email, String name, String country, String language, boolean newsletter, Response.Listener<EasyOnlineRegistrationResponse> listener, Response.ErrorListener errorListener) {
        super(Method.POST, EasyOnlineRegistrationResponse.class, "", buildBody(email, name, country, language, newsletter), listener, errorListener);
    }

    private static String buildBody(String email, String name, String country, String language, boolean newsletter){

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("email", email);
            jsonObject.put("name", name);
            jsonObject.put("country", country);
            jsonObject.put("language", language);
            // Fixed values sent with every signup, whatever the caller passes.
            jsonObject.put("source", "lite");
            jsonObject.put("platform", "android");
            // Stored as a JSON boolean, so true gives "newsletter":true rather than a string.
            jsonObject.put("newsletter", newsletter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Logs the whole body, e-mail and name included, at debug level.
        Log.d(SignupRequest.class.getSimpleName(), jsonObject.toString());
        return jsonObject.toString();
    }

    @Override
    public String getUrl() {
        // Through CloudConfig.host, so the "lite.cloud.url" property redirects it the same way as
        // the recovery endpoint.
        return CloudConfig.host("https://api.service.example/v1/auth/signup");
    }
}
