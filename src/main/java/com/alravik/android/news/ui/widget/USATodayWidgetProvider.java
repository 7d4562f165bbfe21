/*
 * Fills each configured headline widget and keeps a periodic preload job for it. onUpdate reads
 * the section name stored under the widget id, loads that section's top-headlines front, renders
 * it with buildViews, then schedules a job whose id and extras are the widget id. onDeleted undoes
 * both, cancelling the job and removing the widget's two preferences. Subclasses supply the job
 * service that the job runs.
 */
package com.alravik.android.news.ui.widget;

import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.ContentRetriever;
import com.alravik.android.content.nav.entities.NavModule;
import com.alravik.android.content.news.articles.ContentApiKt;
import com.alravik.android.content.news.articles.NewsContent;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.news.articles.entities.ContentFeed;
import com.alravik.android.content.utils.prefs.PreferencesSynchKeeper;
import com.alravik.android.news.R;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.staticvalues.StringTags;
import com.alravik.android.news.ui.activity.ActivityStandaloneNews;
import com.alravik.android.news.utils.ApiEnvironmentManager;
import com.alravik.android.news.utils.UrlProducer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The 4x1 headlines widget. Each widget shows the top headlines of the section that its
 * configuration activity stored under the widget's id, and a periodic job of the subclass's job
 * service preloads that front at the chosen interval.
 */
public abstract class USATodayWidgetProvider extends AppWidgetProvider {

    private static final String LOG_TAG = USATodayWidgetProvider.class.getSimpleName();
    /**
     * Key under which the preload job's extras carry the widget id.
     */
    static final String EXTRA_WIDGET_ID = "widgetId";
    /**
     * Followed by the widget id, this names the preference that holds that widget's job period;
     * the section name is stored under the bare widget id.
     */
    private static final String UPDATE_INTERVAL_PREFIX = "pref_updateInvervalForWidget";
    /**
     * Three headline rows; their count also spaces out the request codes in buildViews.
     */
    private static final int[] HEADLINE_IDS = {R.id.widget_headline_1, R.id.widget_headline_2, R.id.widget_headline_3};

    protected abstract Class<?> getWidgetProviderClass();

