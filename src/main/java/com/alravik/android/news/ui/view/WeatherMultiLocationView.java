/*
 * Full weather screen: a location pager with a circle indicator, and below it a tabbed pager of
 * ten-day and hourly forecasts for the selected location. setData stores every input and rebuilds
 * both adapters. Once a swipe on the location pager settles, it updates locationPagerPosition,
 * notifies the LocationChangeListener and refreshes the lower pager in place. Both listeners
 * should be set before setData: onTempClickListener reaches the adapter only when that adapter is
 * created, and locationChangeListener is called without a null check. Temperature preference
 * changes are pushed to whichever adapters exist.
 */
package com.alravik.android.news.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.alravik.android.ads.entities.AdConfiguration;
import com.alravik.android.content.nav.entities.NavModule;
import com.alravik.android.content.news.weather.entities.Location;
import com.alravik.android.content.news.weather.entities.Weather;
import com.alravik.android.news.R;
import com.alravik.android.news.adapter.weather.WeatherDayToHourPagerAdapter;
import com.alravik.android.news.adapter.weather.WeatherLocationPagerAdapter;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.ui.view.model.WeatherLocationViewModel;
import com.alravik.android.news.utils.AnalyticsUtility;
import com.google.android.material.tabs.TabLayout;

import java.util.List;
import java.util.Map;

public class WeatherMultiLocationView extends FrameLayout {

    public static final String CST = "weather";
    private Toolbar toolbar;
    private Toolbar toolbarUnderlay;
    private ViewPager locationViewPager;
    private CirclePageIndicator circlePageIndicator;

    // This view pager display ten days & hourly forecast data
    private ViewPager tenDaysAndHourlyViewPager;
    private TabLayout tabLayout;

    /**
     * The constructor's context, kept for building adapters and for analytics.
     */
    private Context context;
    private WeatherLocationPagerAdapter weatherLocationPagerAdapter;
    private WeatherDayToHourPagerAdapter weatherDayToHourPagerAdapter;
    private WeatherLocationPagerAdapter.OnTempClickListener onTempClickListener;
    private Weather.TempPreference tempPreference;
    private List<Location> locations;
    private Map<String, Weather> cachedWeatherMap;
    private Map<String, WeatherLocationViewModel> weatherLocationViewModelMap;
    private AdConfiguration adConfig;
    private boolean multiColumn;
    private NavModule module;

    /**
     * An index into locations. It changes only through setData or after a settled swipe, and
     * getCurrentLocationId reads it.
     */
    private int locationPagerPosition;
    /**
     * Updated on every page selection in the lower pager, and re-applied at the end of each
     * refresh.
     */
    private int tenDaysToHourlyPagerPosition;
    private LocationChangeListener locationChangeListener;
    private WeatherLocationPageChangeListener weatherLocationPageChangeListener;
    private MenuItem temperatureMenuItem;

    public WeatherMultiLocationView(Context context) {
        super(context);
        init(context);
    }

    public WeatherMultiLocationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WeatherMultiLocationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public WeatherMultiLocationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // In layout preview adConfig stays null and is passed through as null to the forecast
        // adapter.
        if (!isInEditMode()) {
            this.adConfig = ApplicationConfiguration.getAppConfig(context.getApplicationContext()).getAdConfiguration();
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.weather_multi_location_view, this);

        toolbar = (Toolbar) findViewById(R.id.weather_toolbar);
        toolbarUnderlay = (Toolbar) findViewById(R.id.weather_toolbar_underlay);
        locationViewPager = (ViewPager) findViewById(R.id.current_forecast_pager);
        circlePageIndicator = (CirclePageIndicator) findViewById(R.id.current_forecast_pager_indicator);

