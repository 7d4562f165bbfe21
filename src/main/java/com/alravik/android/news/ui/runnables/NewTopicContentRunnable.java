package com.alravik.android.news.ui.runnables;

import android.os.Handler;

import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.ui.activity.ActivityNavigation;

import java.lang.ref.WeakReference;

/**
 * Polls for new content of the followed topics every checkTopicsContentPeriod minutes while it
 * stays posted (ActivityNavigation posts it in onResume and removes it in onPause).
 */
public class NewTopicContentRunnable implements Runnable {

    private final WeakReference<ActivityNavigation> activityRef;
    private final Handler handler;

    public NewTopicContentRunnable(ActivityNavigation activity, Handler handler) {
        this.activityRef = new WeakReference<>(activity);
        this.handler = handler;
    }

    @Override
    public void run() {
        ActivityNavigation activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.checkForNewTopicContent();
        handler.postDelayed(this,
                ApplicationConfiguration.getAppConfig(activity).getCheckTopicsContentPeriod() * 60 * 1000);
    }
}
