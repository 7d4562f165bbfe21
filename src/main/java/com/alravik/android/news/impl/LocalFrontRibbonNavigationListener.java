package com.alravik.android.news.impl;

import com.alravik.android.news.ui.activity.ActivityNavigation;
import com.alravik.android.news.ui.view.LocalFrontRibbon;

import java.lang.ref.WeakReference;

/**
 * Local front ribbon of the home screen: its title opens the choice of publications; a chosen
 * publication is paged to by the ribbon itself.
 */
public class LocalFrontRibbonNavigationListener implements LocalFrontRibbon.ClickListener {

    private final WeakReference<ActivityNavigation> activityRef;

    public LocalFrontRibbonNavigationListener(ActivityNavigation activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onSubtitleClicked(String subtitle) {
    }

    @Override
    public void onTitleClicked(String title) {
        ActivityNavigation activity = activityRef.get();
        if (activity != null) {
            activity.launchActivityPublicationSelection();
        }
    }
}
