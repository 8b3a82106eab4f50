/*
 * Offers the actions available for one device family and type as a single-choice list, keeping the
 * chosen action object itself rather than a persisted string. The constructor builds the list and
 * preselects the first action. The dialog lists the same entries by position, and a tap stores the
 * action at that position, refreshes the summary and hands the action object to any change
 * listener.
 */
package nl.daldevio.android.lite.tasks;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.ListPreference;

import java.util.ArrayList;

import nl.daldevio.android.lite.devices.action.LiteDeviceAction;
import nl.daldevio.android.lite.devices.action.LiteDeviceActionType;
import nl.daldevio.android.lite.devices.device.DeviceType;
import nl.daldevio.android.lite.devices.family.LiteDeviceFamily;
import nl.daldevio.android.lite.plus.R;

public class DeviceActionPreference extends ListPreference implements DialogInterface.OnCancelListener {
	private ArrayList<LiteDeviceAction> actions;
	private LiteDeviceAction selectedAction;
	private DeviceType deviceType;
	private LiteDeviceFamily.LiteDeviceFamilyEnum family;
	
	public DeviceActionPreference(Context ctx, LiteDeviceFamily.LiteDeviceFamilyEnum family, DeviceType deviceType) {
		super(ctx);
		this.deviceType = deviceType;
		this.family = family;
		// Entries and entry values are both the localized names, so list positions, not values,
		// link each row back to its action.
		actions = LiteDeviceActionType.actionsFor(family, deviceType);

		CharSequence[] entries = new CharSequence[actions.size()];
		
		for(int i = 0; i < actions.size(); i++) {
			entries[i] = actions.get(i).getType().getLocalizedName();
		}
		
		setEntries(entries);
		setEntryValues(entries);

		// With no actions, selectedAction stays null and the summary shows the no-known-actions
		// text.
		if(actions.size() > 0){
			selectedAction = actions.get(0);
		}
	}
	
	@Override
	public CharSequence getSummary() {
		if(selectedAction != null) {
			return selectedAction.getType().getLocalizedName();
		} else {
			return getContext().getString(R.string.pref_actions_summary_no_known_actions);
		}
	}
	
	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		// indexOf yields -1 when nothing is selected, which leaves every row unchecked.
		builder.setSingleChoiceItems(getEntryValues(), actions.indexOf(selectedAction), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				selectedAction = actions.get(i);
				
				notifyChanged();
				dialogInterface.dismiss();
				if(getOnPreferenceChangeListener() != null) {
					getOnPreferenceChangeListener().onPreferenceChange(DeviceActionPreference.this, selectedAction);
				}
			}
		});

		// Without a positive button, tapping a row commits at once.
		builder.setPositiveButton(null, null);

		builder.setOnCancelListener(this);
		builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.cancel();
				DeviceActionPreference.this.onCancel(dialogInterface);
			}
		});
	}

	public void setSelectedAction(LiteDeviceAction action) {
		this.selectedAction = action;
		notifyChanged();
	}

	public LiteDeviceAction getSelectedAction() {
		return selectedAction;
	}


	@Override
	public void onCancel(DialogInterface dialog) {
	}
}
