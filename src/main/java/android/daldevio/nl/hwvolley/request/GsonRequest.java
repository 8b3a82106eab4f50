package android.daldevio.nl.hwvolley.request;

import android.daldevio.nl.hwvolley.cloud.CloudConfig;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ParseError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.VolleyLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Abstraction of a Json Request.
 * Extension of GSON which contains common functionality for all request to the cloud.
 * <p>
 * Use of generics is very important here.
 * T is the type the server response is parsed into.
 * R is the type handed to the listener.
 * <p>
 */
public class GsonRequest<T, R> extends Request<T> {

    /**
     * Created once per request instance and reused for parsing that request's single response.
     */
    private final Gson gson = new GsonBuilder().create();
    private final Class<? extends T> responseClass;

    private final Map<String, String> headers;
    private final Response.Listener<R> listener;
    private final String body;

    // Content type of the JSON body
    private static final String CONTENT_TYPE = "application/json; charset=utf-8";

    /**
     * Make a GSON-based request.
     *
     * @param method        the HTTP method to use
     * @param clz           the response class
     * @param url           the URL to fetch the data at
     * @param body          the body of the request
     * @param listener      the listener to be notified when the response is received
     * @param errorListener the listener to be notified when the request errors
     */
    public GsonRequest(int method, Class<? extends T> clz, String url, String body, Response.Listener<R> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.responseClass = clz;
        // Always null, so getHeaders() always starts from a fresh map.
        this.headers = null;
        this.body = body;
        this.listener = listener;
    }

    public Map<String, String> getHeaders() {
        Map<String, String> params = new HashMap<>();
        if (headers != null)
            params = headers;
        // Overwrites any User-Agent value, so every request built on this class carries the
        // configured agent.
        params.put("User-Agent", CloudConfig.getUserAgent());

        return params;
    }

    @Override
    protected void deliverResponse(T response) {
        // Unchecked cast from T to R; it only holds when R is T or a supertype of T, as it is in
        // every subclass shown.
        listener.onResponse((R) response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decodes using the charset from the response headers; if none is given, Volley's
            // default is used.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

            Log.d(GsonRequest.class.getSimpleName(), "response of " + json.length() + " characters");

            // Parse failures are turned into error responses instead of escaping as exceptions.
            return Response.success(gson.fromJson(json, responseClass), HttpHeaderParser.parseCacheHeaders(response) );

        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    public String getPostBodyContentType() {
        return getBodyContentType();
    }

    /**
     * Creates the body of the request.
     */
    @Override
    public byte[] getPostBody() {
        return getBody();
    }

    /**
     * Returns the content-type used by the body {@link #getBody()}.
     */
    @Override
    public String getBodyContentType() {
        return CONTENT_TYPE;
    }

    /**
     * Body of the request.
     */
    @Override
    public byte[] getBody() {
        // A null body is sent as null, meaning no body at all; an empty string gives an empty
        // array.
        byte[] body = null;
        try {
            body = this.body == null ? null : this.body.getBytes("UTF-8");

        } catch (UnsupportedEncodingException uee) {
            VolleyLog.e("Unsupported Encoding while trying to get the bytes of %s using %s", this.body, "UTF-8");
            return null;
        }
        return body;
    }
}
