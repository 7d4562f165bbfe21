/*
 * Refreshes a home-screen widget from a scheduled job. onStartJob reads the widget id from the
 * job's extras, looks up the section stored under that id, and starts a FeedPreloader, which
 * reports back through downloadComplete or downloadFailed. Running preloaders are kept by job id
 * so onStopJob can cancel the right one, and finish drops the entry and tells the scheduler the
 * job is done. On success, a widget-update broadcast for just that id goes to the provider class
 * the subclass names.
 */
package com.alravik.android.news.ui.widget;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.util.Log;
import android.util.SparseArray;

import com.alravik.android.content.utils.prefs.PreferencesSynchKeeper;

/**
 * Runs a widget's periodic job: preloads the front of the widget's section, then has the widget
 * provider show its headlines. Subclasses name the provider.
 */
public abstract class WidgetJobService extends JobService implements FeedPreloaderListener {

    private static final String LOG_TAG = WidgetJobService.class.getSimpleName();

    private final SparseArray<FeedPreloader> preloaders = new SparseArray<>();

    protected abstract Class<?> getWidgetProviderClass();

    @Override
    public boolean onStartJob(JobParameters params) {
        int widgetId = params.getExtras().getInt(USATodayWidgetProvider.EXTRA_WIDGET_ID);
        // Preferences key each widget's section by its id as a string. With no stored section,
        // returning false tells the scheduler nothing is running, so jobFinished is never owed.
        String sectionName = PreferencesSynchKeeper.getStringPreference(getApplicationContext(), String.valueOf(widgetId));
        if (sectionName == null) {
            return false;
        }
        FeedPreloader preloader = new FeedPreloader(getApplicationContext(), widgetId, sectionName, params, this);
        if (!preloader.isValid()) {
            return false;
        }
        // Returning true keeps the job alive until finish calls jobFinished; this map entry is
        // what lets onStopJob find the preloader.
        preloaders.put(params.getJobId(), preloader.start());
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        FeedPreloader preloader = preloaders.get(params.getJobId());
        if (preloader != null) {
            preloader.cancel();
            preloaders.remove(params.getJobId());
        }
        // Returning true asks the scheduler to reschedule the stopped job.
        return true;
    }

    @Override
    public void downloadComplete(int widgetId, String sectionName, JobParameters jobParameters) {
        finish(jobParameters);
        // The provider shows the headlines that are now in the cache.
        Intent intent = new Intent(this, getWidgetProviderClass());
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId});
        sendBroadcast(intent);
    }

    @Override
    public void downloadFailed(int widgetId, String sectionName, JobParameters jobParameters, Exception e) {
        Log.w(LOG_TAG, "widget " + widgetId + " could not load " + sectionName, e);
        // The widget keeps its headlines until the next run of the periodic job.
        finish(jobParameters);
    }

    private void finish(JobParameters jobParameters) {
        // Null parameters leave both the map and the job untouched.
        if (jobParameters != null) {
            preloaders.remove(jobParameters.getJobId());
            // False asks the scheduler not to reschedule, since the work ended whether it
            // succeeded or failed.
            jobFinished(jobParameters, false);
        }
    }
}
