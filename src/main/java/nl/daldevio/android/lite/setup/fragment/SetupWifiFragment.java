/*
 * Collects the password of the phone's current Wi-Fi before plug discovery. A receiver, registered
 * in onResume and removed in onPause, refreshes the shown SSID on Wi-Fi state and connectivity
 * broadcasts, then calls updateViews. updateViews switches between the location-permission panel
 * and the settings panel, and shows or hides the password row and Next. Next copies the SSID and
 * password into MacUtils static fields and passes the password in a bundle to
 * PlugDiscoveryFragment. A RESULT_OK from discovery opens SetupTasksFragment and finishes this
 * screen.
 */
package nl.daldevio.android.lite.setup.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import nl.daldevio.android.lite.plus.R;
import nl.daldevio.android.lite.setup.MacUtils;
import nl.daldevio.android.lite.setup.WifiHelper;
import nl.daldevio.android.ui.authentication.activity.ContentActivity;
import nl.daldevio.android.ui.authentication.base.MessageDialogFragment;
import nl.daldevio.android.ui.util.FadeAnimations;

public class SetupWifiFragment extends MessageDialogFragment
{
	private static final String TAG = "f";

	private Button wifiSettingsButton;
	private TextView ssidText;

	private EditText passwordField;

	private Button showHideButton;
	/**
	 * Tracks which input type the field has; reset to false when the field is emptied.
	 */
	private boolean passwordVisible = false;
	private View wifiSettingsLayout;
	private Button allowButton;

	private View needPermissionLayout;

	private Button nextButton;

	private ImageView passwordImage;
	/**
	 * Holds whichever location dialog was shown last, so onPause can dismiss it.
	 */
	private MaterialDialog locationDialog;

