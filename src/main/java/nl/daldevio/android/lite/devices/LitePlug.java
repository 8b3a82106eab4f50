/*
 * Builds a plug model from its cloud JSON: name, ids, an optional location, status flags, allowed
 * device types and the device list. The adapters and DeviceRowFactory find a device's type by
 * looking up its type name in getAllowedDeviceTypes. They read getLiteDevices live, so
 * setLiteDevices and replaceDevice take effect on the next redraw.
 */
package nl.daldevio.android.lite.devices;

import java.util.ArrayList;
import java.util.HashMap;

import nl.daldevio.android.lite.devices.device.Device;
import nl.daldevio.android.lite.devices.device.DeviceType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LitePlug {

    /**
     * Keyed by DeviceType.getName. If two types share a name, the one parsed later replaces the
     * earlier.
     */
    private HashMap<String, DeviceType> allowedDeviceTypes;
    private ArrayList<Device> liteDevices;
    private String name;
    private String id;
    private String identifier;
    private double latitude = 0;
    private double longitude = 0;
    /**
     * optBoolean gives false when the key is absent, so this field is set after construction and
     * isOnline can unbox it.
     */
    private Boolean online;
    private Boolean firmwareUpdateAvailable;

    public LitePlug(JSONObject plugJson) throws JSONException {

        ArrayList<Device> devices = new ArrayList<Device>();

        // name, id, identifier, deviceTypes and devices are required; getString and getJSONArray
        // throw JSONException when any of them is missing.
        name = plugJson.getString("name");
        id = plugJson.getString("id");
        identifier = plugJson.getString("identifier");

        // A missing or non-numeric coordinate becomes 0.
        latitude = plugJson.optDouble("latitude", 0);
        longitude = plugJson.optDouble("longitude", 0);

        online = plugJson.optBoolean("online");
        firmwareUpdateAvailable = plugJson.optBoolean("firmwareUpdateAvailable");

        JSONArray typesJSON = plugJson.getJSONArray("deviceTypes");
        allowedDeviceTypes = new HashMap<String, DeviceType>();
        for (int i = 0; i < typesJSON.length(); i++) {
            DeviceType type = new DeviceType(typesJSON.getJSONObject(i));
            allowedDeviceTypes.put(type.getName(), type);
        }
        JSONArray devicesJSON = plugJson.getJSONArray("devices");
        for (int i = 0; i < devicesJSON.length(); i++) {
            devices.add(new Device(devicesJSON.getJSONObject(i)));
        }
        liteDevices = devices;
    }

    public HashMap<String, DeviceType> getAllowedDeviceTypes() {
        return allowedDeviceTypes;
    }

    public ArrayList<Device> getLiteDevices() {
        return liteDevices;
    }

    public void setLiteDevices(ArrayList<Device> liteDevices) {
        this.liteDevices = liteDevices;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getIdentifier() {
        return identifier;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Takes the place of the given plug, such as the one the cloud replies with.
     */
    public void setLocation(LitePlug plug) {
        // Copies only the coordinates; the name, the devices, the types and the flags of this plug
        // stay as they are.
        latitude = plug.latitude;
        longitude = plug.longitude;
    }

    public boolean isOnline() {
        return online;
    }

    @Override
    public String toString() {
        return "LitePlug{" +
                "allowedDeviceTypes=" + allowedDeviceTypes +
                ", liteDevices=" + liteDevices +
                ", name='" + name + '\'' +
                ", apiId='" + id + '\'' +
                ", plugIdentifier='" + identifier + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", online=" + online +
                ", firmwareUpdateAvailable=" + firmwareUpdateAvailable +
                '}';
    }

    /**
     * Finds the first device with the same id and swaps the new object into that slot. For ids [a,
     * b, c], a device with id b replaces index 1.
     */
    public void replaceDevice( Device device ){
        int index = -1;
        for( int i = 0; i < liteDevices.size(); i++ ){
            if( liteDevices.get(i).getId().equals( device.getId() ) ){
                index = i;
                break;
            }
        }
        // When no device has that id, the list is left unchanged and the device is not appended.
        if( index != -1 ){
            liteDevices.set( index, device );
        }
    }
}
