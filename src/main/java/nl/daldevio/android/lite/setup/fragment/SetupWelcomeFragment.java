/*
 * Opening screen of the setup flow. Next starts SetupWifiFragment for a result through
 * ContentActivity, using request code 1. A RESULT_OK coming back finishes this activity with
 * RESULT_OK as well, so completion travels up through each screen of the chain.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import nl.daldevio.android.lite.plus.R;
import nl.daldevio.android.ui.authentication.activity.ContentActivity;
import nl.daldevio.android.ui.authentication.base.MessageDialogFragment;

public class SetupWelcomeFragment extends MessageDialogFragment
{
	private Button nextButton;

	OnClickListener nextClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			ContentActivity.startFragmentForResult(SetupWelcomeFragment.this, SetupWifiFragment.class, null, 1);

			// The fade is applied right after the start so it covers the change to the Wi-Fi
			// screen.
			getActivity().overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_setup_welcome_overview, null);

		nextButton = (Button) v.findViewById(R.id.nextButton);
		nextButton.setOnClickListener(nextClickListener);

		Toolbar toolbar =
			(Toolbar) v.findViewById(R.id.toolbar);
		if (toolbar != null)
		{
			((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
			toolbar.setTitle(R.string.setup_disc_title);
			toolbar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp);
			toolbar.setNavigationOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					getActivity().onBackPressed();
				}
			});
		}

		getActivity().setTitle(R.string.setup_disc_title);

		return v;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Any other result leaves this screen open, so the user can press Next again.
		if (resultCode == Activity.RESULT_OK)
		{
			Log.d("SetupWelcomeOverview", "result ok");
			getActivity().setResult(Activity.RESULT_OK);
			getActivity().finish();
		}
	}
}
