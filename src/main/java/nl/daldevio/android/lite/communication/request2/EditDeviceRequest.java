/*
 * Replaces one device with PUT at plugs/<plugId>/devices/<deviceId>, using the device's own JSON
 * as the body. Path and body are computed statically before construction, and getUrl() puts the
 * base url in front of the path.
 */
package nl.daldevio.android.lite.communication.request2;

import android.util.Log;

import com.android.volley.Response;

import nl.daldevio.android.lite.communication.request.CloudRequest;
import nl.daldevio.android.lite.communication.response.EditDeviceResponse;
import nl.daldevio.android.lite.devices.LitePlug;
import nl.daldevio.android.lite.devices.device.Device;

import org.json.JSONException;
import org.json.JSONObject;

public class EditDeviceRequest extends CloudRequest<EditDeviceResponse> {

    public EditDeviceRequest(Response.Listener<EditDeviceResponse> listener, Response.ErrorListener errorListener, LitePlug litePlug, Device device) {
        super(Method.PUT, EditDeviceResponse.class, getPlugUrl(litePlug, device), toJson(device), listener, errorListener);
    }

    private static String getPlugUrl(LitePlug litePlug, Device device) {
        // Both ids are concatenated as they are; a null id becomes the text "null" in the path.
        return "plugs/" + litePlug.getId() + "/devices/" + device.getId();
    }

    private static String toJson(Device device) {
        JSONObject json = new JSONObject();
        try {
            // If toJson() throws, the exception is only printed and the request still goes out
            // with the body {}.
            json = device.toJson();
        } catch(JSONException e) {
            e.printStackTrace();
        }
        Log.d("adddevicequest", json.toString());
        return json.toString();
    }

    @Override
    public String getUrl() {
        return super.getUrl() + getOriginUrl();
    }

}
