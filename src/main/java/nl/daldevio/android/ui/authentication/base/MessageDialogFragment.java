/*
 * Manages one non-cancelable progress dialog per fragment. Passing both a title and a message
 * builds the dialog if needed and shows it. A null for either one dismisses the dialog when it is
 * showing. `onPause` hides it with that same null call.
 */
package nl.daldevio.android.ui.authentication.base;

import android.support.v4.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;

public abstract class MessageDialogFragment extends Fragment {
    private MaterialDialog dialog = null;
    private String title = null;
    private String message = null;

    protected void showMessageDialog(String title, String message) {
        this.title = title;
        this.message = message;

        if (title == null || message == null) {
            // The dismiss happens only while the dialog is showing and attached to a window;
            // otherwise the existing instance is kept.
            if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
                dialog.dismiss();
                dialog = null;
            }
            return;
        }

        // The dialog is built once and reused, so the title and message reach it only when it is
        // first created.
        if (dialog == null) {
            dialog = new MaterialDialog.Builder(getActivity()).title(this.title).content(this.message).progress(true, 0).build();
            dialog.setCancelable(false);
        }

        dialog.show();
    }

    @Override
    public void onPause() {
        super.onPause();

        // hide the dialog if it's showing
        showMessageDialog(null, null);
    }
}
