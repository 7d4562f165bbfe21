/*
 * Stores each position update and turns it into a weather location in two steps. The coordinates
 * are saved at once. Then a weather search URL built from them is fetched, and the first result is
 * saved as the live weather location.
 */
package com.alravik.android.news.utils;

import android.app.Activity;
import android.content.Context;

import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.news.UsatContent;
import com.alravik.android.content.news.weather.entities.Location;
import com.alravik.android.location.LocationUtility;

/**
 * Keeps the device's last known position and, from it, the live weather location: the weather
 * search's first answer for the position.
 */
public class WeatherLocationUpdateUtility implements LocationUtility.LocationUpdateListener {

    private final Context appContext;

    public WeatherLocationUpdateUtility(Activity activity) {
        this.appContext = activity.getApplicationContext();
    }

    @Override
    public void onLocationUpdated(android.location.Location location) {
        // Saved before the URL check, so the position is kept even when no search runs.
        PreferencesManager.setLastKnownLatLong(appContext, new double[]{location.getLatitude(), location.getLongitude()});
        String url = UrlProducer.produceWeatherSearchUrl(appContext, location.getLatitude(), location.getLongitude());
        if (url == null) {
            return;
        }
        UsatContent.loadWeatherSearchResults(url, new ContentRetrievalListener<Location[]>() {
            @Override
            public void onResponse(Location[] results) {
                // A null or empty answer leaves the stored live location as it was.
                if (results != null && results.length > 0) {
                    PreferencesManager.setLastLiveWeatherLocation(appContext, results[0]);
                }
            }

            @Override
            public void onError(Exception e) {
                // the previous live location stays
            }
        });
    }
}
