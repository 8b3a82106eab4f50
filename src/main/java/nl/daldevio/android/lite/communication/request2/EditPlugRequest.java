/*
 * Partially updates a plug with PATCH at plugs/<plugId>. The three constructors choose which of
 * latitude, longitude and name to pass; buildEditBody writes only the non-null ones and always
 * adds the default time zone id. parseNetworkResponse decodes the response bytes as text and wraps
 * them in a PlugsResponse. Encoding or JSON failures become a ParseError, which Volley delivers to
 * the error listener.
 */
package nl.daldevio.android.lite.communication.request2;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.ParseError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.TimeZone;

import nl.daldevio.android.lite.communication.request.CloudRequest;
import nl.daldevio.android.lite.communication.response.PlugsResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class EditPlugRequest extends CloudRequest<PlugsResponse> {

    /**
     * Any of lat, lon or name may be null to leave that key out of the body.
     */
    public EditPlugRequest(String plugId, Double lat, Double lon, String name, Response.Listener<PlugsResponse> listener, Response.ErrorListener errorListener) {
        super(Method.PATCH, PlugsResponse.class, "plugs/" + plugId, buildEditBody(lat, lon, name), listener, errorListener);
    }

    public EditPlugRequest(String plugId, String name, Response.Listener<PlugsResponse> listener, Response.ErrorListener errorListener) {
        super(Method.PATCH, PlugsResponse.class, "plugs/" + plugId, buildEditBody(null, null, name), listener, errorListener);
    }

    /**
     * For example, plugId "p1", lat 52.0 and lon 4.3 give the path plugs/p1 and a body with
     * latitude, longitude and timeZone but no name.
     */
    public EditPlugRequest(String plugId, Double lat, Double lon, Response.Listener<PlugsResponse> listener, Response.ErrorListener errorListener) {
        super(Method.PATCH, PlugsResponse.class, "plugs/" + plugId, buildEditBody(lat, lon, null), listener, errorListener);
    }

    @Override
    public String getUrl() {
        return super.getUrl() + getOriginUrl();
    }

    @Override
    protected Response<PlugsResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset is taken from the response headers, so the bytes are decoded the way the
            // server declared them.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // Cache headers are parsed from the response so Volley can store the parsed result
            // with its cache entry.
            return Response.success(new PlugsResponse(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            je.printStackTrace();
            return Response.error(new ParseError(je));
        }
    }

    private static String buildEditBody(final Double lat, final Double lon, String name) {
        JSONObject jsonParams = new JSONObject();
        try {

            // Null checks rather than defaults let each constructor send only the fields it was
            // given.
            if(lat != null) {
                jsonParams.put("latitude", lat);
            }
            if(lon != null) {
                jsonParams.put("longitude", lon);
            }
            if(name != null) {
                jsonParams.put("name", name);
            }
            // Added on every edit, so even a rename reports the phone's current zone id, such as
            // "Europe/Amsterdam".
            String timeZone = TimeZone.getDefault().getID();
            if(timeZone != null) {
                jsonParams.put("timeZone", timeZone);
            }

        } catch(JSONException e) {
            // A failed put is only printed, and the object is still sent with whatever keys were
            // added before the failure.
            e.printStackTrace();
        }
        Log.d("EditPlugRequest", jsonParams.toString());
        return jsonParams.toString();
    }


}