    protected abstract Class<?> getWidgetJobServiceClass();

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int widgetId : appWidgetIds) {
            String sectionName = PreferencesSynchKeeper.getStringPreference(context, String.valueOf(widgetId));
            // A widget whose configuration is not finished has no section yet.
            if (sectionName != null) {
                // The load answers later, so the callback holds the application context rather
                // than the receiver's.
                showSectionHeadlines(context.getApplicationContext(), appWidgetManager, widgetId, sectionName);
                // Runs on every update but returns early when the widget's job is already pending.
                schedulePreloading(context, widgetId);
            }
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        for (int widgetId : appWidgetIds) {
            // Job ids equal widget ids, so this cancels the widget's preload job.
            jobScheduler.cancel(widgetId);
            PreferencesSynchKeeper.removeSharedPreference(context, String.valueOf(widgetId));
            PreferencesSynchKeeper.removeSharedPreference(context, UPDATE_INTERVAL_PREFIX + widgetId);
        }
    }

    /**
     * The job's id is the widget's id. A job that is already scheduled keeps its period.
     */
    private void schedulePreloading(Context context, int widgetId) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Returns as soon as any pending job of the app has this id.
        for (JobInfo job : jobScheduler.getAllPendingJobs()) {
            if (job.getId() == widgetId) {
                return;
            }
        }
        // A missing preference reads as 0, so no job is scheduled until an interval has been
        // stored.
        int interval = PreferencesSynchKeeper.getIntPreference(context, UPDATE_INTERVAL_PREFIX + widgetId, 0);
        if (interval <= 0) {
            return;
        }
        PersistableBundle extras = new PersistableBundle();
        extras.putInt(EXTRA_WIDGET_ID, widgetId);
        // The job waits for any network and carries the widget id in its extras, so the job
        // service can tell which widget to preload.
        jobScheduler.schedule(new JobInfo.Builder(widgetId, new ComponentName(context, getWidgetJobServiceClass()))
                .setPeriodic(interval)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setExtras(extras)
                .build());
    }

    private void showSectionHeadlines(final Context context, final AppWidgetManager appWidgetManager,
                                      final int widgetId, String sectionName) {
        // The section is looked up by name in the navigation built from the bundled nav_config
        // resource; if it is missing or has no top headlines, the widget keeps what it last
        // showed.
        final NavModule section = NewsContent.getNavigation(context, R.raw.nav_config, null).getModuleByName(sectionName);
        if (section == null || section.getTopHeadlines() == null) {
            return;
        }
        ApplicationConfiguration.getAppConfig(context);
        ApiEnvironmentManager.getApiEnvironment(context);
        // Right after the job's preload this comes from the cache.
        ContentApiKt.loadFront(ApiEnvironmentManager.isProduction(context),
                UrlProducer.getModuleId(context, section.getTopHeadlines()),
                new ContentRetrievalListener<ContentFeed>() {
                    @Override
                    public void onResponse(ContentFeed feed) {
                        // Each response replaces the widget's whole view tree with one built from
                        // the feed.
                        appWidgetManager.updateAppWidget(widgetId,
                                buildViews(context, widgetId, section.getDisplayName(), feed.getContents()));
                    }

                    @Override
                    public void onError(Exception e) {
                        // On error, only a warning is logged and the widget is left unchanged.
                        Log.w(LOG_TAG, "no headlines for widget " + widgetId, e);
                    }
                },
                null, ContentRetriever.CachePolicy.PREFER_FRESH, TimeUnit.MINUTES.toMillis(5), null);
    }

    /**
     * The section's name opens the app; each headline opens its story.
     */
    private static RemoteViews buildViews(Context context, int widgetId, String title, List<Content> contents) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
        views.setTextViewText(R.id.widget_section_title, title);
        // Without a launch intent, the title is not clickable.
        Intent appIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (appIntent != null) {
            // The widget id as request code keeps one title intent per widget.
            views.setOnClickPendingIntent(R.id.widget_section_title, PendingIntent.getActivity(context, widgetId,
                    appIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }

        // Only stories open from the widget: other content types are left out.
        List<Content> stories = new ArrayList<>();
        // A null content list gives no stories, so every row is hidden.
        if (contents != null) {
            for (Content content : contents) {
                if (content.getContentType() == Content.ContentType.TEXT) {
                    stories.add(content);
                }
            }
        }
        for (int i = 0; i < HEADLINE_IDS.length; i++) {
            // Rows past the number of stories are hidden; for example, two stories hide the third
            // row.
            if (i >= stories.size()) {
                views.setViewVisibility(HEADLINE_IDS[i], View.GONE);
                continue;
            }
            Content story = stories.get(i);
            views.setViewVisibility(HEADLINE_IDS[i], View.VISIBLE);
            views.setTextViewText(HEADLINE_IDS[i], story.getTitle());
            // For widget 7, rows 0 to 2 get request codes 21, 22 and 23, and widget 8 starts at
            // 24, so no two rows share a code.
            Intent intent = new Intent(context, ActivityStandaloneNews.class);
            intent.putExtra(StringTags.ARTICLE_ID, story.getId());
            intent.putExtra(StringTags.FROM_WIDGET_STORY, true);
            // NEW_TASK lets the activity start from outside an activity context; CLEAR_TOP
            // finishes any activities above an existing instance of it in that task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // A request code per widget and row keeps the stories' intents apart.
            views.setOnClickPendingIntent(HEADLINE_IDS[i], PendingIntent.getActivity(context,
                    widgetId * HEADLINE_IDS.length + i, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        return views;
    }
}
