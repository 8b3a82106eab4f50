/*
 * Shows app information, here a version preference, with an optional back toolbar. onCreateView
 * first sets the version summary to the version name alone. Each onResume rebuilds the screen from
 * XML and sets the summary again, this time with the version code appended.
 */
package nl.daldevio.android.lite.settings;

import android.os.Bundle;
import android.preference.Preference;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import nl.daldevio.android.lite.application.App;
import nl.daldevio.android.lite.devices.LitePlug;
import nl.daldevio.android.lite.plus.R;
import nl.daldevio.android.lite.ui.LiteBaseFragment;

public class InfoFragment extends LiteBaseFragment {
	/**
	 * Static and shared across instances; it stays null until onCreate runs, which comes before
	 * onCreateView in the fragment lifecycle.
	 */
	private static App app;

	private LitePlug device;
	private Preference versionPreference;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = App.getInstance();
		device = app.getSelectedDevice();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		getActivity().setTitle(getResources().getString(R.string.settings_info));
	}

	@Override
	public void onResume() {
		super.onResume();
		reloadPreferences();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_settings_info, container, false);
		addPreferencesFromResource(R.xml.fragment_info);

		versionPreference = findPreference("version");
		versionPreference.setSummary("App " + app.getVersionName());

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

	/**
	 * Clears the screen before loading the XML again so entries are not duplicated, then looks the
	 * version preference up again because the earlier object was removed. For version name 2.1 and
	 * code 14, the summary reads "App 2.1 (14)".
	 */
	private void reloadPreferences() {
		if (this.getPreferenceScreen() != null) {
			getPreferenceScreen().removeAll();
			addPreferencesFromResource(R.xml.fragment_info);
			versionPreference = findPreference("version");
			versionPreference.setSummary("App " + app.getVersionName() + " (" + app.getVersionCode() + ")");
		}
	}
}
