/*
 * Builds intents that open SetupOverViewActivity with the fragment's class name under the
 * "fragment" extra. Extras from a non-null bundle are copied in afterwards, so a "fragment" key in
 * the bundle replaces the class name.
 */
package nl.daldevio.android.lite.setup.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import nl.daldevio.android.ui.authentication.activity.ContentActivity;

public class SetupOverViewActivity extends ContentActivity {

    public static Intent createSetupIntent(Activity activity, Class<? extends Fragment> fragmentClass, Bundle bundle) {
        Intent intent = new Intent(activity, SetupOverViewActivity.class);
        intent.putExtra("fragment", fragmentClass.getName());
        if (bundle != null) {
            intent.putExtras(bundle);
        }

        return intent;
    }

}
