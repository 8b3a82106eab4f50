package nl.daldevio.android.lite.communication.response;

import android.daldevio.nl.hwvolley.response.CloudJSONResponse;

import java.util.ArrayList;

import nl.daldevio.android.lite.devices.device.Device;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Device list of a plug. Parsed from a reply that holds one device or an array of them, or built
 * by Gson from an object with a "devices" array.
 */
public class DeviceListResponse extends CloudJSONResponse {

    private ArrayList<Device> devices;

    public DeviceListResponse(String response) throws JSONException {
        devices = new ArrayList<Device>();

        // A top-level object gives one device and an array gives one per element. Any other value,
        // such as a string or number, leaves the list empty. An array element that is not an
        // object throws JSONException.
        Object json = new JSONTokener(response).nextValue();
        if (json instanceof JSONObject) {
            devices.add(new Device((JSONObject) json));
        } else if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            for (int i = 0; i < array.length(); i++) {
                devices.add(new Device(array.getJSONObject(i)));
            }
        }
    }

    public ArrayList<Device> getDevices() {
        return devices;
    }
}
