/*
 * Builds a single preference row. The caller sets a title, a summary and a tag. `createView` then
 * inflates `row_preference`, collects its subviews into a `ViewHolder` and binds the stored values
 * into them. `bindViewHolder` can also be called on a holder made earlier by `createViewHolder`.
 */
package nl.daldevio.android.ui.preference;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import nl.daldevio.android.lite.plus.R;

/**
 * Builds and inflates preference rows.
 */
public class PreferenceBuilder {
    private Context context;

    public PreferenceBuilder(Context context) {
        this.context = context;

    }

    private CharSequence title;

    private CharSequence summary;

    /**
     * 0 means no icon; see `bindViewHolder`.
     */
    private int iconRes = 0;

    private int backgroundRes;

    private Object tag;

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public void setSummary(CharSequence summary) {
        this.summary = summary;
    }

    public int getLayoutResource() {
        return R.layout.row_preference;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public ViewHolder createViewHolder(View view) {
        ViewHolder vh = new ViewHolder();
        vh.view = view;
        vh.icon = (ImageView) view.findViewById(R.id.icon);

        vh.title = (TextView) view.findViewById(R.id.title);
        vh.widgetFrame = (LinearLayout) view.findViewById(R.id.widget_frame);
        vh.summary = (TextView) view.findViewById(R.id.summary);
        return vh;
    }

    public View createView() {
        View row;
        // Inflated without a parent, so the row is returned detached for the caller to add.
        row = LayoutInflater.from(context).inflate(getLayoutResource(), null);
        bindViewHolder(createViewHolder(row));
        return row;
    }

    public ViewHolder bindViewHolder(ViewHolder vh) {
        // With no icon resource, the icon is hidden with `GONE`, which takes it out of the layout
        // rather than leaving an empty gap.
        if (iconRes == 0) {
            vh.icon.setVisibility(View.GONE);
        } else {
            vh.icon.setImageResource(iconRes);
        }
        vh.title.setText(title);
        vh.summary.setText(summary);
        // A `backgroundRes` of 0 leaves the row's layout background unchanged.
        if (backgroundRes != 0) {
            vh.view.setBackgroundResource(backgroundRes);
        }
        return vh;
    }

}
