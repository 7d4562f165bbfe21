/*
 * Covers the headlines widget end to end. A widget is created through Robolectric's
 * AppWidgetManager shadow, and the configuration activity is launched for its id. Picking a
 * section in the configuration dialog returns RESULT_OK and fills the widget. The test checks the
 * widget's title and first headline, and that clicking a headline starts the standalone story
 * screen flagged as coming from the widget. The periodic job scheduled under the widget's id is
 * then run in WidgetJobService and must finish with one more broadcast.
 */
package com.alravik.android.news.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Network;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.view.View;
import android.widget.TextView;

import com.alravik.android.news.R;
import com.alravik.android.news.staticvalues.StringTags;
import com.alravik.android.news.ui.activity.ActivityStandaloneNews;
import com.alravik.local.library.news.palitem.ui.widget.USATWidgetConfigActivity;
import com.alravik.local.library.news.palitem.ui.widget.USATodayWidgetProvider;
import com.alravik.local.library.news.palitem.ui.widget.WidgetJobService;
import com.alravik.testsupport.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;

/**
 * The home-screen widget: its configuration offers the sections that have top headlines, the
 * section picked fills the widget with that front's headlines from the content stand-in, and the
 * widget's periodic job loads them again.
 */
@RunWith(RobolectricTestRunner.class)
public class HeadlinesWidgetTest {

    /**
     * Reads a TextView's text from the view that the AppWidgetManager shadow returns for a widget.
     */
    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    @Test
    public void thePickedSectionFillsTheWidget() throws Exception {
        Application app = AppHost.createApp();
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        // The shadow creates a widget of this provider and layout and returns its id. That id ties
        // together the configuration activity, the scheduled job and the views read below.
        int widgetId = shadowOf(widgets).createWidget(USATodayWidgetProvider.class, R.layout.widget_layout);

        // Launched as the system does for a new widget: the configure action, the configuration
        // activity class and the widget id as an extra.
        Activity config = AppHost.launch(new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(app, USATWidgetConfigActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        View dialog = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        assertTrue(AppHost.visibleTexts(dialog).containsAll(Arrays.asList("News", "Sports")));
        AppHost.tap(dialog, "Sports");
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());

        // the sports front of the content stand-in, its first story under its short headline as on fronts
        AppHost.runUntil(() -> text(shadowOf(widgets).getViewFor(widgetId), R.id.widget_section_title).equals("Sports"), 60000);
        // Read again after the wait, so the assertions see the widget as it stands once its title
        // has turned to Sports.
        View widget = shadowOf(widgets).getViewFor(widgetId);
        assertEquals("Sports", text(widget, R.id.widget_section_title));
        assertEquals("Gulls rally to win opener", text(widget, R.id.widget_headline_1));
        widget.findViewById(R.id.widget_headline_1).performClick();
        Intent story = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityStandaloneNews.class.getName(), story.getComponent().getClassName());
        assertTrue(story.getBooleanExtra(StringTags.FROM_WIDGET_STORY, false));

        // the preload job runs at the interval picked (the list's default, 30 minutes)
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(widgetId);
        // The job is looked up under the widget id. 30 * 60 * 1000 is 1,800,000 milliseconds.
        assertEquals(30 * 60 * 1000L, job.getIntervalMillis());
        WidgetJobService service = Robolectric.setupService(WidgetJobService.class);
        // JobParameters has no public constructor, so it is built by reflection. The widget id is
        // the job id and the scheduled job's extras are passed on; every other argument is null,
        // zero or false.
        JobParameters run = ReflectionHelpers.callConstructor(JobParameters.class,
                ClassParameter.from(IBinder.class, null), ClassParameter.from(String.class, null),
                ClassParameter.from(int.class, widgetId), ClassParameter.from(PersistableBundle.class, job.getExtras()),
                ClassParameter.from(Bundle.class, null), ClassParameter.from(ClipData.class, null),
                ClassParameter.from(int.class, 0), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(Uri[].class, null), ClassParameter.from(String[].class, null),
                ClassParameter.from(Network.class, null));
        // The broadcast count before the job runs, so the later check counts only what the job
        // sent.
        int broadcasts = shadowOf(app).getBroadcastIntents().size();
        // A true return means the job goes on asynchronously, so the test then waits up to a
        // minute for the service to mark it finished.
        assertTrue(service.onStartJob(run));
        AppHost.runUntil(() -> shadowOf(service).getIsJobFinished(), 60000);
        assertTrue(shadowOf(service).getIsJobFinished());
        // loaded: the widget is told to show the headlines again
        assertEquals(broadcasts + 1, shadowOf(app).getBroadcastIntents().size());
    }
}
