package com.alravik.android.news.ui.interfaces;

import android.content.Context;

import com.alravik.android.google.GoogleServicesProvider;

/**
 * Contract between the onboarding screen (ActivityOnBoard) and its presenter.
 */
public interface OnBoarding {

    interface View {
        void displayOnBoarding(boolean isInitialDisplay);

        void hideKeyboard();

        void proceedToFront();

        Context getApplicationContext();
    }

    /**
     * It is also told when Google Play services (the wearable API) connects.
     */
    interface Presenter extends GoogleServicesProvider.GoogleServicesListener {
        void onPostResume();

        void onDone();

        void onKeyboardNotNeeded();
    }
}
