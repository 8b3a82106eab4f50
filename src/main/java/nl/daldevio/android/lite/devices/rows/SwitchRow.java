/*
 * Shows the on and off buttons for every switch, whatever actions its device type lists;
 * DeviceRow.bindRow keeps the other controls hidden.
 */
package nl.daldevio.android.lite.devices.rows;

import android.view.View;

import nl.daldevio.android.lite.devices.device.Device;

public class SwitchRow extends DeviceRow {

    public SwitchRow(Device device) {
        super(device);
    }

    @Override
    public RowViews updateRow(RowViews row) {
        row.onButton.setVisibility(View.VISIBLE);
        row.offButton.setVisibility(View.VISIBLE);
        return row;
    }

}
