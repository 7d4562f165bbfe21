/*
 * Builds a one-button error dialog from a message resource and flags stored at creation, then
 * reports the outcome to the host activity when it implements ErrorDialogFragmentListener.
 * newInstance writes the flags; onCreateDialog reads them to choose Retry or OK and whether to go
 * back after the press. onCancel reports CANCEL and may go back in the same way.
 */
package com.alravik.android.news.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.alravik.android.news.R;
import com.alravik.android.news.utils.ErrorMessageUtility;

/**
 * Error dialog. When the app cannot recover its only button is Retry; otherwise it is OK. The
 * activity (an ErrorDialogFragmentListener) is told which button was pressed.
 */
public class FragmentDialogError extends DialogFragment {

    /**
     * This class calls only errorDialogFragmentButtonClicked on the host; the other methods are
     * part of the contract a host must implement, not called from here.
     */
    public interface ErrorDialogFragmentListener {
        void errorDialogFragmentButtonClicked(ErrorMessageUtility.ButtonType whichButton);

        void dismissErrorDialog();

        void showErrorDialogWithException(Exception e);

        void showErrorDialogWithException(Exception e, boolean appCannotRecover,
                                          boolean forceTakeoverWhenInForeground,
                                          boolean goBackOnDismiss, boolean goBackOnBackPress);
    }

    /**
     * @param forceTakeoverWhenInForeground the dialog cannot be cancelled with back
     * @param goBackOnDismiss               the activity goes back after the button
     * @param goBackOnBackPress             the activity goes back when the dialog is cancelled
     */
    public static FragmentDialogError newInstance(int messageResId, boolean appCannotRecover,
                                                  boolean forceTakeoverWhenInForeground,
                                                  boolean goBackOnDismiss, boolean goBackOnBackPress) {
        FragmentDialogError fragment = new FragmentDialogError();
        Bundle args = new Bundle();
        // These keys are string literals repeated in onCreateDialog and onCancel, so a rename must
        // change every use or the reads silently return 0 or false.
        args.putInt("message", messageResId);
        args.putBoolean("cannotRecover", appCannotRecover);
        args.putBoolean("goBackOnDismiss", goBackOnDismiss);
        args.putBoolean("goBackOnBackPress", goBackOnBackPress);
        fragment.setArguments(args);
        // Unlike the other flags this one is not kept in the arguments; it sets cancelable
        // directly. When true, back and outside touches neither close the dialog nor reach
        // onCancel, so the button is the only way out.
        fragment.setCancelable(!forceTakeoverWhenInForeground);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        // The button is chosen once and captured by the click listener: cannotRecover true gives
        // RETRY with the retry label, false gives OK with the okay label.
        final ErrorMessageUtility.ButtonType button = args.getBoolean("cannotRecover")
                ? ErrorMessageUtility.ButtonType.RETRY : ErrorMessageUtility.ButtonType.OK;
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.error_dialog_title)
                .setMessage(args.getInt("message"))
                .setPositiveButton(button == ErrorMessageUtility.ButtonType.RETRY ? R.string.retry_button : R.string.okay_button,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Activity activity = getActivity();
                                // A host that does not implement the listener gets no callback,
                                // but goBackOnDismiss still applies to it.
                                if (activity instanceof ErrorDialogFragmentListener) {
                                    ((ErrorDialogFragmentListener) activity).errorDialogFragmentButtonClicked(button);
                                }
                                // The listener hears about the press before the activity goes
                                // back, so it still runs against the current screen.
                                if (activity != null && args.getBoolean("goBackOnDismiss")) {
                                    activity.onBackPressed();
                                }
                            }
                        })
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Pressing the button dismisses rather than cancels, so this runs only for back or outside
        // touches on a cancelable dialog.
        super.onCancel(dialog);
        Activity activity = getActivity();
        if (activity instanceof ErrorDialogFragmentListener) {
            ((ErrorDialogFragmentListener) activity).errorDialogFragmentButtonClicked(ErrorMessageUtility.ButtonType.CANCEL);
        }
        // Despite its name, goBackOnBackPress applies to any cancel, including a touch outside the
        // dialog.
        if (activity != null && getArguments().getBoolean("goBackOnBackPress")) {
            activity.onBackPressed();
        }
    }
}
