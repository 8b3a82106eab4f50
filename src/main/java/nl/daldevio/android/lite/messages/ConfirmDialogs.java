/*
 * Static builders of the app's AlertDialogs. Each one is returned created but not shown, so the
 * caller shows it. The confirming button runs the caller's listener. A cancel button, where there
 * is one, has no listener and only closes the dialog. Only the instructions dialog acts by itself:
 * its neutral button opens a web page.
 */
package nl.daldevio.android.lite.messages;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import nl.daldevio.android.lite.devices.device.Device;
import nl.daldevio.android.lite.devices.device.DeviceType;
import nl.daldevio.android.lite.plus.R;

/**
 * The app's questions and notices; each listener is called on the dialog's confirming button.
 */
public class ConfirmDialogs {

    /**
     * A notice with only an OK button, which runs the listener.
     */
    public static AlertDialog createDemoModeDialog(Activity activity, DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.demo_dialog_title)
                .setMessage(R.string.demo_dialog_message)
                .setPositiveButton(R.string.dialog_ok, listener)
                .create();
    }

    /**
     * The listener runs on the leave button; cancel only closes the dialog.
     */
    public static AlertDialog createLeaveDemoDialog(Activity activity, DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.leave_demo_title)
                .setMessage(R.string.leave_demo_message)
                .setPositiveButton(R.string.leave_demo_button, listener)
                .setNegativeButton(R.string.dialog_cancel, null)
                .create();
    }

    /**
     * Asks before a task is removed.
     */
    public static AlertDialog createConfirmDialog(Activity activity, DialogInterface.OnClickListener listener) {
        // The overload without a device, for removing a task.
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.dialog_title_remove_task)
                .setMessage(R.string.dialog_message_remove_task)
                .setPositiveButton(R.string.dialog_button_remove, listener)
                .setNegativeButton(R.string.dialog_cancel, null)
                .create();
    }

    /**
     * Asks before a device is removed.
     */
    public static AlertDialog createConfirmDialog(Activity activity, Device device, DialogInterface.OnClickListener listener) {
        // The device's name fills the placeholder in the message string, via getString with format
        // arguments.
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.dialog_title_remove_device)
                .setMessage(activity.getString(R.string.dialog_message_remove_device, device.getName()))
                .setPositiveButton(R.string.dialog_button_remove, listener)
                .setNegativeButton(R.string.dialog_cancel, null)
                .create();
    }

    /**
     * How to put a device of this type in pairing mode, with a button to its instructions online.
     */
    public static AlertDialog createInstructionsDialog(final Activity activity, DialogInterface.OnClickListener listener, final DeviceType type) {
        // Titled with the type's display name; OK runs the listener, and the neutral button opens
        // the instructions without calling it.
        return new AlertDialog.Builder(activity)
                .setTitle(type.getDisplayName())
                .setMessage(R.string.instructions_message)
                .setPositiveButton(R.string.dialog_ok, listener)
                .setNeutralButton(R.string.instructions_open, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The link comes from the type and is parsed only when the button is
                        // tapped; it opens in whatever app views such URLs.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(type.getPairInformationUrl())));
                    }
                })
                .create();
    }
}
