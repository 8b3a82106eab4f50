/*
 * Volley POST request to the cloud "plugs" endpoint. buildBody turns the MAC address, name,
 * password and optional coordinates into a JSON body for the constructor. parseNetworkResponse
 * decodes the reply into a PlugsResponse, or into a ParseError that goes to the error listener.
 */
package nl.daldevio.android.lite.setup.communication.cloud.request;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

import nl.daldevio.android.lite.communication.request.CloudRequest;
import nl.daldevio.android.lite.communication.response.PlugsResponse;
import nl.daldevio.android.lite.setup.communication.cloud.response.EmptyPlugsResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class PlugLinkRequest extends CloudRequest<PlugsResponse> {
    /**
     * Used as the log tag and holds CloudRequest's base URL.
     */
    private static final String tag = getBaseUrl();

    private static String macAddressKey = "macAddress";
    private static String passwordKey = "password";
    private static String nameKey = "name";

    public PlugLinkRequest(String macAddress,
                           String name,
                           String password,
                           Double latitude,
                           Double longitude,
                           Response.Listener<PlugsResponse> response,
                           Response.ErrorListener error) {
        // buildBody is static, so the body can be computed inside the super call.
        super(Method.POST, EmptyPlugsResponse.class, "plugs", buildBody(macAddress, name, password, latitude, longitude), response, error);
    }

    @Override
    public String getUrl() {
        // "plugs" is appended to whatever URL CloudRequest returns.
        return super.getUrl() + "plugs";
    }

    private static String buildBody(String macAddress, String name, String password, Double latitude, Double longitude) {
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put(macAddressKey, macAddress);
            jsonBody.put(passwordKey, password);
            jsonBody.put(nameKey, name);
            // Coordinates are sent only as a pair, so a latitude without a longitude sends
            // neither.
            if (latitude != null && longitude != null) {
                jsonBody.put("latitude", latitude);
                jsonBody.put("longitude", longitude);
            }
        } catch (JSONException e) {
            // org.json rejects NaN or infinite doubles. The body then keeps only the keys put
            // before the failure.
            e.printStackTrace();
        }

        Log.d("PlugLinkRequest", jsonBody.toString());
        return jsonBody.toString();
    }

    @Override
    protected Response<PlugsResponse> parseNetworkResponse(NetworkResponse response) {
        Log.d(tag, new String(response.data));
        try {
            // HttpHeaderParser takes the charset from Content-Type and falls back to ISO-8859-1
            // when none is given.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // The PlugsResponse constructor can throw JSONException, which is caught below. The
            // cache entry comes from the response headers.
            return Response.success(new PlugsResponse(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }
    }


}
