/*
 * Fragment that only shows the fragment_dummy layout, with no state or behaviour of its own.
 */
package nl.daldevio.android.lite.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import nl.daldevio.android.lite.plus.R;

public class DummyFragment extends Fragment {

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		// attachToRoot is false because the fragment manager adds the view to the container
		// itself.
		return inflater.inflate( R.layout.fragment_dummy, container, false );
	}
}
