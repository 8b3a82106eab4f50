/*
 * A serializable record of a device being set up and the last setup step it has completed, passed
 * between setup screens in bundles under "progress".
 */
package nl.daldevio.android.lite.devices.device.edit.fragment;

import java.io.Serializable;

import nl.daldevio.android.lite.devices.device.Device;

public class DeviceSetupProgress implements Serializable {
    private Device device;
    private progressDoneTill doneTill;

    public DeviceSetupProgress(Device device, progressDoneTill till){
        this.device = device;
        this.doneTill = till;
    }

    public progressDoneTill getDoneTill() {
        return doneTill;
    }

    public void setDoneTill(progressDoneTill doneTill) {
        this.doneTill = doneTill;
    }

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    @Override
    public String toString() {
        return "DeviceSetupProgress{" +
                "device=" + device +
                ", doneTill=" + doneTill +
                '}';
    }

    /**
     * The constants follow the step order. A null doneTill means no step is done yet, and the edit
     * screen then opens family selection.
     */
    public enum progressDoneTill {
        FAMILY, TYPE, CODE, NAME, ICON
    }
}
