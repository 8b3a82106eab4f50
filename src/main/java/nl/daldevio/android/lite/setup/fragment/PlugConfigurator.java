/*
 * Asks the user for a plug name, then sends a cloud request and finishes the activity with
 * RESULT_OK when it succeeds. The request is a PlugLinkRequest, or an EditPlugRequest when
 * existingPlug is set. startConfiguration first looks for the serial among the app's devices and
 * finishes at once on a match. Otherwise the name dialog leads to submitName, which calls
 * linkPlugToAccount, whose LinkResponseHandler retries 503 replies and opens SetupFailedFragment
 * on other errors or after 180 s. isLinking and the progress dialog fields are shared state, so a
 * repeated startConfiguration call re-shows the progress instead of asking for the name again.
 */
package nl.daldevio.android.lite.setup.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.daldevio.nl.hwvolley.cloud.CloudConfig;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import java.util.ArrayList;
import java.util.Iterator;

import nl.daldevio.android.lite.application.App;
import nl.daldevio.android.lite.communication.request.CloudRequest;
import nl.daldevio.android.lite.communication.request2.EditPlugRequest;
import nl.daldevio.android.lite.communication.response.PlugsResponse;
import nl.daldevio.android.lite.devices.LitePlug;
import nl.daldevio.android.lite.plus.R;
import nl.daldevio.android.lite.setup.communication.cloud.request.PlugLinkRequest;
import nl.daldevio.android.ui.authentication.activity.ContentActivity;

public class PlugConfigurator {
    private static final String TAG = "a";
    private Activity activity;
    /**
     * Set only by startConfiguration when an app device matches plugSerial. When non-null,
     * linkPlugToAccount sends an EditPlugRequest keyed by its id, and onResponse does not append
     * the response plugs.
     */
    private LitePlug existingPlug;
    /**
     * Null until the user types or submits a name. It is written by the TextWatcher on every edit
     * and by both submit paths, and checked by isNameValid.
     */
    private String plugName = null;
    private String plugSerial;
    private String linkPassword;
    private Double latitude;
    private Double longitude;
    /**
     * True from the moment a request is queued until onResponse or one of the failure paths clears
     * it. startConfiguration reads it to decide whether to re-show the progress dialog.
     */
    private boolean isLinking = false;
    private MaterialDialog nameDialog = null;
    private boolean configurationStarted = false;
    private MaterialDialog progressDialog = null;
    private String progressTitle = null;
    private String progressMessage = null;
    /**
     * Set once per submitted name in submitName and read when each LinkResponseHandler is
     * constructed.
     */
    private long linkStartMillis;

    public PlugConfigurator(Activity activity, String plugSerial, String linkPassword) {
        this.activity = activity;
        this.plugSerial = plugSerial;
        this.linkPassword = linkPassword;
    }

    public void startConfiguration() {
        Log.d(TAG, "starting configuration");
        ArrayList<LitePlug> plugs = App.getInstance().getDevices();
        if (plugs != null) {
            Iterator<LitePlug> iterator = plugs.iterator();
            while (iterator.hasNext()) {
                LitePlug plug = iterator.next();
                String identifier = plug.getIdentifier();
                // The first four characters of each stored identifier are skipped before
                // comparing, so an identifier ABCD0011 matches serial 0011. An identifier shorter
                // than four characters makes substring throw.
                if (identifier.substring(4, identifier.length()).equals(plugSerial)) {
                    this.existingPlug = plug;
                    // A plug already on the account ends setup right away with RESULT_OK, and no
                    // name is asked for and no request is made.
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                    return;
                }
            }
        }
        // There are three outcomes. With no valid name yet, the name dialog opens unless one is
        // already showing. With a valid name and a pending request, the progress dialog is
        // re-shown. With a valid name and no pending request, nothing happens.
        if (!isNameValid()) {
            if ((nameDialog == null) || (!nameDialog.isShowing()))
                showNameDialog();
        } else if (isLinking)
            showProgress(getActivity().getString(R.string.setup_disc_link_title), getActivity().getString(R.string.setup_configure_progress_account));
    }

