/*
 * Shows the failure screen that the setup flow opens through ContentActivity when connecting the
 * plug or linking it fails. Its button opens a dialog whose only button starts MainActivity. A
 * RESULT_OK from an activity launched by this fragment is passed on to the host activity, which
 * then finishes.
 */
package nl.daldevio.android.lite.setup.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.afollestad.materialdialogs.MaterialDialog;

import nl.daldevio.android.lite.activity.MainActivity;
import nl.daldevio.android.lite.plus.R;
import nl.daldevio.android.ui.authentication.base.MessageDialogFragment;

public class SetupFailedFragment extends MessageDialogFragment {
    private Button nextButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout parameters from the container are not applied to
        // the root view.
        View view = inflater.inflate(R.layout.fragment_setup_failed, null);
        nextButton = ((Button) view.findViewById(R.id.nextButton));
        nextButton.setOnClickListener(nextButtonClickListener);
        Toolbar tb = (Toolbar) view.findViewById(R.id.toolbar);
        if (tb != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(tb);
            tb.setTitle(R.string.setup_disc_title);
            tb.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
        }
        // Also sets the activity title, which covers layouts that have no toolbar.
        getActivity().setTitle(R.string.setup_disc_title);

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is forwarded, and any other result leaves this screen open.
        if (resultCode == Activity.RESULT_OK) {
            Log.d("SetupWelcomeOverview", "result ok");
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    View.OnClickListener nextButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showReinsertDialog();
        }
    };

    private void showReinsertDialog() {

        // The dialog cannot be cancelled, so its single positive button, which starts
        // MainActivity, is the only way to close it.
        new MaterialDialog.Builder(getActivity())
                .title(getString(R.string.setup_failed_reinsert_dialog_title)) // you can also set the resource as the parameter
                .content(getString(R.string.setup_failed_reinsert_dialog_content))
                .positiveText(getString(R.string.setup_failed_reinsert_dialog_btn))
                .cancelable(false)
                .callback(new MaterialDialog.ButtonCallback() {

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);

                        MainActivity.startMain(getActivity());
                    }

                }).show();

    }
}
