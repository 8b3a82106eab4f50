/*
 * Logs the user out from any activity. It wipes the saved settings, including the walkthrough
 * flag, and resets the session in App. It then finishes the given activity and opens MainActivity
 * with a fade transition.
 */
package nl.daldevio.android.lite.application;

import android.app.Activity;
import android.content.Intent;

import nl.daldevio.android.lite.activity.MainActivity;
import nl.daldevio.android.lite.plus.R;

public class LogoutHelper
{
	/**
	 * Performs a logout and restarts to the login (MainActivity)
	 */
	public static void restartToMain( Activity activity )
	{
		App app = App.getInstance();

		app.getSettings().clearAll();
		app.resetSession();

		Intent intent = new Intent( activity, MainActivity.class );
		activity.finish();
		activity.startActivity( intent );
		activity.overridePendingTransition( R.anim.hw_fade_in, R.anim.hw_fade_out );
	}
}
