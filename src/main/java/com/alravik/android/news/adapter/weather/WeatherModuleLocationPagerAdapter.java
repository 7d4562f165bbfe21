/*
 * Builds the front's weather card, one page per location, from the same weather_location_page
 * layout and WeatherLocationPagerAdapter's static helpers. The temperature unit is not held by the
 * adapter; it is read from PreferencesManager each time a page is built. The whole page is
 * clickable and passes the tapped view to the listener's onWeatherClicked. getItemPosition is not
 * overridden, so under PagerAdapter's default existing pages are kept on notifyDataSetChanged
 * rather than rebuilt.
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
import com.alravik.android.news.ui.fragment.SectionNewsListFragment;
import com.alravik.android.news.utils.PreferencesManager;

import java.util.List;
import java.util.Map;

/**
 * The front's weather card: a page per location with its current conditions. A tap opens the
 * weather screen.
 */
public class WeatherModuleLocationPagerAdapter extends PagerAdapter {

    private final Context context;
    private final List<Location> locations;
    private final Map<String, Weather> weatherMap;
    private SectionNewsListFragment.SectionNewsListClickListener sectionNewsListClickListener;

    public WeatherModuleLocationPagerAdapter(Context context, List<Location> locations, Map<String, Weather> weatherMap) {
        this.context = context;
        this.locations = locations;
        this.weatherMap = weatherMap;
    }

    public void setSectionNewsListClickListener(SectionNewsListFragment.SectionNewsListClickListener sectionNewsListClickListener) {
        this.sectionNewsListClickListener = sectionNewsListClickListener;
    }

    @Override
    public int getCount() {
        // The list must be non-null, because this count has no null check.
        return locations.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View page = LayoutInflater.from(container.getContext()).inflate(R.layout.weather_location_page, container, false);
        Location location = locations.get(position);
        ((TextView) page.findViewById(R.id.weather_location_name)).setText(WeatherLocationPagerAdapter.getLocationName(location));

        // A null map is treated like a missing entry, so the page shows only the location name.
        Weather weather = weatherMap == null ? null : weatherMap.get(location.getAccuWeatherLocationId());
        if (weather != null) {
            // The unit is read from preferences at build time, so a page already shown keeps the
            // unit it was built with.
            WeatherLocationPagerAdapter.showWeather(page, weather, PreferencesManager.getTempPreference(context));
        }
        // The listener goes on the whole page and is set even without weather, so the card opens
        // the weather screen either way.
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set, taps are ignored.
                if (sectionNewsListClickListener != null) {
                    sectionNewsListClickListener.onWeatherClicked(view);
                }
            }
        });
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
