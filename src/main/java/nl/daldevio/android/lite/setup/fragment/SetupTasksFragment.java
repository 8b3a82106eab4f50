/*
 * Turns the device's position into a saved plug location. Next sets nextClicked and, once
 * fine-location permission is granted, startLocating shows progress, arms a 20-second timeout and
 * registers this fragment with the app's DataStore. onLocationChanged keeps each fix and, while
 * nextClicked holds, stops listening and calls saveTimezone. Two flags are shared across threads
 * and callbacks: waitingForFix says whether the listener is registered and lets the timeout act,
 * and nextClicked says whether a fix should be saved. The timeout runs on its own Timer thread and
 * ends in a retry dialog; a failed request ends in a save-error dialog.
 */
package nl.daldevio.android.lite.setup.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.model.LatLng;

import java.util.Timer;
import java.util.TimerTask;

import nl.daldevio.android.lite.application.App;
import nl.daldevio.android.lite.communication.request.ApiRequests;
import nl.daldevio.android.lite.communication.response.PlugsResponse;
import nl.daldevio.android.lite.devices.LitePlug;
import nl.daldevio.android.lite.location.DataStore;
import nl.daldevio.android.lite.plus.R;
import nl.daldevio.android.ui.authentication.base.MessageDialogFragment;

/**
 * Setup step that gets the device position and sends it through setPlugLocation for the plug
 * handed on under plugIdKey, else the selected one; the app's plug takes the place from the reply.
 * Finishing with RESULT_OK, from a save or from skip/exit in the error dialogs, tells the caller
 * this step is done.
 */
public class SetupTasksFragment extends MessageDialogFragment implements LocationListener
{
	private static final String TAG = "d";

	/**
	 * Keys looked up on the hosting activity's intent, where only their presence matters
	 * (hasExtra); plugIdKey is read from the fragment arguments instead.
	 */
	public static String separateFromSetupKey = "seperateFromSetup";
	public static String isUpdateKey = "isUpdate";
	public static String plugIdKey = "plugId";

	/**
	 * Latest fix, null until the first onLocationChanged; once set, Next saves it at once instead
	 * of waiting for a new fix.
	 */
	private LatLng location;

	private Button nextButton;
	private Button skipButton;

	/**
	 * True only while this fragment is registered with the DataStore. startLocationUpdates checks
	 * it so the listener is never added twice, and the timeout task acts only while it is still
	 * true.
	 */
	private boolean waitingForFix;
	/**
	 * One timer per locating attempt: startFixTimeout cancels the previous one before making a new
	 * one, and onPause cancels it.
	 */
	private Timer fixTimer;
	private TimerTask fixTimeoutTask;
	/**
	 * Set in onCreateView when the separateFromSetupKey extra is present; it turns the error
	 * dialogs' negative button from skip into exit.
	 */
	private boolean separatedFromSetup = false;

	/**
	 * Fixes that arrive while this is false only update location and are not saved.
	 */
	private boolean nextClicked = false;

	/**
	 * Last error dialog shown, kept so onPause can dismiss it; each new dialog overwrites the
	 * reference.
	 */
	private MaterialDialog infoDialog;
	private DataStore locationClient;

