/*
 * Base login form whose subclass supplies `login()` and may swap the layout. One text watcher per
 * field copies the text into `email` or `password` on every change. The watcher then enables the
 * login button only when the email passes `AppUtils.isValidEmail` and the password is non-empty.
 * Pressing enter or done in the password field goes through the same `onClick` path when the form
 * is valid. Otherwise it blinks the first invalid field and shows a toast with its rules.
 * `onStart` records whether the hosting activity's intent carries the init-failed extra.
 */
package nl.daldevio.android.ui.authentication.base;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import nl.daldevio.android.lite.plus.R;
import nl.daldevio.android.ui.util.AppUtils;
import nl.daldevio.android.ui.util.FadeAnimations;

public abstract class LoginFragmentBase extends MessageDialogFragment implements View.OnClickListener {

    private boolean initFailed = false; // set when the activity was started
                                        // with the init-failed extra

    public static String LOGIN_INIT_FAILED_EXTRA = "login.initfailed";

    protected EditText emailField;

    protected EditText passwordField;

    /**
     * `email` and `password` stay null until the user first edits the matching field, since only
     * the text watchers assign them.
     */
    protected String email;

    protected String password;

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    protected Button loginButton;

    @Override
    public void onStart() {
        super.onStart();

        // Check if the app initialization failed.
        Intent intent = getActivity().getIntent();
        if (intent != null && intent.hasExtra(LOGIN_INIT_FAILED_EXTRA))
            initFailed = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(getLayoutRes(), null);
        emailField = (EditText) root.findViewById(R.id.email);
        passwordField = (EditText) root.findViewById(R.id.password);
        loginButton = (Button) root.findViewById(R.id.login);
        // The fields must be assigned before the watchers are created. Each watcher identifies its
        // field by comparing references with `emailField` and `passwordField`.
        loginButton.setOnClickListener(this);
        emailField.addTextChangedListener(createTextWatcher(emailField));
        passwordField.addTextChangedListener(createTextWatcher(passwordField));
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware enter key and the soft keyboard's done action are both treated as
                // submit. For IME actions the event can be null, hence the null check.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    if (isFormValid()) {
                        onClick(loginButton);
                    } else {
                        // The email is checked first, so when both fields are invalid only the
                        // email rules are shown.
                        if (!AppUtils.isValidEmail(email)) {
                            Toast.makeText(getActivity(), getString(R.string.login_email_rules), Toast.LENGTH_LONG).show();
                            FadeAnimations.blink(emailField, 1000, 500);
                        } else if (!isPasswordValid(password)) {
                            FadeAnimations.blink(passwordField, 1000, 500);
                            Toast.makeText(getActivity(), getString(R.string.login_password_rules), Toast.LENGTH_LONG).show();
                        }
                    }
                }
                // Returning false leaves the default editor-action handling in place.
                return false;
            }
        });
        return root;
    }

    private boolean isPasswordValid(String password) {
        if (password == null)
            return false;
        // Any non-empty password passes. Null and "" fail.
        return password.length() >= 1;
    }

    /**
     * An override must supply a layout with the `email`, `password` and `login` ids looked up in
     * `onCreateView`.
     */
    protected int getLayoutRes() {
        return R.layout.fragment_login;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        getActivity().setTitle(getString(R.string.login_title));
        // Sets the button state before any typing. With no password entered, `isPasswordValid`
        // yields false, so the button starts disabled.
        updateLoginButton();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public abstract void login();

    private TextWatcher createTextWatcher(final EditText editText) {
        return new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // One watcher instance exists per field, and the reference comparison picks which
                // value it stores.
                if (editText == emailField) {
                    email = s.toString();
                }
                else if (editText == passwordField) {
                    password = s.toString();
                }
                updateLoginButton();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Both a button tap and the editor-action path (which calls `onClick(loginButton)`) reach
        // `login()` here.
        if (v == loginButton) {
            login();
        }
    }

    private void updateLoginButton() {
        loginButton.setEnabled(isFormValid());
    }

    private boolean isFormValid() {
        return AppUtils.isValidEmail(email) && isPasswordValid(password);
    }

}
