/*
 * Shows a thermostat's day and night buttons and its seek bar from its device type's actions, on a
 * row that DeviceRow.bindRow has already reset. For a Range action it doubles the bar's bounds and
 * installs a transformer that halves each displayed value.
 */
package nl.daldevio.android.lite.devices.rows;

import android.util.Log;
import android.view.View;

import nl.daldevio.android.lite.devices.action.LiteDeviceAction;
import nl.daldevio.android.lite.devices.action.LiteDeviceActionType;
import nl.daldevio.android.lite.devices.device.Device;
import nl.daldevio.android.lite.ui.LiteDiscreteSeekBar;

public class ThermostatRow extends DeviceRow {

    public ThermostatRow(Device device) {
        super(device);
    }

    @Override
    public RowViews updateRow(RowViews row) {
        for (LiteDeviceAction action : getDevice().getDeviceType().getActions()) {
            Log.d("thermostatrow", "action = " + action.toString());
            if (action.getType() == LiteDeviceActionType.DayMode) {
                row.dayButton.setVisibility(View.VISIBLE);
            }
            else if (action.getType() == LiteDeviceActionType.NightMode) {
                row.nightButton.setVisibility(View.VISIBLE);
            }
            else if (action.getType() == LiteDeviceActionType.Range) {
                // A missing or NaN bound leaves the bar's current limit in place, and that limit
                // is then doubled like a set one.
                if (action.getRangeMin() != null && !action.getRangeMin().isNaN()) {
                    row.seekBar.setMin(action.getRangeMin().intValue());
                }
                if (action.getRangeMax() != null && !action.getRangeMax().isNaN()) {
                    row.seekBar.setMax(action.getRangeMax().intValue());
                }
                // The seek bar works in doubled units so it can step by halves
                row.seekBar.setMin(row.seekBar.getMin() * 2);
                // Example: an action range of 5 to 30 becomes 10 to 60 on the bar.
                row.seekBar.setMax(row.seekBar.getMax() * 2);
                // Replaces the integer transformer that bindRow installed, so a bar value of 43 is
                // shown as 21.5. The next bind restores the integer transformer.
                row.seekBar.setNumericTransformer(new LiteDiscreteSeekBar.NumericTransformer() {
                    @Override
                    public Number transform(int value) {
                        return value / 2f;
                    }
                });
                row.seekBar.setVisibility(View.VISIBLE);
                ((View)row.seekBar.getParent()).setVisibility(View.VISIBLE);
                row.seekBar.setEnabled(true);
            }
        }
        return row;
    }
}
