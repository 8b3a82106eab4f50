/*
 * MaterialDialog here is a framework AlertDialog, so dialogs take the platform's alert look rather
 * than the library's own layout. The Builder only stores its settings until build() turns them
 * into the dialog.
 */
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;
import android.widget.ProgressBar;

/**
 * Stand-in for material-dialogs' MaterialDialog (not served here: it needs appcompat): a framework
 * AlertDialog built from the Builder's title, content, buttons with their callbacks, an input
 * field or an indeterminate progress, and whether it can be cancelled.
 */
public class MaterialDialog extends AlertDialog {

    private EditText input;

    protected MaterialDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * The input field, or null when the dialog asks for no input.
     */
    public final EditText getInputEditText() {
        return input;
    }

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    public interface InputCallback {
        void onInput(MaterialDialog dialog, CharSequence input);
    }

    public static abstract class ButtonCallback {
        public void onPositive(MaterialDialog dialog) {
        }

        public void onNegative(MaterialDialog dialog) {
        }

        public void onNeutral(MaterialDialog dialog) {
        }
    }

    public static class Builder {
        private final Context context;
        private int theme;
        private CharSequence title;
        private CharSequence content;
        private CharSequence positiveText;
        private CharSequence neutralText;
        private CharSequence negativeText;
        private CharSequence inputHint;
        private CharSequence inputPrefill;
        private int inputType = InputType.TYPE_CLASS_TEXT;
        private boolean progress;
        private boolean cancelable = true;
        private ButtonCallback callback;
        private SingleButtonCallback onPositive;
        private SingleButtonCallback onNegative;
        private InputCallback inputCallback;
        private DialogInterface.OnKeyListener keyListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder theme(Theme theme) {
            this.theme = theme == Theme.LIGHT ? android.R.style.Theme_Material_Light_Dialog_Alert : 0;
            return this;
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder title(int title) {
            return title(context.getText(title));
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder content(int content) {
            return content(context.getText(content));
        }

        public Builder positiveText(CharSequence text) {
            positiveText = text;
            return this;
        }

        public Builder positiveText(int text) {
            return positiveText(context.getText(text));
        }

        public Builder neutralText(CharSequence text) {
            neutralText = text;
            return this;
        }

        public Builder negativeText(CharSequence text) {
            negativeText = text;
            return this;
        }

        public Builder negativeText(int text) {
            return negativeText(context.getText(text));
        }

        public Builder inputType(int inputType) {
            this.inputType = inputType;
            return this;
        }

        /**
         * Asks for a text; the positive button, "OK" if no text was given for it, hands it over.
         */
        public Builder input(CharSequence hint, CharSequence prefill, InputCallback callback) {
            inputHint = hint;
            inputPrefill = prefill;
            inputCallback = callback;
            return this;
        }

        public Builder input(int hint, int prefill, InputCallback callback) {
            return input(context.getText(hint), context.getText(prefill), callback);
        }

        /**
         * Shows a spinning progress; the code only asks for the indeterminate kind.
         */
        public Builder progress(boolean indeterminate, int max) {
            // The max argument is ignored here. Passing false shows no progress bar at all,
            // whereas the library then shows a determinate bar up to max.
            progress = indeterminate;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder keyListener(DialogInterface.OnKeyListener listener) {
            keyListener = listener;
            return this;
        }

        public Builder callback(ButtonCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            onPositive = callback;
            return this;
        }

        public Builder onNegative(SingleButtonCallback callback) {
            onNegative = callback;
            return this;
        }

        public MaterialDialog build() {
            final MaterialDialog dialog = new MaterialDialog(context, theme);
            dialog.setTitle(title);
            dialog.setMessage(content);
            dialog.setCancelable(cancelable);
            dialog.setOnKeyListener(keyListener);
            if (inputCallback != null) {
                dialog.input = new EditText(dialog.getContext());
                dialog.input.setInputType(inputType);
                dialog.input.setHint(inputHint);
                dialog.input.setText(inputPrefill);
                dialog.setView(dialog.input);
                if (positiveText == null) {
                    positiveText = context.getText(android.R.string.ok);
                }
            } else if (progress) {
                dialog.setView(new ProgressBar(dialog.getContext()));
            }
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    if (which == BUTTON_POSITIVE) {
                        if (inputCallback != null) {
                            inputCallback.onInput(dialog, dialog.input.getText());
                        }
                        if (onPositive != null) {
                            onPositive.onClick(dialog, DialogAction.POSITIVE);
                        }
                        if (callback != null) {
                            callback.onPositive(dialog);
                        }
                    } else if (which == BUTTON_NEGATIVE) {
                        if (onNegative != null) {
                            onNegative.onClick(dialog, DialogAction.NEGATIVE);
                        }
                        if (callback != null) {
                            callback.onNegative(dialog);
                        }
                    } else if (callback != null) {
                        callback.onNeutral(dialog);
                    }
                }
            };
            if (positiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, positiveText, listener);
            }
            if (neutralText != null) {
                dialog.setButton(BUTTON_NEUTRAL, neutralText, listener);
            }
            if (negativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, negativeText, listener);
            }
            return dialog;
        }

        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
