/*
 * Shows the icons of the device's family in a grid and offers a picture of the user's own, then
 * saves the choice. An icon tap or a picked picture both set the icon field of the inherited
 * deviceInfo and call save. The field pictureFile decides whether an upload follows. When adding,
 * save first sends addDevice, stores the returned id, then uploads or finishes. When editing, it
 * goes straight to the upload or to the finish. Both requests report failure to onErrorResponse,
 * which leaves the step open so the user can choose again.
 */
package nl.daldevio.android.lite.devices.device.edit.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import nl.daldevio.android.lite.communication.request.ApiRequests;
import nl.daldevio.android.lite.communication.response.AddDeviceResponse;
import nl.daldevio.android.lite.devices.icons.IconMapper;
import nl.daldevio.android.lite.error.ErrorHandler;
import nl.daldevio.android.lite.plus.R;

/**
 * Last wizard step: an icon of the device's family, or a picture of the user's own. A new device is
 * then added to the plug, and its picture uploaded; the progress returns marked as done up to ICON.
 */
public class AddDeviceIconFragment extends DeviceSetupFragment implements Response.ErrorListener {

    /**
     * Request code that links the chooser's result in onActivityResult to the start made by the
     * picture button.
     */
    private static final int pickPictureRequest = 1;

    /**
     * Icon resource ids in grid order; the adapter shows this array and the click handler indexes
     * it by position, so both must use the same array.
     */
    private Integer[] icons;
    /**
     * Local copy of the picked picture; null means a grid icon was chosen, and then save skips the
     * upload.
     */
    private File pictureFile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.edit_device_icon, container, false);

        icons = IconMapper.getIconOrder(getActivity(), deviceFamily);
        GridView iconGrid = (GridView) rootView.findViewById(R.id.iconGrid);
        // The layout resource 0 is never inflated by the adapter, because getView inflates
        // icon_item itself.
        iconGrid.setAdapter(new ArrayAdapter<Integer>(getActivity(), 0, icons) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled view is reused as is; otherwise icon_item is inflated, and its root
                // must be an ImageView for this cast.
                ImageView icon = convertView != null ? (ImageView) convertView : (ImageView) LayoutInflater.from(getContext()).inflate(R.layout.icon_item, parent, false);
                icon.setImageResource(getItem(position));
                return icon;
            }
        });
        iconGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The icon's name, not its resource id, is what deviceInfo keeps.
                deviceInfo.setIconUrl(IconMapper.getIconName(icons[position]));
                // Cleared so that a picture picked earlier is not uploaded with a grid icon.
                pictureFile = null;
                save();
            }
        });

        rootView.findViewById(R.id.pictureButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any app that can return an image may answer; the result arrives as a content Uri
                // in onActivityResult.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, pickPictureRequest);
            }
        });

        setupToolbar();
        return rootView;
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.add_dvc_icon_title);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request code or a result without a Uri changes nothing.
        if (requestCode == pickPictureRequest && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            // The picture is copied, because the upload reads it after the chooser's grant ends.
            pictureFile = new File(getActivity().getCacheDir(), "device_picture.jpg");
            // Both streams are closed by the try, whether the copy ends or fails.
            try (InputStream in = getActivity().getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(pictureFile)) {
                byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks until read reports the end of the stream.
                for (int read = in.read(buffer); read > 0; read = in.read(buffer)) {
                    out.write(buffer, 0, read);
                }
            } catch (IOException e) {
                // Returns before the icon is set, so a failed copy saves nothing.
                e.printStackTrace();
                return;
            }
            // "custom" marks the icon as the uploaded picture rather than a name from IconMapper.
            deviceInfo.setIconUrl("custom");
            save();
        }
    }

    /**
     * An edited device already has its id, so only its new picture is uploaded here; the edit
     * screen saves the rest.
     */
    private void save() {
        // No addDevice request when editing.
        if (getEditing()) {
            if (pictureFile != null) {
                uploadPicture();
            } else {
                finishStep();
            }
            return;
        }
        // The saving dialog stays until finishStep or onErrorResponse clears it.
        showMessageDialog(getString(R.string.add_dvc_saving_title), getString(R.string.add_dvc_saving_message));
        ApiRequests.addDevice(deviceRepository, deviceInfo, new Response.Listener<AddDeviceResponse>() {
            @Override
            public void onResponse(AddDeviceResponse response) {
                // The upload sends the same deviceInfo, so the new id is set before it.
                deviceInfo.setId(response.id);
                if (pictureFile != null) {
                    uploadPicture();
                } else {
                    finishStep();
                }
            }
        }, this);
    }

    private void uploadPicture() {
        // On the editing path save showed no dialog, so it is shown here.
        showMessageDialog(getString(R.string.add_dvc_saving_title), getString(R.string.add_dvc_saving_message));
        // The reply's body is not read; any success ends the step.
        ApiRequests.uploadFile(deviceRepository, deviceInfo, pictureFile, new Response.Listener<Object>() {
            @Override
            public void onResponse(Object response) {
                finishStep();
            }
        }, this);
    }

    /**
     * Clears the saving dialog, then hands the progress on to the inherited finishStep.
     */
    private void finishStep() {
        showMessageDialog(null, null);
        finishStep(DeviceSetupProgress.progressDoneTill.ICON);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Serves both the add and the upload request; the step is not finished, so the grid and
        // button stay usable.
        showMessageDialog(null, null);
        ErrorHandler.showErrorDialog(error, getActivity());
    }
}
