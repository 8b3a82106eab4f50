/*
 * Runs the signup screen on top of SignupFragmentBase, which reports the registration outcome
 * through onRegistered or onRegistrationError. After a successful registration it logs in with the
 * entered email and the password from the registration response, stores the session token and
 * credentials, and opens the main screen with a fade. Login failures go through the same error
 * path as registration failures, so a 409 during login also shows the email-in-use message.
 * Dialogs are skipped whenever the fragment is no longer attached.
 */
package nl.daldevio.android.lite.onboarding;

import android.daldevio.nl.hwvolley.response.CloudLoginResponse;
import android.daldevio.nl.hwvolley.response.EasyOnlineRegistrationResponse;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import nl.daldevio.android.ui.authentication.base.SignupFragmentBase;

public class SignUpFragment extends SignupFragmentBase {

    private String tag = getClass().getCanonicalName();

    @Override
    public void onStart() {
        super.onStart();
        // Applied to the host activity on every start, not only when the view is first built.
        getActivity().setTheme(R.style.MyMaterialTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);

        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            getActivity().setTitle(R.string.sign_up_title);
        }

        return v;
    }

    @Override
    public void onRegistered(EasyOnlineRegistrationResponse response)
    {
        // Appending "" turns the response's password into a String whatever its declared type;
        // this password, not one typed by the user, is what gets sent and saved.
        login(getEmail(), response.password+"");
    }

    @Override
    public void onRegistrationError(VolleyError error)
    {
        // A detached fragment has no context for a dialog, so late replies are dropped silently.
        if (getActivity() == null) {
            return;
        }
        // 409: the e-mail address is already registered
        if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 409) {
            ErrorHandler.buildErrorDialog(error, getString(R.string.errormessage_cloud_email_already_in_use), getActivity()).show();
        } else {
            ErrorHandler.showErrorDialog(error, getActivity());
        }
    }

    private void login(final String email, final String password) {
        // The progress message needs an attached fragment, but the login request is sent either
        // way.
        if (getActivity() != null) {
            showMessageDialog(getString(R.string.dialog_title_login), getString(R.string.dialog_message_login));
        }

        CloudRequests.login(email, password, new Response.Listener<CloudLoginResponse>() {
            @Override
            public void onResponse(CloudLoginResponse response) {
                showMessageDialog(null, null);

                // The token is set before the main screen starts, so its cloud calls carry this
                // session.
                CloudConfig.setSessionToken(response.session);

                ApplicationSettings appSettings = App.getInstance().getSettings();
                appSettings.setCloudUsername(email);
                // Saves exactly the password string sent in the request, unchanged.
                appSettings.setCloudPassword(password);
                appSettings.save();

                // the user may have left the screen before the reply; the account is kept all the same
                if (getActivity() != null) {
                    MainActivity.startMain(getActivity());
                    // Called right after startMain so the fade replaces the default transition.
                    getActivity().overridePendingTransition(R.anim.hw_fade_in, R.anim.hw_fade_out);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Logged only with Fabric initialised and a real HTTP status; connection failures
                // without a networkResponse are skipped.
                if (io.fabric.sdk.android.Fabric.isInitialized() && error != null && error.networkResponse != null && error.networkResponse.statusCode != -1) {
                    Answers.getInstance().logCustom(new CustomEvent("CloudLoginRequest - Session")
                            .putCustomAttribute("errorCode", "" + error.networkResponse.statusCode));
                }
                showMessageDialog(null, null);

                // Reuses the registration error path, including its attached check and the 409
                // message.
                onRegistrationError(error);
            }
        });
    }

}
