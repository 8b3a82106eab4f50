/*
 * Lets the user pick one device and one action for it, plus a slider value when the action takes a
 * range, and returns the choice as an ActionBundle in the activity result. onActivityCreated reads
 * an existing bundle from the arguments. initPreferences then builds a device picker, and
 * rebuildBehaviour rebuilds the action and slider rows each time the device, action or value
 * changes. selectedDevice, selectedAction, rangeAction and rangeValue are the shared state that
 * those listeners write and buildBundle reads. deviceStore must be set before initPreferences,
 * since rebuildBehaviour looks up device types in it.
 */
package nl.daldevio.android.lite.tasks;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import nl.daldevio.android.lite.application.App;
import nl.daldevio.android.lite.devices.LitePlug;
import nl.daldevio.android.lite.devices.action.LiteDeviceAction;
import nl.daldevio.android.lite.devices.action.LiteDeviceActionType;
import nl.daldevio.android.lite.devices.device.Device;
import nl.daldevio.android.lite.devices.device.DeviceType;
import nl.daldevio.android.lite.devices.family.LiteDeviceFamily;
import nl.daldevio.android.lite.plus.R;

public class ActionEditFragment extends PreferenceFragment implements View.OnClickListener {

    private LitePlug deviceStore;
    private Device selectedDevice;
    private LiteDeviceAction selectedAction;
    /**
     * Holds the last Range action that rebuildBehaviour found for the current device and action;
     * buildBundle stores it in place of a dimmer's On action.
     */
    private LiteDeviceAction rangeAction;
    /**
     * Holds the slider value; null means none is chosen yet, and createRangePreference then sets
     * it to half the slider maximum.
     */
    private Integer rangeValue = null;
    private DevicePickerPreference devicePicker;
    private PreferenceCategory behaviourCategory;
    /**
     * Set to true when an existing bundle comes in through the arguments; here it only picks the
     * toolbar title.
     */
    private boolean editMode = false;
    private AppCompatButton doneButton;
    private View rootView;
    private Toolbar toolbar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_action, container, false);

        doneButton = (AppCompatButton) view.findViewById(R.id.done);
        doneButton.setOnClickListener(this);

        rootView = view;
        // At this point toolbar is still null, because onActivityCreated assigns it, so this call
        // leaves the toolbar alone and the call from onResume does the setup.
        setupToolbar();

        return view;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        if (getArguments() != null) {
            // A bundle under "actionbundle" means an existing action is being edited; without one
            // the screen starts empty in add mode.
            ActionBundle actionBundle = (ActionBundle) getArguments().getSerializable("actionbundle");
            if (actionBundle != null) {
                selectedDevice = actionBundle.getDevice();
                if (selectedDevice != null) {
                    // Replace the stored device with the matching instance of the selected plug
                    for (Device device : App.getInstance().getSelectedDevice().getLiteDevices()) {
                        // Ids are compared with equals; when no device of the selected plug
                        // matches, the deserialized device is kept.
                        if (device.getId().equals(selectedDevice.getId())) {
                            selectedDevice = device;
                            break;
                        }
                    }
                }
                selectedAction = actionBundle.getAction();
                // The stored value can be null, and the slider then falls back to its default in
                // createRangePreference.
                rangeValue = actionBundle.getValue();
                editMode = true;
            }
        }
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar.setTitle(editMode ? R.string.activity_title_edit_action : R.string.activity_title_add_action);

        // This must come before initPreferences, because rebuildBehaviour reads the allowed device
        // types from deviceStore.
        deviceStore = App.getInstance().getSelectedDevice();
        initPreferences();
        super.onActivityCreated(savedInstanceState);
    }

    protected void setupToolbar() {
        if (getActivity() != null && toolbar != null) {
            if (toolbar != null) {
                ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
                toolbar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp);
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().onBackPressed();
                    }
                });
            }
        }
    }

    public void onResume() {
        super.onResume();
        setupToolbar();
    }

    private void initPreferences() {
        // Each call starts from a fresh, empty screen, so any earlier rows are discarded.
        setPreferenceScreen(getPreferenceManager().createPreferenceScreen(getActivity()));

        devicePicker = new DevicePickerPreference(getActivity());
        devicePicker.setTitle(getString(R.string.pref_target_device));
        // Picking another device clears the action and value, since they belong to the previous
        // device's type, and rebuilds the rows below.
        devicePicker.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Log.d("AAA", "CHANGED TO " + newValue);
                selectedDevice = (Device) newValue;
                selectedAction = null;
                rangeValue = null;
                rebuildBehaviour();
                return true;
            }
        });
        getPreferenceScreen().addPreference(devicePicker);
        // Preselects the device from the arguments; with none, the picker starts without a
        // selection and no behaviour rows appear.
        devicePicker.setSelectedDevice(selectedDevice);
        rebuildBehaviour();
    }

    /**
     * Tears down the behaviour category and builds it anew from the current fields, so every
     * change listener can simply update a field and call this again. It also refreshes whether
     * Done is enabled.
     */
    private void rebuildBehaviour() {
        if (behaviourCategory != null) {
            behaviourCategory.removeAll();
            getPreferenceScreen().removePreference(behaviourCategory);
        }
        if (selectedDevice != null) {
            behaviourCategory = new PreferenceCategory(getActivity());
            behaviourCategory.setTitle(R.string.pref_behaviour);
            getPreferenceScreen().addPreference(behaviourCategory);

            // Device types are keyed by the device's type name; the type supplies the action list
            // and the family used below.
            DeviceType deviceType = deviceStore.getAllowedDeviceTypes().get(selectedDevice.getTypeName());

            DeviceActionPreference actionPreference = new DeviceActionPreference(getActivity(), selectedDevice.getDeviceFamily(), deviceType);
            actionPreference.setTitle(getString(R.string.pref_action));
            // A dimmer that is switched on is stored as its range action (buildBundle): it reopens as On
            if (selectedAction != null && selectedAction.getType() == LiteDeviceActionType.Range
                    && deviceType.getFamily().getType() == LiteDeviceFamily.LiteDeviceFamilyEnum.DIMMER) {
                // The loop has no break, so if several actions are of type On, the last one wins.
                for (LiteDeviceAction action : deviceType.getActions()) {
                    if (action.getType() == LiteDeviceActionType.On) {
                        selectedAction = action;
                    }
                }
            }
            // With no stored action, the preference's own default becomes the selection, so
            // buildBundle has an action to store.
            if (selectedAction != null) {
                actionPreference.setSelectedAction(selectedAction);
            } else {
                selectedAction = actionPreference.getSelectedAction();
            }
            behaviourCategory.addPreference(actionPreference);
            actionPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // A new action resets the value, so the slider, if any, starts from its
                    // default.
                    selectedAction = (LiteDeviceAction) newValue;
                    rangeValue = null;
                    rebuildBehaviour();
                    return true;
                }
            });

            // Adds one slider for each Range action returned for the chosen action, and
            // rangeAction keeps the last of them. When there are none, rangeAction keeps its
            // earlier value.
            for (LiteDeviceAction action : LiteDeviceActionType.rangeActionsFor(deviceType, actionPreference.getSelectedAction())) {
                if (action.getType() == LiteDeviceActionType.Range) {
                    rangeAction = action;
                    SeekBarPreference seekBarPreference = createRangePreference(action, selectedDevice.getDeviceFamily());
                    behaviourCategory.addPreference(seekBarPreference);
                }
            }

        }
        doneButton.setEnabled(isComplete());
    }

    private SeekBarPreference createRangePreference(LiteDeviceAction action, LiteDeviceFamily.LiteDeviceFamilyEnum family) {
        SeekBarPreference seekBarPreference = new SeekBarPreference(getActivity());

        // Limits come as nullable decimals and are truncated by intValue; a missing or NaN limit
        // gives 0 to 100. For example, a max of 30.7 becomes 30.
        if (action.getRangeMax() != null && !action.getRangeMax().isNaN()) {
            seekBarPreference.setMax(action.getRangeMax().intValue());
        } else {
            seekBarPreference.setMax(100);
        }

        if (action.getRangeMin() != null && !action.getRangeMin().isNaN()) {
            seekBarPreference.setMin(action.getRangeMin().intValue());
        } else {
            seekBarPreference.setMin(0);
        }

        if (family == LiteDeviceFamily.LiteDeviceFamilyEnum.DIMMER) {
            seekBarPreference.setTitle(getString(R.string.pref_dimmer_value));
            seekBarPreference.setUnit("%");
        } else if (family == LiteDeviceFamily.LiteDeviceFamilyEnum.THERMOSTAT) {
            seekBarPreference.setTitle(getString(R.string.pref_thermostat_value));
            seekBarPreference.setUnit("\u00B0");
        } else {
            seekBarPreference.setTitle(getString(R.string.pref_range_value));
        }

        // The default is half the maximum by integer division, not the middle of the range: a max
        // of 100 gives 50, and a min of 10 with a max of 31 gives 15.
        if (rangeValue == null) {
            rangeValue = seekBarPreference.getMax() / 2;
        }
        seekBarPreference.setValue(rangeValue);

        seekBarPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Rebuilding after each slider move recreates the slider with the stored value and
                // refreshes the Done button.
                rangeValue = (Integer) newValue;
                rebuildBehaviour();
                return true;
            }
        });
        return seekBarPreference;
    }

    /**
     * Done is enabled only when both a device and an action are set.
     */
    private boolean isComplete() {
        return buildBundle() != null && buildBundle().getAction() != null && buildBundle().getDevice() != null;
    }

    public ActionBundle buildBundle() {
        ActionBundle bundle = new ActionBundle();
        if (selectedDevice != null) {
            DeviceType deviceType = deviceStore.getAllowedDeviceTypes().get(selectedDevice.getTypeName());

            // A dimmer that is switched on is stored as its range action
            if (deviceType.getFamily().getType() == LiteDeviceFamily.LiteDeviceFamilyEnum.DIMMER && selectedAction.getType() == LiteDeviceActionType.On) {
                // A dimmer's On is saved as its range action together with the slider value, and
                // rebuildBehaviour maps it back to On when the action is reopened.
                bundle.setAction(rangeAction);
            } else {
                bundle.setAction(selectedAction);
            }
        }
        // The value is set whether or not the action uses a range.
        bundle.setValue(rangeValue);
        bundle.setDevice(selectedDevice);
        return bundle;
    }

    @Override
    public void onClick(View v) {
        if (v == doneButton) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("actionbundle", buildBundle());
            // The caller's index is passed back unchanged, and a missing index argument yields 0.
            // These result keys match the ones TaskEditFragment.onActivityResult reads to replace
            // or append the action.
            returnIntent.putExtra("index", getArguments().getInt("index"));
            getActivity().setResult(Activity.RESULT_OK, returnIntent);
            getActivity().finish();
        }
    }
}