        tenDaysAndHourlyViewPager = (ViewPager) findViewById(R.id.day_to_hour_forecast_pager);
        tabLayout = (TabLayout) findViewById(R.id.day_to_hour_forecast_tab_layout);
    }

    /**
     * Always rebuilds both adapters. To move between locations without rebuilding, the page change
     * listener calls displayWeatherForCurrentLocation(false) instead.
     */
    public void setData(int locationPagerPosition,
                        int tenDaysToHourlyPagerPosition,
                        Weather.TempPreference tempPreference,
                        List<Location> locations,
                        Map<String, Weather> cachedWeatherMap,
                        Map<String, WeatherLocationViewModel> weatherLocationViewModelMap,
                        boolean multiColumn,
                        NavModule module) {
        this.locationPagerPosition = locationPagerPosition;
        this.tenDaysToHourlyPagerPosition = tenDaysToHourlyPagerPosition;
        this.tempPreference = tempPreference;
        this.locations = locations;
        this.cachedWeatherMap = cachedWeatherMap;
        this.weatherLocationViewModelMap = weatherLocationViewModelMap;
        this.multiColumn = multiColumn;
        this.module = module;

        displayWeatherForCurrentLocation(true);
    }

    private void displayWeatherForCurrentLocation(boolean reCreate) {

        if (weatherLocationPagerAdapter == null || reCreate) {
            weatherLocationPagerAdapter = new WeatherLocationPagerAdapter(context.getApplicationContext(),
                    tempPreference, locations, cachedWeatherMap);
            weatherLocationPagerAdapter.setTempClickListener(onTempClickListener);

            //Set the adapter and the page indicator
            locationViewPager.setAdapter(weatherLocationPagerAdapter);
            circlePageIndicator.setViewPager(locationViewPager);
            // The previous listener is removed before a new one is added, so repeated setData
            // calls leave one location listener. Without this, each swipe would fire
            // onLocationChanged several times.
            locationViewPager.removeOnPageChangeListener(weatherLocationPageChangeListener);
            weatherLocationPageChangeListener = new WeatherLocationPageChangeListener();
            locationViewPager.addOnPageChangeListener(weatherLocationPageChangeListener);
        }

        //Set the current location
        locationViewPager.setCurrentItem(locationPagerPosition);

        // Get the weather location model for the current location
        WeatherLocationViewModel model = weatherLocationViewModelMap.get(getCurrentLocationId());
        // When no model exists for the current id, the lower pager keeps its previous adapter, or
        // none on the first call. This includes the empty id returned for an out-of-range
        // position.
        if (model != null) {

            // After a swipe the existing adapter receives the new location's lists in place.
            // setData, or a first model, creates a new adapter and links the tabs to it.
            if (weatherDayToHourPagerAdapter != null && !reCreate) {
                weatherDayToHourPagerAdapter.updateData(model.getTenDaysItemModelList(), model.getHoursModelList());
            } else {
                weatherDayToHourPagerAdapter = new WeatherDayToHourPagerAdapter(context,
                        adConfig,
                        module,
                        model.getTenDaysItemModelList(),
                        model.getHoursModelList(),
                        tempPreference,
                        multiColumn);

                tenDaysAndHourlyViewPager.setAdapter(weatherDayToHourPagerAdapter);
                tenDaysAndHourlyViewPager.addOnPageChangeListener(new WeatherTenDaysToHourlyPageChangeListener());
                tabLayout.setupWithViewPager(tenDaysAndHourlyViewPager);
            }
        }

        // Restores the selected tab even when no model was found.
        tenDaysAndHourlyViewPager.setCurrentItem(tenDaysToHourlyPagerPosition);
    }

    //If a user changes the setting for all locations
    public void updateTempPreference(Weather.TempPreference tempPreference) {
        // The stored value feeds adapters created later. Existing adapters are updated in place
        // instead of being rebuilt.
        this.tempPreference = tempPreference;
        if (weatherLocationPagerAdapter != null) {
            weatherLocationPagerAdapter.updateTempPreference(tempPreference);
        }
        if (weatherDayToHourPagerAdapter != null) {
            weatherDayToHourPagerAdapter.updateTempPreference(tempPreference);
        }
    }

    public void setLocationChangeListener(LocationChangeListener locationChangeListener) {
        this.locationChangeListener = locationChangeListener;
    }

    public void setOnTempClickListener(WeatherLocationPagerAdapter.OnTempClickListener onTempClickListener) {
        this.onTempClickListener = onTempClickListener;
    }

    public int getLocationPagerPosition() {
        return locationPagerPosition;
    }

    /**
     * Unlike getLocationPagerPosition, this reads the live pager rather than the stored field.
     */
    public int getTenDaysToHourlyPagerPosition() {
        return tenDaysAndHourlyViewPager.getCurrentItem();
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public Toolbar getToolbarUnderlay() {
        return toolbarUnderlay;
    }

    /**
     * Returns an empty string when locations is null or the position is past the end. For example,
     * with 2 locations and position 2 the result is "".
     */
    public String getCurrentLocationId() {
        if (locations != null && locations.size() > locationPagerPosition) {
            return locations.get(locationPagerPosition).getAccuWeatherLocationId();
        }
        return "";
    }

    /**
     * Receives the location id of the page a swipe settled on.
     */
    public interface LocationChangeListener {
        void onLocationChanged(String locationId);
    }

    /**
     * When the user swipes to a new location, the listener is notified and the page is refreshed.
     * The change is only applied once the pager is idle again.
     */
    private class WeatherLocationPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * lastPosition is the stored position captured when a drag starts. newPosition is the page
         * most recently reported as selected.
         */
        private int lastPosition;
        private int newPosition;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Unused
        }

        @Override
        public void onPageSelected(int newPosition) {
            this.newPosition = newPosition;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                this.lastPosition = locationPagerPosition;
            }

            // If the new position is different than the current position, save the settings and update the page
            if (state == ViewPager.SCROLL_STATE_IDLE && newPosition != lastPosition) {
                // The position must be updated first, because getCurrentLocationId and the refresh
                // both read it. For example, a swipe from 0 to 1 reports the id of locations[1]
                // and loads that location's forecast model.
                locationPagerPosition = newPosition;

                // Notify fragment location changed to update current location weather
                locationChangeListener.onLocationChanged(getCurrentLocationId());
                // Refresh the page with new location
                displayWeatherForCurrentLocation(false);
                // Tracked only when the location actually changed, not on every scroll.
                AnalyticsUtility.trackWeather("conditions", context.getApplicationContext());
            }
        }
    }

    /**
     * Records the lower pager's page so that a refresh after a location change returns to the same
     * tab.
     */
    private class WeatherTenDaysToHourlyPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Unused
        }

        @Override
        public void onPageSelected(int position) {
            tenDaysToHourlyPagerPosition = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Unused
        }
    }
}
