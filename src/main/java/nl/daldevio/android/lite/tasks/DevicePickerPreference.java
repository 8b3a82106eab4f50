/*
 * Dialog preference that lists the devices of App's selected plug and keeps the chosen Device
 * object instead of a persisted string value. Choosing an item stores the device, refreshes the
 * row and passes the Device itself as the new value to the change listener; getSummary shows its
 * name or a placeholder.
 */
package nl.daldevio.android.lite.tasks;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.util.AttributeSet;

import java.util.ArrayList;

import nl.daldevio.android.lite.application.App;
import nl.daldevio.android.lite.devices.device.Device;
import nl.daldevio.android.lite.plus.R;

/**
 * Lists the devices of the selected plug and keeps the chosen Device object rather than a stored
 * string value.
 */
public class DevicePickerPreference extends ListPreference implements DialogInterface.OnCancelListener {
	
	public DevicePickerPreference(Context context) {
		super(context);
		
	    // Requires a selected plug at construction; the attribute-set constructor leaves devices
	    // null, so the dialog and setSelectedDevice need this constructor.
	    devices = App.getInstance().getSelectedDevice().getLiteDevices();

        CharSequence[] entries = new CharSequence[devices.size()];
        CharSequence[] entryValues = new CharSequence[devices.size()];
        setEntries(entries);
        setEntryValues(entries);

        for(int i = 0; i < devices.size(); i++) {
            entries[i] = devices.get(i).getName();
            entryValues[i] = i + "";
        }
	}
	
	public DevicePickerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    private ArrayList<Device> devices;
	private Device selectedDevice;
	
	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		
		// indexOf returns -1 when nothing is selected or the device is not in this list, which
		// opens the dialog with no item checked.
		builder.setSingleChoiceItems(getEntryValues(), devices.indexOf(selectedDevice),
		new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the tapped position, used directly as an index into devices.
				selectedDevice = devices.get(which);
				notifyChanged();
				dialog.dismiss();
				if(getOnPreferenceChangeListener() != null) {
					getOnPreferenceChangeListener().onPreferenceChange(DevicePickerPreference.this, selectedDevice);
				}
			}
		});
		// No positive button, so one tap on an item both chooses and closes the dialog.
		builder.setPositiveButton(null, null);
		builder.setOnCancelListener(this);
		builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				onCancel(dialog);
			}
		});
	}
	
	@Override
	public CharSequence getSummary() {
		// Null before any choice or setSelectedDevice call.
		if(getSelectedDevice() == null) {
			return getContext().getString(R.string.pref_target_device_summary);
		}
		return selectedDevice.getName();
	}
	
	public Device getSelectedDevice() {
		return selectedDevice;
	}
	
	public void setSelectedDevice(Device device) {
		selectedDevice = device;

		int index = devices.indexOf(device);
		// The device is kept even when it is not in the list; only the stored list index is left
		// unchanged then.
		if(device != null && index != -1)
			setValueIndex(index);

		notifyChanged();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
	}
	
}