	/**
	 * Both attach overloads fetch locationClient, so it is set whichever one the platform calls.
	 */
	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		locationClient = App.getInstance().getDataStore();
	}


	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		locationClient = App.getInstance().getDataStore();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_setup_tasks, null);

		nextButton = (Button) v.findViewById(R.id.nextButton);
		nextButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Set before the permission check so a fix that comes in later through
				// onLocationChanged goes on to the save. onPause clears it, so a fix after the
				// user comes back does not save until Next is pressed again (or the permission
				// asked for is granted).
				nextClicked = true;

				// With no fix yet, the permission state picks the path. Granted starts locating.
				// Both denied states (1 and 2) ask for the permission, and the answer arrives in
				// onRequestPermissionsResult.
				if (location == null)
				{
					Log.d(TAG, "we are getting the location");
					final int status = getPermissionStatus(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);

					switch (status)
					{
						case PackageManager.PERMISSION_GRANTED:
							startLocating();
							break;
						case 1:
							requestLocationPermission();
							break;
						case 2:
							requestLocationPermission();
							break;
						default:
							break;
					}
				}
				else
				{
					// showMessageDialog(null, null) is used across this class to hide the progress
					// message before doing the next step. Listening stops, as in onLocationChanged,
					// so a later fix sends no second save.
					showMessageDialog(null, null);
					stopLocationUpdates();
					saveTimezone();
					Log.d(TAG, "we have a location already");
				}
			}
		});

		// The isUpdate extra only relabels Next; the flow is the same.
		if (getActivity().getIntent() != null && getActivity().getIntent().hasExtra(isUpdateKey))
		{
			nextButton.setText(R.string.setup_tasks_timezone_update_set_button);
		}

		skipButton = (Button) v.findViewById(R.id.skipButton);
		skipButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Skip finishes without calling setResult.
				if (getActivity() != null)
				{
					getActivity().finish();
				}
			}
		});

		// The toolbar is optional in the layout, so its setup is skipped when it is absent.
		Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);
		if (toolbar != null)
		{
			((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
			toolbar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp);
			toolbar.setNavigationOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (getActivity() != null)
					{
						getActivity().onBackPressed();
					}
				}
			});
		}

		// Outside the setup flow there is nothing to skip to, so the skip button is hidden.
		if (getActivity().getIntent() != null && getActivity().getIntent().hasExtra
			(separateFromSetupKey))
		{
			getActivity().setTitle(R.string.location_title);
			skipButton.setVisibility(View.GONE);
			separatedFromSetup = true;
		}
		else
		{
			getActivity().setTitle(R.string.setup_disc_title);
		}

		return v;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// With permission already granted, listening resumes here but without startFixTimeout, so
		// no timeout or progress runs; fixes only fill location until Next is pressed.
		if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
		{
			startLocationUpdates();
		}

		// The root view takes focus so its key listener receives the Back key.
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();

		getView().setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				// Only the key-up of Back is handled. RESULT_CANCELED tells the caller that this
				// step was left rather than completed.
				if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK)
				{
					if (getActivity() != null)
					{
						getActivity().setResult(Activity.RESULT_CANCELED);
						getActivity().finish();
					}
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public void onPause()
	{
		super.onPause();
		nextClicked = false;

		// Removal follows the same permission check as registration in onResume.
		if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
		{
			stopLocationUpdates();
		}
		if (infoDialog != null)
		{
			infoDialog.dismiss();
		}
		// The pause ends the wait for a fix that Next started, so its timeout goes too.
		if (fixTimer != null)
		{
			fixTimer.cancel();
		}
	}

	@Override
	public void onLocationChanged(Location location)
	{
		this.location = new LatLng(location.getLatitude(), location.getLongitude());

		if (nextClicked)
		{
			// stopLocationUpdates also clears waitingForFix, so the timeout task that is still
			// pending finds nothing to do when it fires.
			showMessageDialog(null, null);
			stopLocationUpdates();

			saveTimezone();
		}
	}

	/**
	 * Called from Next, from a granted permission result and from the retry dialog. If onResume
	 * already registered the listener, startLocationUpdates adds nothing, but the timeout is still
	 * armed and acts because waitingForFix is true.
	 */
	private void startLocating()
	{
		showMessageDialog(getString(R.string.setup_tasks_timezone_retrieval_title),
			getString(R.string.setup_tasks_timezone_retrieval_message));
		startFixTimeout();
		startLocationUpdates();
	}

	public void requestLocationPermission()
	{
		Log.d(TAG, "checking location");
		// Request code 99 must match the case in onRequestPermissionsResult. The fragment's own
		// requestPermissions sends the answer back to this fragment.
		requestPermissions(new String[]{ Manifest.permission
				.ACCESS_FINE_LOCATION }, 99);
	}

	/**
	 * A permission that was never asked for gives 2, since no rationale is due yet; either denied
	 * value leads Next to request the permission.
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
		// Other request codes are ignored.
		switch (requestCode)
		{
			case 99:
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					// Granted: this goes straight into locating and saves the fix, so the user does
					// not have to press Next again (the permission screen's pause cleared it).
					nextClicked = true;
					startLocating();
					Log.d(TAG, "allowed");
				}
				else
				{
					// The denial dialog has only OK; the user must press Next again to be asked
					// once more.
					showLocationDeniedDialog();
					Log.d(TAG, "denied");
				}
				return;
		}
	}

	public void showLocationDeniedDialog()
	{
		if (getActivity() != null)
		{
			showMessageDialog(null, null);
			infoDialog = new MaterialDialog.Builder(getContext())
				.theme(Theme.LIGHT)
				.content(R.string.setup_tasks_location_permission_denied)
				.positiveText(R.string.dialog_ok)
				.show();
		}
	}

	/**
	 * The timeout calls this from the Timer thread, so the dialog work is posted to the view to
	 * run on the UI thread.
	 */
	public void showRetryDialog()
	{
		if (getActivity() != null)
		{
			getView().post(new Runnable()
			{
				@Override
				public void run()
				{
					showMessageDialog(null, null);
					infoDialog = new MaterialDialog.Builder(getContext())
						.theme(Theme.LIGHT)
						.content(R.string.setup_tasks_timezone_retrieval_error)
						.positiveText(R.string.init_retry_button)
						.onPositive(new MaterialDialog.SingleButtonCallback()
						{
							@Override
							public void onClick(MaterialDialog dialog, DialogAction which)
							{
								// Retry goes back through startLocating, which replaces the old
								// timer with a new 20-second one.
								startLocating();
							}
						})
						.negativeText(separatedFromSetup ? R.string.dialog_exit : R.string.skip)
						.onNegative(new MaterialDialog.SingleButtonCallback()
						{
							@Override
							public void onClick(MaterialDialog dialog, DialogAction which)
							{
								// Skip or exit still reports RESULT_OK, so the caller moves on as
								// if this step were done.
								if (getActivity() != null)
								{
									Log.d("SetupWifiFragment", "result ok");
									getActivity().setResult(Activity.RESULT_OK);
									getActivity().finish();
								}
							}
						})
						.show();
				}
			});
		}
	}

	/**
	 * Retry here resends the stored location; it does not wait for a new fix.
	 */
	public void showSaveErrorDialog()
	{
		if (getActivity() != null)
		{
			getView().post(new Runnable()
			{
				@Override
				public void run()
				{
					showMessageDialog(null, null);
					infoDialog = new MaterialDialog.Builder(getContext())
						.theme(Theme.LIGHT)
						.content(R.string.setup_tasks_timezone_retrieval_save_error)
						.positiveText(R.string.init_retry_button)
						.onPositive(new MaterialDialog.SingleButtonCallback()
						{
							@Override
							public void onClick(MaterialDialog dialog, DialogAction which)
							{
								saveTimezone();
							}
						})
						.negativeText(separatedFromSetup ? R.string.dialog_exit : R.string.skip)
						.onNegative(new MaterialDialog.SingleButtonCallback()
						{
							@Override
							public void onClick(MaterialDialog dialog, DialogAction which)
							{
								if (getActivity() != null)
								{
									Log.d("SetupWifiFragment", "result ok");
									getActivity().setResult(Activity.RESULT_OK);
									getActivity().finish();
								}
							}
						})

						.show();
				}
			});
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// A RESULT_OK from an activity started by this fragment is passed up, and this step
		// finishes too.
		if (resultCode == Activity.RESULT_OK && getActivity() != null)
		{
			Log.d("SetupWifiFragment", "result ok");
			getActivity().setResult(Activity.RESULT_OK);
			getActivity().finish();
		}
	}

	/**
	 * location is non-null on every path that reaches here: Next checks it, onLocationChanged sets
	 * it first, and save-retry follows an earlier save.
	 */
	private void saveTimezone()
	{
		if (getActivity() != null)
		{
			showMessageDialog(getString(R.string.setup_tasks_timezone_retrieval_title),
				getString(R.string.setup_tasks_timezone_save_message));

			// The loop keeps scanning after a match, so with duplicate ids the last one wins. When
			// nothing matches the plugIdKey argument, the selected device is used.
			LitePlug selected = App.getInstance().getSelectedDevice();
			for (LitePlug handedOn : App.getInstance().getDevices())
			{
				if (handedOn.getId().equals(getArguments().getString(plugIdKey)))
				{
					selected = handedOn;
				}
			}
			final LitePlug plug = selected;
			ApiRequests
				.setPlugLocation(plug.getId(), location.latitude, location.longitude,
					new Response.Listener<PlugsResponse>()
					{
						@Override
						public void onResponse(PlugsResponse response)
						{
							// Only the first plug in the reply is applied to the local plug.
							plug.setLocation(response.getPlugs().get(0));
							if (getActivity() != null)
							{
								getActivity().setResult(Activity.RESULT_OK);
								getActivity().finish();

								showMessageDialog(null, null);
							}
						}
					},
					new Response.ErrorListener()
					{
						@Override
						public void onErrorResponse(VolleyError error)
						{
							// The error dialog hides the progress message itself; the second hide
							// covers the case where no activity is attached and no dialog is
							// built.
							showSaveErrorDialog();
							showMessageDialog(null, null);
						}
					});
		}
	}

	/**
	 * Cancelling the old timer keeps a retry from leaving two timeouts running. The delay is 20 *
	 * 1000 ms, so the check runs 20 s after this call.
	 */
	private void startFixTimeout()
	{
		if (fixTimer != null)
		{
			fixTimer.cancel();
		}
		fixTimer = new Timer();
		fixTimeoutTask = new TimerTask()
		{
			@Override
			public void run()
			{
				// Runs on the Timer thread. If a fix already stopped updates, waitingForFix is
				// false and nothing happens.
				if (waitingForFix)
				{
					Log.e(TAG, "20 secs, no location fix. Such a shame.");
					waitingForFix = false;
					stopLocationUpdates();
					showMessageDialog(null, null);
					// No retry dialog is shown when a fix is already stored.
					if (location == null && getActivity() != null)
					{
						showRetryDialog();
					}
				}
			}
		};
		fixTimer.schedule(fixTimeoutTask, 20 * 1000);
	}

	private void startLocationUpdates()
	{
		// The guard makes repeated calls, from onResume and startLocating, register the listener
		// only once.
		if (!waitingForFix)
		{
			locationClient.addLocationListener(this);
			waitingForFix = true;
		}
	}

	private void stopLocationUpdates()
	{
		locationClient.removeLocationListener(this);
		waitingForFix = false;
	}
}
