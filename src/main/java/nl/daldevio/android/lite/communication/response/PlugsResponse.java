/*
 * Parses a plug response into LitePlug instances and logs the raw text first; the response may be
 * a single JSON object or an array of objects.
 */
package nl.daldevio.android.lite.communication.response;

import android.daldevio.nl.hwvolley.response.CloudJSONResponse;
import android.util.Log;

import java.util.ArrayList;

import nl.daldevio.android.lite.devices.LitePlug;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PlugsResponse extends CloudJSONResponse {

    private ArrayList<LitePlug> litePlugs;

    public PlugsResponse(String response) throws JSONException {
        litePlugs = new ArrayList<LitePlug>();

        // nextValue reads only the first top-level value; any other kind of value, such as a
        // string, leaves the list empty.
        Object json = new JSONTokener(response).nextValue();
        Log.d("PlugsResponse", response);

        if (json instanceof JSONObject) {
            JSONObject plug = (JSONObject) json;
            litePlugs.add(new LitePlug(plug));
        } else if (json instanceof JSONArray) {
            JSONArray plugs = (JSONArray) json;

            for (int i = 0; i < plugs.length(); i++) {
                JSONObject plug = plugs.getJSONObject(i);
                litePlugs.add(new LitePlug(plug));
            }
        }
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    public ArrayList<LitePlug> getPlugs() {
        return litePlugs;
    }
}