    private void showNameDialog() {
        // The dialog cannot be cancelled, so it closes only through Enter or the positive button,
        // and both end in submitName.
        nameDialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.setup_disc_name_title)
                .content(R.string.setup_disc_name_message)
                .cancelable(false)
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
                .keyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Only the key-up of Enter submits, so one press is not handled twice for
                        // down and up. Returning false lets the dialog process the key as well.
                        if ((event.getAction() == KeyEvent.ACTION_UP) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                            plugName = nameDialog.getInputEditText().getText().toString();
                            dialog.dismiss();
                            submitName();
                        }
                        return false;
                    }
                })
                .input(R.string.name, R.string.settings_plug_name, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence text) {
                        plugName = nameDialog.getInputEditText().getText().toString();
                        submitName();
                    }
                }).show();

        // Keeps plugName in step with each edit, so isNameValid reflects the typed text even
        // before it is submitted.
        nameDialog.getInputEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d("Temp", "the name is " + s);
                plugName = ("" + s);
            }
        });

    }

    /**
     * Skipped when there is no activity. Pressing OK brings back the name dialog so a new name can
     * be entered.
     */
    private void showErrorDialog(String title, String message) {
        if (getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(getActivity().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showNameDialog();

                }
            });
            builder.show();
        }
    }

    private boolean isNameValid() {
        // Accepts 1 to 254 characters. An empty string, a 255-character name, or null before
        // anything was typed all fail.
        return (plugName != null) && ((plugName.length() > 0) & (plugName.length() < 255));
    }

    private void submitName() {
        if (!isNameValid()) {
            showErrorDialog(getActivity().getString(R.string.setup_configure_name_invalid_title),
                    getActivity().getString(R.string.setup_configure_name_invalid_message));
            return;
        }
        // Marks the start of the retry window. It is set only here, never on retries.
        linkStartMillis = System.currentTimeMillis();
        // Latitude and longitude are always null on this path.
        linkPlugToAccount(plugSerial, plugName, linkPassword, null, null);
    }

    private void linkPlugToAccount(String serial, String name, String password, Double latitude, Double longitude) {
        // The same object serves as both the success listener and the error listener of the
        // request.
        LinkResponseHandler handler = new LinkResponseHandler();
        isLinking = true;
        showProgress(getActivity().getString(R.string.setup_disc_link_title), getActivity().getString(R.string.setup_configure_progress_account));
        CloudRequest<PlugsResponse> linkRequest = new PlugLinkRequest(serial, name, password, latitude, longitude, handler, handler);
        CloudRequest editRequest = null;
        if (existingPlug != null) {
            editRequest = new EditPlugRequest(this.existingPlug.getId(), latitude, longitude, name, handler, handler);
        }
        // An existing plug takes the edit path, keyed by its id. Otherwise the plug is linked by
        // serial, name and password.
        CloudRequest request = existingPlug != null ? editRequest : linkRequest;
        // Volley delivers listener callbacks on the main thread, so the handler can touch dialogs
        // and the activity.
        CloudConfig.getQueue().add(request);
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * With both title and message non-null, the dialog is shown and is created only if none
     * exists. With either one null, a showing dialog is dismissed and dropped, so the next call
     * builds a fresh one.
     */
    protected void showProgress(String title, String message) {
        this.progressTitle = title;
        this.progressMessage = message;
        if ((title != null) && (message != null)) {
            if (progressDialog == null) {
                progressDialog = new MaterialDialog.Builder(getActivity()).title(progressTitle).content(this.progressMessage)
                        .progress(true, 0).build();
                progressDialog.setCancelable(false);
            }
            progressDialog.show();
        } else if ((progressDialog != null) && (progressDialog.isShowing())) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * One handler per request; the 180 s window runs from the name's submission, so 503 retries
     * end with it.
     */
    private class LinkResponseHandler implements Response.ErrorListener, Response.Listener<PlugsResponse> {
        /**
         * 180000 ms is the 180 s window.
         */
        private long timeoutMillis = 180000;
        private long startTimeMillis = linkStartMillis;

        @Override
        public void onErrorResponse(VolleyError error) {
            // Reports the HTTP status to Answers only when Fabric is initialised and a status is
            // present. Errors without a network response are not logged.
            if (io.fabric.sdk.android.Fabric.isInitialized() && (error != null) && (error.networkResponse != null) && (error.networkResponse.statusCode != -1))
                Answers.getInstance()
                        .logCustom(new CustomEvent("SetupConfigure - Link Plug Account")
                                .putCustomAttribute("errorCode", error.networkResponse.statusCode + ""));
            // For example, a 503 that arrives 178 s after submission is inside the window and is
            // retried at about 183 s. If that attempt fails too, 183 s is past 180 s and the
            // failure screen opens.
            if (System.currentTimeMillis() - startTimeMillis < timeoutMillis) {
                // A conflict only hides the progress. The user stays on the current screen and
                // isLinking stays true.
                if ((error.networkResponse != null) && (error.networkResponse.statusCode == 409)) {
                    if (getActivity() != null) {
                        showProgress(null, null);
                        Log.e(TAG, "Conflict on adding a plug to the account. This should never ever happen.");
                    }
                } else if ((error.networkResponse != null) && (error.networkResponse.statusCode == 503)) {
                    Runnable retry = new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null)
                                linkPlugToAccount(plugSerial, plugName, linkPassword, latitude, longitude);
                        }
                    };
                    // Re-sends after 5000 ms on the main thread with the same serial, name and
                    // password, through a new handler.
                    new Handler(Looper.getMainLooper()).postDelayed(retry, 5000);
                } else {
                    // Any other status, or an error with no network response, ends setup on the
                    // failure screen while still inside the window.
                    Log.e(TAG, "Something terrible has happened");
                    error.printStackTrace();
                    showProgress(null, null);
                    isLinking = false;
                    ContentActivity.start(getActivity(), SetupFailedFragment.class, null);
                }
            } else {
                // Past the window, every error, including 409 and 503, leads to the failure
                // screen.
                showProgress(null, null);
                isLinking = false;
                ContentActivity.start(getActivity(), SetupFailedFragment.class, null);
            }
        }

        @Override
        public void onResponse(PlugsResponse response) {
            showProgress(null, null);
            isLinking = false;
            // Builds a new list from the current devices, adds the response plugs when the plug
            // was newly linked, and stores the list on the App.
            ArrayList<LitePlug> plugs = new ArrayList<>();
            if (App.getInstance().getDevices() != null)
                plugs.addAll(App.getInstance().getDevices());
            if (existingPlug == null)
                plugs.addAll(response.getPlugs());
            App.getInstance().setDevices(plugs);
            // The first plug in the response becomes the selected plug. An empty plug list makes
            // get(0) throw before the activity is finished.
            String plugIdentifier = response.getPlugs().get(0).getIdentifier();
            if (plugIdentifier != null) {
                App.getInstance().getSettings().setSelectedPlugId(plugIdentifier);
                App.getInstance().getSettings().save();
            }
            // Ends setup with RESULT_OK, the same way as the early exit in startConfiguration.
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

}
