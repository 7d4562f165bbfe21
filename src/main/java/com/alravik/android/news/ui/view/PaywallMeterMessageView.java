/*
 * Shows the paywall meter toast: an info line whose text comes from the FireflyConfig in the app
 * configuration, plus a subscribe link. init picks the subscribe label once, using the retarget
 * variant when the user is eligible for retargeting. Callers then use one of the show methods to
 * fill the info line, and setInteractionHandler makes the link report taps to a
 * PaywallView.InteractionHandler.
 */
package com.alravik.android.news.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alravik.android.news.R;
import com.alravik.android.news.entities.FireflyConfig;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.utils.ContentAccessUtility;

public class PaywallMeterMessageView extends FrameLayout {

    private TextView infoTextView;
    private TextView subscribeTextView;
    private PaywallView.InteractionHandler interactionHandler;

    public PaywallMeterMessageView(Context context) {
        super(context);
        init();
    }

    public PaywallMeterMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PaywallMeterMessageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.paywall_meter_message_view, this, true);
        infoTextView = (TextView) findViewById(R.id.paywall_meter_info);
        subscribeTextView = (TextView) findViewById(R.id.paywall_meter_subscribe);
        FireflyConfig fireFlyConfig = ApplicationConfiguration.getAppConfig(getContext()).getFireFlyConfig();
        String paywallMeterSubscribeText;
        if (ContentAccessUtility.isEligibleForRetarget(getContext())) {
            paywallMeterSubscribeText = fireFlyConfig.getReTargetPaywallMeterToastSubscribeButtonText();
        } else {
            paywallMeterSubscribeText = fireFlyConfig.getPaywallMeterToastSubscribeButtonText();
        }
        subscribeTextView.setText(paywallMeterSubscribeText);
        // Content descriptions mirror the visible text, so screen readers announce the same
        // wording.
        subscribeTextView.setContentDescription(paywallMeterSubscribeText);
    }

    /**
     * The configured text is a format template. With a template holding one %d and a meterCount of
     * 3, the 3 takes its place. The config is read again on each call.
     */
    public void showMeterInfo(int meterCount) {
        String meterText = ApplicationConfiguration.getAppConfig(getContext()).getFireFlyConfig().getPaywallMeterToastText();
        meterText = String.format(meterText, meterCount);
        infoTextView.setText(meterText);
        infoTextView.setContentDescription(meterText);
    }

    /**
     * The penultimate and ultimate variants show fixed configured text with no count formatting.
     */
    public void showPenultimateMeterInfo() {
        String meterText = ApplicationConfiguration.getAppConfig(getContext()).getFireFlyConfig().getPaywallMeterPenultimateToastText();
        infoTextView.setText(meterText);
        infoTextView.setContentDescription(meterText);
    }

    public void showUltimateMeterInfo() {
        String meterText = ApplicationConfiguration.getAppConfig(getContext()).getFireFlyConfig().getPaywallMeterUltimateToastText();
        infoTextView.setText(meterText);
        infoTextView.setContentDescription(meterText);
    }

    /**
     * Taps report the meter-toast analytics source with forceLogin false. init sets no click
     * listener, so the link does nothing until this is called.
     */
    public void setInteractionHandler(PaywallView.InteractionHandler interactionHandler){
        this.interactionHandler = interactionHandler;
        subscribeTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                interactionHandler.onSubscribeClicked(PaywallView.ANALYTICS_FROM_METER_TOAST, false);
            }
        });
    }
}
