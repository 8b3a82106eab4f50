/*
 * Entry screen with a login button and a signup button. Each one opens `ContentActivity` for a
 * result, hosting the class its subclass returns from `getLoginTarget` or `getSignupTarget`, with
 * request code 1 for login and 2 for signup.
 */
package nl.daldevio.android.ui.authentication.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import nl.daldevio.android.lite.plus.R;
import nl.daldevio.android.ui.authentication.activity.ContentActivity;

public abstract class StartFragmentBase extends Fragment implements View.OnClickListener {

    private View loginButton;

    private View signupButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(getLayoutRes(), null);
        loginButton = root.findViewById(R.id.login);
        signupButton = root.findViewById(R.id.signup);

        loginButton.setOnClickListener(this);
        signupButton.setOnClickListener(this);

        return root;
    }

    @Override
    public void onClick(View v) {
        // Any view other than the login button opens signup, so this listener should only be set
        // on these two buttons.
        if (v == loginButton) {
            openLogin();
        } else {
            openSignup();
        }
    }

    protected int getLayoutRes() {
        return R.layout.fragment_start;
    }

    private void openLogin() {
        // The target is started with an empty bundle.
        Bundle bundle = new Bundle();
        // request code 1: login
        ContentActivity.startForResult(getActivity(), getLoginTarget(), bundle, 1);
    }

    private void openSignup() {
        Bundle bundle = new Bundle();
        // request code 2: signup
        ContentActivity.startForResult(getActivity(), getSignupTarget(), bundle, 2);
    }

    public abstract Class getLoginTarget();

    public abstract Class getSignupTarget();

}
