/*
 * Fans out one weather request per location and joins their answers into a single callback to the
 * listener. A builder collects the locations and the context, and the loader copies that list, so
 * later builder changes do not reach it. Each load first cancels the previous one and takes a new
 * generation number. Callbacks that carry an older number are dropped, and requests in flight are
 * tracked so that cancel can stop them.
 */
package com.alravik.android.news.utils;

import android.content.Context;

import com.alravik.android.content.CancelableRequest;
import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.ContentRetriever;
import com.alravik.android.content.news.UsatContent;
import com.alravik.android.content.news.weather.entities.Location;
import com.alravik.android.content.news.weather.entities.Weather;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the weather of several locations at once. When every location has answered, the listener
 * gets the weather that arrived, keyed by location id; it gets an error only when none arrived.
 */
public class WeatherLoaderMultiLocation {

    public interface WeatherLoaderMultiLocationListener {
        void updateWeather(Map<String, Weather> weather);

        void onWeatherError(Exception error);
    }

    public static class Builder {
        private final Context appContext;
        private final List<Location> locations = new ArrayList<>();

        public Builder(Context context) {
            // Keeps the application context rather than the context passed in, so an activity
            // given here is not retained.
            this.appContext = context.getApplicationContext();
        }

        public Builder withLocations(List<Location> locations) {
            // Appends, so repeated calls add to the locations already given.
            this.locations.addAll(locations);
            return this;
        }

        public WeatherLoaderMultiLocation build() {
            return new WeatherLoaderMultiLocation(this);
        }
    }

    private final Context appContext;
    private final List<Location> locations;
    private final List<CancelableRequest> requests = new ArrayList<>();
    private int generation;

    private WeatherLoaderMultiLocation(Builder builder) {
        this.appContext = builder.appContext;
        this.locations = new ArrayList<>(builder.locations);
    }

    public void load(ContentRetriever.CachePolicy cachePolicy, final WeatherLoaderMultiLocationListener listener) {
        cancel();
        // Cancel has already bumped the generation; bumping it again gives this run a number that
        // no earlier callback can match.
        final int run = ++generation;
        final Map<String, Weather> results = new HashMap<>();
        // Single-slot arrays give the anonymous listeners shared mutable state, because locals
        // captured by an inner class must be effectively final.
        final Exception[] lastError = new Exception[1];
        final int[] pending = {locations.size()};
        if (locations.isEmpty()) {
            listener.onWeatherError(new IllegalStateException("No weather locations"));
            return;
        }
        for (final Location location : locations) {
            final String id = location.getAccuWeatherLocationId();
            CancelableRequest request = UsatContent.loadWeather(UrlProducer.produceWeatherUrl(appContext, id), cachePolicy,
                    new ContentRetrievalListener<Weather>() {
                        @Override
                        public void onResponse(Weather weather) {
                            results.put(id, weather);
                            answered();
                        }

                        @Override
                        public void onError(Exception e) {
                            lastError[0] = e;
                            answered();
                        }

                        private void answered() {
                            // Callbacks from a cancelled or superseded run return before they
                            // touch the count. With three locations the count goes 3, 2, 1, 0, and
                            // only the third answer reports, whether the answers were weather or
                            // errors. Locations that share an id still count twice but fill one
                            // map entry.
                            if (run != generation || --pending[0] > 0) {
                                return;
                            }
                            requests.clear();
                            // If one of three requests fails, the listener gets the two that
                            // arrived; if all fail, it gets the error that came last.
                            if (results.isEmpty()) {
                                listener.onWeatherError(lastError[0]);
                            } else {
                                listener.updateWeather(results);
                            }
                        }
                    });
            // A null request is not tracked, so cancel cannot stop it.
            if (request != null) {
                requests.add(request);
            }
        }
    }

    /**
     * Stops the loads in flight; their listener hears nothing more.
     */
    public void cancel() {
        generation++;
        for (CancelableRequest request : requests) {
            request.cancel();
        }
        requests.clear();
    }
}
