/*
 * Moves the phone from the Wi-Fi network named by deviceName onto the plug's network, then hands
 * over to PlugConfigurator. The action button opens Wi-Fi settings until the phone is on the
 * deviceName network; after that, connectToPlug runs AdHocSetupTask with the SSID and password
 * taken from MacUtils. When that yields a plug with a MAC, waitForPlugToConnect waits for the
 * phone to join the plug network, and LinkPasswordTask then reads the link password and starts
 * cloud configuration. connectState records the step reached, and onResume and the delayed
 * runnables read it to continue the flow. infoDialog asks the user to connect by hand when waiting
 * runs out.
 */
package nl.daldevio.android.lite.setup.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import nl.daldevio.android.lite.util.ConversionUtils;
import nl.daldevio.android.lite.plus.R;
import nl.daldevio.android.lite.setup.MacUtils;
import nl.daldevio.android.lite.setup.WifiHelper;
import nl.daldevio.android.lite.setup.communication.local.DiscoveredPlug;
import nl.daldevio.android.lite.setup.communication.local.request.AdHocSetupTask;
import nl.daldevio.android.lite.setup.communication.local.request.PlugRequestLinkPasswordTask;
import nl.daldevio.android.ui.authentication.activity.ContentActivity;
import nl.daldevio.android.ui.authentication.base.MessageDialogFragment;

public class SetupDirectConnect2 extends MessageDialogFragment {

    /**
     * Compared with the current SSID in isConnectedToDefaultNetwork and shown in the description
     * text.
     */
    private final String deviceName = "Smarthome Controller";
    private String plugSsid;
    private String plugPassword;
    private Button actionButton;
    private DiscoveredPlug plugConnection;
    // Broadcast receiver for Wi-Fi connections.
    private BroadcastReceiver connectivityReceiver;
    private MaterialDialog infoDialog;
    /**
     * Advances from NotStarted through SettingWifiData, WaitingForPlugToConnect and
     * RequestingLinkPassword to CloudConfiguration. The failure paths leave it at the step where
     * they happened.
     */
    private ConnectState connectState = ConnectState.NotStarted;
    private AdHocSetupTask connectTask;
    /**
     * Created once the link password arrives and kept so that onResume can call startConfiguration
     * again.
     */
    private PlugConfigurator cloudConfigurator;
    // Runs the delayed checks below; they are dropped when the fragment is destroyed.
    private Handler handler = new Handler();

