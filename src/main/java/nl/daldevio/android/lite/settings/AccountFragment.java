/*
 * Shows the signed-in cloud account as a preference screen with a logout button, a learn-more link
 * and an optional back toolbar. onCreateView inflates the layout and loads the preference XML.
 * Each onResume then clears and reloads that XML, so the email summary shows the current cloud
 * username whenever the screen returns. Logging out clears stored credentials, resets the session
 * and finishes the hosting activity with a result code for its caller.
 */
package nl.daldevio.android.lite.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import nl.daldevio.android.lite.application.App;
import nl.daldevio.android.lite.devices.LitePlug;
import nl.daldevio.android.lite.plus.R;
import nl.daldevio.android.lite.ui.LiteBaseFragment;

public class AccountFragment extends LiteBaseFragment implements View.OnClickListener {
	/**
	 * Static, so every instance shares it; onCreate assigns it again from the singleton.
	 */
	private static App app = App.getInstance();

	private LitePlug device;
	private Preference emailPreference;
	private Button logoutButton;
	private TextView learnMoreView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = App.getInstance();
		device = app.getSelectedDevice();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getActivity().setTitle(getResources().getString(R.string.settings_account));

	}

	@Override
	public void onResume() {
		super.onResume();
		reloadPreferences();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_settings_account, container, false);
		addPreferencesFromResource(R.xml.fragment_account);

		emailPreference = findPreference("email");

		logoutButton = (Button) view.findViewById(R.id.logoutButton);
		logoutButton.setOnClickListener(this);

		emailPreference.setSummary(app.getSettings().getCloudUsername());

		learnMoreView = ((TextView) view.findViewById(R.id.clickLearnMore));
		learnMoreView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example/easyonline"));
				startActivity(i);
			}
		});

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
	 * Removing all preferences before adding the XML again keeps entries from doubling on each
	 * resume. The email preference must be looked up again because the earlier Preference object
	 * was discarded with the old entries.
	 */
	private void reloadPreferences() {
		if (this.getPreferenceScreen() != null) {
			getPreferenceScreen().removeAll();
			addPreferencesFromResource(R.xml.fragment_account);
			emailPreference = findPreference("email");
			emailPreference.setSummary(app.getSettings().getCloudUsername());
		}
	}

	@Override
	public void onClick(View view) {
		// Only the logout button registers this fragment as its click listener, so no view id
		// check is needed. Credentials are cleared and the session reset before finishing, so the
		// state is already signed out when the caller handles the result.
		app.getSettings().clearCredentials();
		app.resetSession();
		// result code signalling a logout to the calling activity
		getActivity().setResult(5454256);
		getActivity().finish();
	}
}
