package org.askerov.dynamicgrid;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Stand-in for DynamicGrid's BaseDynamicGridAdapter (not served): the adapter of a
 * DynamicGridView over the list it is given, which a drag in edit mode reorders in place.
 */
public abstract class BaseDynamicGridAdapter extends BaseAdapter {

    private final Context context;
    private final List<Object> items;
    private final int columnCount;

    @SuppressWarnings("unchecked")
    protected BaseDynamicGridAdapter(Context context, List<?> items, int columnCount) {
        this.context = context;
        this.items = (List<Object>) items;
        this.columnCount = columnCount;
    }

    public Context getContext() {
        return context;
    }

    public List<Object> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    int getColumnCount() {
        return columnCount;
    }

    /**
     * Moves the item at one position to another, the items in between shifting by one.
     */
    void reorder(int from, int to) {
        items.add(to, items.remove(from));
        notifyDataSetChanged();
    }
}