    public SetupDirectConnect2() {
        // Created in the constructor and registered in onResume. It only hides infoDialog once the
        // phone joins the plug network; it does not start the next step itself.
        connectivityReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {

                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                    ConnectivityManager connectivityManager = (ConnectivityManager) getActivity()
                            .getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    // Only the Wi-Fi network counts; mobile data changes are
                    // ignored.
                    if ((connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) && (infoDialog != null)) {
                        if (isConnectedToPlugNetwork()) {
                            infoDialog.hide();
                        }
                    }
                }

            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Copied once from static fields on MacUtils, so later changes to those fields are not
        // seen.
        plugSsid = MacUtils.wifiSsid;
        plugPassword = MacUtils.wifiPassword;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_setup_direct_connect2, container, false);
        TextView description = (TextView) view.findViewById(R.id.description);
        Toolbar tb = (Toolbar) view.findViewById(R.id.toolbar);
        if (tb != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(tb);
            tb.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp);
            tb.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
            tb.setTitle(R.string.setup_disc_title_2);
        }

        actionButton = (Button) view.findViewById(R.id.button);
        // The description names the button by its own label and names the network to join.
        description.setText(getString(R.string.setup_directconnect2_description, actionButton.getText(), deviceName));

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the phone is not on the deviceName network, the button only opens Wi-Fi
                // settings. Once it is, the button starts the plug connection.
                if (!isConnectedToDefaultNetwork()) {
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                } else {
                    connectToPlug();
                }
            }
        });

        // Built here but shown only by onResume or waitForPlugToConnect when the phone is not on
        // the plug network. It cannot be cancelled, so the user must pick one of its three
        // buttons.
        infoDialog = new MaterialDialog.Builder(getActivity())
                .title(getString(R.string.setup_ad_hoc_please_connect_dialog_title))
                .content(getString(R.string.setup_ad_hoc_please_connect_dialog_message, plugSsid))
                .positiveText(getString(R.string.setup_ad_hoc_please_connect_dialog_positive))
                .neutralText(getString(R.string.setup_ad_hoc_please_connect_dialog_neutral))
                .negativeText(getString(R.string.setup_ad_hoc_please_connect_dialog_negative))
                .cancelable(false)
                .callback(new MaterialDialog.ButtonCallback() {

                    @Override
                    public void onNeutral(MaterialDialog dialog) {
                        super.onNeutral(dialog);
                        // Neutral sends the user to Wi-Fi settings. The delayed runnable in
                        // onResume takes over when they come back.
                        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));


                        Log.d("adhoc", "pressed neutral");

                        dialog.hide();

                    }

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        // Positive checks the network again. If the phone is already on the plug
                        // network, the link password is requested; otherwise a new 30 s wait
                        // starts.
                        if (isConnectedToPlugNetwork()) {
                            new LinkPasswordTask().execute(plugConnection);
                        } else {
                            waitForPlugToConnect();
                        }
                        Log.d("adhoc", "pressed positive");

                        dialog.hide();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        Log.d("adhoc", "pressed negative");
                        // Negative abandons setup by finishing the activity.
                        getActivity().finish();
                    }

                })
                .build();

        return view;

    }

    @Override
    public void onResume() {
        super.onResume();

        // Paired with the unregister call in onPause, so connectivity events are handled only
        // while the fragment is resumed.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().registerReceiver(connectivityReceiver, filter);

        // Decides the next step after a resume, such as returning from Wi-Fi settings. From
        // NotStarted on the deviceName network, it starts the plug connection. While waiting for
        // the plug, it either requests the link password or re-shows infoDialog. In any other
        // state, it only hides infoDialog.
        Runnable connectRunnable = new Runnable() {
            @Override
            public void run() {
                if ((connectState == ConnectState.NotStarted) && isConnectedToDefaultNetwork()) {
                    connectToPlug();
                } else if (connectState == ConnectState.WaitingForPlugToConnect) {
                    if (isConnectedToPlugNetwork()) {
                        new LinkPasswordTask().execute(plugConnection);
                    } else {
                        infoDialog.show();
                    }
                } else {
                    infoDialog.hide();
                }
            }
        };

        // Runs 500 ms after resuming rather than at once, and is removed in onDestroy if still
        // pending.
        handler.postDelayed(connectRunnable, 500);

        // Runs immediately, not inside the delayed runnable, so the name or progress dialog of the
        // cloud step reappears on resume.
        if (connectState == ConnectState.CloudConfiguration) {
            cloudConfigurator.startConfiguration();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterConnectivityReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The connect task runs on while the user is in the Wi-Fi settings; only leaving the
        // screen cancels it, and the waits posted for this screen.
        if (connectTask != null) {
            connectTask.cancel(true);
        }
        handler.removeCallbacksAndMessages(null);
        infoDialog.dismiss();
    }

    private void unregisterConnectivityReceiver() {
        // The null check and the clearing make a second call a no-op.
        if (connectivityReceiver != null) {
            getActivity().unregisterReceiver(connectivityReceiver);
            connectivityReceiver = null;
        }
    }

    private boolean isConnectedToPlugNetwork() {
        return isConnectedToNetwork(plugSsid);
    }

    private boolean isConnectedToDefaultNetwork() {
        return isConnectedToNetwork(deviceName);
    }

    private boolean isConnectedToNetwork(String ssid) {
        // Returns false when the fragment has no activity. Otherwise it is an exact string match
        // between the SSID from WifiHelper and the given name.
        return (getActivity() != null) && (WifiHelper.getWifiSsid(getActivity(), true).equals(ssid));
    }

    private void connectToPlug() {
        // Each call creates and stores a new task, and onDestroy cancels only the latest one.
        connectTask = new AdHocSetupTask(plugSsid, plugPassword) {
            @Override
            protected void onPostExecute(DiscoveredPlug plug) {
                handlePlugConnected(plug);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // onPreExecute runs on the main thread before the background work begins, so the
                // state and dialog change first.
                connectState = ConnectState.SettingWifiData;
                showMessageDialog(getString(R.string.setup_disc_connecting_title),
                        getString(R.string.setup_disc_connecting_message));
            }

            protected void handlePlugConnected(DiscoveredPlug plug) {
                super.onPostExecute(plug);
                // A result with no plug, or with no MAC, counts as failure and opens
                // SetupFailedFragment, leaving the state at SettingWifiData.
                if ((plug != null) && (plug.getMac() != null)) {
                    plugConnection = plug;
                    waitForPlugToConnect();
                } else {
                    ContentActivity.start(getActivity(), SetupFailedFragment.class, null);
                }
            }

        };
        connectTask.execute();
    }

    private void waitForPlugToConnect() {
        // Also reached from the positive button of infoDialog, so several waits can be pending at
        // once. Each one checks the state when it fires.
        connectState = ConnectState.WaitingForPlugToConnect;
        showMessageDialog(getString(R.string.setup_disc_connecting_title),
                getString(R.string.setup_disc_connecting_message));
        // Gives the phone 30 s to move to the plug network. On timeout the progress dialog is
        // cleared (null title and message) and the manual-connect dialog is shown, unless the
        // link password was asked for meanwhile.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (connectState != ConnectState.WaitingForPlugToConnect) {
                    return;
                }
                if (isConnectedToPlugNetwork()) {
                    new LinkPasswordTask()
                            .execute(plugConnection);
                } else {
                    showMessageDialog(null, null);
                    infoDialog.show();
                }
            }
        }, 30000);
    }

    private class LinkPasswordTask extends PlugRequestLinkPasswordTask {
        @Override
        protected void onPostExecute(State state) {
            // The result goes through updateState, which also calls the parent's onPostExecute.
            updateState(state);
        }

        @Override
        protected void onProgressUpdate(State... states) {
            handleLinkPasswordProgress(states);
        }

        /**
         * Progress updates arrive here and are ignored.
         */
        protected void handleLinkPasswordProgress(State... states) {
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // Setting this state makes any pending 30 s wait return without acting.
            connectState = ConnectState.RequestingLinkPassword;
            Log.d("adhoc", "reguesting link password");
            showMessageDialog(getString(R.string.setup_disc_connecting_title),
                    getString(R.string.setup_disc_connecting_message));
        }

        protected void updateState(State state) {
            super.onPostExecute(state);
            // Any State whose name begins with Error counts as failure. Every other value goes on
            // to cloud configuration.
            if (state.name().startsWith("Error")) {
                if (io.fabric.sdk.android.Fabric.isInitialized())
                    Answers.getInstance()
                            .logCustom(new CustomEvent("RequestCloudLinkPassword - Error")
                                    .putCustomAttribute("errorCode", state + " " + state.getMessage()));
                Log.d("adhoc", "error getting link password " + state + " " + state.getMessage());
                // Clears the progress dialog before moving to the failure screen. connectState
                // stays at RequestingLinkPassword.
                showMessageDialog(null, null);
                ContentActivity.start(getActivity(), SetupFailedFragment.class, null);
            } else {
                connectState = ConnectState.CloudConfiguration;
                // The configurator receives the plug MAC as serial and the password read from the
                // parent task, each passed through ConversionUtils.bytesToHex.
                cloudConfigurator = new PlugConfigurator(getActivity(),
                        ConversionUtils.bytesToHex(plugConnection.getMac()),
                        ConversionUtils.bytesToHex(password));
                // Begins with the existing-plug check, then the name dialog.
                cloudConfigurator.startConfiguration();
            }
        }
    }

    /**
     * Only the onResume runnable, the waiting runnable and the configurator check in onResume read
     * these values.
     */
    private enum ConnectState {
        NotStarted, SettingWifiData, WaitingForPlugToConnect, RequestingLinkPassword, CloudConfiguration
    }

}
