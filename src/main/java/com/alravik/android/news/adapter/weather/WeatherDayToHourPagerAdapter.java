/*
 * The adapter serves a pager with two ListView pages. Each page is built in instantiateItem and
 * removed in destroyItem, and the ListView itself is the page's key. Both pages share one pair of
 * inner ForecastListAdapters, which read the outer days, hours and tempPreference. updateData and
 * updateTempPreference therefore only replace that state and notify both adapters, and pages
 * already on screen redraw. Page 0 shows days, headed by an ad when one is available. Page 1 shows
 * hours.
 */
package com.alravik.android.news.adapter.weather;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.alravik.android.ads.AdParams;
import com.alravik.android.ads.AdUtility;
import com.alravik.android.ads.DfpAdRetriever;
import com.alravik.android.ads.entities.AdConfiguration;
import com.alravik.android.content.nav.entities.NavModule;
import com.alravik.android.content.news.weather.entities.Weather;
import com.alravik.android.news.R;
import com.alravik.android.news.ui.activity.ActivityWeather;
import com.alravik.android.news.ui.view.WeatherMultiLocationView;
import com.alravik.android.news.ui.view.model.WeatherLocationViewModel;
import com.alravik.android.news.utils.AdFreeAccessUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * Two pages for the selected location: the ten-day forecast, headed by the weather ad, and the
 * hourly forecast.
 */
public class WeatherDayToHourPagerAdapter extends PagerAdapter {

    /**
     * Only index 0 counts as the ten-day page. Every other position is treated as hourly in the
     * title and in the choice of adapter.
     */
    private static final int PAGE_TEN_DAYS = 0;

    private final Context context;
    private final AdConfiguration adConfig;
    private final NavModule module;
    private final boolean multiColumn;
    /**
     * The caller's lists are copied in with addAll, so changes made to them later appear only
     * after updateData.
     */
    private final List<WeatherLocationViewModel.DayItemModel> days = new ArrayList<>();
    private final List<WeatherLocationViewModel.HourItemModel> hours = new ArrayList<>();
    private Weather.TempPreference tempPreference;
    /**
     * Both adapters are created once with the pager and reused whenever a page is rebuilt, so a
     * data notification reaches whichever lists exist at that moment.
     */
    private final ForecastListAdapter daysAdapter = new ForecastListAdapter(true);
    private final ForecastListAdapter hoursAdapter = new ForecastListAdapter(false);

    public WeatherDayToHourPagerAdapter(Context context, AdConfiguration adConfig, NavModule module,
                                        List<WeatherLocationViewModel.DayItemModel> days,
                                        List<WeatherLocationViewModel.HourItemModel> hours,
                                        Weather.TempPreference tempPreference, boolean multiColumn) {
        this.context = context;
        this.adConfig = adConfig;
        this.module = module;
        this.multiColumn = multiColumn;
        this.tempPreference = tempPreference;
        this.days.addAll(days);
        this.hours.addAll(hours);
    }

    public void updateData(List<WeatherLocationViewModel.DayItemModel> days,
                           List<WeatherLocationViewModel.HourItemModel> hours) {
        // The lists are cleared and refilled in place, so both adapters keep reading the same list
        // objects.
        this.days.clear();
        this.days.addAll(days);
        this.hours.clear();
        this.hours.addAll(hours);
        daysAdapter.notifyDataSetChanged();
        hoursAdapter.notifyDataSetChanged();
    }

    public void updateTempPreference(Weather.TempPreference tempPreference) {
        this.tempPreference = tempPreference;
        daysAdapter.notifyDataSetChanged();
        hoursAdapter.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // There are always exactly two pages, days then hours.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(position == PAGE_TEN_DAYS ? R.string.weather_ten_days_title : R.string.weather_hourly_title);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the ListView itself, so a page matches its key only when they
        // are the same object.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ListView list = new ListView(container.getContext());
        // Scrolling the list collapses the current conditions above it.
        list.setNestedScrollingEnabled(true);
        if (position == PAGE_TEN_DAYS) {
            // A new ad view is requested each time page 0 is built, for example after the pager
            // destroys it and builds it again.
            View ad = getAd();
            if (ad != null) {
                // The header is added before setAdapter. Passing false makes the ad row not
                // selectable in the list.
                list.addHeaderView(ad, null, false);
            }
        }
        // Once a header is present, ListView wraps this adapter, so getView still sees position 0
        // for the first day.
        list.setAdapter(position == PAGE_TEN_DAYS ? daysAdapter : hoursAdapter);
        // The pager expects instantiateItem to attach the page to the container itself.
        container.addView(list);
        return list;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    /**
     * No ad for ad-free users, or where the host is not an activity. A wide screen gets the poster.
     */
    private View getAd() {
        // A missing ad configuration also means no ad. Returning null lets instantiateItem build
        // the ten-day page without a header.
        if (adConfig == null || !(context instanceof Activity) || AdFreeAccessUtility.doesAdFreedomRing(context)) {
            return null;
        }
        AdParams.MutableBuilder params = new AdParams.MutableBuilder(context)
                .setPageType(AdUtility.PageType.FRONT)
                .setCst(WeatherMultiLocationView.CST);
        // The front assignment is set only when a module was given. Otherwise the request goes out
        // without it.
        if (module != null) {
            params.setFrontAssignment(module.getName());
        }
        DfpAdRetriever retriever = new DfpAdRetriever((Activity) context, adConfig,
                multiColumn ? ActivityWeather.AD_POSITION_WEATHER_POSTER : ActivityWeather.AD_POSITION_WEATHER_BANNER,
                WeatherMultiLocationView.CST, params.build(), null, null, "Weather");
        // The retriever's result is returned as is, and the caller's null check covers the case
        // where no ad view is produced.
        return retriever.getAd();
    }

    private class ForecastListAdapter extends BaseAdapter {
        private final boolean daily;

        ForecastListAdapter(boolean daily) {
            this.daily = daily;
        }

        @Override
        public int getCount() {
            // The daily flag picks which outer list is counted, and getItem and getView follow the
            // same choice.
            return daily ? days.size() : hours.size();
        }

        @Override
        public Object getItem(int position) {
            return daily ? days.get(position) : hours.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position, so ids do not stay with an item across updateData.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused, but its three text views are looked up again on every
            // call.
            View row = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.weather_forecast_row, parent, false);
            TextView time = row.findViewById(R.id.weather_forecast_time);
            TextView conditions = row.findViewById(R.id.weather_forecast_conditions);
            TextView temperature = row.findViewById(R.id.weather_forecast_temperature);
            if (daily) {
                WeatherLocationViewModel.DayItemModel day = days.get(position);
                time.setText(day.day);
                conditions.setText(day.conditions);
                // The daily text is "high / low". For example, if formatTemperature gives A for
                // the high and B for the low, the row shows "A / B" in the current temperature
                // preference.
                temperature.setText(WeatherLocationViewModel.formatTemperature(day.high, tempPreference)
                        + " / " + WeatherLocationViewModel.formatTemperature(day.low, tempPreference));
            } else {
                WeatherLocationViewModel.HourItemModel hour = hours.get(position);
                time.setText(hour.hour);
                conditions.setText(hour.conditions);
                // An hourly row shows one temperature, formatted with the same preference as the
                // daily rows.
                temperature.setText(WeatherLocationViewModel.formatTemperature(hour.temperature, tempPreference));
            }
            return row;
        }
    }
}
