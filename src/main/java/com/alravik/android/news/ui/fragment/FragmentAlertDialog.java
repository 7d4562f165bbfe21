package com.alravik.android.news.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Simple alert (e.g. the location soft-ask): optional title, a message and up to two buttons,
 * each reported with the activity to the OnButtonClickListener.
 */
public class FragmentAlertDialog extends DialogFragment {

    public interface OnButtonClickListener {
        void onPositiveClicked(Activity activity);

        void onNegativeClicked(Activity activity);
    }

    private OnButtonClickListener listener;

    public static FragmentAlertDialog newInstance(String title, boolean showTitle, String message,
                                                  boolean showPositive, String positiveText,
                                                  boolean showNegative, String negativeText,
                                                  OnButtonClickListener listener) {
        FragmentAlertDialog fragment = new FragmentAlertDialog();
        Bundle args = new Bundle();
        args.putString("title", showTitle ? title : null);
        args.putString("message", message);
        args.putString("positive", showPositive ? positiveText : null);
        args.putString("negative", showNegative ? negativeText : null);
        fragment.setArguments(args);
        fragment.listener = listener;
        // Kept over a configuration change, such as a rotation, so the dialog shown again still
        // reports to the listener.
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public void onDestroyView() {
        // The old dialog's dismissal would otherwise remove the retained fragment once it is back.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setMessage(args.getString("message"));
        if (args.getString("title") != null) {
            builder.setTitle(args.getString("title"));
        }
        if (args.getString("positive") != null) {
            builder.setPositiveButton(args.getString("positive"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onPositiveClicked(getActivity());
                    }
                }
            });
        }
        if (args.getString("negative") != null) {
            builder.setNegativeButton(args.getString("negative"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onNegativeClicked(getActivity());
                    }
                }
            });
        }
        return builder.create();
    }
}
