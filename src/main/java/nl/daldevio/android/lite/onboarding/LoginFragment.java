/*
 * Runs the login screen on top of LoginFragmentBase, which supplies the entered email and
 * password. login() shows a progress message, sends the email and encoded password to the cloud,
 * and on success stores the session token and credentials in the app settings before opening the
 * main screen. Failures are reported to Answers when an HTTP status exists and then shown as an
 * error dialog. The forgot-password link either sends a recovery request for the entered email or
 * asks the user to enter one first.
 */
package nl.daldevio.android.lite.onboarding;

import android.content.DialogInterface;
import android.daldevio.nl.hwvolley.response.CloudLoginResponse;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import android.daldevio.nl.hwvolley.cloud.CloudConfig;
import android.daldevio.nl.hwvolley.cloud.CloudRequests;
import nl.daldevio.android.lite.activity.MainActivity;
import nl.daldevio.android.lite.application.ApplicationSettings;
import nl.daldevio.android.lite.application.App;
import nl.daldevio.android.lite.error.ErrorHandler;
import nl.daldevio.android.lite.plus.R;
import nl.daldevio.android.ui.authentication.base.LoginFragmentBase;
import nl.daldevio.library.util.PasswordEncoder;

public class LoginFragment extends LoginFragmentBase {

    /**
     * The fully qualified class name, used as the log tag.
     */
    private String tag = getClass().getCanonicalName();
    /**
     * Held in a field so each dialog's OK listener can dismiss it; every new recovery dialog
     * replaces the reference.
     */
    private AlertDialog recoveryDialog;
    TextView forgotPasswordView;
    private View.OnClickListener forgotPasswordListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            recoverPassword();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View v = super.onCreateView(inflater, container, savedInstanceState);
        // The layout from getLayoutRes must contain this view, because the listener is attached
        // without a null check.
        forgotPasswordView = (TextView) v.findViewById(R.id.forgotPassword);
        forgotPasswordView.setOnClickListener(forgotPasswordListener);


        // The toolbar is optional; when present it becomes the action bar, which requires the host
        // to be an AppCompatActivity.
        Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);

        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            getActivity().setTitle(R.string.login_title);
        }

        return v;
    }

    @Override
    public void login()
    {
        // The matching call with two nulls comes first in both reply handlers, before any further
        // dialog or navigation.
        showMessageDialog(getString(R.string.dialog_title_login), getString(R.string.dialog_message_login));

        Log.d(tag, "email = " + getEmail());

        // The password is encoded before sending, and the same encoded form is saved on success,
        // so stored credentials match what the server accepted.
        CloudRequests.login(getEmail(), PasswordEncoder.encode(getPassword()), new Response.Listener<CloudLoginResponse>() {
            @Override
            public void onResponse(CloudLoginResponse response) {
                showMessageDialog(null, null);

                // The token is set before the main screen starts, so cloud calls made from there
                // carry this session.
                CloudConfig.setSessionToken(response.session);

                ApplicationSettings appSettings = App.getInstance().getSettings();
                appSettings.setCloudUsername(getEmail());
                appSettings.setCloudPassword(PasswordEncoder.encode(getPassword()));
                appSettings.save();

                // the user may have left the screen before the reply; the account is kept all the same
                if (getActivity() != null) {
                    MainActivity.startMain(getActivity());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Logged only when Fabric is initialised and a real HTTP status exists; timeouts
                // and connection failures have no networkResponse and are skipped.
                if (io.fabric.sdk.android.Fabric.isInitialized() && error != null && error.networkResponse != null && error.networkResponse.statusCode != -1) {
                    Answers.getInstance().logCustom(new CustomEvent("CloudLoginRequest - Session")
                            .putCustomAttribute("errorCode", "" + error.networkResponse.statusCode));
                }
                showMessageDialog(null, null);

                // The error dialog is given the current activity, which can be null if the
                // fragment has already left its host.
                ErrorHandler.showErrorDialog(error, getActivity());
            }
        });
    }

    private void recoverPassword(){

        // A null or empty email opens the prompt below instead of sending a request.
        if (getEmail()!=null && getEmail().length()>0) {

            showMessageDialog(getString(R.string.login_dialog_recover_title), getString(R.string.login_dialog_recover_message));
            CloudRequests.recoverPassword(email, new Response.Listener<Object>() {
                @Override
                public void onResponse(Object response) {
                    showMessageDialog(null, null);
                    // On success the progress message is cleared before the confirmation dialog
                    // opens.
                    showRecoveryDoneDialog();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    showMessageDialog(null, null);
                    ErrorHandler.showErrorDialog(error, getActivity());
                }
            });

        } else {
            recoveryDialog = new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.login_dialog_recover_missing_email)
                    .setPositiveButton(R.string.dialog_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    recoveryDialog.dismiss();
                                }
                            }).show();
        }
    }

    private void showRecoveryDoneDialog(){

        recoveryDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.login_dialog_recover_done_title)
                .setMessage(R.string.login_dialog_recover_done_message)
                .setPositiveButton(R.string.dialog_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                recoveryDialog.dismiss();
                            }
                        }).show();
    }

    @Override
    protected int getLayoutRes() {
        // Layout that the base class inflates in onCreateView.
        return R.layout.login_page;
    }
}
