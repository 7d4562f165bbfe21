/*
 * Shows the ad-free offer inside a dialog. It reuses the modal's button wiring and config-driven
 * text, but has its own layout, a close icon and dialog-specific analytics. The owning toast
 * builds it, then passes in the Dialog, itself and a visibility callback through the setters.
 * Closing dismisses that dialog and removes the toast. Because init runs from the superclass
 * constructor, this override replaces the modal's setup, so neither the touch-consuming listener
 * nor the acknowledgement preferences apply here.
 */
package com.alravik.android.news.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alravik.android.news.R;
import com.alravik.android.news.entities.AdFreeDialogConfig;
import com.alravik.android.news.entities.AdFreePromptConfig;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.utils.AdFreeAccessUtility;
import com.alravik.android.news.utils.AnalyticsUtility;

public class AdFreeDialogView extends AdFreeModalView {

    private static final String ANALYTICS_PURCHASE_STATUS = "purchase";
    private static final String ANALYTICS_CLOSE_STATUS = "x";
    protected Dialog dialog;
    private AdFreeToastView adFreeToastView;
    private VisibilityCallback visibilityCallback;

    public AdFreeDialogView(final Context context) {
        super(context);
    }

    @Override
    protected void init() {
        // This runs during the superclass constructor, so the dialog, toast and callback fields
        // are still null at this point.
        LayoutInflater.from(getContext()).inflate(R.layout.ad_free_dialog_view, this, true);

        header = (TextView) findViewById(R.id.ad_free_dialog_header);
        description = (TextView) findViewById(R.id.ad_free_modal_description);
        bullets = (TextView) findViewById(R.id.ad_free_dialog_bullets);
        footer = (TextView) findViewById(R.id.ad_free_dialog_footer);
        subtext = (TextView) findViewById(R.id.ad_free_dialog_sub_text);
        positiveButton = (Button) findViewById(R.id.ad_free_dialog_positive_button);
        // The close control is an ImageView, so the inherited negativeButton field stays null in
        // this subclass.
        ImageView negativeButtonView = (ImageView) findViewById(R.id.ad_free_dialog_negativeButton);

        positiveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onFreeTrialPressed();
            }
        });
        negativeButtonView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelPressed();
            }
        });

        setTextFromConfig();
    }

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    public void setAdFreeToastView(AdFreeToastView adFreeToastView) {
        this.adFreeToastView = adFreeToastView;
    }

    public void setVisibilityCallback(VisibilityCallback visibilityCallback) {
        this.visibilityCallback = visibilityCallback;
    }

    @Override
    protected void onFreeTrialPressed() {
        // The purchase tap is logged after the flow starts. Unlike the base modal, this leaves the
        // modal-acknowledgement preferences untouched.
        startSubscribeFlow();
        AnalyticsUtility.trackAdFreeDialogAction(getContext(), ANALYTICS_PURCHASE_STATUS);
    }

    @Override
    protected void onCancelPressed() {
        // Clearing the reference after dismissing makes a second close tap skip the dismissal. The
        // toast's closeProgramatically then finds the same AlertDialog no longer showing, so it
        // only removes the toast from its parent.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        if (adFreeToastView != null) {
            adFreeToastView.closeProgramatically();
        }

        AnalyticsUtility.trackAdFreeDialogAction(getContext(), ANALYTICS_CLOSE_STATUS);
    }

    /**
     * When the user qualifies for retargeting, the retarget dialog config replaces the standard
     * one. Every text field, including the footer, comes from whichever config was chosen.
     */
    @Override
    protected void setTextFromConfig() {
        AdFreePromptConfig adFreePromptConfig = ApplicationConfiguration.getAppConfig(getContext()).getAdFreePromptConfig();
        AdFreeDialogConfig config = adFreePromptConfig.getAdFreeDialogConfig();

        if (AdFreeAccessUtility.isEligibleForRetarget(getContext())) {
            config = adFreePromptConfig.getReTargetAdFreeDialogConfig();
        }

        header.setText(config.getDialogTitle());
        description.setText(config.getDialogDescription());
        bullets.setText(colorBulletPoints(config.getDialogBullets()));
        footer.setText(config.getFooterDescription());
        positiveButton.setText(config.getDialogPositiveButtonText());
        subtext.setText(config.getDialogSubText());
    }

    @Override
    protected void onAttachedToWindow() {
        // Attach and detach follow the hosting dialog's window being shown and dismissed. The
        // callback therefore sees open and close however the dialog goes away, not only through
        // the close icon.
        super.onAttachedToWindow();
        if (visibilityCallback != null) {
            visibilityCallback.onAdFreeDialogOpen();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (visibilityCallback != null) {
            visibilityCallback.onAdFreeDialogClosed();
        }
    }

    /**
     * The toast passes its own callback through to each dialog it creates, so the host learns when
     * the dialog appears and goes away.
     */
    public interface VisibilityCallback {

        void onAdFreeDialogOpen();

        void onAdFreeDialogClosed();
    }
}
