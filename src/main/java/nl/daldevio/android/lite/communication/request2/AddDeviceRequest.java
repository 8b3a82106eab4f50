/*
 * Adds one device to a plug with POST to plugs/<plugId>/devices. The relative path and the JSON
 * body are computed by static helpers while the superclass constructor runs. getUrl() then puts
 * the superclass's base url in front of that stored path.
 */
package nl.daldevio.android.lite.communication.request2;

import android.util.Log;

import com.android.volley.Response;

import nl.daldevio.android.lite.communication.request.CloudRequest;
import nl.daldevio.android.lite.communication.response.AddDeviceResponse;
import nl.daldevio.android.lite.devices.LitePlug;
import nl.daldevio.android.lite.devices.device.Device;

import org.json.JSONException;
import org.json.JSONObject;

public class AddDeviceRequest extends CloudRequest<AddDeviceResponse> {

    public AddDeviceRequest(Response.Listener<AddDeviceResponse> listener, Response.ErrorListener errorListener, LitePlug litePlug, Device device) {
        super(Method.POST, AddDeviceResponse.class, getPlugUrl(litePlug), toJson(device), listener, errorListener);
    }

    /**
     * Must be static because it runs inside the super(...) call, before the instance exists.
     */
    private static String getPlugUrl(LitePlug litePlug) {
        return "plugs/" + litePlug.getId() + "/devices";
    }

    private static String toJson(Device device) {
        JSONObject json = new JSONObject();
        // If toJson() throws, the exception is only printed and the empty object created first is
        // sent, so the POST still goes out with the body {}.
        try {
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
