package android.daldevio.nl.hwvolley.request;

import android.daldevio.nl.hwvolley.cloud.CloudConfig;
import android.daldevio.nl.hwvolley.response.CloudJSONResponse;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import nl.daldevio.library.io.cloud.CloudErrorException;
import nl.daldevio.library.io.response.cloud.CloudResponse;

/**
 * Abstraction of a cloud Json Request.
 * Extension of GSON which contains common functionality for all request to the cloud.
 */
public class CloudJsonRequest<R extends CloudJSONResponse> extends GsonRequest<CloudJSONResponse, R> {

    private String path;

    /**
     * Construct a CloudJsonRequest.
     *
     * @param method        the HTTP method to use
     * @param clz           the response class (used for deserialization)
     * @param path          the path of the request, relative to the base URL
     * @param body          the body of the request
     * @param listener      the listener to be notified when the response is received
     * @param errorListener the listener to be notified when the request errors
     */
    public CloudJsonRequest(int method, Class<? extends CloudJSONResponse> clz, String path, String body, Response.Listener<R> listener, Response.ErrorListener errorListener) {
        // The URL passed to the base class is empty; the real URL is always built later in getUrl()
        // from the path.
        super(method, clz, "", body, new Response.Listener<R>() {
            @Override
            public void onResponse(R response) {
                // A cloud reply can arrive over HTTP successfully and still report a failure; any
                // nonzero error code goes to the error listener, not the success listener.
                if (response.error != 0) { // Error is not "OK"
                    CloudErrorException errorException = new CloudErrorException(CloudResponse.Error.fromCode(response.error));
                    VolleyError volleyError = new VolleyError(errorException);
                    errorListener.onErrorResponse(volleyError);
                } else {
                    listener.onResponse(response);
                }
            }
        }, errorListener);

        // Set after super returns; getUrl() must not be called from within the base constructor,
        // because path is still null at that point.
        this.path = path;
    }

    @Override
    public String getUrl() {
        return CloudConfig.getBaseUrl() + CloudConfig.getSessionToken() + "/" + this.getPath();
    }

    @Override
    protected Response<CloudJSONResponse> parseNetworkResponse(NetworkResponse networkResponse) {
        // Only the size is logged, so response contents stay out of the log.
        Log.d("CloudJsonObjectRequest", "networkResponse " + networkResponse.data.length + " bytes");
        return super.parseNetworkResponse(networkResponse);
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        Log.d("CloudJsonObjectRequest", "volleyError " + volleyError);
        return super.parseNetworkError(volleyError);
    }

    /**
     * The path to request.
     *
     * @return The url path for the specific request.
     */
    public String getPath() {
        return path;
    }

}
