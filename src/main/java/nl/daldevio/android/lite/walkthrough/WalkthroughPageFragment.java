/*
 * Inflates one walkthrough page from the layout id passed in its arguments under `BUNDLE_TAG`.
 */
package nl.daldevio.android.lite.walkthrough;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class WalkthroughPageFragment extends Fragment{

    public static String BUNDLE_TAG = "bundle_tag";
    /**
     * Stays 0 unless the arguments carry `BUNDLE_TAG`.
     */
    private int layoutId = 0;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // `getArguments()` is dereferenced directly, so the fragment must be given arguments
        // before it is shown, as the walkthrough adapter does.
        if(getArguments().containsKey(BUNDLE_TAG)){
            layoutId = getArguments().getInt(BUNDLE_TAG);
        }

        // `attachToRoot` is false because the pager adds the returned view itself.
        return inflater.inflate(layoutId, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
