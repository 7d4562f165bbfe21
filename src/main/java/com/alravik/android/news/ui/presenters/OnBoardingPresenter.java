/*
 * Drives the onboarding screen and decides whether to show its wearable variant. The one-argument
 * constructor builds and connects a Google services client with the Wearable API. When that client
 * reports connected, the presenter asks for the connected nodes; if one exists and the other
 * checks pass, it marks a wearable as connected and shows onboarding again.
 */
package com.alravik.android.news.ui.presenters;

import android.app.Activity;
import android.content.Context;

import com.alravik.android.google.GoogleServicesProvider;
import com.alravik.android.news.R;
import com.alravik.android.news.ui.interfaces.OnBoarding;
import com.alravik.android.news.ui.view.UserEd.OnBoardingView;
import com.alravik.android.news.utils.Utils;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

public class OnBoardingPresenter implements OnBoarding.Presenter {
    protected GoogleServicesProvider googleServicesProvider;
    protected OnBoarding.View view;
    /**
     * Only ever set to true here; onPostResume shows onboarding with whatever value it holds at
     * that moment.
     */
    protected boolean isWearConnected = false;

    public OnBoardingPresenter(OnBoarding.View view) {
        this.view = view;
        connectToWear();
    }

    /**
     * Takes a ready provider and does not connect it; connecting is left to the caller.
     */
    public OnBoardingPresenter(OnBoarding.View view, GoogleServicesProvider googleServicesProvider) {
        this.view = view;
        this.googleServicesProvider = googleServicesProvider;
    }

    @Override
    public void onPostResume() {
        view.displayOnBoarding(isWearConnected);
    }

    @Override
    public void onDone() {
        OnBoardingView.setOnBoardingAcknowledged(getApplicationContext());
        view.proceedToFront();
    }

    @Override
    public void onKeyboardNotNeeded() {
        view.hideKeyboard();
    }

    @Override
    public void onConnected() {
        if (googleServicesProvider != null
                && googleServicesProvider.getApiClient() != null
                && view != null) {
            googleServicesProvider.setWearableNodeAPIResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>() {
                @Override
                public void onResult(NodeApi.GetConnectedNodesResult result) {
                    // All three must hold: at least one connected node, onboarding still eligible
                    // for display, and the isUsat resource set to true.
                    if (result.getNodes().size() > 0
                            && OnBoardingView.isEligibleForDisplay(getApplicationContext())
                            && getApplicationContext().getResources().getBoolean(R.bool.isUsat)) {
                        isWearConnected = true;
                        view.displayOnBoarding(isWearConnected);
                    }
                }
            });
        }
    }

    @Override
    public void onDisconnected() {
    }

    private void connectToWear() {
        // No client is built or connected when Utils.isAmazonBuild() returns true, so
        // isWearConnected stays false unless onConnected is triggered some other way.
        if (!Utils.isAmazonBuild()) {
            // The view is cast to Activity, so this path needs a view that is an Activity, or the
            // cast throws.
            googleServicesProvider = new GoogleServicesProvider(this, (Activity) view).
                    withApis(Wearable.API).buildClient();

            googleServicesProvider.connect();
        }
    }

    private Context getApplicationContext() {
        return view.getApplicationContext();
    }
}
