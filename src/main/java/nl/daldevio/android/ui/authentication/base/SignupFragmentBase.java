/*
 * Registration form with name and email fields and a newsletter checkbox. The fragment acts as its
 * own text watcher, click listener and Volley listener. Every text change recomputes both fields'
 * checkmarks. A tap on signup either shows the progress dialog and sends `CloudRequests.register`,
 * or toasts the first invalid field. A success response hides the dialog and goes to
 * `onRegistered`; an error hides it and goes to `onRegistrationError`.
 */
package nl.daldevio.android.ui.authentication.base;

import android.content.res.Resources;
import android.daldevio.nl.hwvolley.response.EasyOnlineRegistrationResponse;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Locale;

import nl.daldevio.android.lite.plus.R;
import android.daldevio.nl.hwvolley.cloud.CloudRequests;
import nl.daldevio.android.ui.util.AppUtils;

public abstract class SignupFragmentBase extends MessageDialogFragment implements TextWatcher, View.OnClickListener, Response.Listener, Response.ErrorListener {

    protected EditText nameField;

    protected EditText emailField;

    protected Button signupButton;

    protected ImageView nameCheckmark;

    protected ImageView emailCheckmark;

    protected CheckBox newsletterBox;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_signup, null);

        nameField = (EditText) root.findViewById(R.id.name);
        emailField = (EditText) root.findViewById(R.id.email);

        nameCheckmark = (ImageView) root.findViewById(R.id.nameCheckmark);
        emailCheckmark = (ImageView) root.findViewById(R.id.emailCheckmark);
        newsletterBox = (CheckBox) root.findViewById(R.id.newsLetterSubscribe);

        // Both fields share this watcher, and `refresh` recomputes both checkmarks whichever field
        // changed.
        nameField.addTextChangedListener(this);
        emailField.addTextChangedListener(this);

        signupButton = (Button) root.findViewById(R.id.signup);
        signupButton.setOnClickListener(this);
        // Runs once the views are bound, so the checkmarks start out matching the empty fields:
        // both hidden.
        refresh();

        return root;
    }

    private void refresh() {
        updateCheckmarks();
    }

    private boolean isEmailValid() {
        return AppUtils.isValidEmail(getEmail());
    }

    private boolean isNameValid() {
        // All whitespace is stripped before counting, so "   " fails and " a " passes.
        return getName().replaceAll("\\s+", "").length() > 0;
    }

    private boolean updateCheckmarks() {
        nameCheckmark.setVisibility(isNameValid() ? View.VISIBLE : View.INVISIBLE);
        emailCheckmark.setVisibility(isEmailValid() ? View.VISIBLE : View.INVISIBLE);
        // The validity checks run again after the icons are set. This result is what `onClick`
        // uses to decide whether to submit.
        return isEmailValid() && isNameValid();
    }

    protected String getEmail() {
        return emailField.getText().toString();
    }

    protected String getName() {
        return nameField.getText().toString();
    }

    public void submitRegistration() {

        showMessageDialog(getString(R.string.signing_up), getString(R.string.signing_up_message));

        Locale locale = getResources().getConfiguration().locale;
        // Sends the country and language of the current configuration locale; for example a Dutch
        // Netherlands locale gives "NL" and "nl". This fragment is passed as both the success and
        // the error listener.
        CloudRequests.register(getEmail(), getName(), locale.getCountry() != null ? locale.getCountry() : "NL", locale.getLanguage() != null ? locale.getLanguage() : "nl",
                newsletterBox.isChecked(), this, this);
    }

    @Override
    public final void onErrorResponse(VolleyError errorResponse) {
        showMessageDialog(null, null);
        onRegistrationError(errorResponse);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        refresh();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    private void showValidationError() {
        Toast toast = null;
        // The name is checked before the email, so at most one toast appears.
        if (!isNameValid()) {
            toast = Toast.makeText(getActivity(), R.string.reg_name_error, Toast.LENGTH_SHORT);
        } else if (!isEmailValid()) {
            toast = Toast.makeText(getActivity(), R.string.reg_email_error, Toast.LENGTH_SHORT);
        }

        if (toast != null) {
            // show the toast at the top, offset downwards
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, (int) dpToPx(66f));
            toast.show();
        }
    }

    public static float dpToPx(float dp) {
        // Scales by `densityDpi` / 160 using the system display metrics. For example, 66 dp at 320
        // dpi gives 132 px.
        return dp * ((float) Resources.getSystem().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    @Override
    public void onClick(View v) {

        // `updateCheckmarks` both refreshes the icons and returns whether both fields are valid.
        if (updateCheckmarks()) {
            showMessageDialog(getString(R.string.signing_up), getString(R.string.signing_up_message));
            submitRegistration();
        } else {
            showValidationError();
        }
    }

    public void handleResponse(EasyOnlineRegistrationResponse registrationResponse) {
        showMessageDialog(null, null);
        onRegistered(registrationResponse);
    }

    @Override
    public void onResponse(Object response) {
        // The cast expects the register request to deliver an `EasyOnlineRegistrationResponse`;
        // any other type throws `ClassCastException`.
        handleResponse((EasyOnlineRegistrationResponse) response);

    }

    /**
     * Called when the signup request returned a response
     * 
     * @param response the object representing the response
     */
    public abstract void onRegistered(EasyOnlineRegistrationResponse response);

    public abstract void onRegistrationError(VolleyError errorResponse);

}
