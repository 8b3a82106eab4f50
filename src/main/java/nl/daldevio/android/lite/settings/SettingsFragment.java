/*
 * Builds the main settings screen from XML, with entries for app info, the cloud account, leaving
 * demo mode and the selected plug. The screen is filled only on resume, and only once a device is
 * selected. Demo mode hides the account and plug sections; any other mode hides the demo entry and
 * adds a preference for the selected device. Clicks open InfoFragment, AccountFragment or
 * PlugsFragment in a ContentActivity for result, or restart to the main screen from demo mode.
 */
package nl.daldevio.android.lite.settings;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;

import nl.daldevio.android.lite.application.App;
import nl.daldevio.android.lite.application.LogoutHelper;
import nl.daldevio.android.lite.application.UserMode;
import nl.daldevio.android.lite.devices.LitePlug;
import nl.daldevio.android.lite.plus.R;
import nl.daldevio.android.lite.ui.LiteBaseFragment;
import nl.daldevio.android.ui.authentication.activity.ContentActivity;
import nl.daldevio.android.ui.widget.preference.LotPreference;

public class SettingsFragment extends LiteBaseFragment implements Preference.OnPreferenceClickListener {
	private static App app;

	private PreferenceCategory plugCategory;
	private PreferenceCategory accountCategory;
	private PreferenceCategory generalCategory;
	private Preference infoPreference;
	private Preference accountPreference;
	private Preference demoPreference;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = App.getInstance();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Without a selected device the screen is left as it was, which is empty on the first
		// resume because nothing else here adds preferences.
		if (app.getSelectedDevice() == null) {
			return;
		}

		reloadPreferences();
	}

	private void reloadPreferences() {
		// Guarded because the preference screen is null until preferences have been added once.
		if (this.getPreferenceScreen() != null) {
			getPreferenceScreen().removeAll();
		}

		addPreferencesFromResource(R.xml.fragment_settings);

		plugCategory = (PreferenceCategory) findPreference("plugCategory");
		accountCategory = (PreferenceCategory) findPreference("accountCategory");
		generalCategory = (PreferenceCategory) findPreference("generalCategory");

		infoPreference = findPreference("info");
		infoPreference.setOnPreferenceClickListener(this);
		infoPreference.setSummary("App " + app.getVersionName());

		accountPreference = findPreference("account");
		accountPreference.setOnPreferenceClickListener(this);
		accountPreference.setSummary(app.getSettings().getCloudUsername());

		demoPreference = findPreference("demo");
		demoPreference.setOnPreferenceClickListener(this);

		// The category and preference fields are looked up again on every reload, so the removals
		// here act on the objects just loaded.
		if (app.getUserMode() == UserMode.Demo) {
			getPreferenceScreen().removePreference(accountCategory);
			getPreferenceScreen().removePreference(accountPreference);
			getPreferenceScreen().removePreference(plugCategory);
		} else {
			getPreferenceScreen().removePreference(demoPreference);
			Preference devicePreference = this.createDevicePreference(app.getSelectedDevice());
			plugCategory.addPreference(devicePreference);
		}
	}

	/**
	 * Builds an entry titled with the device name that opens the plug list when clicked. Its icon
	 * is tinted with the primary colour when the device equals the selected one.
	 */
	private Preference createDevicePreference(LitePlug device) {
		LotPreference preference = new LotPreference(getActivity());
		preference.setIcon(R.drawable.ic_action_lite);
		if (device.equals(app.getSelectedDevice())) {
			preference.setIconTint(getResources().getColor(R.color.colorPrimary));
		}

		preference.setTitle(device.getName());
		preference.setOnPreferenceClickListener(this);

		return preference;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Matches by reference against the fields set in the latest reload, so the comparisons
		// track the objects now on screen. The device entry is not stored in a field and falls
		// through to the final branch. Returning true marks the click as handled.
		if (preference == infoPreference) {
			Bundle bundle = new Bundle();
			ContentActivity.startForResult(getActivity(), InfoFragment.class, bundle, 1);
		} else if (preference == accountPreference) {
			Bundle bundle = new Bundle();
			ContentActivity.startForResult(getActivity(), AccountFragment.class, bundle, 1);
		} else if (preference == demoPreference) {
			LogoutHelper.restartToMain(getActivity());
		} else {
			// the only other clickable preference is the device entry
			ContentActivity.startForResult(getActivity(), PlugsFragment.class, new Bundle(), 1);
		}

		return true;
	}
}
