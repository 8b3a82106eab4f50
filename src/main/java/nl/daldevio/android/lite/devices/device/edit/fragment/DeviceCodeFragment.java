/*
 * Handles the code step of device setup. The user asks the server to pair a device of the chosen
 * type, and the returned code is stored on deviceInfo. A preview row of the device then appears,
 * and its actions can be tried against the server with that code. The setupToolbar override is the
 * refresh point, run from onResume and after each pair response; it syncs the button labels, the
 * next button's enabled state and the preview with the current code. The next button hands a setup
 * progress marked done through CODE back to the calling activity and closes it.
 */
package nl.daldevio.android.lite.devices.device.edit.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.daldevio.nl.hwvolley.response.CloudJSONResponse;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import nl.daldevio.android.lite.communication.response.PairResponse;
import nl.daldevio.android.lite.devices.factory.DeviceRowFactory;
import nl.daldevio.android.lite.devices.DeviceRowTouchHandler;
import nl.daldevio.android.lite.devices.device.Device;
import nl.daldevio.android.lite.devices.rows.DeviceRow;
import nl.daldevio.android.lite.devices.rows.RowViews;
import nl.daldevio.android.lite.communication.request.ApiRequests;
import nl.daldevio.android.lite.communication.request.DeviceCommand;
import nl.daldevio.android.lite.communication.request.ExtendedDeviceCommand;
import nl.daldevio.android.lite.messages.ConfirmDialogs;
import nl.daldevio.android.lite.plus.R;
import nl.daldevio.android.lite.ui.LiteDiscreteSeekBar;
import nl.daldevio.android.ui.authentication.activity.ContentActivity;
import nl.daldevio.android.ui.util.FadeAnimations;

public class DeviceCodeFragment extends DeviceSetupFragment {

    private View previewLayout;
    private LinearLayout previewContainer;
    private TextView subHeaderView;
    private Button nextButton;
    private Button generateCodeButton;
    private ImageView iconView;
    private AppCompatTextView readInstructionsView;

