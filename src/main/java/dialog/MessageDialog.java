/*
 * AlertBuilder writes straight into the fields of one new MessageDialog, and onCreateDialog turns
 * them into a platform AlertDialog when the fragment is shown. The type adds an alert icon for
 * ERROR or a ProgressBar view for PROGRESS, and onStart resizes the message once the dialog's
 * views exist. Clicks run through onButton and closing through onDismiss, both reaching the
 * listener only when one was set.
 */
package dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import base.BaseActivity;

/**
 * The app's alert: a title, a message, up to two buttons and, for PROGRESS, a spinner. Built with
 * AlertBuilder and shown with show(FragmentManager, tag). The buttons reach the AlertInfo given to
 * setListener and then the hosting BaseActivity's onDialogAction.
 */
public class MessageDialog extends DialogFragment {

    public enum AlertType { INFO, ERROR, PROGRESS }

    /**
     * Used when the builder is given no other type.
     */
    private AlertType type = AlertType.INFO;
    private String title;
    private String message;
    private String positiveText;
    private String negativeText;
    private AlertInfo listener;
    /**
     * 0 keeps the theme's text size.
     */
    private int textSize;
    private int actionCode;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setTitle(title)
                .setMessage(message);
        if (type == AlertType.ERROR) {
            builder.setIcon(android.R.drawable.ic_dialog_alert);
        }
        if (type == AlertType.PROGRESS) {
            builder.setView(new ProgressBar(requireContext()));
        }
        // Every alert but a progress one can be closed: without a label the positive button says OK.
        if (positiveText != null || type != AlertType.PROGRESS) {
            builder.setPositiveButton(positiveText != null ? positiveText : getString(android.R.string.ok),
                    (dialog, which) -> onButton(true));
        }
        if (negativeText != null) {
            // A negative button appears for any type, but only when labelled.
            builder.setNegativeButton(negativeText, (dialog, which) -> onButton(false));
        }
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The message view exists only once the dialog is showing, hence onStart; setTextSize with
        // one argument takes sp.
        TextView messageView = getDialog().findViewById(android.R.id.message);
        if (messageView != null && textSize > 0) {
            messageView.setTextSize(textSize);
        }
    }

    /**
     * The listener runs first, then the hosting activity gets the same listener, even when it is
     * null.
     */
    private void onButton(boolean positive) {
        if (listener != null) {
            if (positive) {
                listener.onPositiveClick();
            } else {
                listener.onNegativeClick();
            }
        }
        // Hosts that are not a BaseActivity get no onDialogAction.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).onDialogAction(listener);
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // AlertDialog buttons dismiss the dialog, so after a click this follows onButton; it also
        // runs for back or outside touches when the dialog is cancelable.
        if (listener != null) {
            listener.onDismiss();
        }
    }

    /**
     * What the dialog's buttons do. The positive button calls onPositiveClick, which hands on to
     * the other names callers give it (onPositive, onConfirm, onConfirmed, onAction, onRetry); the
     * negative button likewise calls onNegativeClick, then onNegative and onCancel.
     */
    public static class AlertInfo {
        /**
         * One click runs all five in this order, so a subclass overriding several gets each of
         * them; overriding onPositiveClick without super skips them all.
         */
        public void onPositiveClick() {
            onPositive();
            onConfirm();
            onConfirmed();
            onAction();
            onRetry();
        }

        /**
         * Same for the negative button: onNegative, then onCancel.
         */
        public void onNegativeClick() {
            onNegative();
            onCancel();
        }

        public void onPositive() {
        }

        public void onConfirm() {
        }

        public void onConfirmed() {
        }

        public void onAction() {
        }

        public void onRetry() {
        }

        public void onNegative() {
        }

        public void onCancel() {
        }

        /**
         * Runs for any closing, after a button's own calls.
         */
        public void onDismiss() {
        }
    }

    /** An AlertInfo made to be overridden inline; it does nothing on its own. */
    public static class AlertListener extends AlertInfo {
    }

    public static class AlertBuilder {
        /**
         * One dialog per builder: build returns the same instance every time, so later setter
         * calls change an already built dialog.
         */
        private final MessageDialog dialog = new MessageDialog();

        public AlertBuilder(AlertType type) {
            dialog.type = type;
        }

        public AlertBuilder setTitle(String title) {
            dialog.title = title;
            return this;
        }

        public AlertBuilder setMessage(String message) {
            dialog.message = message;
            return this;
        }

        public AlertBuilder setPositiveButton(String text) {
            dialog.positiveText = text;
            return this;
        }

        public AlertBuilder setNegativeButton(String text) {
            dialog.negativeText = text;
            return this;
        }

        public AlertBuilder setListener(AlertInfo listener) {
            dialog.listener = listener;
            return this;
        }

        /** The message's text size in sp. */
        public AlertBuilder setTextSize(int size) {
            dialog.textSize = size;
            return this;
        }

        public AlertBuilder setCancelable(boolean cancelable) {
            // Applied to the fragment straight away; with false, back and outside touches do not
            // close the dialog.
            dialog.setCancelable(cancelable);
            return this;
        }

        /** 14 marks a dialog whose negative button is the contact-support one. */
        public AlertBuilder setActionCode(int actionCode) {
            dialog.actionCode = actionCode;
            return this;
        }

        public MessageDialog build() {
            return dialog;
        }
    }
}