	OnClickListener nextClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// An empty password stops here with a dialog whose OK only closes it; any non-empty
			// text goes through unchecked.
			if (passwordField.getText().toString().length() == 0)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(getString(R.string.setup_wifi_nopasshprase_dialog_title));
				builder.setMessage(getString(R.string.setup_wifi_nopasshprase_dialog_message));
				builder.setPositiveButton(getString(R.string.dialog_ok), null);
				builder.show();
			}
			else
			{
				// The shown SSID text and the password are kept for the direct-connect step.
				MacUtils.wifiSsid=ssidText.getText().toString();
				MacUtils.wifiPassword=passwordField.getText().toString();


				// Request code 1 is what onActivityResult checks for before opening
				// SetupTasksFragment.
				Bundle bundle = new Bundle();
				bundle.putString("wifiPassword", passwordField.getText().toString());
				ContentActivity.startFragmentForResult(SetupWifiFragment.this, PlugDiscoveryFragment.class, bundle, 1);

				getActivity().overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
			}
		}
	};

	OnClickListener wifiSettingsClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// On return from the settings screen, onResume re-registers the receiver and refreshes
			// the views.
			startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
		}
	};

	OnTouchListener showHideTouchListener = new OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent motionEvent)
		{
			switch (motionEvent.getAction())
			{
				case MotionEvent.ACTION_DOWN:
				{
					// The caret position is saved so it can be put back after the input type
					// change.
					int cursorPos = passwordField.getSelectionStart();

					if (!passwordVisible)
					{
						// The mode flips on press, not release. ACTION_UP only clears the pressed
						// look, and both events are consumed, so no click is generated.
						passwordField.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
						showHideButton.setText(R.string.button_hide_password);
						passwordVisible = true;
					}
					else
					{
						passwordField.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
						showHideButton.setText(R.string.button_show_password);
						passwordVisible = false;
					}
					showHideButton.setPressed(true);
					passwordField.setSelection(cursorPos);

					return true;
				}
				case MotionEvent.ACTION_UP:
					showHideButton.setPressed(false);
					return true;
			}
			return false;
		}
	};

	private BroadcastReceiver wifiReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			final String action = intent.getAction();

			if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action))
			{
				//wifi is turned on/off
				final int extraWifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);

				switch (extraWifiState)
				{
					case WifiManager.WIFI_STATE_DISABLING:
					case WifiManager.WIFI_STATE_DISABLED:
					// Enabled and unknown states leave the text as it is; the connectivity
					// broadcast fills it in once connected.
					case WifiManager.WIFI_STATE_ENABLING:
						if (ssidText != null)
						{
							//reset ssid text
							ssidText.setText(getString(R.string.setup_disc_wifi_none_found));
						}

						break;
				}
			}
			else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action))
			{
				//wifi is found or disconnected
				ConnectivityManager connectivityManager = (ConnectivityManager) getActivity()
					.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

				// Only a connected Wi-Fi network updates the SSID. A disconnect keeps the old text
				// until a state broadcast resets it.
				NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

				if (networkInfo.isConnected())
				{
					//wifi is connected
					ssidText.setText(WifiHelper.getWifiSsid(context, true));
				}
			}

			// Every broadcast, matched or not, refreshes the layout.
			updateViews();
		}
	};


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_setup_wifi, null);

		needPermissionLayout = v.findViewById(R.id.needPermissionLayout);
		wifiSettingsLayout = v.findViewById(R.id.wifiSettingsLayout);
		allowButton = (Button) v.findViewById(R.id.allowButton);
		allowButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				requestLocationPermission();
			}
		});


		nextButton = (Button) v.findViewById(R.id.nextButton);
		nextButton.setOnClickListener(nextClickListener);

		Toolbar toolbar =
			(Toolbar) v.findViewById(R.id.toolbar);
		if (toolbar != null)
		{
			((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
			toolbar.setTitle(R.string.setup_disc_title);
			toolbar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp);
			toolbar.setNavigationOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					getActivity().onBackPressed();
				}
			});
		}

		getActivity().setTitle(R.string.setup_disc_title);

		ssidText = (TextView) v.findViewById(R.id.discSSIDText);
		passwordField = (EditText) v.findViewById(R.id.discPassword);
		passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// Enter or Done acts as Next. Returning false still lets the keyboard do its
				// default handling.
				if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE))
				{
					nextButton.performClick();
				}
				return false;
			}
		});
		passwordField.addTextChangedListener(new TextWatcher()
											 {
												 @Override
												 public void beforeTextChanged(CharSequence s, int start, int count, int after)
												 {

												 }

												 @Override
												 public void onTextChanged(CharSequence s, int start, int before, int count)
												 {

												 }

												 @Override
												 public void afterTextChanged(final Editable s)
												 {
													 // The button appears at once when text appears, but
													 // fades out over 300 ms only on the change from
													 // visible to invisible. showHideButton is assigned
													 // further down, which is fine because the watcher
													 // runs only on later edits.
													 final int oldVisibility = showHideButton.getVisibility();
													 int visibility = (passwordField.getText().length() > 0 ? View.VISIBLE : View.INVISIBLE);
													 if (visibility == View.VISIBLE)
														 showHideButton.setVisibility(visibility);
													 if (oldVisibility != visibility && visibility == View.INVISIBLE) {
														 FadeAnimations.fadeOutWithListener(showHideButton, 300, new Animation.AnimationListener()
														 {
															 @Override
															 public void onAnimationStart(Animation animation)
															 {

															 }

															 @Override
															 public void onAnimationEnd(Animation animation)
															 {
																 // After the fade the field goes back to masked
																 // input, so the next text typed starts hidden.
																 passwordField.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT
																	 | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
																 showHideButton.setText(R.string.button_show_password);
																 passwordVisible = false;

																 showHideButton.setVisibility(visibility);
																 showHideButton.clearAnimation();
															 }

															 @Override
															 public void onAnimationRepeat(Animation animation)
															 {

															 }
														 });
													 }
												 }
											 }
		);

		showHideButton = (Button) v.findViewById(R.id.button_hide_show);
		showHideButton.setOnTouchListener(showHideTouchListener);

		wifiSettingsButton = (Button) v.findViewById(R.id.discWifiSettingsButton);
		wifiSettingsButton.setOnClickListener(wifiSettingsClickListener);

		passwordImage = (ImageView) v.findViewById(R.id.discPasswordImage);

		return v;
	}

	private void registerWifiReceiver()
	{
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

		getActivity().registerReceiver(wifiReceiver, intentFilter);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		getView().setFocusableInTouchMode(true);
		getView().requestFocus();

		getView().setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK)
				{
					getActivity().setResult(Activity.RESULT_CANCELED);
					getActivity().finish();
					return true;
				}

				return false;
			}
		});

		// Registration here is paired with unregisterReceiver in onPause. updateViews runs at once
		// so the layout is right before any broadcast arrives.
		registerWifiReceiver();
		updateViews();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		getActivity().unregisterReceiver(wifiReceiver);
		if (locationDialog != null) {
			locationDialog.dismiss();
		}
	}

	private void updateViews()
	{
		// The two panels always have opposite visibility, since both read the same check.
		needPermissionLayout.setVisibility(isWifiSetupAvailable() ? View.VISIBLE : View.INVISIBLE);
		wifiSettingsLayout.setVisibility(isWifiSetupAvailable() ? View.INVISIBLE : View.VISIBLE);
		// Without a Wi-Fi connection there is no SSID to set up, so the password row is hidden and
		// Next is disabled.
		if (!WifiHelper.isWifiConnected(getActivity()))
		{
			passwordField.setVisibility(View.GONE);
			showHideButton.setVisibility(View.GONE);
			passwordImage.setVisibility(View.GONE);
			wifiSettingsButton.setVisibility(View.VISIBLE);
			nextButton.setEnabled(false);
			showHideButton.setVisibility(View.GONE);
		}
		else
		{
			wifiSettingsButton.setVisibility(View.GONE);
			passwordImage.setVisibility(View.VISIBLE);
			passwordField.setVisibility(View.VISIBLE);
			// Uses the same rule as the text watcher: the show/hide button is visible only when
			// there is text.
			int visibility = (passwordField.getText().length() > 0 ? View.VISIBLE : View.INVISIBLE);
			showHideButton.setVisibility(visibility);
			nextButton.setEnabled(true);
		}
	}

	/**
	 * True only on Oreo or later when either the coarse-location permission or the location
	 * setting is missing. For example, Oreo with permission granted but location off gives true,
	 * and the permission panel is shown. Before Oreo it is always false.
	 */
	private boolean isWifiSetupAvailable()
	{
		return WifiHelper.isOreoOrLater()
				&& (!hasLocationPermission() || !WifiHelper.isLocationEnabled(getContext()));
	}


	public void requestLocationPermission()
	{
		Log.d(TAG, "checking location");
		// Below M there is no runtime request, since permissions are granted at install.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			requestPermissions(new String[]{Manifest.permission
					.ACCESS_COARSE_LOCATION}, 99);
		}

	}

	private boolean hasLocationPermission()
	{
		Log.d(TAG, "we are getting the location");
		// status 0 means granted, which equals PermissionChecker.PERMISSION_GRANTED.
		final int status = getPermissionStatus(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION);
		return status == PermissionChecker.PERMISSION_GRANTED;
	}

	/**
	 * 0 = granted, 1 = denied with rationale to show, 2 = denied without rationale.
	 */
	public static int getPermissionStatus(Activity activity, String androidPermissionName)
	{
		// 0 = granted, 1 = denied with rationale to show, 2 = denied without rationale
		if (ContextCompat.checkSelfPermission(activity, androidPermissionName) != PackageManager.PERMISSION_GRANTED)
		{
			if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, androidPermissionName))
			{
				return 2;
			}
				return 1;

		}
		return PackageManager.PERMISSION_GRANTED;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		Log.d(TAG, "check : " + requestCode + permissions + grantResults);
		switch (requestCode)
		{
			case 99:
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					// Granted with location off opens a dialog pointing to the location settings.
					// The views are not refreshed here; updateViews runs on the next resume or
					// broadcast.
					if (!WifiHelper.isLocationEnabled(getActivity())) {
						showLocationDisabledDialog();
					}
					Log.d(TAG, "allowed");
				}
				else
				{
					// The denial dialog has only OK; the allow button stays visible for another
					// try.
					showLocationPermissionDialog();
					Log.d(TAG, "denied");
				}
				return;
		}
	}

	public void showLocationPermissionDialog()
	{
		locationDialog = new MaterialDialog.Builder(getContext())
				.theme(Theme.LIGHT)
				.content(R.string.setup_wifi_location_permission_description)
				.positiveText(R.string.dialog_ok)
				.show();
	}

	public void showLocationDisabledDialog()
	{
		// The positive button opens the system location settings; cancel only closes the dialog.
		locationDialog = new MaterialDialog.Builder(getContext())
				.theme(Theme.LIGHT)
				.content(R.string.setup_wifi_location_disable)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				})
				.positiveText(R.string.dialog_settings)
				.negativeText(R.string.dialog_cancel)
				.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Any RESULT_OK becomes this activity's result, so the welcome screen above also finishes
		// with RESULT_OK.
		if (resultCode == Activity.RESULT_OK)
		{
			getActivity().setResult(Activity.RESULT_OK);
		}

		// Only an OK from discovery (code 1) opens the tasks step. Any other result, such as Back
		// with RESULT_CANCELED, also finishes this screen.
		if (resultCode == Activity.RESULT_OK && requestCode == 1)
		{
			Log.d("SetupWifiFragment", "result ok");
			ContentActivity.start(getActivity(), SetupTasksFragment.class, null);
			getActivity().finish();
		}
		else
		{
			getActivity().finish();
		}
	}

}
