/*
 * Renders each device of a plug as a tile in a reorderable grid, showing its title, an icon and a
 * remove button. The icon is a built-in resource, a custom image loaded over the network, or the
 * icon of the device's family. The adapter keeps a list of devices whose removal is pending,
 * filled through addDevice and removeDevice. Only the holder's bind reads that list, so a change
 * shows only when the tile is drawn again. At that point the tile's remove button is disabled and
 * a progress wheel is shown.
 */
package nl.daldevio.android.lite.devices;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

import nl.daldevio.android.lite.communication.request.AppRequestQueue;
import nl.daldevio.android.lite.communication.request.CloudRequest;
import nl.daldevio.android.lite.devices.device.Device;
import nl.daldevio.android.lite.devices.device.DeviceType;
import nl.daldevio.android.lite.devices.icons.IconMapper;
import nl.daldevio.android.lite.plus.R;

import org.askerov.dynamicgrid.BaseDynamicGridAdapter;

public class DeviceGridAdapter extends BaseDynamicGridAdapter {
    // devices whose removal is in progress
    private ArrayList<Device> devices = new ArrayList<Device>();
    /**
     * Supplies the allowed device types used to look up each tile's type, and the plug id that
     * goes into custom image URLs.
     */
    private LitePlug plug;
    /**
     * Together with the device type's isSelectable, decides whether a tile shows its remove area.
     */
    private boolean editable = false;

    /**
     * Attached to every remove button during bind. The button's tag holds its device, so one
     * listener can tell which tile was tapped.
     */
    private View.OnClickListener removeClickListener;

    /**
     * The plug's device list is handed to the grid base class, which keeps its own copy for
     * reordering; DevicesFragment saves that order back to the plug.
     */
    public DeviceGridAdapter(Context context, LitePlug plug, int columnCount, View.OnClickListener removeClickListener, boolean editable) {
        super(context, plug.getLiteDevices(), columnCount);
        this.plug = plug;
        this.removeClickListener = removeClickListener;
        this.editable = editable;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Device device = (Device) getItem(position);
        ViewHolder holder;
        // A fresh view gets a new holder stored as its tag, while a recycled view reuses the
        // holder found in its tag.
        if(convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_dynamic_device, null);
            convertView.setBackgroundResource(R.drawable.shadow_background);
            holder = new ViewHolder();
            convertView.setTag(holder);

            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.image = (ImageView)convertView.findViewById(R.id.image);
            holder.layoutRemoveButton = convertView.findViewById(R.id.layout_removebutton);
            holder.removeButton = convertView.findViewById(R.id.removeButton);
            holder.removeProgressWheel = convertView.findViewById(R.id.remove_progress_wheel);
            holder.customImage = (NetworkImageView) convertView.findViewById(R.id.imageCustom);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // A recycled tile looks its custom image view up again and invalidates it, so the
            // image is redrawn before bind sets a new URL.
            holder.customImage = (NetworkImageView) convertView.findViewById(R.id.imageCustom);
            holder.customImage.invalidate();
        }

        holder.bind(device);

        // Runs after bind on every call, so a remove button hidden on a recycled view is made
        // visible again.
        convertView.findViewById(R.id.removeButton).setVisibility(View.VISIBLE);

        Log.d(getClass().getSimpleName(), "sorting grid device in " + parent.getClass().getSimpleName() + device.getName() + " number = " + position);

        return convertView;
    }

    private class ViewHolder extends DeviceRowViews {
        public View layoutRemoveButton;
        public View removeButton;
        public View removeProgressWheel;

        void bind(Device device) {
            // Every device's type name must be a key in the plug's allowed types; otherwise type
            // is null and the next line throws.
            DeviceType type = plug.getAllowedDeviceTypes().get(device.getTypeName());
            layoutRemoveButton.setVisibility(editable && type.isSelectable() ? View.VISIBLE : View.GONE);
            removeButton.setTag(device);
            // A device marked through addDevice keeps a disabled button with a spinning wheel
            // until removeDevice is called and the tile is drawn again.
            if (devices.contains(device)) {
                removeButton.setEnabled(false);
                removeButton.setVisibility(View.VISIBLE);
                removeProgressWheel.setVisibility(View.VISIBLE);
            } else {
                removeButton.setEnabled(true);
                removeProgressWheel.setVisibility(View.GONE);
            }
            // Clears any URL left over from a recycled tile before the icon is chosen, so an old
            // custom image cannot show on another device.
            customImage.setImageUrl(null, null);
            title.setText(device.getName());
            // Picks the icon in order: a mapped built-in icon first, then the network image when
            // the icon URL is exactly "custom", else the family icon.
            if (IconMapper.hasIcon(device.getIconUrl())) {
                image.setImageResource(IconMapper.getIconResource(device.getIconUrl()));
            } else {
                if (device.getIconUrl() != null && device.getIconUrl().equals("custom")) {
                    // For example, plug "p1" and device "d7" give the base URL followed by
                    // "plugs/p1/devices/d7/image".
                    String url = CloudRequest.getBaseUrl() + "plugs/" + plug.getId() + "/devices/" + device.getId() + "/image";
                    AppRequestQueue rq = AppRequestQueue.getInstance(customImage.getContext());
                    customImage.setVisibility(View.VISIBLE);
                    customImage.setImageUrl(url, rq.getImageLoader());
                } else {
                    customImage.setVisibility(View.GONE);
                    image.setImageResource(type.getFamily().getIconRes());
                }
            }
            if(removeButton!=null) {
                removeButton.setOnClickListener(removeClickListener);
            }
        }
    }

    /**
     * The list allows duplicates, so a device added twice needs two removeDevice calls before its
     * button is enabled again.
     */
    public void addDevice(Device device) {
        devices.add(device);
    }

    public void removeDevice(Device device) {
        devices.remove(device);
    }
}
