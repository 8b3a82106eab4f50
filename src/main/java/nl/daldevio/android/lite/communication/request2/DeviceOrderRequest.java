/*
 * Sends a PATCH with an ordered list of device ids for one plug and parses the reply into a
 * DeviceListResponse. The plug id goes to the parent constructor as its path argument, and the
 * body is a JSON array built before the request object exists.
 */
package nl.daldevio.android.lite.communication.request2;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.List;

import nl.daldevio.android.lite.communication.request.CloudRequest;
import nl.daldevio.android.lite.communication.response.DeviceListResponse;

import org.json.JSONArray;
import org.json.JSONException;

public class DeviceOrderRequest extends CloudRequest<DeviceListResponse> {

    public DeviceOrderRequest(String plugId, List<String> deviceList, Response.Listener<DeviceListResponse> listener, Response.ErrorListener errorListener) {
        super(Method.PATCH, DeviceListResponse.class, plugId, toJsonArray(deviceList), listener, errorListener);
    }

    @Override
    public String getUrl() {
        // getOriginUrl holds only the plug id here, so the path becomes plugs/{id}/devices.
        return super.getUrl() + "plugs/" + getOriginUrl() + "/devices";
    }

    /**
     * Decodes the bytes with the charset from the response headers and keeps the response's cache
     * headers. A bad charset, or a JSON failure raised by DeviceListResponse, becomes a ParseError
     * that Volley hands to the error listener.
     */
    @Override
    protected Response<DeviceListResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            return Response.success(new DeviceListResponse(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }
    }

    /**
     * Keeps list order, e.g. [a, b] becomes ["a","b"]; an empty list sends [].
     */
    private static String toJsonArray(List<String> input) {
        JSONArray jsonArray = new JSONArray();
        for (String deviceId : input) {
            jsonArray.put(deviceId);
        }
        return jsonArray.toString();
    }

}
