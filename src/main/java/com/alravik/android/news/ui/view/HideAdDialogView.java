package com.alravik.android.news.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alravik.android.news.R;
import com.alravik.android.news.ui.activity.ActivityNavigation;
import com.alravik.android.news.utils.AdFreeAccessUtility;
import com.alravik.android.news.utils.AnalyticsUtility;

/**
 * The "hide this ad" offer: ad rows carry a label (R.id.hide_ad_label) that opens this view in a
 * dialog, which leads to the ad-free subscription.
 */
public class HideAdDialogView extends LinearLayout {

    private AlertDialog dialog;

    public HideAdDialogView(Context context, final String location) {
        super(context);
        inflate(context, R.layout.hide_ad_dialog_view, this);
        findViewById(R.id.hide_ad_subscribe_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtility.trackGenericEvent("hidead|" + location + "|subscribe", getContext());
                Intent intent = new Intent(getContext(), ActivityNavigation.class);
                intent.putExtra("FRONT_TARGET", "ad_free_subscribe");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                getContext().startActivity(intent);
                dismiss();
            }
        });
        findViewById(R.id.hide_ad_cancel_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public static void configure(View adView, String location, boolean hideLabel) {
        configure(adView, location, hideLabel, false);
    }

    /**
     * @param hideLabel  true keeps the label hidden for this ad
     * @param alignRight true puts the label at the right edge (card ads), else it is centred
     */
    public static void configure(View adView, String location, boolean hideLabel, boolean alignRight) {
        TextView label = adView.findViewById(R.id.hide_ad_label);
        if (label == null) {
            return;
        }
        label.setGravity(alignRight ? Gravity.END : Gravity.CENTER_HORIZONTAL);
        setUpLabel(label, location, hideLabel);
    }

    /**
     * Paramount (high impact) ads always offer the label.
     */
    public static void configureParamount(View adView, String location) {
        TextView label = adView.findViewById(R.id.hide_ad_label);
        if (label != null) {
            label.setGravity(Gravity.CENTER_HORIZONTAL);
            setUpLabel(label, location, false);
        }
    }

    private static void setUpLabel(TextView label, final String location, boolean hideLabel) {
        final Context context = label.getContext();
        // Only offered while ad-free access is sold and the user does not have it.
        boolean offer = !hideLabel && AdFreeAccessUtility.isEnabled(context)
                && !AdFreeAccessUtility.doesAdFreedomRing(context);
        label.setVisibility(offer ? View.VISIBLE : View.GONE);
        label.setOnClickListener(!offer ? null : new OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtility.trackGenericEvent("hidead|" + location, context);
                HideAdDialogView view = new HideAdDialogView(context, location);
                view.dialog = new AlertDialog.Builder(context).setView(view).create();
                view.dialog.show();
            }
        });
    }
}
