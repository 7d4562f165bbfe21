/*
 * Base for content screens that adds ad-free subscription support when the feature is enabled. On
 * creation it builds an access handler that reports back to this activity, then a subscription
 * manager, choosing the retargeting variant when the user is eligible. Subscribe-flow results are
 * routed to that manager, and a change in access closes any open ad-free toast and recreates the
 * activity so its content reflects the new state.
 */
package com.alravik.android.news.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.alravik.android.news.ui.view.AdFreeDialogView;
import com.alravik.android.news.ui.view.AdFreeToastView;
import com.alravik.android.news.ui.view.nav.SettingsView;
import com.alravik.android.news.utils.AdFreeAccessHandler;
import com.alravik.android.news.utils.AdFreeAccessUtility;
import com.alravik.android.news.utils.FrontUtils;
import com.alravik.news.local.contentaccess.AdFreeSubscriptionManager;

public abstract class AdFreeContentActivity extends ContentActivity implements SettingsView.AdFreeSubscriptionManagerProvider,
        AdFreeAccessHandler.AdFreeAccessListener, AdFreeDialogView.VisibilityCallback {

    //Helper class to listen for Ad-Free Access changes.
    protected AdFreeAccessHandler adFreeEventListener;

    //Manages the Ad-Free Utility to check User Access.
    private AdFreeSubscriptionManager adFreeSubscriptionManager;

    protected AdFreeToastView adFreeToastView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the feature is off, the handler and the manager both stay null, so
        // getAdFreeSubscriptionManager and getAdFreeAccessHandler return null.
        if(AdFreeAccessUtility.isEnabled(this)){
            adFreeEventListener = new AdFreeAccessHandler(this);
            if(AdFreeAccessUtility.isEligibleForRetarget(this)){
                adFreeSubscriptionManager = AdFreeAccessUtility.getReTargetInstance(this, false, AdFreeAccessUtility.getRetargetSku(this).getSku(), adFreeEventListener);
            }else {
                adFreeSubscriptionManager = AdFreeAccessUtility.getInstance(this, false, adFreeEventListener);
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // request code of the subscribe flow
        if (requestCode == 5) {
            if (adFreeSubscriptionManager != null) {
                adFreeSubscriptionManager.handleSubscribeFlowComplete(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void adFreeAccessInitialized(boolean isUserInLocalSubExp) {

    }

    @Override
    public void adFreeAccessStateChanged() {
        closeAdFreeToast();
        // Recreating runs onCreate again, which builds a new handler and manager when the feature
        // is enabled.
        recreate();
    }

    @Override
    public void onAdFreeDialogOpen() {

    }

    @Override
    public void onAdFreeDialogClosed() {

    }

    @Override
    public void adFreeSubscriptionError() {
        closeAdFreeToast();
    }

    @Override
    public AdFreeSubscriptionManager getAdFreeSubscriptionManager() {
        return adFreeSubscriptionManager;
    }

    @Override
    public AdFreeAccessHandler getAdFreeAccessHandler() {
        return adFreeEventListener;
    }

    public void setAdFreeToastView(AdFreeToastView adFreeToastView) {
        this.adFreeToastView = adFreeToastView;
    }

    public void closeAdFreeToast() {
        if (adFreeToastView != null) {
            adFreeToastView.closeProgramatically();
        }
    }

    public void showAdFreeToast(ViewGroup parent, String s){
        // The returned view is stored so closeAdFreeToast can dismiss it later.
        adFreeToastView = FrontUtils.showAdFreeToast(this, parent, adFreeEventListener, this, s);
    }
}
