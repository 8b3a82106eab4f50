package nl.daldevio.android.lite.communication.request2;

import nl.daldevio.android.lite.communication.request.CloudRequest;
import nl.daldevio.android.lite.communication.response.suntimes.SuntimesResponse;

/**
 * GETs solar times for one plug; the path is built in getUrl() and both url and body are left empty.
 */
public class SunTimesRequest extends CloudRequest<SuntimesResponse> {

    private String plugId;

    public SunTimesRequest(String plugId, com.android.volley.Response.Listener<SuntimesResponse> listener,
                         com.android.volley.Response.ErrorListener errorListener) {
        super(Method.GET, SuntimesResponse.class, "", "", listener, errorListener);
        this.plugId = plugId;
    }

    @Override
    public String getUrl() {
        return super.getUrl() + "plugs/" + plugId + "/solartime";
    }

}
