/*
 * Settings screen for one plug. It finds the plug whose identifier was passed under plugToEditKey
 * among App's devices and shows its name, location address and device count as preferences. A
 * rename sets the new name locally, sends it to the cloud and restores the old name if the request
 * fails. Removal, after a confirmation dialog, deletes the plug in the cloud, drops it from App's
 * device list, clears the selected plug id if it was this plug, and finishes with
 * plugRemovedResult. One progress dialog covers both requests. When the plug has coordinates, a
 * background service turns them into an address that a ResultReceiver writes into the location
 * preference.
 */
package nl.daldevio.android.lite.devices.plug.edit.fragment;

import android.app.Activity;
import android.content.Intent;
import android.daldevio.nl.hwvolley.response.CloudJSONResponse;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.preference.Preference;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import nl.daldevio.android.lite.activity.MainActivity;
import nl.daldevio.android.lite.application.App;
import nl.daldevio.android.lite.communication.request.ApiRequests;
import nl.daldevio.android.lite.communication.response.PlugsResponse;
import nl.daldevio.android.lite.devices.LitePlug;
import nl.daldevio.android.lite.error.ErrorHandler;
import nl.daldevio.android.lite.plus.R;
import nl.daldevio.android.lite.service.FetchAddressIntentService;
import nl.daldevio.android.lite.setup.fragment.SetupTasksFragment;
import nl.daldevio.android.lite.ui.LiteBaseFragment;
import nl.daldevio.android.ui.authentication.activity.ContentActivity;

public class PlugEditFragment extends LiteBaseFragment implements Preference.OnPreferenceClickListener{
    public static String plugToEditKey = "plugtoedit";
    /**
     * Result code the activity is finished with after a successful removal.
     */
    public static int plugRemovedResult = 657567;
    private String logTag = this.getClass().getSimpleName();

    private App app;
    private LitePlug plug;

    private View rootView;


    private AppCompatButton removeButton;
    private AppCompatButton wifiButton;

    private Preference namePreference;
    private Preference deviceCountPreference;
    private Preference locationPreference;

    private AddressResultReceiver addressReceiver;
    /**
     * Last address received from the address service. Once non-null, it is shown as the location
     * summary on every rebuild of the preferences.
     */
    private String address = null;

    /**
     * At most one dialog exists at a time. It is built by the first showProgress call with text
     * and dropped when dismissed.
     */
    private MaterialDialog progressDialog = null;
    private String progressTitle = null;
    private String progressMessage = null;
    /** The plug's name before a rename, given back to it when the cloud refuses the new one. */
    private String nameBefore = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any fetchAddress call, which hands this receiver to the service.
        addressReceiver = new AddressResultReceiver(new Handler());

        Log.d(logTag, "starting plug edit fragment");

        app = App.getInstance();

        Log.d(logTag, "bundle ="+getArguments().keySet().toArray()[1].toString());


        if (getArguments() != null && getArguments().getString(plugToEditKey) != null){
            String plugIdToEdit = getArguments().getString(plugToEditKey);

            Log.d(logTag,"plug id to edit"+plugIdToEdit);

            if(app.getDevices() != null){
                // The loop does not stop at the first match, so with duplicate identifiers the
                // last matching plug is edited.
                for(LitePlug plug : app.getDevices()){
                    if(plug != null){
                        if(plug.getIdentifier().equals(plugIdToEdit)){
                            this.plug = plug;
                        }
                    }
                }
            }

            Log.d(logTag, String.valueOf(plug));


            if (plug != null) getActivity().setTitle(plug.getName());
        }

        // finish only schedules the activity's end and later lifecycle methods may still run,
        // which is why refreshPreferences and onResume check plug for null.
        if (plug == null) {
            getActivity().finish();
            Log.d(logTag,"no plug to edit found, exiting");
            getArguments().toString();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_settings_plug_edit, container, false);

