package nl.daldevio.android.lite.ui.staggeredgrid;

import android.content.Context;
import android.util.AttributeSet;

import com.etsy.android.grid.StaggeredGridView;

/**
 * Grid of device rows in a given number of columns, each row under the last one of its column.
 */
public class DaldeVioStaggeredGrid extends StaggeredGridView {

    /**
     * Only the XML constructor exists, so the grid is made by inflating a layout.
     */
    public DaldeVioStaggeredGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The column count takes effect only once the grid has a width: its columns are placed then. */
    @Override
    protected void onSizeChanged(int w, int h) {
        if (w > 0) {
            super.onSizeChanged(w, h);
        }
    }
}
