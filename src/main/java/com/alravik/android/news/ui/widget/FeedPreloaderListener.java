package com.alravik.android.news.ui.widget;

import android.app.job.JobParameters;

/**
 * Told by {@link FeedPreloader} whether the front of a widget's section has been loaded.
 */
public interface FeedPreloaderListener {

    void downloadComplete(int widgetId, String sectionName, JobParameters jobParameters);

    /**
     * e is null when the feed came back with fewer than two items.
     */
    void downloadFailed(int widgetId, String sectionName, JobParameters jobParameters, Exception e);
}
