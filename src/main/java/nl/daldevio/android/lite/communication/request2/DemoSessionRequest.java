/*
 * Starts a demo session by POSTing a fixed body that names the plug type to the demo path. The
 * request sends no headers and uses its own retry policy.
 */
package nl.daldevio.android.lite.communication.request2;

import java.util.HashMap;
import java.util.Map;

import nl.daldevio.android.lite.communication.request.CloudRequest;
import nl.daldevio.android.lite.communication.response.DemoSessionResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class DemoSessionRequest extends CloudRequest {

    public DemoSessionRequest(com.android.volley.Response.Listener listener, com.android.volley.Response.ErrorListener errorListener) {
        // The url argument is empty because getUrl() appends "demo" to the base url itself. The
        // class extends the raw CloudRequest, so the listener receives an untyped result.
        super(Method.POST, DemoSessionResponse.class, "", buildDemoBody(), listener, errorListener);
        // Replaces the queue's default retry policy for this request only; the meaning of the
        // three arguments is set by CloudRetryPolicy.
        setRetryPolicy(new CloudRetryPolicy(30000, 0, 0));
    }

    @Override
    public String getUrl() {
        return super.getUrl() + "demo";
    }

    /**
     * Returns an empty map, replacing whatever the superclass would supply from getHeaders().
     */
    @Override
    public Map<String, String> getHeaders(){
        return new HashMap<String, String>();
    }

    private static String buildDemoBody() {
        // If the put fails, the exception is only printed and the empty object is sent as the
        // body.
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("plugType", "HW_LITE_PLUG");
        } catch(JSONException e) {
            e.printStackTrace();
        }
        return jsonParams.toString();
    }
}
