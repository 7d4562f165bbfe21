/*
 * Shows one ViewPager page per location with its name and, when the weather map has an entry for
 * the location's AccuWeather id, its temperature, conditions and high/low in the current unit.
 * instantiateItem inflates each page and adds it to the container. The page view is also the key
 * object, so isViewFromObject compares identity and destroyItem removes that same view. A tap on
 * the temperature only notifies the listener; its owner picks the new unit and calls
 * updateTempPreference. That call stores the unit and calls notifyDataSetChanged, and because
 * getItemPosition returns POSITION_NONE every page is rebuilt. The static showWeather and
 * getLocationName are also called by WeatherModuleLocationPagerAdapter.
 */
package com.alravik.android.news.adapter.weather;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.alravik.android.content.news.weather.entities.Location;
import com.alravik.android.content.news.weather.entities.Weather;
import com.alravik.android.news.R;
import com.alravik.android.news.ui.view.model.WeatherLocationViewModel;

import java.util.List;
import java.util.Map;

/**
 * A page of current conditions per location. Tapping the temperature switches the unit.
 */
public class WeatherLocationPagerAdapter extends PagerAdapter {

    /**
     * Called on a temperature tap; the adapter changes nothing itself, so the unit only changes
     * once the owner calls updateTempPreference.
     */
    public interface OnTempClickListener {
        void onTempClicked();
    }

    private final Context context;
    private final List<Location> locations;
    private final Map<String, Weather> weatherMap;
    /**
     * Not final: updateTempPreference replaces it, and every page built afterwards reads the new
     * value.
     */
    private Weather.TempPreference tempPreference;
    /**
     * May stay null, and taps on the temperature are then ignored.
     */
    private OnTempClickListener tempClickListener;

    public WeatherLocationPagerAdapter(Context context, Weather.TempPreference tempPreference,
                                       List<Location> locations, Map<String, Weather> weatherMap) {
        this.context = context;
        this.tempPreference = tempPreference;
        this.locations = locations;
        this.weatherMap = weatherMap;
    }

    public void setTempClickListener(OnTempClickListener tempClickListener) {
        this.tempClickListener = tempClickListener;
    }

    public void updateTempPreference(Weather.TempPreference tempPreference) {
        this.tempPreference = tempPreference;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list gives zero pages, so instantiateItem never indexes it.
        return locations == null ? 0 : locations.size();
    }

    /**
     * Pages are built again on every data change, so a new unit shows at once.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // attachToRoot is false because the page is added explicitly below; passing the container
        // still gives the page its layout params.
        View page = LayoutInflater.from(container.getContext()).inflate(R.layout.weather_location_page, container, false);
        Location location = locations.get(position);
        ((TextView) page.findViewById(R.id.weather_location_name)).setText(getLocationName(location));

        // A location with no weather entry shows only its name, and its temperature gets no click
        // listener.
        Weather weather = weatherMap.get(location.getAccuWeatherLocationId());
        if (weather != null) {
            showWeather(page, weather, tempPreference);
            page.findViewById(R.id.weather_temperature).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The field is read at tap time, so a listener set after pages exist still
                    // receives taps.
                    if (tempClickListener != null) {
                        tempClickListener.onTempClicked();
                    }
                }
            });
        }
        container.addView(page);
        // The page itself is the key object that isViewFromObject and destroyItem expect.
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    /**
     * Fills a weather_location_page with the current temperature, conditions and high/low.
     */
    static void showWeather(View page, Weather weather, Weather.TempPreference tempPreference) {
        ((TextView) page.findViewById(R.id.weather_temperature)).setText(
                WeatherLocationViewModel.formatTemperature(weather.getTemperature(), tempPreference));
        ((TextView) page.findViewById(R.id.weather_conditions)).setText(weather.getConditions());
        ((TextView) page.findViewById(R.id.weather_high_low)).setText(page.getContext().getString(R.string.weather_high_low,
                WeatherLocationViewModel.formatTemperature(weather.getHigh(), tempPreference),
                WeatherLocationViewModel.formatTemperature(weather.getLow(), tempPreference)));
    }

    /**
     * "City, Admin area", or the city alone when the location has no admin area.
     */
    public static String getLocationName(Location location) {
        String adminArea = location.getAdminArea();
        // For example, city "Springfield" with admin area "IL" gives "Springfield, IL"; a null or
        // empty admin area gives "Springfield".
        return adminArea == null || adminArea.isEmpty() ? location.getCity() : location.getCity() + ", " + adminArea;
    }
}
