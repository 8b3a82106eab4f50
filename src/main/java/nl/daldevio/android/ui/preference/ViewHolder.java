package nl.daldevio.android.ui.preference;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holds the views of a preference row created by {@link PreferenceBuilder}.
 */
public class ViewHolder {
    /**
     * Root of the row; bindViewHolder applies the background to it.
     */
    public View view;

    public ImageView icon;

    public TextView title;

    public LinearLayout widgetFrame;

    public TextView summary;

}
