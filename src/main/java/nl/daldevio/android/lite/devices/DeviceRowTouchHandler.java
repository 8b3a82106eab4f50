/*
 * Rate-limits touches per device, and finds a row's view holder and device by climbing the view
 * tree from the touched view; subclasses supply onTouch itself.
 */
package nl.daldevio.android.lite.devices;

import android.view.View;

import java.util.HashMap;

import nl.daldevio.android.lite.devices.device.Device;
import nl.daldevio.android.lite.devices.rows.RowViews;
import nl.daldevio.android.lite.plus.R;

/**
 * Class for handling touch events on device view
 */
public abstract class DeviceRowTouchHandler implements View.OnTouchListener {

    /**
     * Time of the last accepted touch per device, in milliseconds; a device without an entry
     * counts as 0, so its first touch passes.
     */
    private HashMap<Device, Long> lastClickTimes = new HashMap<>();
    private static int clickInterval = 1000;

    public boolean isTouchAllowed(View v, Device device) {
        long lastTime = 0;
        //check when this device was last clicked
        Long stored = lastClickTimes.get(device);

        if (stored != null) {
            lastTime = stored.longValue();
        }

        //allow if enough time has elapsed or the stop button was touched
        if (System.currentTimeMillis() - lastTime > clickInterval || v.getId() == R.id.stopButton) {
            lastClickTimes.put(device, System.currentTimeMillis());
            return true;
        }
        return false;
    }

    public RowViews findViewHolder(View v) {
        RowViews rowViews = (RowViews) v.getTag(R.id.viewHolder);
        // Climbs parents until one carries the viewHolder tag; findDevice climbs the same way for
        // the device tag.
        while (rowViews == null) {
            v = (View) v.getParent();
            rowViews = (RowViews) v.getTag(R.id.viewHolder);
        }
        return rowViews;
    }

    public Device findDevice(View v) {
        Device device = (Device) v.getTag(R.id.device);
        while (device == null) {
            v = (View) v.getParent();
            device = (Device) v.getTag(R.id.device);
        }
        return device;
    }
}
