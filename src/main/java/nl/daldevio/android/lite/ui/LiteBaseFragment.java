package nl.daldevio.android.lite.ui;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * A fragment that shows framework preferences in the list of its layout (android.R.id.list), or
 * in a plain list when the subclass has no layout of its own. The preferences are kept by a
 * PreferenceFragment that it holds as a child without a view.
 */
public class LiteBaseFragment extends Fragment {

    private static final String PREFERENCES_TAG = "preferences";

    private PreferenceFragment preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a re-creation, the child manager has already restored the holder under its tag, so
        // looking it up first keeps a second one from being added.
        preferences = (PreferenceFragment) getChildFragmentManager().findFragmentByTag(PREFERENCES_TAG);
        if (preferences == null) {
            preferences = new Preferences();
            // commitNow attaches the holder before a subclass's onCreate goes on to add
            // preferences.
            getChildFragmentManager().beginTransaction().add(preferences, PREFERENCES_TAG).commitNow();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A subclass's own layout must hold a ListView with id android.R.id.list, because bindList
        // casts it.
        ListView list = new ListView(getActivity());
        list.setId(android.R.id.list);
        return list;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindList(view);
    }

    public void addPreferencesFromResource(int preferencesResId) {
        preferences.addPreferencesFromResource(preferencesResId);
        // Before the view exists getView() is null, and the list is then bound in onViewCreated.
        bindList(getView());
    }

    public Preference findPreference(CharSequence key) {
        return preferences.findPreference(key);
    }

    public PreferenceScreen getPreferenceScreen() {
        return preferences.getPreferenceScreen();
    }

    private void bindList(View view) {
        if (view != null && getPreferenceScreen() != null) {
            getPreferenceScreen().bind((ListView) view.findViewById(android.R.id.list));
        }
    }

    /**
     * Holds the preference screen for its parent.
     */
    public static class Preferences extends PreferenceFragment {
    }
}
