/*
 * Shows the curtain controls that a device type's actions call for, on a row whose controls
 * DeviceRow.bindRow has already hidden. Buttons come in pairs: Up or Down shows both up and down,
 * Left or Right shows both left and right, and Open or Close shows both open and close. Favorite
 * and Stop each show a single button.
 */
package nl.daldevio.android.lite.devices.rows;

import android.util.Log;
import android.view.View;

import nl.daldevio.android.lite.devices.action.LiteDeviceAction;
import nl.daldevio.android.lite.devices.action.LiteDeviceActionType;
import nl.daldevio.android.lite.devices.device.Device;

public class CurtainRow extends DeviceRow {

    public CurtainRow(Device device) {
        super(device);
    }

    @Override
    public RowViews updateRow(RowViews row) {
        for (LiteDeviceAction action : getDevice().getDeviceType().getActions()) {
            Log.d("curtainrow", "action = " + action);
            // If a type lists only Up, the down button still appears; its tag, built in bindRow,
            // then holds a command whose action is null.
            if (action.getType() == LiteDeviceActionType.Up || action.getType() == LiteDeviceActionType.Down) {
                row.upButton.setVisibility(View.VISIBLE);
                row.downButton.setVisibility(View.VISIBLE);
            }
            else if (action.getType() == LiteDeviceActionType.Left || action.getType() == LiteDeviceActionType.Right) {
                row.leftButton.setVisibility(View.VISIBLE);
                row.rightButton.setVisibility(View.VISIBLE);
            }
            else if (action.getType() == LiteDeviceActionType.Open || action.getType() == LiteDeviceActionType.Close) {
                row.openButton.setVisibility(View.VISIBLE);
                row.closeButton.setVisibility(View.VISIBLE);
            }
            else if (action.getType() == LiteDeviceActionType.Favorite) {
                row.favouriteButton.setVisibility(View.VISIBLE);
            }
            else if (action.getType() == LiteDeviceActionType.Stop) {
                row.stopButton.setVisibility(View.VISIBLE);
            }
        }
        return row;
    }
}
