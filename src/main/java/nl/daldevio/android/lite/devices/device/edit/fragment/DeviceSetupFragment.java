/*
 * Base fragment for the steps of adding or editing a device. It rebuilds the device, its type and
 * its family from a serializable DeviceSetupProgress, reading the fragment arguments first and
 * then the saved instance state; because the saved state is read second, it wins. The type is
 * found by the device's type name in the selected plug's allowed device types, and the family
 * comes from that type. Subclasses inflate rootView and rely on onResume calling setupToolbar. A
 * step ends with finishStep, which hands a new progress back to the hosting activity as a
 * RESULT_OK result and finishes it.
 */
package nl.daldevio.android.lite.devices.device.edit.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import nl.daldevio.android.lite.application.App;
import nl.daldevio.android.lite.devices.LitePlug;
import nl.daldevio.android.lite.devices.device.Device;
import nl.daldevio.android.lite.devices.device.DeviceType;
import nl.daldevio.android.lite.devices.family.LiteDeviceFamily;
import nl.daldevio.android.lite.plus.R;
import nl.daldevio.android.ui.authentication.base.MessageDialogFragment;

public class DeviceSetupFragment extends MessageDialogFragment {

    public final int deviceDeletedResult = 324;


    protected final String tag = this.getClass().getSimpleName();
    /**
     * Derived from deviceType in onCreate; stays null when the progress carries no device or when
     * its type name is not among the allowed types.
     */
    protected LiteDeviceFamily deviceFamily;

    protected Device deviceInfo;

    protected DeviceType deviceType;

    protected DeviceSetupProgress progress;

    /**
     * Set to true in onCreate when the arguments contain the editingDevice key, whatever value is
     * stored under it.
     */
    protected boolean editing = false;
    /**
     * Kept only when onCreate restored progress from a saved state; null otherwise.
     */
    protected Bundle savedState;

    protected View rootView;
    /**
     * The plug selected in App, read in onCreate. Its allowed device types map type names to
     * DeviceType.
     */
    protected LitePlug deviceRepository;


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Progress is written only when set, so onCreate's restore branch runs only when an
        // earlier instance had progress.
        if (progress != null)
            outState.putSerializable("progress", progress);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be set before either lookup below, since both read the allowed types from it. The
        // fragment must also be created with arguments, because the next line reads them without a
        // null check.
        deviceRepository = App.getInstance().getSelectedDevice();
        if (this.getArguments().containsKey("progress")) {
            progress = (DeviceSetupProgress) this.getArguments().getSerializable("progress");

            deviceInfo = progress.getDevice();

            if (deviceInfo != null) {
                // A type name missing from the map leaves deviceType null, which in turn leaves
                // deviceFamily null.
                deviceType = deviceRepository.getAllowedDeviceTypes().get(deviceInfo.getTypeName());

                Log.d(this.getClass().getSimpleName(), "arguments found, we have: a devicetype:" + deviceInfo.getTypeName());
            }
            if (deviceType != null) {
                deviceFamily = deviceType.getFamily();
            }
            if (deviceFamily != null) {
                Log.d(this.getClass().getSimpleName(), "arguments found, we have: a devicefamily:" + getResources().getString(deviceFamily.getTitleRes()));
            }
        }

        if (this.getArguments().containsKey("editingDevice")) {
            Log.d(this.getClass().getSimpleName(), "we are editing");
            setEditing(true);
        }

        // Runs after the arguments branch, so a restored progress replaces the one given in the
        // arguments.
        if ((savedInstanceState != null) && (savedInstanceState.containsKey("progress"))) {
            progress = (DeviceSetupProgress) savedInstanceState.getSerializable("progress");

            deviceInfo = progress.getDevice();

            if (deviceInfo != null)
                deviceType = deviceRepository.getAllowedDeviceTypes().get(deviceInfo.getTypeName());

            if (deviceType != null)
                deviceFamily = deviceType.getFamily();

            savedState = savedInstanceState;
        }
    }

    /**
     * Does nothing until a subclass has set rootView, and nothing if the layout has no toolbar
     * view. The activity must be an AppCompatActivity for the cast to succeed. The back arrow
     * delegates to the activity's own back handling.
     */
    protected void setupToolbar() {
        if (rootView == null) return;
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            toolbar.setTitle(getToolbarTitle());
            toolbar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp);
            toolbar.setNavigationOnClickListener(new Toolbar.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
        }
    }

    /**
     * Subclasses may override this to change the title; the default is the add-device title.
     */
    protected String getToolbarTitle() {
        return getString(R.string.add_dvc_title);
    }

    @Override
    public void onResume() {
        super.onResume();

        setupToolbar();
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public boolean getEditing() {
        return editing;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    /**
     * Maps a step to the one before it along FAMILY, TYPE, CODE, NAME, ICON. For example,
     * previousStep(NAME) returns CODE. Any value without a case, FAMILY included, gives null.
     */
    protected DeviceSetupProgress.progressDoneTill previousStep(DeviceSetupProgress.progressDoneTill from) {
        switch (from) {

            case TYPE:
                return DeviceSetupProgress.progressDoneTill.FAMILY;
            case CODE:
                return DeviceSetupProgress.progressDoneTill.TYPE;
            case NAME:
                return DeviceSetupProgress.progressDoneTill.CODE;
            case ICON:
                return DeviceSetupProgress.progressDoneTill.NAME;
        }
        return null;

    }

    /**
     * Ends this step: the device, with the progress marked as done up to the given step, goes back
     * to the screen that opened it.
     */
    protected void finishStep(DeviceSetupProgress.progressDoneTill doneTill) {
        Bundle bundle = new Bundle();
        Intent intent = new Intent();
        // The progress wraps the current deviceInfo, which is null when no progress with a device
        // was found in onCreate.
        bundle.putSerializable("progress", new DeviceSetupProgress(deviceInfo, doneTill));
        intent.putExtras(bundle);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return container;
    }

}
