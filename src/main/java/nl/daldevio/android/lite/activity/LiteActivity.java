/*
 * Hosts a single fragment whose class name travels in the launching intent. The static helpers
 * build that intent with the class name under "fragment" plus any caller extras, then start it
 * with a fade transition. onCreate reads the name back, builds the fragment through
 * FragmentLoader, hands it the same extras as arguments and adds it to the container. Back presses
 * can end the screen with a canceled result carrying a "backfinish" flag.
 */
package nl.daldevio.android.lite.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;

import nl.daldevio.android.lite.plus.R;
import nl.daldevio.android.ui.util.AppUtils;
import nl.daldevio.android.ui.util.FragmentLoader;

public class LiteActivity extends AppCompatActivity {

    private Bundle savedState;
    private boolean online=false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Window features must be requested before any content is set, so this call precedes
        // setContentView.
        this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_lite);

        this.savedState = savedInstanceState;

        // Only on a fresh start; after recreation the FragmentManager restores the earlier
        // fragment, and adding another would stack a duplicate in the container.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Fragment fragment = createFragment(getIntent().getExtras());
            // The extras that named the class become the fragment's arguments, so the fragment
            // also sees the "fragment" key and any caller values.
            fragment.setArguments(getIntent().getExtras());
            transaction.add(R.id.container, fragment);
            transaction.commit();
        }
    }

    @Override
    protected void onResume() {
        // Refreshed on every resume, so it reflects connectivity when the screen last came to the
        // foreground.
        online = isOnline();
        super.onResume();
    }

    public boolean isOnline() {
        if (AppUtils.isNetworkConnected(this)) {
            Log.d("ContentActivity", "we are online");
            return true;
        }

        Log.d("ContentActivity", "No internet connection");
        return false;
    }

    private Fragment createFragment(Bundle extras)
    {
        // Resolves the class name that createIntent stored; the intent must carry extras, or
        // getString is called on null.
        return FragmentLoader.loadLegacyFragment(extras.getString("fragment"));
    }

    public static Intent createIntent(Activity activity, Class<? extends Fragment> clazz, Bundle bundle)
    {
        Intent intent = new Intent(activity, LiteActivity.class);
        intent.putExtra("fragment", clazz.getName());

        if (bundle != null)
        {
            // Caller extras are merged after the class name, so a bundle holding its own
            // "fragment" key would replace it.
            intent.putExtras(bundle);
        }

        return intent;
    }

    public static void startFragment(Activity activity, Class<? extends Fragment> clazz, Bundle bundle) {
        activity.startActivity(createIntent(activity, clazz, bundle));
        activity.overridePendingTransition(R.anim.hw_fade_in, R.anim.hw_fade_out);
    }

    public static void startFragmentForResult(Fragment fragment, Class<? extends Fragment> clazz, Bundle bundle, int requestCode)
    {
        // Launched through the fragment so the result comes back to that fragment with the given
        // requestCode.
        fragment.startActivityForResult(createIntent(fragment.getActivity(), clazz, bundle), requestCode);
        fragment.getActivity().overridePendingTransition(R.anim.hw_fade_in, R.anim.hw_fade_out);
    }

    @Override
    public void onBackPressed() {
        try {
            Bundle extras = getIntent().getExtras();
            // When the launcher set "backfinish", back ends the screen with RESULT_CANCELED and
            // returns the flag so the caller can tell how it was left.
            if (extras.getBoolean("backfinish")) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("backfinish", true);
                setResult(RESULT_CANCELED, returnIntent);
                finish();
            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            super.onBackPressed();
        }
    }
}
