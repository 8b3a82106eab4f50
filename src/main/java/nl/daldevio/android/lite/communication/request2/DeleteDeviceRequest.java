package nl.daldevio.android.lite.communication.request2;

import nl.daldevio.android.lite.communication.request.CloudRequest;
import nl.daldevio.android.lite.communication.response.DeviceListResponse;

/**
 * Deletes one device of a plug with DELETE and an empty body; its plugId field holds the
 * device id.
 */
public class DeleteDeviceRequest extends CloudRequest<DeviceListResponse> {

    private String plugId;

    public DeleteDeviceRequest(String url, String deviceId, com.android.volley.Response.Listener<DeviceListResponse> listener, com.android.volley.Response.ErrorListener errorListener) {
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