    /**
     * Each click sends a fresh pair request through requestCode, which also opens a waiting dialog
     * that the pair callbacks close again.
     */
    private View.OnClickListener generateCodeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            requestCode();
        }
    };

    private View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The progress travels under the key "progress" with deviceInfo and the CODE stage, so
            // the calling activity can read both from the result intent.
            Bundle bundle = new Bundle();
            Intent intent = new Intent();
            bundle.putSerializable("progress", new DeviceSetupProgress(deviceInfo, DeviceSetupProgress.progressDoneTill.CODE));
            intent.putExtras(bundle);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    };

    private View.OnClickListener instructionsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // The dialog's button listener is empty, so pressing it only dismisses the dialog.
                ConfirmDialogs.createInstructionsDialog(getActivity(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }, deviceInfo.getDeviceType()).show();
            } catch (ActivityNotFoundException ex) {
                // If no activity can handle an intent raised while building or showing the dialog,
                // a long toast asks for a web browser instead of the exception escaping the click.
                Toast.makeText(getActivity(),
                        "No application can handle this request."
                                + " Please install a webbrowser",
                        Toast.LENGTH_LONG).show();
                ex.printStackTrace();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is inherited; the setupToolbar override checks it for null before touching the
        // icon and generate button.
        rootView = inflater.inflate(R.layout.edit_device_generate_code, container, false);
        previewLayout = rootView.findViewById(R.id.previewLayout);
        previewContainer = (LinearLayout) rootView.findViewById(R.id.previewContainer);
        subHeaderView = (TextView) rootView.findViewById(R.id.subHeader);
        subHeaderView.setText(getString(R.string.add_dvc_genrte_code, deviceInfo.getDeviceType().getName()));
        nextButton = (Button) rootView.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(nextClickListener);
        // In edit mode only the label changes to save; the click still returns the same progress
        // result and finishes.
        if (getEditing()) {
            nextButton.setText(R.string.btn_save);
        }
        generateCodeButton = (Button) rootView.findViewById(R.id.generateCodeButton);
        generateCodeButton.setOnClickListener(generateCodeClickListener);

        iconView = (ImageView)rootView.findViewById(R.id.icon);
        readInstructionsView = (AppCompatTextView) rootView.findViewById(R.id.readInstructions);
        readInstructionsView.setOnClickListener(instructionsClickListener);



        // This calls the parent's toolbar setup directly, not the override below, so the
        // code-dependent state is first applied when onResume runs.
        super.setupToolbar();
        return rootView;
    }

    @Override
    protected String getToolbarTitle() {
        return getResources().getString(R.string.add_dvc_genrte_generate_title);
    }

    @Override
    protected void setupToolbar() {
        super.setupToolbar();

        // The generate button reads "again" once any non-empty code exists; an empty or null code
        // keeps the first-time label.
        if (deviceInfo != null && rootView != null ) {
            iconView.setImageDrawable(getResources().getDrawable(deviceFamily.getIconRes()));
            if(deviceInfo.getCode() != null && deviceInfo.getCode().length() > 0){
                generateCodeButton.setText(R.string.add_dvc_genrte_generate_code_again);
            } else {
                generateCodeButton.setText(R.string.add_dvc_genrte_generate_code);
            }
        }

        // Next needs a code longer than two characters: "ab" keeps it disabled and "abc" enables
        // it.
        if (deviceInfo.getCode() != null && deviceInfo.getCode().length() > 2) {
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
        }


        // Once a code exists, show a live preview row of the device (added only once)
        if (deviceInfo.getCode() != null) {
            previewLayout.setVisibility(View.VISIBLE);
            // The lookup for R.id.row_device inside the container keeps repeated refreshes from
            // adding a second preview row.
            if (previewContainer.findViewById(R.id.row_device) == null) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                DeviceRow deviceListRow = DeviceRowFactory.createRow(deviceInfo);
                // Touch and seek-bar events get separate listener instances, but both send test
                // actions with the current code.
                deviceListRow.setTouchListener(new DeviceActionListener());
                deviceListRow.setSeekBarListener(new DeviceActionListener());
                RowViews holder = deviceListRow.createViews(inflater.inflate(deviceListRow.getLayoutId(), null));
                // The holder and the device are stored on the row root under fixed ids, so a
                // touched view can be traced back to its row data.
                holder.root.setTag(R.id.viewHolder, holder);
                holder.root.setTag(R.id.device, deviceInfo);
                // The row's container part is hidden in the preview.
                holder.container.setVisibility(View.GONE);
                deviceListRow.bindRow(holder);
                previewContainer.addView(holder.root);
            }
        } else {
            previewLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-running the refresh here also picks up changes made in the edit screen that the
        // preview icon opens.
        setupToolbar();
    }

    /**
     * The waiting dialog is shown right after the request is queued; both outcomes of PairCallback
     * close it with null title and text.
     */
    private void requestCode(){
        PairCallback listener = new PairCallback();
        ApiRequests.pairDevice(deviceRepository, deviceType, listener, listener);
        showMessageDialog(getString(R.string.add_dvc_genrte_generate_title), getString(R.string.add_dvc_genrte_code_summary));
    }

    /**
     * A single instance serves as both the success and the error listener for one pair request.
     */
    private class PairCallback implements Response.ErrorListener, Response.Listener<PairResponse> {
        @Override
        public void onErrorResponse(VolleyError error) {
            // On failure the stored code stays as it was; the refresh just redraws the current
            // state.
            showMessageDialog(null, null);
            setupToolbar();
        }

        @Override
        public void onResponse(PairResponse response) {
            // Next is enabled here directly, but the refresh below reapplies the length rule, so a
            // code of two characters or fewer ends up disabled again.
            deviceInfo.setCode(response.value);
            nextButton.setEnabled(true);
            progress.setDevice(deviceInfo);
            showMessageDialog(null, null);
            setupToolbar();
        }
    }

    /**
     * Handles input from the preview row and sends each action as a test command built from the
     * row's command plus the setup's code and type name.
     */
    private class DeviceActionListener extends DeviceRowTouchHandler implements View.OnTouchListener, Response.ErrorListener, Response.Listener<CloudJSONResponse>, LiteDiscreteSeekBar.ProgressListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            RowViews holder = findViewHolder(v);
            Device device = findDevice(v);
            ImageView imageView = holder.image;
            // The command comes from the touched view's tag; a view without one gets only the
            // pressed visuals and sends nothing.
            DeviceCommand deviceCommand = (DeviceCommand)v.getTag();

            if (device != null) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (isTouchAllowed(v, device) && deviceCommand != null) {
                        // The test command pairs the row command's plug id, action and value with
                        // the code from this setup step.
                        ExtendedDeviceCommand command = new ExtendedDeviceCommand(deviceCommand.getPlugId(), deviceInfo.getCode(),deviceInfo.getTypeName(), deviceCommand.getAction(), deviceCommand.getValue());
                        Log.d(tag, "Should perform action: " + deviceCommand.getAction().getType());
                        ApiRequests.testAction(command,this, this);
                    }
                    // Pressing tints the icon from dark grey to the primary colour; the release
                    // branch animates it back.
                    FadeAnimations.animateTint(imageView, getResources().getColor(R.color.lotDarkGrey), getResources().getColor(R.color.colorPrimary));
                    imageView.setPressed(true);
                    v.setPressed(true);
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // Only a completed release on the icon or custom image opens the device
                    // editor, passing the device and request code 1; a cancel never does.
                    if ((v == imageView || v == holder.customImage) && event.getAction() != MotionEvent.ACTION_CANCEL) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("editingDevice", device);
                        ContentActivity.startForResult(getActivity(), DeviceEditFragment.class, bundle, 1);
                    }
                    // The tint is reversed only when the icon is still pressed, so a release
                    // without a matching press leaves it alone.
                    if (imageView.isPressed()) {
                        FadeAnimations.animateTint(imageView, getResources().getColor(R.color.colorPrimary), getResources().getColor(R.color.lotDarkGrey));
                        imageView.setPressed(false);
                    }
                    v.setPressed(false);
                }
            }
            // Returning true for every event keeps the later UP and CANCEL events coming to this
            // listener.
            return true;
        }

        /**
         * Test action results are ignored; neither success nor failure changes the preview.
         */
        @Override
        public void onResponse(CloudJSONResponse response) {

        }

        @Override
        public void onErrorResponse(VolleyError error) {

        }

        @Override
        public void onStartTrackingTouch(LiteDiscreteSeekBar seekBar) {
            Log.d(tag, "start tracking touch");
        }

        @Override
        public void onStopTrackingTouch(LiteDiscreteSeekBar seekBar) {
            Log.d(tag, "stop tracking touch");
        }

        @Override
        public void onProgressCommitted(LiteDiscreteSeekBar seekBar) {
            DeviceCommand deviceCommand = (DeviceCommand) seekBar.getTag();
            // The seek bar's transformed progress is sent as text; a progress of 42 becomes the
            // value "42".
            ExtendedDeviceCommand command = new ExtendedDeviceCommand(deviceCommand.getPlugId(), deviceInfo.getCode(), deviceInfo.getTypeName(), deviceCommand.getAction(), seekBar.getTransformedProgress() + "");
            Log.d(tag, "Should perform action: " + deviceCommand.getAction().getType());
            ApiRequests.testAction(command,this, this);
        }
    }

}
