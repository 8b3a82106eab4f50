/*
 * Shows the plug's devices as a list with one row per device. On each call, getView asks
 * DeviceRowFactory for a family-specific DeviceRow, and that row supplies the layout, creates the
 * view holder and binds the device. The count and the items are read live from
 * plug.getLiteDevices(), so a replaced or changed list shows on the next redraw.
 */
package nl.daldevio.android.lite.devices;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import nl.daldevio.android.lite.devices.device.Device;
import nl.daldevio.android.lite.devices.factory.DeviceRowFactory;
import nl.daldevio.android.lite.devices.rows.DeviceRow;
import nl.daldevio.android.lite.devices.rows.RowViews;
import nl.daldevio.android.lite.plus.R;
import nl.daldevio.android.lite.ui.LiteDiscreteSeekBar;

public class DeviceListAdapter extends BaseAdapter {
    private LitePlug plug;
    private Context context;

    private View.OnTouchListener touchListener;
    private LiteDiscreteSeekBar.ProgressListener seekBarListener;

    @Override
    public Object getItem(int position) {
        return getDevice(position);
    }

    public DeviceListAdapter(LitePlug plug, Context context, View.OnTouchListener touchListener, LiteDiscreteSeekBar.ProgressListener seekBarListener) {
        this.plug = plug;
        this.context = context;
        this.touchListener = touchListener;
        this.seekBarListener = seekBarListener;
    }

    @Override
    public int getCount() {
        return plug.getLiteDevices().size();
    }

    public Device getDevice(int position) {
        return plug.getLiteDevices().get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder is looked up under the R.id.viewHolder tag. A new view with a new holder is
        // created only when there is none.
        RowViews holder = convertView != null ? (RowViews) convertView.getTag(R.id.viewHolder) : null;

        Device device = getDevice(position);

        // Builds a new row object on every call and gives it the shared touch and seek bar
        // listeners before binding.
        DeviceRow row = DeviceRowFactory.createRow(device);
        row.setTouchListener(touchListener);
        row.setSeekBarListener(seekBarListener);

        if(holder == null) {
            convertView = LayoutInflater.from(context).inflate(row.getLayoutId(), null);
            holder = row.createViews(convertView);
        }
        // Stores the holder for reuse and the device, so code that has the row's root view can
        // reach its device.
        holder.root.setTag(R.id.viewHolder, holder);
        holder.root.setTag(R.id.device, device);
        // Clears a network image left over from a recycled row before the row binds the new
        // device.
        holder.customImage.setImageUrl(null, null);


        row.bindRow(holder);

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it belongs to a place in the list and changes when devices
        // are reordered.
        return position;
    }

}
