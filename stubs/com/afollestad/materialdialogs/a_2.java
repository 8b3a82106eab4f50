package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Stand-in for material-dialogs' AlertDialog-style builder (not served here), under the names the
 * code calls it by: a_3 is the builder, b(title), a(message), a(text, listener) the positive
 * button, b() builds and shows. The framework AlertDialog does the work.
 */
public class a_2 {

    public static class a_3 {

        private final AlertDialog.Builder builder;

        public a_3(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        public a_3 b(CharSequence title) {
            builder.setTitle(title);
            return this;
        }

        public a_3 a(CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        public a_3 a(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        public AlertDialog b() {
            return builder.show();
        }
    }
}
