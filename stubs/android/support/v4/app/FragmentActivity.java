package android.support.v4.app;

import android.app.Activity;

/**
 * Stand-in for the support library's FragmentActivity (not served): a framework Activity whose
 * support FragmentManager is its own framework FragmentManager.
 */
public class FragmentActivity extends Activity {

    /**
     * A new wrapper on each call here. The support library keeps one manager.
     */
    public FragmentManager getSupportFragmentManager() {
        return new FragmentManager(getFragmentManager());
    }
}
