/*
 * Static helpers for checking an email address, converting dp to pixels and testing connectivity.
 * ContentActivity uses the network check and SummaryAligner uses the conversion.
 */
package nl.daldevio.android.ui.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;

public class AppUtils {

	@SuppressLint("InlinedApi")
	public static final boolean isValidEmail(String target) {
		if (target == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT > 7) {
	    	return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
        return target.matches("^(.*)@(.*)\\.(.*)+$");
	}
	
	public static float dpToPx(float dp, Context context){
	    // densityDpi over 160 is the scale factor, so 10 dp at 480 dpi gives 10 * 3 = 30 px.
	    return dp * (context.getResources().getDisplayMetrics().densityDpi / 160f);
	}

    public static boolean isNetworkConnected(Context context){

        boolean connected = false;

        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // No active network counts as offline, and a network that is still connecting counts as
        // online.
        connected = connectivityManager.getActiveNetworkInfo() != null &&
                connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();

        return connected;

    }
}
