/*
 * Supplies a front-page weather card showing forecasts for the user's saved locations, with the
 * last live device location placed first when location permission is granted. getView creates one
 * custom view, reuses it afterwards, refreshes it through updateWeather and detaches it from any
 * earlier parent so the caller can attach it. updateWeather reads the selected page from
 * preferences, rebuilds the location list and starts a multi-location loader only when that list
 * has changed. The loader's callbacks merge results into the shared weather map and redraw.
 * setWeather injects data from outside and blocks any later loads.
 */
package com.alravik.android.news.ui.view.frontmodule;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.alravik.android.content.ContentRetriever;
import com.alravik.android.content.news.weather.entities.Location;
import com.alravik.android.content.news.weather.entities.Weather;
import com.alravik.android.news.ui.fragment.SectionNewsListFragment;
import com.alravik.android.news.ui.view.Front;
import com.alravik.android.news.ui.view.WeatherModuleCustomView;
import com.alravik.android.news.utils.PermissionsUtility;
import com.alravik.android.news.utils.PreferencesManager;
import com.alravik.android.news.utils.WeatherLoaderMultiLocation;
import com.alravik.android.news.utils.WeatherUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeatherModule extends Front.FrontModule
        implements WeatherLoaderMultiLocation.WeatherLoaderMultiLocationListener {

    /**
     * The single card view, reused across getView calls; null until getView first runs, so
     * displayWeather draws nothing before then.
     */
    public WeatherModuleCustomView weatherModuleCustomView;
    /**
     * Weather keyed by the string page keys the loader or setWeather supplies. Loader callbacks
     * merge into it without clearing, so keys from an earlier load remain until setWeather clears
     * the map.
     */
    private Map<String, Weather> weatherDataMap = new HashMap<>();
    /**
     * Application context, so the module holds no reference to the Activity that created it.
     */
    private Context appContext;
    /**
     * Index into locations of the page to show, re-read from preferences on every updateWeather.
     */
    private int selectedPage;
    /**
     * Once setWeather sets this it is never reset, so updateWeather never starts a loader again.
     */
    private boolean weatherForced = false;
    /**
     * Last location list handed to the loader, compared with each freshly built list to decide
     * whether a reload is needed.
     */
    private List<Location> locations;

    public WeatherModule(Context context, SectionNewsListFragment.SectionNewsListClickListener newsListClickListener) {
        super(newsListClickListener);
        appContext = context.getApplicationContext();
    }

    @Override
    public View getView(ViewGroup parent) {
        // Created once with the parent's context; later calls reuse it.
        if (this.weatherModuleCustomView == null) {
            this.weatherModuleCustomView = new WeatherModuleCustomView(parent.getContext());
        }
        // Runs before the view is returned, so a rebound card redraws from cached data and may
        // start a load.
        updateWeather();

        // The listener is set again on every call; the base-class field is cast back to the
        // listener type the constructor received.
        this.weatherModuleCustomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((SectionNewsListFragment.SectionNewsListClickListener) WeatherModule.this.newsListClickListener)
                        .onWeatherClicked(view);
            }
        });

        // Remove this view from its parent prior to giving it back to be added to the current parent
        if (weatherModuleCustomView.getParent() != null) {
            ((ViewGroup) weatherModuleCustomView.getParent()).removeView(weatherModuleCustomView);
        }
        return weatherModuleCustomView;
    }

    @Override
    public Type getType() {
        return Type.WEATHER;
    }

    public void updateWeather() {
        // set location to 0 if location permissions are on and no location has been selected yet
        if (PermissionsUtility.hasLocationPermissions(appContext)
                && !PreferencesManager.containsSelectedWeatherLocation(appContext)) {
            // Page 0 is the live location's slot, because the live location is inserted at the
            // head of the list below when permission is granted.
            PreferencesManager.setSelectedWeatherLocation(appContext, 0);
        }
        // Read after the default is written, then drawn at once against the previous location
        // list, so the card shows something before any reload.
        selectedPage = PreferencesManager.getSelectedWeatherLocation(appContext);
        displayWeather();

        List<Location> weatherLocations = WeatherUtility.getCurrentLocations(appContext);
        if (PermissionsUtility.hasLocationPermissions(appContext)) {
            Location liveWeatherLocation = PreferencesManager.getLastLiveWeatherLocation(appContext);
            if (liveWeatherLocation != null) {
                // Example: two saved locations plus a stored live location give [live, saved1,
                // saved2], and page 0 then selects the live one.
                List<Location> locations = new ArrayList<>(weatherLocations.size() + 1);
                locations.add(liveWeatherLocation);
                locations.addAll(weatherLocations);
                weatherLocations = locations;
            }
        }
        // An unchanged list triggers no reload and no second redraw; the earlier displayWeather
        // call stands.
        if (WeatherUtility.isLocationListChanged(locations, weatherLocations)) {
            locations = weatherLocations;
            // dont update if weather has been forced to something
            if (!weatherForced && !locations.isEmpty()) {
                WeatherLoaderMultiLocation loader = new WeatherLoaderMultiLocation.Builder(appContext)
                        .withLocations(locations)
                        .build();
                // Results arrive through updateWeather(Map) or onWeatherError on this module.
                loader.load(ContentRetriever.CachePolicy.PREFER_FRESH, WeatherModule.this);
            } else {
                // With forced data or no locations, the list is only redrawn; an empty list leads
                // displayWeather to the promo.
                displayWeather();
            }
        }
    }

    private void displayWeather() {
        // Shows data only when a page has been chosen and at least one location exists; otherwise
        // it shows the promo.
        if (PreferencesManager.containsSelectedWeatherLocation(appContext) && locations != null && !locations.isEmpty()) {
            if (weatherModuleCustomView != null) {
                weatherModuleCustomView.setData(locations, selectedPage, weatherDataMap, (SectionNewsListFragment.SectionNewsListClickListener) newsListClickListener);
            }
        } else {
            if (weatherModuleCustomView != null) {
                weatherModuleCustomView.showPromo();
            }
        }
    }

    public void setWeather(Map<String, Weather> weatherData) {
        // Clearing first makes the injected data replace, rather than merge with, what the loader
        // returned.
        weatherDataMap.clear();
        buildWeatherDataMap(weatherData);
        weatherForced = true;
        displayWeather();
    }

    public Map<String, Weather> getWeather() {
        // Returns the live map itself, so a caller's changes show on the next redraw.
        return weatherDataMap;
    }

    public List<Location> getLocations() {
        return locations;
    }

    @Override
    public void update(Context context) {

    }

    @Override
    public void updateWeather(Map<String, Weather> weatherData) {
        // Loader callback: merges into the existing map without clearing, then redraws.
        buildWeatherDataMap(weatherData);
        displayWeather();
    }

    private void buildWeatherDataMap(Map<String, Weather> weatherData) {
        // Copies each entry, overwriting any entry already stored under the same key.
        for (String pageNumber : weatherData.keySet()) {
            weatherDataMap.put(pageNumber, weatherData.get(pageNumber));
        }
    }

    @Override
    public void onWeatherError(Exception error) {
        // The card redraws with whatever the map already holds.
        displayWeather();
    }
}
