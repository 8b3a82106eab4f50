/*
 * Holds a device's id, name, pairing code, icon URL and type name as strings, either passed in
 * directly or read from a JSON object, and can write them back to JSON. Its type, family and image
 * URL are not stored: each call works them out again through the app's currently selected device.
 */
package nl.daldevio.android.lite.devices.device;

import java.io.Serializable;

import nl.daldevio.android.lite.application.App;
import nl.daldevio.android.lite.communication.request.CloudRequest;
import nl.daldevio.android.lite.devices.family.LiteDeviceFamily;

import org.json.JSONException;
import org.json.JSONObject;

public class Device implements Serializable {
    private String id;
    private String name;
    private String code;
    private String iconUrl;
    private String typeName;

    public Device(String id, String name, String code, String iconUrl, String typeName) {

        this.id = id;
        this.name = name;
        this.code = code;
        this.iconUrl = iconUrl;
        this.typeName = typeName;
    }

    /**
     * Every key is read with getString, so a missing key throws JSONException instead of leaving a
     * field null.
     */
    public Device(JSONObject deviceObject) throws JSONException {
        this.id = deviceObject.getString("id");
        this.name = deviceObject.getString("name");
        this.code = deviceObject.getString("code");
        this.iconUrl = deviceObject.getString("iconUrl");
        this.typeName = deviceObject.getString("typeName");
    }

    /**
     * Writes code, name, iconUrl and typeName; the id is not part of the result.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject device = new JSONObject();
        device.put("code", this.code);
        device.put("name", this.name);
        device.put("iconUrl", this.iconUrl);
        device.put("typeName", this.typeName);
        return device;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    /**
     * Joins the base URL with the selected device's id and this device's id: for ids p1 and d7 the
     * part after the base is plugs/p1/devices/d7/image.
     */
    public String getImageUrl() {
        return CloudRequest.getBaseUrl() + "plugs/" + App.getInstance().getSelectedDevice().getId() + "/devices/" + getId() + "/image";
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public DeviceType getDeviceType() {
        return App.getInstance().getSelectedDevice().getAllowedDeviceTypes().get(getTypeName());
    }

    /**
     * Relies on typeName being a key of the selected device's allowed types; for any other name
     * getDeviceType returns null and this call throws NullPointerException.
     */
    public LiteDeviceFamily.LiteDeviceFamilyEnum getDeviceFamily() {
        return getDeviceType().getFamily().getType();
    }
}
