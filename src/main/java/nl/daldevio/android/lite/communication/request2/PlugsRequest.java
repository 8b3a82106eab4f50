/*
 * Requests the plug list with a GET to plugs and turns the reply body into a PlugsResponse,
 * reporting decoding or JSON failures as parse errors.
 */
package nl.daldevio.android.lite.communication.request2;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

import nl.daldevio.android.lite.communication.request.CloudRequest;
import nl.daldevio.android.lite.communication.response.PlugsResponse;

import org.json.JSONException;

public class PlugsRequest extends CloudRequest<PlugsResponse> {

    public PlugsRequest(Response.Listener<PlugsResponse> listener, Response.ErrorListener errorListener) {
        super(Method.GET, PlugsResponse.class, "", "", listener, errorListener);
    }

    @Override
    public String getUrl() {
        return super.getUrl() + "plugs";
    }

    /**
     * The body is decoded with the charset named in the response headers, and the cache entry also
     * comes from those headers. An unsupported charset, a Gson syntax error or a JSONException
     * from PlugsResponse all end as a ParseError on the error listener.
     */
    @Override
    protected Response<PlugsResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            return Response.success(new PlugsResponse(jsonString),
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
}
