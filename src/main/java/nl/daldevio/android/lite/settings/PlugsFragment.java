/*
 * Lists the user's plugs so that one can be made active, edited or added. Rows come from
 * PlugListAdapter, which tags each plug row and edit button with the plug identifier and routes
 * all their clicks to onClick here, where the view id picks the action. Choosing a plug saves it
 * as selected, resets the session and finishes with a result code. The back key and the removal of
 * the last plug finish with that same code. The adapter is rebuilt on every resume and after an
 * edit reports a removal, because it never notifies the list of changes.
 */
package nl.daldevio.android.lite.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import nl.daldevio.android.lite.activity.MainActivity;
import nl.daldevio.android.lite.application.App;
import nl.daldevio.android.lite.devices.LitePlug;
import nl.daldevio.android.lite.devices.plug.edit.fragment.PlugEditFragment;
import nl.daldevio.android.lite.plus.R;
import nl.daldevio.android.lite.settings.adapter.PlugListAdapter;
import nl.daldevio.android.lite.ui.LiteBaseFragment;
import nl.daldevio.android.ui.authentication.activity.ContentActivity;

public class PlugsFragment extends LiteBaseFragment implements View.OnClickListener {
	private boolean dismissed = false;
	private static App app = App.getInstance();
	private LitePlug device;
	private ListView plugsList;

	private PlugListAdapter plugsAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = App.getInstance();
		device = app.getSelectedDevice();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		getActivity().setTitle(getString(R.string.settings_plugs_title, getString(R.string.settings_plug_name)));
	}

	@Override
	public void onResume() {
		super.onResume();

		// The root view only receives key events while it holds focus, so it is made focusable in
		// touch mode and focused before the key listener is attached.
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
				// Acting only on key up means one back press triggers this once, not once for down
				// and again for up.
				if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						// result code asking the calling activity to refresh
						getActivity().setResult(55456);
						getActivity().finish();
						getActivity().overridePendingTransition(R.anim.hw_fade_in, R.anim.hw_fade_out);

						return true;
					}
				}

				return false;
			}
		});

		// A fresh adapter here makes the list show the current device list each time the screen
		// resumes.
		plugsAdapter = new PlugListAdapter(app.getDevices(), this);
		plugsList.setAdapter(plugsAdapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_settings_plugs, container, false);

		plugsList = (ListView) view.findViewById(R.id.plugsList);

		Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
		if (toolbar != null) {
			((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
			toolbar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp);
			toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					getActivity().onBackPressed();
				}
			});
		}

		return view;
	}

	@Override
	public void onClick(View view) {
		// Tags set by the adapter carry the plug identifier. The add row carries no tag, and its
		// branch does not read one.
		if (view.getId() == R.id.plugListItem) {
			String identifier = (String) view.getTag();
			// The selection is saved before the session is reset and the activity finishes.
			app.getSettings().setSelectedPlugId(identifier);
			app.getSettings().save();
			app.resetSession();
			getActivity().setResult(55456);
			getActivity().finish();
		} else if (view.getId() == R.id.plugEditButton) {
			String identifier = (String) view.getTag();
			Bundle bundle = new Bundle();
			bundle.putString(PlugEditFragment.plugToEditKey, identifier);
			ContentActivity.startFragmentForResult(this, PlugEditFragment.class, bundle, 1);
		} else if (view.getId() == R.id.settingsLitePlugItem) {
			MainActivity.startAddPlug(getActivity());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// With no plugs left the screen closes instead of showing only the add row; otherwise the
		// list is rebuilt without the removed plug.
		if (resultCode == PlugEditFragment.plugRemovedResult) {
			if (app.getDevices() == null || app.getDevices().size() < 1) {
				getActivity().setResult(55456);
				getActivity().finish();
				getActivity().overridePendingTransition(R.anim.hw_fade_in, R.anim.hw_fade_out);
			} else {
				plugsAdapter = new PlugListAdapter(app.getDevices(), this);
				plugsList.setAdapter(plugsAdapter);
			}

		}
	}
}
