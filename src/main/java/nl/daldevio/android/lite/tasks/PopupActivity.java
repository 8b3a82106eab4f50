package nl.daldevio.android.lite.tasks;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.MenuInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import nl.daldevio.android.lite.plus.R;

/**
 * An abstract activity that contains a popup dialog
 * and a {@link Fragment}.
 * <br><br>
 * {@link #createFragment} should be implemented to return
 * a new {@code Fragment} to be added to the container.
 * <br><br>
 * {@link #computeWidth(int)} and {@link #computeHeight(int)}
 * can be overriden to set custom values for the width and
 * height.
 * <br><br>
 * By default, {@link #setResult} with {@link Activity#RESULT_CANCELED}
 * is invoked when the user performs a 'cancel'.
 *
 */
public abstract class PopupActivity extends Activity {

	private Fragment fragment;

	/**
	 * Initialize this activity. Automatically creates
	 * the popup view.
	 *
	 * @param savedInstanceState If non-null, this activity is
	 * 							 being re-constructed from a 
	 *							 previous saved state, given here.
	 */
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {

		// Must be called before super.onCreate and before any content is set, or the window
		// feature request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		// -- Set the window parameters
		WindowManager.LayoutParams wmlp = getWindow().getAttributes();
		Display disp = getWindowManager().getDefaultDisplay();

		// Older Android versions don't support getSize
		try {
			Point size = new Point();
			// getSize is missing on older platforms, so the catch falls back to getWidth and
			// getHeight.
			disp.getSize(size);
			wmlp.height = computeHeight(size.y);
			wmlp.width = computeWidth(size.x);
		} catch(NoSuchMethodError e) {
			wmlp.height = computeHeight(disp.getHeight());
			wmlp.width = computeWidth(disp.getWidth());
		}

		wmlp.dimAmount = 0.7f;

		// Set the proper flags
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		getWindow().setAttributes(wmlp);

		// -- Create the layout
		setPopupLayout();

		// -- Create the buttons
		if(findViewById(R.id.cancel) != null) {
			((Button)findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Cancelled
					PopupActivity.this.setResult(RESULT_CANCELED);
					PopupActivity.this.finish();
				}
			});
		}

		// After recreation the fragment manager restores the fragment by itself, so it is only
		// looked up, not added again.
		if (savedInstanceState == null) {
			fragment = createFragment();

			// Fragment initialization
			Bundle fragmentArgs = fragment.getArguments();
			// Intent extras are merged into any arguments the fragment already has. Keys in both
			// take the value from the extras.
			if(fragmentArgs == null) {
				fragmentArgs = new Bundle();
			}

			if(getIntent().getExtras() != null){
				fragmentArgs.putAll(getIntent().getExtras());
			}
			fragment.setArguments(fragmentArgs);

			// Add the fragment to the 'content_frame' container
			FragmentManager fm = getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.content_frame, fragment);

			ft.commit();
		}

		if(fragment == null) {
			fragment = getFragmentManager().findFragmentById(R.id.content_frame);
		}
	}

	/**
	 * Sets the popup layout.
	 */
	protected void setPopupLayout() {
		setContentView(R.layout.popup_dialog);
	}


	/**
	 * Specifies the done button to use.
	 *
	 * @param text The done button's text
	 */
	public void setDoneButton(CharSequence text, View.OnClickListener listener) {
		// Expects R.id.done in the popup layout; a layout without it causes a NullPointerException
		// here.
		Button b = (Button)findViewById(R.id.done);
		b.setVisibility(View.VISIBLE);
		b.setText(text);
		b.setOnClickListener(listener);
	}
	
	/**
	 * Specifies the cancel button to use.
	 *
	 * @param text The cancel button's text
	 */
	public void setCancelButton(CharSequence text, View.OnClickListener listener) {
		Button b = (Button)findViewById(R.id.cancel);
		b.setVisibility(View.VISIBLE);
		b.setText(text);
		b.setOnClickListener(listener);
	}

	// To disable the menu
	@Override
	public MenuInflater getMenuInflater() {
		// Returning null disables the options menu for every subclass.
		return null;
	}

	/**
	 * Create the {@link Fragment} being hosted
	 * by this popup activity.
	 *
	 * @return The {@code Fragment} to add to
	 * 		   the content frame.
	 */
	public abstract Fragment createFragment();
	

	// Specify the mapping between the screen's width and the popup width.
	// Default is the screen width minus 50.
	protected int computeWidth(int screenWidth) {
		// For example, a 1080-pixel-wide screen gives a 1030-pixel popup.
		return screenWidth - 50;
	}
	
	// Specify the mapping between the screen's height and the popup height.
	// Default is the screen height minus 100.
	protected int computeHeight(int screenHeight) {
		return screenHeight - 100;
	}

	@Override
	public void setTitle(CharSequence titleText) {
		// The popup layout must contain a view with this id.
		TextView tv = (TextView)findViewById(R.id.title);
		tv.setText(titleText);
	}

	public Fragment getFragment() {
		return fragment;
	}
}
