/*
 * Parses res/raw/settings_config with Settings.parsePreferenceStructure, loads stored values into
 * it, and checks both directions. The tree must give the expected screens, items and summaries.
 * Values written through PreferencesManager must appear in the items, and a value set on an item
 * must be read back by PreferencesManager. The load helper always parses and then loads, so each
 * test sees the items as the preferences are stored at that moment.
 */
package com.alravik.android.news.entities.settings;

import android.app.Application;
import android.content.Context;

import com.alravik.android.content.news.weather.entities.Weather;
import com.alravik.android.news.R;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.utils.PreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The settings tree (res/raw/settings_config) parses into the screens and items that the
 * settings screen shows, reads what the app stores and stores what the app reads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingsTreeTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * load(context) runs after parsing so the items reflect what is stored; reading a value before
     * it would skip that step.
     */
    private PreferenceScreen load() throws Exception {
        PreferenceScreen settings = Settings.parsePreferenceStructure(context.getResources().openRawResource(R.raw.settings_config));
        settings.load(context);
        return settings;
    }

    private static List<String> titles(List<PreferenceElement> elements) {
        List<String> titles = new ArrayList<>();
        for (PreferenceElement element : elements) {
            titles.add(element.getTitle());
        }
        return titles;
    }

    @Test
    public void treeParsesIntoScreensAndItems() throws Exception {
        PreferenceScreen settings = load();
        // The flat list holds the root screen's entries in file order; items inside nested
        // screens, such as quiet time, are not in it.
        assertEquals(Arrays.asList("Notifications", "General", "Night mode", "Account", "Ad-free", "Help", "About",
                "About this version", "Test options"), titles(settings.getFlatPreferences()));

        PreferenceElement quietTime = settings.findPreference(PrefId.QUIET_TIME);
        // Quiet time sits inside the notifications screen, which is the tabbed kind.
        PreferenceScreen notifications = settings.findContainingScreen(quietTime);
        assertEquals(PrefType.TABBED_PREFERENCE_SCREEN, notifications.getTypeId());
        // A deep link names a screen by its id; the screen shows itself.
        assertSame(notifications, settings.findContainingScreen(settings.findPreference("notifications")));

        // The terms item's URL must be the one the app config gives, so both files have to agree.
        LawyereseItem terms = (LawyereseItem) settings.findPreference(PrefId.TERMS_OF_SERVICE);
        assertEquals(ApplicationConfiguration.getAppConfig(context).getTosUrl(), terms.getUrl());
        assertEquals("com.alravik.android.news.ui.activity.ActivityDownloadAllArticles",
                ((ActivityItem) settings.findPreference(PrefId.OFFLINE_READING)).getActivityClass().getName());
        assertEquals("10:00 PM", settings.findPreference(PrefId.QUIET_FROM_TIME).getSummary());

        // Hiding a category and notifying its screen drops it and its items from the list shown.
        int shown = notifications.getFlatPreferences().size();
        settings.findPreference(PrefId.WEAR_CATEGORY).setVisibility(false);
        notifications.notifyUpdated();
        // Hiding the wear category removes four entries from the flattened list, wear time among
        // them. The count is taken before the change and compared after notifyUpdated.
        assertEquals(shown - 4, notifications.getFlatPreferences().size());
        assertFalse(notifications.getFlatPreferences().contains(settings.findPreference(PrefId.WEAR_TIME)));
    }

    @Test
    public void valuesAreStoredUnderTheKeysTheAppReads() throws Exception {
        // Both values are written before load, so the items can only show them if they read the
        // same keys PreferencesManager writes.
        PreferencesManager.setNightModeEnabled(context, true);
        PreferencesManager.setTempPreference(context, Weather.TempPreference.CELSIUS);
        PreferenceScreen settings = load();

        assertTrue(((BooleanPreference) settings.findPreference(PrefId.NIGHT_MODE_PREFERENCE)).getValue());
        ListPreference temperature = (ListPreference) settings.findPreference(PrefId.WEATHER_TEMP);
        assertEquals("CELSIUS", temperature.getValue());

        // setValue takes an index into entryValues, not the value itself; indexOf gives
        // FAHRENHEIT's position, and storing it must reach the key getTempPreference reads.
        temperature.setValue(context, temperature.getEntryValues().indexOf("FAHRENHEIT"));
        assertEquals(Weather.TempPreference.FAHRENHEIT, PreferencesManager.getTempPreference(context));
    }
}
