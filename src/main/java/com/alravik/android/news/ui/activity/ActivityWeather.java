/*
 * Shows weather for the reader's saved locations, plus the last live location when location
 * permission is granted, in a pager of per-location forecasts alongside a radar map. Each resume
 * shows a spinner and calls retrieveWeather, which builds the location list and reuses or rebuilds
 * a WeatherLoaderMultiLocation; the loader reports back through updateWeather or onWeatherError.
 * New weather is merged into cachedWeatherMap, keyed by location id, and passed to
 * ActivityWeatherPresenter. Per-location view models then arrive through displayWeather, which
 * fills the pager and radar. On screens wider than 800 dp the radar sits beside the pager;
 * otherwise the toolbar toggles between the two and back closes the radar.
 */
package com.alravik.android.news.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.alravik.android.content.ContentRetriever;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.news.weather.entities.Location;
import com.alravik.android.content.news.weather.entities.Weather;
import com.alravik.android.news.R;
import com.alravik.android.news.adapter.weather.WeatherLocationPagerAdapter;
import com.alravik.android.news.staticvalues.ActivityUpBehavior;
import com.alravik.android.news.ui.presenters.ActivityWeatherPresenter;
import com.alravik.android.news.ui.view.ErrorHandlingView;
import com.alravik.android.news.ui.view.WeatherMultiLocationView;
import com.alravik.android.news.ui.view.WeatherRadarView;
import com.alravik.android.news.ui.view.model.WeatherLocationViewModel;
import com.alravik.android.news.utils.AnalyticsUtility;
import com.alravik.android.news.utils.DeepLinkUtilities;
import com.alravik.android.news.utils.PermissionsUtility;
import com.alravik.android.news.utils.PreferencesManager;
import com.alravik.android.news.utils.Utils;
import com.alravik.android.news.utils.WeatherLoaderMultiLocation;
import com.alravik.android.news.utils.WeatherUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityWeather extends AdFreeContentActivity implements ActivityWeatherPresenter.ViewInterface,
        WeatherMultiLocationView.LocationChangeListener,
        WeatherLoaderMultiLocation.WeatherLoaderMultiLocationListener,
        WeatherLocationPagerAdapter.OnTempClickListener {

    public static final String CST = "weather/main";
    public static final String AD_POSITION_WEATHER_BANNER = "section_front_top_banner";
    public static final String AD_POSITION_WEATHER_POSTER = "section_front_top_poster";

    /**
     * Bundle keys for the two pager positions, written in onSaveInstanceState and read in
     * onCreate.
     */
    public static final String PARAM_LOCATION_POSITION = "weather_location_position";
    public static final String PARAM_TEN_DAYS_TO_HOURLY_POSITION = "weather_ten_days_to_hourly_position";

    private Weather.TempPreference tempPreference;

    private ActivityWeatherPresenter activityWeatherPresenter;

    // View items
    private Toolbar toolbar, toolbarUnderlay, toolbarMap;
    private WeatherMultiLocationView weatherMultiLocationView;
    private WeatherRadarView weatherRadarView;
    private View progressBar, weatherToolbarMapWrapper;
    private ErrorHandlingView errorHandlingView;
    private MenuItem temperatureMenuItem, temperatureUnderlayMenuItem;
    /**
     * locationPosition is reloaded from the stored selected location before each display.
     * tenDaysToHourlyPosition comes from the saved state and from onPause, and is handed to the
     * pager on each display.
     */
    private int locationPosition, tenDaysToHourlyPosition;
    private ImageView logo;
    private ImageView logoUnderlay;

    // Data
    private Map<String, Weather> cachedWeatherMap = new HashMap<>();
    /**
     * Rebuilt on every retrieveWeather. It is null until the first resume, and a null or empty
     * list picks the no-locations error.
     */
    private List<Location> locations;
    /**
     * Kept across resumes and reused while the location list is unchanged.
     */
    private WeatherLoaderMultiLocation loader;

    public ActivityWeather() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather);
        activityWeatherPresenter = new ActivityWeatherPresenter(this);

        // Positions survive recreation. On a fresh start both stay 0, meaning the first location
        // and the first tab.
        if (savedInstanceState != null) {
            locationPosition = savedInstanceState.getInt(PARAM_LOCATION_POSITION, 0);
            tenDaysToHourlyPosition = savedInstanceState.getInt(PARAM_TEN_DAYS_TO_HOURLY_POSITION, 0);
        }

        // A conditions view is tracked on every create. In multi-column the radar is on screen as
        // well, so a maps view is tracked too.
        trackOmniture();
        if (isInMultiColumn()) {
            trackOmnitureMap();
        }

        tempPreference = PreferencesManager.getTempPreference(getApplicationContext());

        // uiInitViews must run first, because uiSetActionBar uses the toolbar and logo fields it
        // fills.
        uiInitViews();
        uiSetActionBar(toolbar,
                toolbarUnderlay,
                toolbarMap,
                tempPreference);

        // With no stored selection, readers who have location permission start at index 0, which
        // retrieveWeather fills with the live location when one is stored. Without permission, the
        // reader is sent to the locations screen with jump mode 3.
        if (!PreferencesManager.containsSelectedWeatherLocation(ActivityWeather.this)) {
            if (PermissionsUtility.hasLocationPermissions(getApplicationContext())) {
                PreferencesManager.setSelectedWeatherLocation(getApplicationContext(), 0);
            } else {
                launchActivityWeatherLocationsActivity(3);
            }
        }
        getWindow().setStatusBarColor(getResources().getColor(Utils.getStatusBarColorForSection(this, "WEATHER")));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads, so changes made on the locations screen show up when the reader
        // comes back.
        uiDisplayProgress();
        retrieveWeather();

        AnalyticsUtility.trackFrontScreen();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The tab that the reader is on opens again when the next resume displays the weather.
        tenDaysToHourlyPosition = weatherMultiLocationView.getTenDaysToHourlyPagerPosition();
    }

    @Override
    protected void onDestroy() {
        // Cancels any load the loader still has running before the activity is torn down.
        if (loader != null) {
            loader.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Positions are read from the view, so the bundle holds what is on screen at save time.
        outState.putInt(PARAM_LOCATION_POSITION, weatherMultiLocationView.getLocationPagerPosition());
        outState.putInt(PARAM_TEN_DAYS_TO_HOURLY_POSITION, weatherMultiLocationView.getTenDaysToHourlyPagerPosition());
    }

    @Override
    public ActivityUpBehavior getActivityNavType() {
        return ActivityUpBehavior.BACK;
    }

    /**
     * Returns true only in single-column mode while the radar is showing and the map wrapper
     * exists. In that case the radar is swapped back for the pager and the press is consumed. In
     * multi-column the radar is part of the normal layout, so back is never consumed here.
     */
    @Override
    protected boolean onBackPressedAndHandled() {
        boolean handled = false;

        // Leaving this screen clears the deep link state
        DeepLinkUtilities.setFromDeepLink(false);

        // Check if we're showing the radar view, and if so, switch the user back to the live view
        if (!isInMultiColumn()) {
            if (weatherRadarView != null && weatherRadarView.getVisibility() == View.VISIBLE && weatherToolbarMapWrapper != null) {
                uiToggleWeatherMapVisibility();
                handled = true;
            }
        }
        return handled;
    }

    //region LocationChangeListener
    @Override
    public void onLocationChanged(String location) {
        // Points the radar at the cached weather for the newly shown location, then stores the
        // pager position so the next displayWeather opens on the same location.
        Weather selectedWeather = cachedWeatherMap.get(location);
        weatherRadarView.setData(selectedWeather);

        PreferencesManager.setSelectedWeatherLocation(this, weatherMultiLocationView.getLocationPagerPosition());
    }
    //endregion

    //region ViewInterface

    @Override
    public void displayWeather(@NonNull Map<String, WeatherLocationViewModel> locationViewModelMap) {
        // The stored selection is used rather than the saved-state position, so the writes made in
        // onLocationChanged decide where the pager starts.
        locationPosition = PreferencesManager.getSelectedWeatherLocation(this);

        // Updates the weather multi-location view
        weatherMultiLocationView.setData(
                locationPosition, // Start at the selected location
                tenDaysToHourlyPosition,
                tempPreference,
                locations,
                cachedWeatherMap,
                locationViewModelMap,
                isInMultiColumn(),
                currentModule);
        // The radar follows whichever location the pager settled on after setData.
        weatherRadarView.setData(cachedWeatherMap.get(weatherMultiLocationView.getCurrentLocationId()));
        uiDisplayWeather();
    }
    //endregion

    //region UI
    private void uiInitViews() {
        // Single-column uses the toolbars built into the multi-location view. Multi-column
        // replaces the main one with the activity's own weather_toolbar. Each logo is looked up
        // only when its toolbar exists.
        weatherMultiLocationView = (WeatherMultiLocationView) findViewById(R.id.weather_multi_location_view);
        weatherMultiLocationView.setLocationChangeListener(this);
        weatherMultiLocationView.setOnTempClickListener(this);

        weatherRadarView = (WeatherRadarView) findViewById(R.id.weather_radar_view);
        weatherToolbarMapWrapper = findViewById(R.id.weather_toolbar_map_wrapper);

        toolbar = weatherMultiLocationView.getToolbar();
        toolbarUnderlay = weatherMultiLocationView.getToolbarUnderlay();
        toolbarMap = (Toolbar) findViewById(R.id.weather_toolbar_map);

        progressBar = findViewById(R.id.weather_progress_bar);
        errorHandlingView = (ErrorHandlingView) findViewById(R.id.faiure_view);

        if (isInMultiColumn()) {
            toolbar = (Toolbar) findViewById(R.id.weather_toolbar);
        }
        if (toolbar != null) {
            logo = (ImageView) toolbar.findViewById(R.id.toolbar_logo);
        }

        if (toolbarUnderlay != null) {
            logoUnderlay = (ImageView) toolbarUnderlay.findViewById(R.id.toolbar_underlay_logo);

        }
    }

    private void uiSetActionBar(Toolbar toolbar,
                                Toolbar toolbarUnderlay,
                                Toolbar toolbarMap,
                                @NonNull Weather.TempPreference tempPreference) {
        // All toolbars share one listener of each kind; the menu listener switches on item ids
        // from both menus.
        final ToolbarMenuClickListener toolbarMenuClickListener = new ToolbarMenuClickListener();
        final BackClickListener backClickListener = new BackClickListener();
        if (toolbar != null) {
            logo.setImageResource(R.drawable.logo_weather);
            toolbar.inflateMenu(R.menu.activity_weather);
            temperatureMenuItem = toolbar.getMenu().findItem(R.id.weather_toolbar_menu_item_temperature);
            uiUpdateTempPreferenceMenuItem(temperatureMenuItem, tempPreference);
            toolbar.setNavigationOnClickListener(backClickListener);
            toolbar.setOnMenuItemClickListener(toolbarMenuClickListener);
        }
        if (toolbarUnderlay != null) {
            if (logoUnderlay != null) {
                logoUnderlay.setImageResource(R.drawable.logo_weather_trans);
            }
            toolbarUnderlay.inflateMenu(R.menu.activity_weather_underlay);
            temperatureUnderlayMenuItem = toolbarUnderlay.getMenu().findItem(R.id.weather_toolbar_underlay_menu_item_temperature);
            uiUpdateTempPreferenceMenuItem(temperatureUnderlayMenuItem, tempPreference);
            toolbarUnderlay.setNavigationOnClickListener(backClickListener);
            toolbarUnderlay.setOnMenuItemClickListener(toolbarMenuClickListener);
        }
        if (toolbarMap != null) {
            toolbarMap.setNavigationOnClickListener(backClickListener);
        }
    }

    /**
     * Any preference other than FAHRENHEIT shows the Celsius title and icon.
     */
    private void uiUpdateTempPreferenceMenuItem(@NonNull MenuItem menuItem,
                                                @NonNull Weather.TempPreference tempPreference) {
        int iconId;
        String title = getString(R.string.settings_temperature_unit_celsius);
        if (tempPreference == Weather.TempPreference.FAHRENHEIT) {
            iconId = R.drawable.ic_menu_temp_unit_f;
            title = getString(R.string.settings_temperature_unit_fahrenheit);
        } else {
            iconId = R.drawable.ic_menu_temp_unit_c;
        }
        menuItem.setTitle(title);
        menuItem.setIcon(iconId);
    }

    private void uiToggleTempPreference() {
        // Flips the unit: FAHRENHEIT becomes CELSIUS and any other value becomes FAHRENHEIT. The
        // choice is then saved, pushed to the pager and mirrored on the temperature menu items,
        // with the underlay item updated only when it exists.
        tempPreference = (tempPreference == Weather.TempPreference.FAHRENHEIT) ? Weather.TempPreference.CELSIUS : Weather.TempPreference.FAHRENHEIT;
        PreferencesManager.setTempPreference(getApplicationContext(), tempPreference);
        weatherMultiLocationView.updateTempPreference(tempPreference);
        uiUpdateTempPreferenceMenuItem(temperatureMenuItem, tempPreference);
        if (temperatureUnderlayMenuItem != null) {
            uiUpdateTempPreferenceMenuItem(temperatureUnderlayMenuItem, tempPreference);
        }
    }

    /**
     * The three display methods switch between content, spinner and error panel. The map toolbar
     * wrapper stays visible in the spinner and error states and is hidden with content.
     */
    private void uiDisplayWeather() {
        if (weatherToolbarMapWrapper != null) {
            weatherToolbarMapWrapper.setVisibility(View.GONE);
        }
        weatherMultiLocationView.setVisibility(View.VISIBLE);
        // Only in multi-column does the radar show beside the pager; single-column keeps it hidden
        // until it is toggled on.
        if (isInMultiColumn()) {
            weatherRadarView.setVisibility(View.VISIBLE);
        }
        progressBar.setVisibility(View.GONE);
        errorHandlingView.setVisibility(View.GONE);
    }

    private void uiDisplayProgress() {
        if (weatherToolbarMapWrapper != null) {
            weatherToolbarMapWrapper.setVisibility(View.VISIBLE);
        }
        weatherMultiLocationView.setVisibility(View.GONE);
        weatherRadarView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        errorHandlingView.setVisibility(View.GONE);
    }

    private void uiDisplayError() {
        if (weatherToolbarMapWrapper != null) {
            weatherToolbarMapWrapper.setVisibility(View.VISIBLE);
        }
        weatherMultiLocationView.setVisibility(View.GONE);

        // An empty list gets a prompt whose OK button opens the locations screen. Otherwise the
        // failure is shown as a connectivity error whose button retries the load.
        if (locations == null || locations.isEmpty()) {
            errorHandlingView.setData(
                    getResources().getString(R.string.no_weather_locations_title),
                    getResources().getString(R.string.error_message_weather_no_locations),
                    true,
                    new NoLocationsErrorClickListener(),
                    getResources().getString(R.string.okay_button));
        } else {
            errorHandlingView.setData(
                    getResources().getString(R.string.connectivity_title),
                    getResources().getString(R.string.connectivity_error_message),
                    true,
                    new ErrorClickListener());
        }
        errorHandlingView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    private void uiToggleWeatherMapVisibility() {
        // Opening the radar hides the pager and tracks a maps view; closing it reverses both
        // visibility changes without tracking anything.
        if (weatherRadarView.getVisibility() != View.VISIBLE) {
            weatherToolbarMapWrapper.setVisibility(View.VISIBLE);
            weatherRadarView.setVisibility(View.VISIBLE);
            weatherMultiLocationView.setVisibility(View.GONE);
            trackOmnitureMap();
        } else {
            weatherToolbarMapWrapper.setVisibility(View.GONE);
            weatherRadarView.setVisibility(View.GONE);
            weatherMultiLocationView.setVisibility(View.VISIBLE);
        }
    }
    //endregion

    //region Utils
    private void launchActivityWeatherLocationsActivity(int jumpToLocationMode) {
        // The jump mode is passed through unchanged under the locations screen's own key. This
        // screen uses 0 from menus and errors, and 3 on a first start without permission.
        Intent intent = new Intent(ActivityWeather.this, ActivityWeatherLocations.class);
        intent.putExtra(ActivityWeatherLocations.JUMP_TO_MODE_TAG, jumpToLocationMode);
        startActivity(intent);
    }
    //endregion

    //region Tracking
    private void trackOmniture() {
        AnalyticsUtility.trackWeather("conditions", getApplicationContext());
    }

    private void trackOmnitureMap() {
        AnalyticsUtility.trackWeather("maps", getApplicationContext());
    }

    private boolean isInMultiColumn() {
        // For example, 800 dp counts as single-column and 801 dp as multi-column.
        boolean isMultiColumn = getResources().getConfiguration().screenWidthDp > 800;
        return isMultiColumn;
    }
    //endregion

    //region Loader
    private void retrieveWeather() {
        // The old list is kept only to compare it with the rebuilt one.
        List<Location> previousLocations = locations;
        locations = WeatherUtility.getCurrentLocations(getApplicationContext());

        // The last live location goes first: saved [A, B] plus live L gives [L, A, B]. This is why
        // index 0 is the default selection for readers with permission.
        if (PermissionsUtility.hasLocationPermissions(getApplicationContext())) {
            Location addedLocation = PreferencesManager.getLastLiveWeatherLocation(getApplicationContext());
            if (addedLocation != null) {
                List<Location> extendedLocation = new ArrayList<>(locations.size() + 1);
                extendedLocation.add(addedLocation);
                extendedLocation.addAll(locations);
                locations = extendedLocation;
            }
        }

        // With no locations, no loader is built or started and the no-locations error is shown.
        if (locations.isEmpty()) {
            uiDisplayError();
            return;
        }

        // A changed list empties the cache and drops the loader, since that loader was built for
        // the old list; an unchanged list reuses the existing loader.
        boolean locationListChanged = WeatherUtility.isLocationListChanged(previousLocations, locations);
        if (locationListChanged) {
            cachedWeatherMap.clear();
            loader = null; // locations list changed, recreate loader with new locations list
        }

        if (loader == null) {
            loader = new WeatherLoaderMultiLocation.Builder(getApplicationContext())
                    .withLocations(locations)
                    .build();
        }
        // Loads with the PREFER_FRESH cache policy. Results arrive through updateWeather and
        // failures through onWeatherError, both on this activity.
        loader.load(ContentRetriever.CachePolicy.PREFER_FRESH, this);
    }

    @Override
    public void updateWeather(@NonNull Map<String, Weather> refreshedWeatherMap) {
        presentNewWeather(refreshedWeatherMap);
    }

    /**
     * This replaces rather than merges: the cache is emptied first, so any location missing from
     * weatherMap loses its old weather.
     */
    public void setWeather(@NonNull Map<String, Weather> weatherMap) {
        cachedWeatherMap.clear();
        presentNewWeather(weatherMap);
    }

    /**
     * Returns the cache map itself, so callers see every later merge and clear.
     */
    public Map<String, Weather> getWeather() {
        return cachedWeatherMap;
    }

    public List<Location> getLocations() {
        return locations;
    }

    /**
     * Entries overwrite by key and older keys stay, so a cache of {A, B} plus new {B'} gives {A,
     * B'}. The presenter then receives the full cache, not just the new entries.
     */
    private void presentNewWeather(@NonNull Map<String, Weather> weatherMap) {
        for (String key : weatherMap.keySet()) {
            cachedWeatherMap.put(key, weatherMap.get(key));
        }

        locationPosition = PreferencesManager.getSelectedWeatherLocation(ActivityWeather.this);
        activityWeatherPresenter.setData(locations, cachedWeatherMap);
    }

    @Override
    public void onWeatherError(@NonNull Exception exception) {
        uiDisplayError();
    }

    /**
     * A tap on a temperature in the pager toggles the unit the same way the toolbar item does.
     */
    @Override
    public void onTempClicked() {
        uiToggleTempPreference();
    }
    //endregion

    @Override
    protected Content getContent() {
        return null;
    }

    //region ClickListeners
    private class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    }

    private class NoLocationsErrorClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Uses the same jump mode as the toolbar's location item.
            launchActivityWeatherLocationsActivity(0);
        }
    }

    private class ErrorClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // A retry repeats the resume path: the spinner first, then a new retrieveWeather.
            uiDisplayProgress();
            retrieveWeather();
        }
    }

    private class ToolbarMenuClickListener implements Toolbar.OnMenuItemClickListener {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Radar and temperature items from the main and underlay menus share handlers, and any
            // id not listed is still reported as handled.
            switch (item.getItemId()) {
                case R.id.weather_toolbar_underlay_menu_item_radar:
                case R.id.weather_toolbar_menu_item_radar:
                    uiToggleWeatherMapVisibility();
                    return true;
                case R.id.weather_toolbar_underlay_menu_item_temperature:
                case R.id.weather_toolbar_menu_item_temperature:
                    uiToggleTempPreference();
                    return true;
                case R.id.weather_toolbar_menu_item_location:
                    launchActivityWeatherLocationsActivity(0);
                    return true;
            }
            return true;
        }
    }
    //endregion
}
