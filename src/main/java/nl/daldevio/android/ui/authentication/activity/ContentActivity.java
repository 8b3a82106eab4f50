/*
 * Hosts one fragment that is chosen at run time. The static start helpers build an intent that
 * names a fragment class and carries the caller's arguments. onCreate then builds that class
 * through FragmentLoader and adds it to the container, passing the same extras as its arguments.
 * Every launch and every back press uses a fade transition. A "backfinish" extra makes Back close
 * the activity with a cancelled result that carries the flag.
 */
package nl.daldevio.android.ui.authentication.activity;

import nl.daldevio.android.lite.plus.R;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;

import nl.daldevio.android.ui.util.AppUtils;
import nl.daldevio.android.ui.util.FragmentLoader;

public class ContentActivity extends AppCompatActivity {

	private Bundle savedState;
	private boolean online = false;

    @Override
	protected void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before setContentView, otherwise the platform throws.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_content);

		savedState = savedInstanceState;

		// On recreation the fragment manager restores the earlier fragment itself, so adding one
		// here again would put a second copy in the container.
		if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

			Fragment fragment = createFragment(getIntent().getExtras());

			// The fragment receives every extra, including the "fragment" class name and any
			// "backfinish" flag, along with the caller's arguments.
			fragment.setArguments(getIntent().getExtras());

			fragmentTransaction.add(R.id.container, fragment);

			fragmentTransaction.commit();
		}
    }

	@Override
	protected void onResume() {
		online = isOnline();
        super.onResume();
	}

	public boolean isOnline(){
		boolean online;
		if(AppUtils.isNetworkConnected(this)){
			online = true;
			Log.d("ContentActivity","we are online");
		} else {
			online = false;
			Log.d("ContentActivity","No internet connection");
		}
		return  online;
	}


	/**
	 * Throws if the intent has no extras or names no class; returns whatever FragmentLoader gives,
	 * which may be null for a class it cannot build as a fragment.
	 */
	private Fragment createFragment(Bundle extras) {
      String name = extras.getString("fragment");
      return FragmentLoader.loadFragment(name);
    }

    public static void start(Activity context, Class<? extends Fragment> clazz, Bundle args) {
        Intent intent = createIntent(context, clazz, args);

        if (intent != null) {
            context.startActivity(intent);
            context.overridePendingTransition(R.anim.hw_fade_in, R.anim.hw_fade_out);
        }

    }

    public static void startForResult(Activity context, Class<? extends Fragment> clazz, Bundle args, int requestCode) {
        Intent intent = createIntent(context, clazz, args);

        if (intent != null) {
            context.startActivityForResult(intent, requestCode);
            context.overridePendingTransition(R.anim.hw_fade_in, R.anim.hw_fade_out);
        }
    }


	/**
	 * The result goes to the given fragment's onActivityResult. If the fragment has no activity,
	 * createIntent returns null and nothing starts.
	 */
	public static void startFragmentForResult(Fragment fragment, Class<? extends Fragment> clazz, Bundle args, int requestCode) {
		Intent intent = createIntent(fragment.getActivity(), clazz, args);

		if (intent != null) {
			fragment.startActivityForResult(intent, requestCode);
			fragment.getActivity().overridePendingTransition(R.anim.hw_fade_in, R.anim.hw_fade_out);
		}
	}


    public static Intent createIntent(Activity context, Class<? extends Fragment> clazz, Bundle args) {
        if (context == null)
          return null;
            Intent intent = new Intent(context, ContentActivity.class);

            // The class name is stored before args are merged, so an args entry under "fragment"
            // would replace it and decide which class onCreate builds.
            intent.putExtra("fragment", clazz.getName());
            if (args != null) {
                intent.putExtras(args);
            }
            return intent;
    }



    @Override
    public void onBackPressed() {
        // getBoolean defaults to false, so without the extra Back behaves normally. With it, the
        // caller gets RESULT_CANCELED plus backfinish=true and can tell this apart from other
        // cancels.
        if (getIntent().getExtras().getBoolean("backfinish")) {
            Intent result = new Intent();
            result.putExtra("backfinish", true);
            setResult(RESULT_CANCELED, result);
            finish();
        } else {
            super.onBackPressed();
        }
        overridePendingTransition(R.anim.hw_fade_in, R.anim.hw_fade_out);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The support FragmentActivity routes results of requests started by a hosted fragment
        // back to that fragment.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
