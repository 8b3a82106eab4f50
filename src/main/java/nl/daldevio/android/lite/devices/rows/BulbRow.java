/*
 * Reveals a light row's controls from its device type's actions: On and Off each show their own
 * button, and a Range action sets the bounds of the seek bar, then shows and enables it. It runs
 * after DeviceRow.bindRow has hidden every control, so views are only ever shown here.
 */
package nl.daldevio.android.lite.devices.rows;

import android.util.Log;
import android.view.View;

import nl.daldevio.android.lite.devices.action.LiteDeviceAction;
import nl.daldevio.android.lite.devices.action.LiteDeviceActionType;
import nl.daldevio.android.lite.devices.device.Device;

public class BulbRow extends DeviceRow {

    public BulbRow(Device device) {
        super(device);
    }

    @Override
    public RowViews updateRow(RowViews row) {
        for (LiteDeviceAction action : getDevice().getDeviceType().getActions()) {
            Log.d("bulbrow", "action = " + action);
            if (action.getType() == LiteDeviceActionType.On) {
                row.onButton.setVisibility(View.VISIBLE);
            }
            else if (action.getType() == LiteDeviceActionType.Off) {
                row.offButton.setVisibility(View.VISIBLE);
            }
            else if (action.getType() == LiteDeviceActionType.Range) {
                // A null or NaN bound leaves the seek bar's current limit; intValue truncates, so
                // a bound of 2.7 becomes 2.
                if (action.getRangeMin() != null && !action.getRangeMin().isNaN()) {
                    row.seekBar.setMin(action.getRangeMin().intValue());
                }
                if (action.getRangeMax() != null && !action.getRangeMax().isNaN()) {
                    row.seekBar.setMax(action.getRangeMax().intValue());
                }
                // The parent is shown as well, because bindRow hides both the bar and its parent.
                row.seekBar.setVisibility(View.VISIBLE);
                ((View)row.seekBar.getParent()).setVisibility(View.VISIBLE);
                row.seekBar.setEnabled(true);
            }
        }
        return row;
    }
}