        // Preferences are added here and again in refreshPreferences, which clears the screen
        // before adding them.
        addPreferencesFromResource(R.xml.fragment_plug_details);

        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);

        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp);


            toolbar.setNavigationOnClickListener(new Toolbar.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
         }

        // The layout must contain both buttons, or setting their listeners fails.
        removeButton = (AppCompatButton) rootView.findViewById(R.id.removeButton);
        removeButton.setOnClickListener(removeClickListener);

        wifiButton = (AppCompatButton) rootView.findViewById(R.id.wifibutton);
        wifiButton.setOnClickListener(wifiClickListener);


        refreshPreferences();

        return rootView;
    }

    @Override
    public void onResume(){
        super.onResume();

        // Runs on every resume so a location changed on the setup tasks screen is shown.
        refreshPreferences();
        // A coordinate of exactly 0 on either axis counts as no location, so no address is
        // requested.
        if (plug != null && plug.getLatitude() != 0 && plug.getLongitude() != 0) {
            Location location = new Location("");

            location.setLatitude(plug.getLatitude());
            location.setLongitude(plug.getLongitude());

            fetchAddress(location);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // Any child activity that returns RESULT_CANCELED closes this screen as well, whatever the
        // request code.
        if(resultCode==Activity.RESULT_CANCELED){
            getActivity().finish();
        }
    }

    /**
     * Rebuilds the whole screen from XML instead of updating summaries, so listeners are set again
     * on each call. It does nothing until the preference screen exists and a plug was found. The
     * XML must define the keys name, location and deviceCount.
     */
    protected void refreshPreferences() {
        if (getPreferenceScreen() == null || plug == null) {
            return;
        }

        getPreferenceScreen().removeAll();

        addPreferencesFromResource(R.xml.fragment_plug_details);

        namePreference = findPreference("name");
        namePreference.setSummary(plug.getName());

        namePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showRenameDialog();
                return false;
            }
        });


        locationPreference = findPreference("location");
        locationPreference.setOnPreferenceClickListener(this);

        if (address != null) locationPreference.setSummary(address);

        deviceCountPreference = findPreference("deviceCount");
        // Number of the plug's lite devices, turned into text by string concatenation.
        deviceCountPreference.setSummary(""+plug.getLiteDevices().size());
    }

    private void showRenameDialog() {

        new MaterialDialog.Builder(getActivity())
                        .title(R.string.setup_disc_name_title)
                        .content(R.string.setup_disc_name_message)
                        .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
                        .input(getString(R.string.name), plug.getName(), new MaterialDialog.InputCallback() {

                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                // Captured before the name is overwritten so RefreshPlugsCallback
                                // can put it back on error.
                                nameBefore = plug.getName();
                                plug.setName(input.toString());
                                updatePlug();
                                refreshPreferences();
                            }
                        }).show();
    }

    private void showRemoveDialog() {
        new MaterialDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.DialogStyle))
                        .title(R.string.pref_plug_remove_plug)
                        .content(R.string.pref_plug_remove_plug_desc)
                        .positiveText(R.string.pref_plug_remove_plug_yes)
                        .negativeText(R.string.pref_plug_remove_plug_no).callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);

                // The dialog may outlive the fragment's activity; without one, neither the
                // progress dialog nor the request is started.
                if(getActivity() == null) return;

                showProgress(getString(R.string.pref_plug_removing_plug_title),
                        getString(R.string.pref_plug_removing_plug_desc));

                // Removal goes through deletePlug with one callback object for success and another
                // for error.
                ApiRequests.deletePlug(plug, new RemovePlugCallback(), new RemovePlugCallback());
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
            }
        }).show();
    }

    /**
     * The local name is changed before the request is sent; a failed rename gives the plug its
     * name before back.
     */
    private void updatePlug() {
        ApiRequests.renamePlug(plug.getId(), plug.getName(), new RefreshPlugsCallback(), new RefreshPlugsCallback());

        refreshPreferences();

        // The dialog opens after the request is queued; the callback closes it by passing nulls to
        // showProgress.
        showProgress(getString(R.string.pref_plug_editing_plug_title), getString(R.string.pref_plug_editing_plug_desc));
    }

    /**
     * Only the location preference reaches this listener. It opens the setup tasks fragment in
     * update mode for this plug's id, apart from the normal setup flow. It returns true for every
     * preference.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference == locationPreference) {
            Bundle bundle = new Bundle();
            bundle.putBoolean(SetupTasksFragment.separateFromSetupKey, true);
            bundle.putBoolean(SetupTasksFragment.isUpdateKey, true);
            bundle.putString(SetupTasksFragment.plugIdKey, plug.getId());

            ContentActivity.start(getActivity(), SetupTasksFragment.class, bundle);
        }

        return true;
    }



    /* ------------------------------------------------------------------------------- */
    /* ------------------------------------------------------------------------------- */
    /*                                  Wifi  + Remove                                    */
    /* ------------------------------------------------------------------------------- */

    private View.OnClickListener removeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showRemoveDialog();
        }
    };

    private View.OnClickListener wifiClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MainActivity.startWifiSetup(getActivity());
        }
    };

    private class RemovePlugCallback implements Response.ErrorListener, Response.Listener<CloudJSONResponse> {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Closes the progress dialog before the error is shown; the plug stays in App's list.
            showProgress(null, null);
            ErrorHandler.showErrorDialog(error, getActivity());
        }

        @Override
        public void onResponse(CloudJSONResponse response) {
            showProgress(null, null);

            ArrayList<LitePlug> currentPlugs = App.getInstance().getDevices();

            // The plug is removed from the plug list before the list is stored back.
            currentPlugs.remove(plug);

            App.getInstance().setDevices(currentPlugs);

            // Compared by reference with App's selected plug. The settings are saved so the
            // cleared id persists.
            if(plug == app.getSelectedDevice()){
                // selected device was deleted, so set it to null;
               app.getSettings().setSelectedPlugId(null);
                app.getSettings().save();
            }

            // App's state above is updated even after the fragment is detached; only setting the
            // result and finishing need the activity.
            if (getActivity() == null) return;
            getActivity().setResult(plugRemovedResult);
            getActivity().finish();
        }

    }

    /**
     * Result of the rename request. On error, the name captured in nameBefore is put back before
     * the screen refreshes, and it is put back even when the activity is gone.
     */
    private class RefreshPlugsCallback implements Response.ErrorListener, Response.Listener<PlugsResponse> {
        @Override
        public void onErrorResponse(VolleyError error) {
            showProgress(null, null);
            plug.setName(nameBefore);
            if (getActivity() == null) return;
            refreshPreferences();
            ErrorHandler.showErrorDialog(error, getActivity());
        }

        @Override
        public void onResponse(PlugsResponse response) {
            showProgress(null, null);
            if (getActivity() == null) return;
           refreshPreferences();

        }

    }
    /**
     * Shows the dialog when both texts are given, and hides and discards it when either is null.
     * An existing dialog is reused unchanged, so a second call with new texts while it is still
     * open keeps the earlier title and message.
     */
    protected void showProgress(String title, String message) {
        progressTitle = title;
        progressMessage = message;

        if (progressTitle != null && progressMessage != null) {
            if (progressDialog == null) {
                progressDialog = new MaterialDialog.Builder(getActivity())
                        .title(progressTitle)
                        .content(progressMessage).progress(true, 0).build();

                progressDialog.setCancelable(false);
            }

            progressDialog.show();
        }
        else {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    protected void fetchAddress(Location location) {
        // The extras carry the receiver and the location; the reply arrives in
        // AddressResultReceiver.
        Intent intent = new Intent(getActivity(), FetchAddressIntentService.class);
        intent.putExtra("com.google.android.gms.location.sample.locationaddress.RECEIVER", addressReceiver);
        intent.putExtra("com.google.android.gms.location.sample.locationaddress.LOCATION_DATA_EXTRA", location);
        getActivity().startService(intent);
    }

    /**
     * Results are posted to the Handler created in onCreate, so the address update and the refresh
     * run on that Handler's thread.
     */
    private class AddressResultReceiver extends ResultReceiver {
        public AddressResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            // resultCode is not checked, so whatever string comes under the result key becomes the
            // address. A null leaves the summary from the XML after the rebuild.
            address = resultData.getString("com.google.android.gms.location.sample.locationaddress.RESULT_DATA_KEY");

            refreshPreferences();
        }

    }
}
