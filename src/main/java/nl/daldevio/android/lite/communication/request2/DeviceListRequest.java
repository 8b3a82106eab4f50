package nl.daldevio.android.lite.communication.request2;

import nl.daldevio.android.lite.communication.request.CloudRequest;
import nl.daldevio.android.lite.communication.response.DeviceListResponse;

/**
 * Despite its name this request uses DELETE with an empty body, and its plugId field holds the
 * device id.
 */
public class DeviceListRequest extends CloudRequest<DeviceListResponse> {

    private String plugId;

    public DeviceListRequest(String url, String deviceId, com.android.volley.Response.Listener<DeviceListResponse> listener, com.android.volley.Response.ErrorListener errorListener) {
        super(Method.DELETE, DeviceListResponse.class, url, "", listener, errorListener);
        plugId = deviceId;
    }

    /**
     * Produces <base>plugs/<getOriginUrl()>/devices/<deviceId>; getPlugId() returns the device id stored by
     * the constructor.
     */
    @Override
    public String getUrl() {
        return super.getUrl() + "plugs/" + getOriginUrl() + "/devices/" + getPlugId();
    }

    public String getPlugId() {
        return plugId;
    }

}
