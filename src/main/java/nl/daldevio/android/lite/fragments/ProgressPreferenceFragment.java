/*
 * Preference fragment that holds a progress dialog with its title and message, all starting as
 * null.
 */
package nl.daldevio.android.lite.fragments;

import android.app.ProgressDialog;
import android.preference.PreferenceFragment;

public class ProgressPreferenceFragment extends PreferenceFragment {

    private ProgressDialog progressDialog = null;
    private String title = null;
    private String message = null;
}
