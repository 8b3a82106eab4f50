package nl.daldevio.android.lite.tasks;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;

import nl.daldevio.android.lite.plus.R;

/**
 * An activity to display a popup with an action fragment as content, the buttons and title.
 *
 * {@link ActionEditFragment} is used as contained fragment.
 */
public class ActionActivity extends PopupActivity {

	/**
	 * The popup hosts a fresh edit fragment each time it is created.
	 */
	@Override
	public Fragment createFragment() {
		return new ActionEditFragment();
	}

	@Override
	protected void onResume() {
		// Title and buttons are set before super.onResume so they are in place when the popup
		// resumes.
		setTitle(getString(R.string.task));
		setDoneButton(getString(R.string.dialog_done), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				ActionEditFragment editFragment = (ActionEditFragment)getFragment();
				// The result carries the edited action and the index it came from, so the caller
				// can replace the right entry.
				data.putExtra("actionbundle", editFragment.buildBundle());
				// Requires the fragment to have been created with arguments containing "index".
				data.putExtra("index", editFragment.getArguments().getInt("index"));
				setResult(RESULT_OK, data);
				finish();
			}
		});
		setCancelButton(getString(R.string.dialog_cancel), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		super.onResume();
	}

}
