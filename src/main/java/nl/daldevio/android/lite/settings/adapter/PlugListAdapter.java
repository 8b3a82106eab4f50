/*
 * Supplies the rows of the plug list: one row per plug, then one row for adding a plug. Plug rows
 * and their edit buttons are tagged with the plug identifier and share one click listener with the
 * add row, so the caller tells them apart by view id and reads the tag. No data set observers are
 * kept, so changes to the plug list appear only when the caller sets a new adapter.
 */
package nl.daldevio.android.lite.settings.adapter;

import android.database.DataSetObserver;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

import nl.daldevio.android.lite.application.App;
import nl.daldevio.android.lite.devices.LitePlug;
import nl.daldevio.android.lite.plus.R;

public class PlugListAdapter implements ListAdapter {
	/**
	 * The caller's list itself is kept, and getCount and getView read its size at call time.
	 */
	private ArrayList<LitePlug> plugs;
	private View.OnClickListener clickListener;

	public PlugListAdapter(ArrayList<LitePlug> plugs, View.OnClickListener clickListener) {
		this.plugs = plugs;
		this.clickListener = clickListener;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public boolean isEnabled(int i) {
		return true;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver dataSetObserver) {

	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {

	}

	@Override
	public int getCount() {
		// one extra row at the end for adding a plug
		return plugs.size() + 1;
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		// A new row is inflated on every call; convertView is not reused.
		View view;
		// Rows below plugs.size() are plugs; the single remaining row is the add entry. Example:
		// 3 plugs give rows 0 to 2 plus add row 3.
		if (position < plugs.size()) {
			view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.settings_plugs_item, null);

			RadioButton checked = ((RadioButton) view.findViewById(R.id.plugActiveCheckBox));
			TextView name = ((TextView) view.findViewById(R.id.plugItemText));
			name.setText(plugs.get(position).getName());
			view.setTag(plugs.get(position).getIdentifier());
			name.setTag(plugs.get(position).getIdentifier());

			// Marks the row of the selected device by checking its radio button and colouring its
			// name.
			if (plugs.get(position).getIdentifier().equals(App.getInstance().getSelectedDevice().getIdentifier())) {
				checked.setChecked(true);
				name.setTextColor(viewGroup.getResources().getColor(R.color.colorPrimary));
			}

			AppCompatButton button = ((AppCompatButton) view.findViewById(R.id.plugEditButton));
			button.setTag(plugs.get(position).getIdentifier());
			button.setOnClickListener(clickListener);
		} else {
			view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.settings_lite_plug_item, null);
			TextView name = ((TextView) view.findViewById(R.id.plugItemText));
			ImageView icon = ((ImageView) view.findViewById(R.id.plugIcon));
			icon.setImageDrawable(viewGroup.getResources().getDrawable(R.drawable.ic_lite));
			name.setText(viewGroup.getResources().getString(R.string.settings_add_plug));
			icon.setColorFilter(viewGroup.getResources().getColor(R.color.lotBlack));
		}

		// The whole row gets the same listener as its edit button; the two are told apart by view
		// id.
		view.setOnClickListener(clickListener);
		return view;
	}

	@Override
	public int getItemViewType(int i) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}
}
