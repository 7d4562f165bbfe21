package com.alravik.android.news.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.alravik.android.news.R;
import com.alravik.android.news.entities.SavedContent;
import com.alravik.android.news.staticvalues.StringTags;
import com.alravik.android.news.ui.activity.ActivityNavigation;
import com.alravik.android.news.ui.activity.ActivityStandaloneNews;
import com.alravik.android.news.utils.PreferencesManager;
import com.alravik.testsupport.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The watch's top stories: the settings' wear switch sets the two daily alarms, whose service
 * posts the most popular stories of the content stand-in as a group of notifications.
 */
@RunWith(RobolectricTestRunner.class)
public class TopContentServiceTest {

    private ActivityController<ActivityNavigation> navigation;

    @After
    public void leaveHome() {
        navigation.pause().stop().destroy();
        SavedContent.clear();
    }

    @Test
    public void theWearSwitchSchedulesTheTopStoriesNotifications() throws Exception {
        Application app = AppHost.createNewInstall();
        // the reader took the watch offer during onboarding (it shows only with a watch connected)
        PreferencesManager.setOnBoardingWearAcknowledged(app, true);
        navigation = AppHost.startHome(new Intent(app, ActivityNavigation.class));
        Activity home = navigation.get();
        AppHost.run(1000);
        shadowOf(home).clickMenuItem(R.id.settings_gear);
        AppHost.run(500);
        AppHost.tap(home.getWindow().getDecorView(), "Notifications");
        AppHost.run(500);
        AppHost.tap(home.getWindow().getDecorView(), "Top stories on your watch");
        AppHost.run(300);

        // the two times, under their titles, as the service schedules them, and open to a change
        List<String> texts = AppHost.visibleTexts(home);
        assertTrue(texts.toString(), texts.containsAll(List.of("Morning", "9:00 AM", "Afternoon", "6:00 PM")));
        View morning = AppHost.findText(home.getWindow().getDecorView(), "9:00 AM");
        assertTrue(morning.isEnabled());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        List<Integer> hours = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm scheduled : shadowOf(alarms).getScheduledAlarms()) {
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(scheduled.triggerAtTime);
            hours.add(at.get(Calendar.HOUR_OF_DAY));
        }
        assertEquals(List.of(9, 18), hours.stream().sorted().collect(Collectors.toList()));

        // a picked time, as the other, first fires at its next coming within a day
        AppHost.tap(home.getWindow().getDecorView(), "9:00 AM");
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(8, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        List<String> times = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm scheduled : shadowOf(alarms).getScheduledAlarms()) {
            long wait = scheduled.triggerAtTime - System.currentTimeMillis();
            assertTrue(wait > 0 && wait <= AlarmManager.INTERVAL_DAY);
            times.add(new SimpleDateFormat("H:mm").format(new Date(scheduled.triggerAtTime)));
        }
        assertEquals(List.of("18:00", "8:15"), times.stream().sorted().collect(Collectors.toList()));
        Intent alarm = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();

        // a device today always allows background data
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setBackgroundDataSetting(true);
        Robolectric.buildService(TopContentService.class, alarm).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(AppHost.runUntil(() -> shadowOf(notifications).getAllNotifications().size() > 1, 60000));
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        // the group's summary, then a story per notification with READ and SAVE
        assertTrue(posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("Top 5"));
        Notification story = posted.get(posted.size() - 1);
        // the most popular story, under its short headline (Article.getTitle)
        assertEquals("Gulls rally to win opener", story.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        story.actions[0].actionIntent.send();
        Intent read = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityStandaloneNews.class.getName(), read.getComponent().getClassName());
        assertEquals(10004L, read.getLongExtra(StringTags.ARTICLE_ID, 0));

        // switched off, the alarms are gone
        AppHost.tap(home.getWindow().getDecorView(), "Top stories on your watch");
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());

        // SAVE lists the story among the saved ones
        story.actions[1].actionIntent.send();
        Robolectric.buildService(SavedArticlesService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        home.findViewById(R.id.saved_articles_tab).performClick();
        AppHost.run(1000);
        assertTrue(AppHost.visibleTexts(home).toString(), AppHost.visibleTexts(home).contains("Gulls rally to win opener"));

        // with the saved list full, another story's SAVE adds nothing
        int max = app.getResources().getInteger(R.integer.maxSavedArticles);
        for (long id = 1; SavedContent.size() < max; id++) {
            SavedContent.put(id, SavedContent.get(10004L));
        }
        posted.get(posted.size() - 2).actions[1].actionIntent.send();
        Robolectric.buildService(SavedArticlesService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        assertEquals(max, SavedContent.size());
    }
}
