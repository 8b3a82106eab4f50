/*
 * Removes a plug with a DELETE to plugs/{plugId} and an empty body.
 */
package nl.daldevio.android.lite.communication.request2;

import android.daldevio.nl.hwvolley.response.CloudJSONResponse;

import com.android.volley.Response;

import nl.daldevio.android.lite.communication.request.CloudRequest;
import nl.daldevio.android.lite.communication.response.PlugsResponse;

public class PlugRequest extends CloudRequest<CloudJSONResponse> {

    public PlugRequest(String plugId, Response.Listener<CloudJSONResponse> listener, Response.ErrorListener errorListener) {
        super(
                Method.DELETE,
                PlugsResponse.class,
                "plugs/" + plugId,
                "",
                listener,
                errorListener
        );
    }

    /**
     * Appends the plugs/{plugId} path passed to the parent constructor, so the id is fixed when
     * the request is created.
     */
    @Override
    public String getUrl() {
        return super.getUrl() + getOriginUrl();
    }
}
