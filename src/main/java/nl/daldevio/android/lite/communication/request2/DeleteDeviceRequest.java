package nl.daldevio.android.lite.communication.request2;

import nl.daldevio.android.lite.communication.request.CloudRequest;
import nl.daldevio.android.lite.communication.response.DeviceListResponse;

/**
 * Deletes one device of a plug with DELETE and an empty body.
 */
public class DeleteDeviceRequest extends CloudRequest<DeviceListResponse> {

    private String deviceId;

    public DeleteDeviceRequest(String plugId, String deviceId, com.android.volley.Response.Listener<DeviceListResponse> listener, com.android.volley.Response.ErrorListener errorListener) {
        // The plug id goes where the base class keeps its origin URL, which getUrl reads back.
        super(Method.DELETE, DeviceListResponse.class, plugId, "", listener, errorListener);
        this.deviceId = deviceId;
    }

    /**
     * Produces <base>plugs/<getOriginUrl()>/devices/<deviceId>; getOriginUrl() is the plug id given to
     * the constructor.
     */
    @Override
    public String getUrl() {
        return super.getUrl() + "plugs/" + getOriginUrl() + "/devices/" + getDeviceId();
    }

    public String getDeviceId() {
        return deviceId;
    }

}
