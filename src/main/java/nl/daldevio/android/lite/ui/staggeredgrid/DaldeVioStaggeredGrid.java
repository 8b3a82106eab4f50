package nl.daldevio.android.lite.ui.staggeredgrid;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Grid of device rows in a given number of columns.
 */
public class DaldeVioStaggeredGrid extends GridView {

    public DaldeVioStaggeredGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColumnCount(int columnCount) {
        setNumColumns(columnCount);
    }
}
