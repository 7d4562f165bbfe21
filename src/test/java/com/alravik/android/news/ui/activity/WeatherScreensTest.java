/*
 * Follows the weather flow, building each activity by hand from the intent the previous step
 * recorded. WEATHER opens ActivityWeather, which shows its empty title because no location is
 * saved, and then starts ActivityWeatherLocations. A search intent sent to ActivityWeatherSearch
 * finds the place, and the chosen result is passed back to the locations screen as a new intent.
 * The weather screen is then resumed to load the forecast, switched to Celsius, and taken through
 * stop and restart to check that the hourly tab stays selected.
 */
package com.alravik.android.news.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.SearchManager;
import android.content.Intent;

import androidx.appcompat.widget.Toolbar;

import com.alravik.android.news.R;
import com.alravik.testsupport.AppHost;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/**
 * Weather from the sections list: with no location yet the locations screen opens, a search finds
 * a place, and picking it shows its forecast from the weather stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherScreensTest {
    private ActivityController<ActivityNavigation> navigation;

    @After
    public void leaveHome() {
        navigation.pause().stop().destroy();
    }

    @Test
    public void aSearchedLocationGetsItsForecast() throws Exception {
        Application app = AppHost.createApp();
        navigation = AppHost.startHome(new Intent(app, ActivityNavigation.class));
        Activity home = navigation.get();
        AppHost.run(2000);
        home.findViewById(R.id.sections_tab).performClick();
        AppHost.run(500);
        AppHost.tap(home.getWindow().getDecorView(), "WEATHER");

        ActivityController<ActivityWeather> weather =
                Robolectric.buildActivity(ActivityWeather.class, shadowOf(app).getNextStartedActivity()).setup();
        AppHost.run(500);
        assertTrue(AppHost.visibleTexts(weather.get()).contains(app.getString(R.string.no_weather_locations_title)));
        // Opening the weather screen records a second start intent, which must target the
        // locations screen.
        Intent toLocations = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityWeatherLocations.class.getName(), toLocations.getComponent().getClassName());
        ActivityController<ActivityWeatherLocations> locations =
                Robolectric.buildActivity(ActivityWeatherLocations.class, toLocations).setup();

        // the system's search dialog hands the query to the searchable activity
        Activity search = AppHost.launch(new Intent(Intent.ACTION_SEARCH).setClass(app, ActivityWeatherSearch.class)
                .putExtra(SearchManager.QUERY, "Springfield, IL"));
        AppHost.runUntil(() -> AppHost.visibleTexts(search).contains("Springfield, IL"), 60000);
        AppHost.tap(search.getWindow().getDecorView(), "Springfield, IL");
        // The search result reaches the locations screen, which is already open, through pause,
        // newIntent and resume.
        locations.pause().newIntent(shadowOf(app).getNextStartedActivity()).resume();
        AppHost.run(300);
        AppHost.tap(locations.get().getWindow().getDecorView(), "Springfield, IL");
        // Choosing the place must finish the locations screen.
        assertTrue(locations.get().isFinishing());

        // The weather screen is paused and resumed so that it comes back to the front once the
        // locations screen has finished.
        weather.pause().resume();
        AppHost.runUntil(() -> AppHost.visibleTexts(weather.get()).contains("10 Day"), 60000);
        List<String> texts = AppHost.visibleTexts(weather.get());
        assertTrue(texts.toString(), texts.contains("Springfield, IL") && texts.contains("10 Day") && texts.contains("Hourly"));
        // The current temperature is expected to be the text shown right after the place name.
        String now = texts.get(texts.indexOf("Springfield, IL") + 1);
        assertTrue(now, now.matches("-?\\d+°"));

        // the unit toggle shows the same weather in Celsius
        ((Toolbar) weather.get().findViewById(R.id.weather_toolbar)).getMenu()
                .performIdentifierAction(R.id.weather_toolbar_menu_item_temperature, 0);
        AppHost.run(300);
        texts = AppHost.visibleTexts(weather.get());
        int fahrenheit = Integer.parseInt(now.replace("°", ""));
        // For example, 50° becomes round(18 * 5 / 9f) = 10°, and 33° becomes round(0.56) = 1°. The
        // 9f keeps the division in floating point.
        assertEquals(Math.round((fahrenheit - 32) * 5 / 9f) + "°", texts.get(texts.indexOf("Springfield, IL") + 1));

        // the hourly tab, still chosen when the reader comes back to the app
        TabLayout tabs = weather.get().findViewById(R.id.day_to_hour_forecast_tab_layout);
        tabs.getTabAt(1).select();
        // Stop followed by restart mimics leaving the app and coming back, and the selected tab
        // index must still be 1.
        weather.pause().stop().restart().resume();
        AppHost.run(2000);
        AppHost.runUntil(() -> AppHost.visibleTexts(weather.get()).contains("Hourly"), 60000);
        assertEquals(1, tabs.getSelectedTabPosition());
    }
}
