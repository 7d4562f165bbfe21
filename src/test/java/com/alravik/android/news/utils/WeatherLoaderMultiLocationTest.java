/*
 * Loads weather for a list of Locations through WeatherLoaderMultiLocation, uncached, from the
 * servers StandInServers starts, in the development environment that setUp selects. The listener
 * receives either a map of Weather keyed by location id or an error. With the looper in PAUSED
 * mode, results posted to the main thread arrive only when load's polling loop idles it. The tests
 * show that locations with no answer are dropped from the map, and that the error comes when none
 * answers.
 */
package com.alravik.android.news.utils;

import android.app.Application;
import android.os.Looper;

import com.alravik.android.content.ContentRetriever;
import com.alravik.android.content.news.weather.entities.Location;
import com.alravik.android.content.news.weather.entities.Weather;
import com.alravik.testsupport.StandInServers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The weather job: the reader's locations load from the weather feed (the stand-in, through the
 * development environment), keyed by location id.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class WeatherLoaderMultiLocationTest {

    /**
     * Both fields stay null until the matching callback; load polls until one is set.
     */
    static class Result implements WeatherLoaderMultiLocation.WeatherLoaderMultiLocationListener {
        Map<String, Weather> weather;
        Exception error;

        @Override
        public void updateWeather(Map<String, Weather> weather) {
            this.weather = weather;
        }

        @Override
        public void onWeatherError(Exception error) {
            this.error = error;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        StandInServers.start();
        // Selected before any load, so the weather request goes to the development environment's
        // feed.
        PreferencesManager.setApiEnvironmentTag(app, "development");
    }

    /**
     * Builds a fresh loader per call, then sleeps 50 ms and idles the main looper until a result
     * arrives or 10 s pass. On timeout it returns with both fields null.
     */
    private Result load(Location... locations) throws InterruptedException {
        Result result = new Result();
        new WeatherLoaderMultiLocation.Builder(app).withLocations(Arrays.asList(locations)).build()
                .load(ContentRetriever.CachePolicy.UNCACHED, result);
        long deadline = System.currentTimeMillis() + 10000;
        while (result.weather == null && result.error == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result;
    }

    @Test
    public void weatherOfEveryLocationThatAnswered() throws Exception {
        Result result = load(Location.createLocation("Richmond", "IN", "US", "331243", false),
                Location.createLocation("Nowhere", "", "US", "0", false));

        // One entry: the location with id "0" got no answer and is left out. Entries are keyed by
        // location id, not name.
        assertEquals(1, result.weather.size());
        Weather richmond = result.weather.get("331243");
        assertNotNull(richmond.getConditions());
        // The current temperature lies within the day's low and high, and the served feed gives 10
        // daily forecasts.
        assertTrue(richmond.getLow() <= richmond.getTemperature() && richmond.getTemperature() <= richmond.getHigh());
        assertEquals(10, richmond.getDailyForecasts().size());
    }

    @Test
    public void errorWhenNoLocationAnswered() throws Exception {
        Result result = load(Location.createLocation("Nowhere", "", "US", "0", false));

        // With no location answering, the listener gets onWeatherError.
        assertNotNull(result.error);
    }
}
