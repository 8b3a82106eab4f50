/*
 * Opening screen of onboarding on top of StartFragmentBase, naming SignUpFragment and
 * LoginFragment as its signup and login targets. It adds a demo button and a back-key handler;
 * both open MainActivity, finish the host activity and apply a fade. The demo path switches the
 * app to demo mode and clears the cloud session token first. The back path sets the
 * seen-walkthrough setting to false instead.
 */
package nl.daldevio.android.lite.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import android.daldevio.nl.hwvolley.cloud.CloudConfig;
import nl.daldevio.android.lite.activity.MainActivity;
import nl.daldevio.android.lite.application.App;
import nl.daldevio.android.lite.application.UserMode;
import nl.daldevio.android.lite.plus.R;
import nl.daldevio.android.ui.authentication.base.StartFragmentBase;

public class StartFragment extends StartFragmentBase {

    @Override
    public Class getSignupTarget() {
        return SignUpFragment.class;
    }

    @Override
    public Class getLoginTarget() {
        return LoginFragment.class;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        View btnDemo = v.findViewById(R.id.demo);

        btnDemo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Demo mode runs without a cloud session
                App.getInstance().setUserMode(UserMode.Demo);
                CloudConfig.setSessionToken(null);

                Intent intent = new Intent(getActivity(), MainActivity.class);
                startActivity(intent);
                // Finishing the host keeps this screen off the back stack, so back from the main
                // screen does not return here.
                getActivity().finish();

                // Runs after startActivity and finish so the fade replaces the default transition.
                getActivity().overridePendingTransition(R.anim.hw_fade_in, R.anim.hw_fade_out);
            }
        });

        // The root view must be focusable and hold focus, or its key listener never receives the
        // back key.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener( new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                // Acting only on ACTION_UP handles each press once; returning true consumes it so
                // the default back handling does not also run, and any other key returns false and
                // passes on.
                if( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP )
                {
                    App.getInstance().getSettings().setSeenWalkthrough(false);

                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    startActivity(intent);
                    getActivity().finish();

                    getActivity().overridePendingTransition(R.anim.hw_fade_in, R.anim.hw_fade_out);
                    return true;
                }
                return false;
            }
        } );

        Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);

        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            // Only set when the layout has a toolbar, which then becomes the action bar of the
            // AppCompatActivity host.
            getActivity().setTitle(R.string.start_title);
        }

        return v;
    }


    @Override
    protected int getLayoutRes() {
        // Layout that the base class inflates in onCreateView.
        return R.layout.fragment_start_lite;
    }

}
