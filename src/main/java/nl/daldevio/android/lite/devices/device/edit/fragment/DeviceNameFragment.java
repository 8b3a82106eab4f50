/*
 * Lets the user name the device. The field is filled with the current name from deviceInfo. A text
 * watcher enables the next button only while the trimmed text is not empty. A tap stores the
 * trimmed name and finishes the step. When editing, the same button is labelled Save.
 */
package nl.daldevio.android.lite.devices.device.edit.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import nl.daldevio.android.lite.plus.R;

/**
 * Wizard step that names the device; returns the progress marked as done up to NAME.
 */
public class DeviceNameFragment extends DeviceSetupFragment {

    private EditText nameField;
    private Button nextButton;

    /**
     * The name is stored trimmed, e.g. "  Lamp " becomes "Lamp".
     */
    private View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            deviceInfo.setName(nameField.getText().toString().trim());
            finishStep(DeviceSetupProgress.progressDoneTill.NAME);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.edit_device_name, container, false);

        nameField = (EditText) rootView.findViewById(R.id.name);
        nextButton = (Button) rootView.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(nextClickListener);
        // Only the label changes; the click still ends the step the same way.
        if (getEditing()) {
            nextButton.setText(R.string.btn_save);
        }

        nameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A name of only spaces is no name.
                nextButton.setEnabled(s.toString().trim().length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The watcher is already attached, so this prefill runs it too.
        nameField.setText(deviceInfo.getName());
        // Sets the starting state from the prefilled text, so an empty name starts with the button
        // disabled.
        nextButton.setEnabled(nameField.getText().toString().trim().length() > 0);

        setupToolbar();
        return rootView;
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.add_dvc_name_title);
    }
}
