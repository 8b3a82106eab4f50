package nl.daldevio.android.lite.devices.device.edit.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import nl.daldevio.android.lite.application.App;
import nl.daldevio.android.lite.communication.request.ApiRequests;
import nl.daldevio.android.lite.communication.response.EditDeviceResponse;
import nl.daldevio.android.lite.devices.icons.IconMapper;
import nl.daldevio.android.lite.devices.device.Device;
import nl.daldevio.android.lite.error.ErrorHandler;
import nl.daldevio.android.lite.messages.LabelFormatter;
import nl.daldevio.android.lite.plus.R;
import nl.daldevio.android.lite.tasks.ActionBundle;
import nl.daldevio.android.lite.tasks.TaskHolder;
import nl.daldevio.android.lite.tasks.TaskLabels;
import nl.daldevio.android.ui.authentication.activity.ContentActivity;
import nl.daldevio.android.ui.preference.PreferenceBuilder;

import org.json.JSONException;

/**
 * Hub screen of the wizard: when adding, it starts each step screen in turn; when editing an
 * existing device, it shows its fields for editing.
 */
public class DeviceEditFragment extends DeviceSetupFragment {

    private Button nextButton;
    /**
     * True while a step screen is open, so onResume does not start that step a second time before
     * its result comes in.
     */
    private boolean returning = false;
    private App app = App.getInstance();
    private TextView nameText;
    private TextView typeText;
    private TextView pairText;
    private ImageView iconView;
    private TextView customText;
    private TextView taskLabel;
    private LinearLayout nameLayout;
    private LinearLayout iconLayout;
    private LinearLayout pairLayout;
    private LinearLayout tasksLayout;

    /**
     * Every row starts its editor with request code 42 and the current progress, so the result
     * returns through onActivityResult.
     */
    private View.OnClickListener layoutClickListener = new View.OnClickListener (){
        @Override
        public void onClick(View v) {
            // open the edit screen for the tapped row
            Bundle bundle = new Bundle();
            bundle.putSerializable("progress", progress);
            bundle.putString("editingDevice", "");
            if(v == nameLayout){
                ContentActivity.startFragmentForResult(DeviceEditFragment.this, DeviceNameFragment.class, bundle, 42);
            } else if(v == iconLayout){
                // open the icon select screen
                ContentActivity.startFragmentForResult(DeviceEditFragment.this, AddDeviceIconFragment.class, bundle, 42);
            } else if(v == pairLayout){
                // open the code entry screen
                ContentActivity.startFragmentForResult(DeviceEditFragment.this, DeviceCodeFragment.class, bundle, 42);
            }
        }
    };

