/*
 * Tests the settings screen that the toolbar gear of the navigation activity opens. Each test
 * calls openSettings first, which fills the shared fields app, navigation, home and screen. The
 * tap, tapInDialog and back helpers read those fields, and leaveHome tears the controller down
 * after each test, so openSettings must run before any of them. The tests check the top-level
 * items, that sub-items start the expected activities or intents, and that dialog choices are
 * stored in preferences and shown in their row. They also check that back returns from a
 * sub-screen to the top level.
 */
package com.alravik.android.news.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.alravik.android.content.ContentRetriever;
import com.alravik.android.content.news.weather.entities.Weather;
import com.alravik.android.news.R;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.ui.activity.ActivityDownloadAllArticles;
import com.alravik.android.news.ui.activity.ActivityLawyerese;
import com.alravik.android.news.ui.activity.ActivityNavigation;
import com.alravik.android.news.utils.PreferencesManager;
import com.alravik.testsupport.AppHost;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The settings screen that the toolbar's gear opens: its screens, what its items open, and the
 * choices that they store.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    private Application app;
    private ActivityController<ActivityNavigation> navigation;
    private Activity home;
    private View screen;

    /**
     * Starts the navigation activity through a controller so that leaveHome can drive it through
     * its lifecycle. It waits for the home front, then opens settings through the gear menu item.
     * The decor view is kept as the root for every text lookup.
     */
    private void openSettings() throws Exception {
        app = AppHost.createApp();
        navigation = AppHost.startHome(new Intent(app, ActivityNavigation.class));
        home = navigation.get();
        AppHost.run(1000);
        shadowOf(home).clickMenuItem(R.id.settings_gear);
        AppHost.run(500);
        screen = home.getWindow().getDecorView();
    }

    @After
    public void leaveHome() {
        // Needs openSettings to have run in this test, since navigation is only set there.
        navigation.pause().stop().destroy();
    }

    private void tap(String text) {
        AppHost.tap(screen, text);
        AppHost.run(300);
    }

    /**
     * Looks for the text only inside the most recent alert dialog, so that a matching label on the
     * screen behind it is not tapped.
     */
    private void tapInDialog(String text) {
        AppHost.tap(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), text);
        AppHost.run(300);
    }

    private void back() {
        home.onBackPressed();
        AppHost.run(300);
    }

    @Test
    public void itemsOpenTheirScreensAndStoreTheChoices() throws Exception {
        openSettings();
        assertTrue(AppHost.visibleTexts(screen).containsAll(Arrays.asList("Notifications", "General", "Help", "About")));

        tap("General");
        tap("Offline reading");
        assertEquals(ActivityDownloadAllArticles.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        tap("Temperature");
        tapInDialog("Celsius");
        // The choice is stored through PreferencesManager, and the row's summary then shows the
        // chosen unit.
        assertEquals(Weather.TempPreference.CELSIUS, PreferencesManager.getTempPreference(app));
        assertTrue(AppHost.visibleTexts(screen).contains("Celsius"));

        // back leaves the sub-screen for the settings' top level
        back();
        assertTrue(AppHost.visibleTexts(screen).contains("Notifications"));
        assertFalse(AppHost.visibleTexts(screen).contains("Offline reading"));
    }

    @Test
    public void aTimePickedOnATabShowsInItsRow() throws Exception {
        openSettings();
        tap("Notifications");
        // the Quiet time tab: quiet time on, then its From time
        ((TabLayout) home.findViewById(R.id.topics_tab)).getTabAt(2).select();
        AppHost.run(300);
        tap("No alert sounds during these hours");
        tap("10:00 PM");

        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Picks 23:15. The row shows it in 12-hour form, 11:15 PM, in place of the 10:00 PM it
        // showed before.
        picker.updateTime(23, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(300);
        assertTrue(AppHost.visibleTexts(screen).toString(), AppHost.visibleTexts(screen).contains("11:15 PM"));
        assertFalse(AppHost.visibleTexts(screen).contains("10:00 PM"));
    }

    @Test
    public void actionItemsClearTheCacheAndOpenTheStoreAndDocuments() throws Exception {
        openSettings();
        // a response in the content cache (the home front's isn't written again where an earlier
        // test of this JVM left it in the memory cache)
        Files.write(new File(ContentRetriever.getContentDiskCache(), "entry.json").toPath(), "{}".getBytes());

        tap("General");
        tap("Clear cache");
        tapInDialog("OK");
        assertEquals(app.getString(R.string.cache_cleared_message), ShadowToast.getTextOfLatestToast());
        // The cache is not empty right after the tap, so the test polls for up to ten seconds
        // until the disk cache folder lists no files.
        assertTrue(AppHost.runUntil(() -> ContentRetriever.getContentDiskCache().listFiles().length == 0, 10000));

        tap("Rate this app");
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The data ends with this app's own package name, so the store page is built for this app.
        assertTrue(store.getDataString(), store.getDataString().endsWith(app.getPackageName()));

        // Returns to the top level first, since Help is a top-level item and is not listed on the
        // General screen.
        back();
        tap("Help");
        tap("FAQ");
        Intent faq = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityLawyerese.class.getName(), faq.getComponent().getClassName());
        // The FAQ opens in ActivityLawyerese, with the app configuration's FAQ address passed
        // under URL_TAG.
        assertEquals(ApplicationConfiguration.getAppConfig(app).getFaqUrl(), faq.getStringExtra(ActivityLawyerese.URL_TAG));
    }
}
