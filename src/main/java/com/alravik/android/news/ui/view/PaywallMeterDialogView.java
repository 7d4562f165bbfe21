/*
 * Builds the metered-paywall dialog in its constructor: it inflates the layout, reads the Firefly
 * config once, and fills the title, description and both buttons. It picks the description and
 * subscribe label from the retarget variants when the user is eligible for retarget. The title and
 * close label are the same in both cases. show wraps this view in an AlertDialog and keeps it in a
 * field. Both buttons close the dialog through that field, so they only close anything after show
 * has run.
 */
package com.alravik.android.news.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alravik.android.news.R;
import com.alravik.android.news.entities.FireflyConfig;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.utils.ContentAccessUtility;
import com.alravik.android.news.utils.PreferencesManager;

/**
 * The meter's modal: how many free articles are left, with a subscribe button and a way to go on
 * reading. The texts come from the Firefly config, its retarget variants for users eligible for
 * the retarget offer.
 */
public class PaywallMeterDialogView extends FrameLayout {

    public interface InteractionHandler {
        void onSubscribeClicked();
    }

    private final InteractionHandler interactionHandler;
    private AlertDialog dialog;

    public PaywallMeterDialogView(Context context, InteractionHandler interactionHandler) {
        super(context);
        this.interactionHandler = interactionHandler;
        LayoutInflater.from(context).inflate(R.layout.paywall_meter_dialog_view, this, true);

        // Config, retarget state and remaining count are read only here, so the texts stay as they
        // were when the view was built.
        FireflyConfig config = ApplicationConfiguration.getAppConfig(context).getFireFlyConfig();
        boolean retarget = ContentAccessUtility.isEligibleForRetarget(context);
        // The description is a template such as "You have %d free articles left".
        String description = String.format(retarget ? config.getReTargetPaywallMeterModalDescription()
                : config.getPaywallMeterModalDescription(), PreferencesManager.getRemainingMeteredContentViews(context));
        ((TextView) findViewById(R.id.paywall_meter_dialog_title)).setText(config.getPaywallMeterModalTitle());
        ((TextView) findViewById(R.id.paywall_meter_dialog_description)).setText(description);

        // With retarget eligibility the subscribe button takes the retarget label; otherwise it
        // takes the plain one.
        Button subscribe = findViewById(R.id.paywall_meter_dialog_subscribe);
        subscribe.setText(retarget ? config.getReTargetPaywallMeterModalPositiveBtn() : config.getPaywallMeterModalPositiveBtn());
        subscribe.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the handler runs, so the handler starts with the
                // modal already gone.
                dismiss();
                // A null handler is allowed: subscribe then only closes the dialog.
                if (PaywallMeterDialogView.this.interactionHandler != null) {
                    PaywallMeterDialogView.this.interactionHandler.onSubscribeClicked();
                }
            }
        });
        Button close = findViewById(R.id.paywall_meter_dialog_close);
        close.setText(config.getPaywallMeterModalNegativeBtn());
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Each call builds a new AlertDialog around this view and stores it, replacing any earlier
     * reference, and returns it to the caller.
     */
    public AlertDialog show() {
        dialog = new AlertDialog.Builder(getContext()).setView(this).create();
        dialog.show();
        return dialog;
    }

    /**
     * Before show the field is null, so a tap then does nothing.
     */
    private void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
