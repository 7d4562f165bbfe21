/*
 * Maps an exception to a string resource and builds the error dialog around that resource;
 * getErrorMessageResId is the one mapping the other two methods share.
 */
package com.alravik.android.news.utils;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;

import com.alravik.android.exceptions.EmptyFeedException;
import com.alravik.android.exceptions.NoNetworkConnectionException;
import com.alravik.android.news.R;
import com.alravik.android.news.ui.fragment.FragmentDialogError;

/**
 * Turns an exception into the message the user sees, and into the error dialog that shows it.
 */
public class ErrorMessageUtility {

    /**
     * The buttons of the error dialog.
     */
    public enum ButtonType {
        RETRY,
        OK,
        CANCEL
    }

    /**
     * Checked with instanceof, so subclasses map like their parents, and the no-network check wins
     * if both could match; null or any other exception gets the generic network message.
     */
    public static int getErrorMessageResId(Exception e) {
        if (e instanceof NoNetworkConnectionException) {
            return R.string.error_message_no_network;
        }
        if (e instanceof EmptyFeedException) {
            return R.string.error_message_empty_feed;
        }
        return R.string.unknown_network_error_message;
    }

    public static String getErrorMessageWithException(Context context, Exception e) {
        return context.getString(getErrorMessageResId(e));
    }

    public static DialogFragment createErrorDialogWithException(Activity activity, Exception e, boolean appCannotRecover,
                                                                boolean forceTakeoverWhenInForeground,
                                                                boolean goBackOnDismiss, boolean goBackOnBackPress) {
        // Only the message resource reaches the dialog, not the exception itself; the four flags
        // pass through unchanged.
        return FragmentDialogError.newInstance(getErrorMessageResId(e), appCannotRecover,
                forceTakeoverWhenInForeground, goBackOnDismiss, goBackOnBackPress);
    }
}