    private View.OnClickListener nextClickListener = new View.OnClickListener (){
        @Override
        public void onClick(View v) {
            // request device edit intent
            ApiRequests.editDevice(deviceRepository, deviceInfo,
                    new DeviceEditCallback(), new DeviceEditCallback());

            // show a spinner that we are updating
            showMessageDialog("Editing", "Editing device");
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(tag, "starting device edit fragment");

        // check whether an existing device is being edited
        if(getArguments() != null && getArguments().getSerializable("editingDevice") != null){
            // get the device to be edited
            deviceInfo = (Device) getArguments().getSerializable("editingDevice");

            // get the device info for info about the section
            deviceType = deviceRepository.getAllowedDeviceTypes().get(deviceInfo.getTypeName());
            deviceFamily = deviceType.getFamily();

            // the existing device has all steps done
            progress = new DeviceSetupProgress(deviceInfo, DeviceSetupProgress.progressDoneTill.ICON);

            // put to true, so we don't call openNextStep() when resuming
            setEditing(true);

            try {
                Log.d(tag, deviceInfo.toJson().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.edit_manage_device_fragment, container, false);

        nextButton = (Button) rootView.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(nextClickListener);

        // get the layouts with listeners
        iconLayout = (LinearLayout) rootView.findViewById(R.id.iconLayout);
        iconView = (ImageView) rootView.findViewById(R.id.icon);
        iconLayout.setOnClickListener(layoutClickListener);
        customText = (TextView) rootView.findViewById(R.id.customText);

        nameLayout = (LinearLayout) rootView.findViewById(R.id.nameLayout);
        nameText = (TextView) rootView.findViewById(R.id.name);
        nameLayout.setOnClickListener(layoutClickListener);

        typeText = (TextView) rootView.findViewById(R.id.type);

        pairLayout = (LinearLayout) rootView.findViewById(R.id.pairLayout);
        pairText = (TextView) rootView.findViewById(R.id.pair);
        pairLayout.setOnClickListener(layoutClickListener);

        tasksLayout = (LinearLayout) rootView.findViewById(R.id.tasksLayout);
        taskLabel = (TextView) rootView.findViewById(R.id.taskLabel);

        setupToolbar();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        if(!getEditing() && !returning){
            openNextStep();
        }

        setupToolbar();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        returning = false;

        // Result code 0 (RESULT_CANCELED) means the step was backed out of, so progress steps back
        // one stage; with no progress there is nothing to go back to and the wizard closes. A
        // device being edited keeps its progress: its editors are opened from its rows.
        if(resultCode == Activity.RESULT_CANCELED){
            Log.d(tag, "going back");
            if(progress == null || progress.getDoneTill() == null){
                Log.d(tag, "going back - finished");
                // we are back, stop now!
                getActivity().finish();
            } else if(!getEditing()) {
                Log.d(tag, "going back in progress, current progress was " + progress.getDoneTill());
                // we have progress, go back in steps
                progress.setDoneTill(previousStep(progress.getDoneTill()));
                Log.d(tag, "going back in progress, progress is now " + progress.getDoneTill());
            }
        } else if(resultCode == deviceDeletedResult){
            // we have deleted a device, our job here is done
            getActivity().finish();
        } else if(data != null){
            // get progress and set family and type for use
            if(data.hasExtra("progress")){
                // The step hands back the whole progress; the device type and family are then
                // derived again from its device's type name.
                progress = (DeviceSetupProgress) data.getSerializableExtra("progress");
                deviceInfo = progress.getDevice();
                if(deviceInfo != null){
                    deviceType = deviceRepository.getAllowedDeviceTypes().get(deviceInfo.getTypeName());
                }

                if(deviceType != null){
                    deviceFamily = deviceType.getFamily();
                }
            }
        }

        // log the result
        Log.d(tag, "result = " + resultCode);
        Log.d(tag, "request = " + requestCode);
        if(data != null){
            Log.d(tag, "data " + data.toString());
        } else {
            Log.d(tag, "data is null");
        }
    }

    @Override
    protected String getToolbarTitle() {
        if(getEditing()){
            return deviceInfo.getName();
        } else {
            return super.getToolbarTitle();
        }
    }

    /**
     * Sends the user to the screen after the step named in doneTill: null goes to family
     * selection, then FAMILY to type, TYPE to code, CODE to name and NAME to icon.
     */
    private void openNextStep(){
        Bundle bundle = new Bundle();
        bundle.putSerializable("progress", progress);

        if(getEditing()) {
            bundle.putInt("editingDevice", 0);
        }

        if(progress == null || progress.getDoneTill() == null){
            // open the family selection, we don't have anything yet
            returning = true;
            // Family selection starts with no progress, because nothing has been chosen yet.
            ContentActivity.startFragmentForResult(this, DeviceFamilySelectFragment.class, null, 42);
            Log.d(tag, "opening device type select");
        } else {
            // there is progress, open the next item
            if(progress.getDoneTill() == DeviceSetupProgress.progressDoneTill.FAMILY) {
                // open the device type screen
                returning = true;
                ContentActivity.startFragmentForResult(this, DeviceTypeFragment.class, bundle, 42);
                Log.d(tag, "opening device type select");
            } else if(progress.getDoneTill() == DeviceSetupProgress.progressDoneTill.TYPE){
                // open the pairState code generator
                returning = true;
                ContentActivity.startFragmentForResult(this, DeviceCodeFragment.class, bundle, 42);
                Log.d(tag, "opening generate pairState");
            } else if(progress.getDoneTill() == DeviceSetupProgress.progressDoneTill.CODE){
                // open the details
                returning = true;
                ContentActivity.startFragmentForResult(this, DeviceNameFragment.class, bundle, 42);
                Log.d(tag, "opening set details");
            } else if(progress.getDoneTill() == DeviceSetupProgress.progressDoneTill.NAME){
                // open the icon select screen
                returning = true;
                ContentActivity.startFragmentForResult(this, AddDeviceIconFragment.class, bundle, 42);
                Log.d(tag, "opening set details");
            } else if(progress.getDoneTill() == DeviceSetupProgress.progressDoneTill.ICON){
                if(getEditing()) {
                    // open the manage device
                    ContentActivity.startFragmentForResult(this, DeviceEditFragment.class, bundle, 42);
                    Log.d(tag, "opening settings screen");
                }
                // we are done, go to overview
                App.getInstance().resetSession();
                getActivity().finish();
            }
        }
    }

    @Override
    protected void setupToolbar(){
        super.setupToolbar();

        if(deviceInfo != null && deviceFamily != null && deviceType != null && rootView != null){
            // update all the fields in this fragment, as we have a device
            typeText.setText(deviceType.getDisplayName());
            nameText.setText(deviceInfo.getName());
            if(deviceInfo.getCode() != null && deviceInfo.getCode().length() > 0){
                pairText.setText(getString(R.string.edit_dvc_pair_ok));
            } else {
                pairText.setText(R.string.edit_dvc_no_code);
            }

            // set the icon based on the icon module
            iconView.setVisibility(IconMapper.isCustomIcon(deviceInfo) ? View.GONE : View.VISIBLE);
            customText.setVisibility(IconMapper.isCustomIcon(deviceInfo) ? View.VISIBLE : View.GONE);

            if(IconMapper.isCustomIcon(deviceInfo)){
                // set the flag showing this custom icon
                customText.setText(R.string.edit_dvc_custom);
            } else if(IconMapper.hasIcon(deviceInfo.getIconUrl())){
                // set the icon from the iconmapper
                iconView.setImageDrawable(getResources().getDrawable(IconMapper.getIconResource(deviceInfo.getIconUrl())));
            } else {
                // we do not have an icon, so set the icon to the family one
                iconView.setImageDrawable(getResources().getDrawable(deviceFamily.getIconRes()));
            }
        }

        // hide the code option if we have an "outlet"
        if(getDeviceType() != null && deviceType.getName().equals("plug_outlet")){
            pairLayout.setVisibility(View.GONE);
        }

        // get the tasks we may have for this device
        List<TaskHolder> tasks = App.getInstance().getTasks();
        List<String> taskLabels = new ArrayList<>();

        // Cleared first because this method runs on every resume; otherwise the task rows would be
        // added again each time.
        tasksLayout.removeAllViews();
        if(deviceInfo != null) {
            // only add the task views when the device info exists
            for (TaskHolder task : tasks) {
                List<ActionBundle> actions = task.getTask().getActions();
                if(actions.size() > 0){
                    for (ActionBundle action : actions) {
                        // A task appears once for each of its actions that targets this device, so
                        // a task with two such actions shows two rows.
                        if (action.getDevice().getId().equals(deviceInfo.getId())) {
                            // create the preferenceBuilder item
                            PreferenceBuilder preferenceBuilder = new PreferenceBuilder(getActivity());

                            // set the task name + repeat
                            preferenceBuilder.setTitle(LabelFormatter.format(task.getTask()) + " - " + TaskLabels.describeRepetition(task.getTask().getDays(), true, true));
                            // set the label of the preference view item
                            preferenceBuilder.setSummary(TaskLabels.describeDeviceAction(deviceInfo, action));

                            // set the tag for search when we save the editing actions
                            preferenceBuilder.setTag(action);

                            // add the view to the layout
                            View created = preferenceBuilder.createView();
                            tasksLayout.addView(created);
                        }
                    }
                }
            }
        }

        // add a message if there aren't any tasks
        if(tasksLayout.getChildCount() == 0) {
            // create the preferenceBuilder item
            PreferenceBuilder preferenceBuilder = new PreferenceBuilder(getActivity());
            preferenceBuilder.setTitle(getString(R.string.edit_device_no_tasks_title));
            preferenceBuilder.setSummary(getString(R.string.edit_device_no_tasks_message));

            // add the view to the layout
            View created = preferenceBuilder.createView();
            tasksLayout.addView(created);
        }
    }

    /**
     * Handles both success and error for the edit request; either way the loading dialog is
     * closed.
     */
    private class DeviceEditCallback implements Response.ErrorListener, Response.Listener<EditDeviceResponse> {

        @Override
        public void onErrorResponse(VolleyError error) {
            // hide the loader
            showMessageDialog(null, null);
            ErrorHandler.showErrorDialog(error, getActivity());
        }

        @Override
        public void onResponse(EditDeviceResponse response) {
            // get the device and update local stuff
            app.getSelectedDevice().replaceDevice(deviceInfo);

            // send a broadcast that the devicelist needs to be updated
            app.sendBroadcast(new Intent("DEVICELIST_UPDATED"));

            // show a toast saying it has been saved
            Toast.makeText(getActivity(), deviceType.getDisplayName() + " " + deviceInfo.getName() + " has been saved", Toast.LENGTH_LONG).show();

            // hide the loader
            showMessageDialog(null, null);

            // successful, go back
            getActivity().finish();
        }
    }
}
