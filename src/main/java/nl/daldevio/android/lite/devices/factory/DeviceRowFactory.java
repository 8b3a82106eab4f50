/*
 * Chooses the row class for a device from the family of its type. The type is looked up by the
 * device's type name in the plug that App.getInstance().getSelectedDevice() returns.
 * DeviceListAdapter calls this for every row it draws.
 */
package nl.daldevio.android.lite.devices.factory;

import nl.daldevio.android.lite.application.App;
import nl.daldevio.android.lite.devices.device.Device;
import nl.daldevio.android.lite.devices.device.DeviceType;
import nl.daldevio.android.lite.devices.family.LiteDeviceFamily;
import nl.daldevio.android.lite.devices.rows.BulbRow;
import nl.daldevio.android.lite.devices.rows.CurtainRow;
import nl.daldevio.android.lite.devices.rows.DeviceRow;
import nl.daldevio.android.lite.devices.rows.DimmerRow;
import nl.daldevio.android.lite.devices.rows.SwitchRow;
import nl.daldevio.android.lite.devices.rows.ThermostatRow;

public class DeviceRowFactory {


    public static DeviceRow createRow(Device device) {

        // The type comes from the app's selected plug, not from a plug passed in. The device's
        // type name must be a key there, or type is null and getFamily throws.
        DeviceType type = App.getInstance().getSelectedDevice().getAllowedDeviceTypes().get(device.getTypeName());
        LiteDeviceFamily family = type.getFamily();

        // A family that has no case below leaves the row null, and null is what gets returned.
        DeviceRow row = null;

        switch (family.getType()) {
            case SWITCH:
                row = new SwitchRow(device);
                break;
            case DIMMER:
                row = new DimmerRow(device);
                break;
            case CURTAIN:
                row = new CurtainRow(device);
                break;
            case THERMOSTAT:
                row = new ThermostatRow(device);
                break;
            case BULB:
                row = new BulbRow(device);
                break;
        }

        return row;
    }

}
