/*
 * Shows a dimmer's controls from its device type's actions after DeviceRow.bindRow has hidden them
 * all: an On or Off action reveals the matching button, and a Range action sets, shows and enables
 * the seek bar.
 */
package nl.daldevio.android.lite.devices.rows;

import android.util.Log;
import android.view.View;

import nl.daldevio.android.lite.devices.action.LiteDeviceAction;
import nl.daldevio.android.lite.devices.action.LiteDeviceActionType;
import nl.daldevio.android.lite.devices.device.Device;

public class DimmerRow extends DeviceRow {

    public DimmerRow(Device device) {
        super(device);
    }

    @Override
    public RowViews updateRow(RowViews row) {
        for (LiteDeviceAction action : getDevice().getDeviceType().getActions()) {
            Log.d("dimmerrow", "action = " + action);
            if (action.getType() == LiteDeviceActionType.On) {
                row.onButton.setVisibility(View.VISIBLE);
            }
            else if (action.getType() == LiteDeviceActionType.Off) {
                row.offButton.setVisibility(View.VISIBLE);
            }
            else if (action.getType() == LiteDeviceActionType.Range) {
                // Bounds are applied only when present and not NaN; otherwise the bar keeps the
                // limit it had. intValue drops the fraction, so a maximum of 99.9 gives 99.
                if (action.getRangeMin() != null && !action.getRangeMin().isNaN()) {
                    row.seekBar.setMin(action.getRangeMin().intValue());
                }
                if (action.getRangeMax() != null && !action.getRangeMax().isNaN()) {
                    row.seekBar.setMax(action.getRangeMax().intValue());
                }
                // bindRow hides both the bar and its parent, so both are shown again here.
                row.seekBar.setVisibility(View.VISIBLE);
                ((View)row.seekBar.getParent()).setVisibility(View.VISIBLE);
                row.seekBar.setEnabled(true);
            }
        }
        return row;
    }
}
