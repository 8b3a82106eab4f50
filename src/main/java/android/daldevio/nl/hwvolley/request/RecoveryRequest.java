/*
 * Posts the e-mail address as a JSON object to a fixed recovery endpoint and lets Gson parse
 * whatever comes back into a plain Object for the listener.
 */
package android.daldevio.nl.hwvolley.request;

import android.daldevio.nl.hwvolley.cloud.CloudConfig;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request asking the account service to start password recovery for an e-mail address.
 */
public class RecoveryRequest extends GsonRequest<Object, Object> {

    public RecoveryRequest(String email, Response.Listener<Object> listener, Response.ErrorListener errorListener) {
        super(Method.POST, Object.class, "", buildBody(email), listener, errorListener);
    }

    private static String buildBody(String email){

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("email", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    public String getUrl() {
        // Passed through CloudConfig.host, so the "lite.cloud.url" property swaps scheme and host
        // while "/v1/auth/recovery" is kept.
        return CloudConfig.host("https://api.service.example/v1/auth/recovery");
    }
}
