/*
 * Parses one device type definition from JSON. It reads the type's names, its pairing-information
 * URL, whether it can be picked, its family and a list of actions, and each action is parsed by
 * LiteDeviceAction from its own object. Fields are set once in the constructor and only read
 * afterwards.
 */
package nl.daldevio.android.lite.devices.device;

import android.util.Log;

import java.util.ArrayList;

import nl.daldevio.android.lite.devices.action.LiteDeviceAction;
import nl.daldevio.android.lite.devices.family.LiteDeviceFamily;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceType {
    private String                    name;
    private String                    displayName;
    private String                    pairInformationUrl;
    private boolean                   selectable;
    private LiteDeviceFamily          family;
    private ArrayList<LiteDeviceAction> actions;

    /**
     * Every key is required: getString, getBoolean and getJSONArray throw JSONException when one
     * is missing, so the constructor fails rather than return a partly filled type.
     */
    public DeviceType(JSONObject deviceType) throws JSONException {
        name = deviceType.getString("name");
        displayName = deviceType.getString("displayName");
        pairInformationUrl = deviceType.getString("pairInformationUrl");
        selectable = deviceType.getBoolean("selectable");
        family = new LiteDeviceFamily(deviceType.getString("family"));
        Log.d("LiteDeviceType", family.getType().toString() + " " + family.getType());
        actions = new ArrayList<>();
        JSONArray actionsRaw = deviceType.getJSONArray("actions");
        for(int i = 0; i < actionsRaw.length(); i++){
            // Each array element is cast to JSONObject, so a non-object entry fails with
            // ClassCastException.
            actions.add(new LiteDeviceAction((JSONObject)actionsRaw.get(i)));
        }
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPairInformationUrl() {
        return pairInformationUrl;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public LiteDeviceFamily getFamily() {
        return family;
    }

    /**
     * Returns the list this type holds, so changes a caller makes to it show up in later calls.
     */
    public ArrayList<LiteDeviceAction> getActions() {
        return actions;
    }

    @Override
    public String toString() {
        return "LiteDeviceType{" +
                "name='" + name + '\'' +
                ", displayName='" + displayName + '\'' +
                ", pairInformationUrl='" + pairInformationUrl + '\'' +
                ", selectable=" + selectable +
                ", liteDeviceFamily=" + family +
                ", actions=" + actions +
                '}';
    }
}
