/*
 * Holds the views that device list rows and grid tiles share: the title, a built-in icon and a
 * network-loaded custom image.
 */
package nl.daldevio.android.lite.devices;

import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

public class DeviceRowViews {
    public TextView title;
    public ImageView image;
    public NetworkImageView customImage;
}
