/*
 * Sends a tab click on the subsection ribbon to the activity's section navigation.
 */
package com.alravik.android.news.impl;

import com.alravik.android.content.nav.entities.NavModule;
import com.alravik.android.news.ui.activity.ActivityNavigation;
import com.alravik.android.news.ui.view.SubsectionTabRibbon;

import java.lang.ref.WeakReference;

/**
 * Section front ribbon of the home screen: a tab opens its subsection's front.
 */
public class SubsectionTabRibbonNavigationListener implements SubsectionTabRibbon.ClickListener {

    /**
     * Held weakly so the listener does not keep the activity alive. A click after the activity has
     * been collected does nothing.
     */
    private final WeakReference<ActivityNavigation> activityRef;

    public SubsectionTabRibbonNavigationListener(ActivityNavigation activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onTabClicked(NavModule module) {
        ActivityNavigation activity = activityRef.get();
        if (activity != null) {
            activity.navigateToSection(module);
        }
    }
}
