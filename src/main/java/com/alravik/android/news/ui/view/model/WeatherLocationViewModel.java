/*
 * Turns one location's Weather feed into display rows. Each daily forecast becomes a DayItemModel
 * with a formatted day label, high, low and conditions, and each hourly forecast becomes an
 * HourItemModel with an hour label, temperature and conditions. getInstance builds a new model on
 * each call and fills both lists in feed order. The getters return those same lists, not copies.
 * Temperatures stay as raw integers in the rows, and formatTemperature renders one in the chosen
 * scale when it is shown.
 */
package com.alravik.android.news.ui.view.model;

import com.alravik.android.content.news.weather.entities.Weather;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * What the weather screen shows of one location's forecast: a row per day and a row per hour.
 * Temperatures stay in Fahrenheit, as the feed gives them, and are converted when shown.
 */
public class WeatherLocationViewModel {

    private final List<DayItemModel> tenDaysItemModelList = new ArrayList<>();
    private final List<HourItemModel> hoursModelList = new ArrayList<>();

    public static WeatherLocationViewModel getInstance(Weather weather) {
        WeatherLocationViewModel model = new WeatherLocationViewModel();
        // Both labels use the default locale at build time. "EEE M/d" gives an abbreviated weekday
        // and month/day, such as "Tue 3/5" in English, and "h a" gives something like "3 PM".
        SimpleDateFormat dayFormat = new SimpleDateFormat("EEE M/d", Locale.getDefault());
        SimpleDateFormat hourFormat = new SimpleDateFormat("h a", Locale.getDefault());
        // A null forecast list leaves that row list empty instead of failing; the hourly check
        // below works the same way.
        if (weather.getDailyForecasts() != null) {
            for (Weather.Forecast day : weather.getDailyForecasts()) {
                model.tenDaysItemModelList.add(new DayItemModel(dayFormat.format(new Date(day.getTime())),
                        day.getHigh(), day.getLow(), day.getConditions()));
            }
        }
        if (weather.getHourlyForecasts() != null) {
            for (Weather.Forecast hour : weather.getHourlyForecasts()) {
                model.hoursModelList.add(new HourItemModel(hourFormat.format(new Date(hour.getTime())),
                        hour.getTemperature(), hour.getConditions()));
            }
        }
        return model;
    }

    public List<DayItemModel> getTenDaysItemModelList() {
        return tenDaysItemModelList;
    }

    public List<HourItemModel> getHoursModelList() {
        return hoursModelList;
    }

    /**
     * For example 72 gives "72°" in Fahrenheit and "22°" in Celsius.
     */
    public static String formatTemperature(int fahrenheit, Weather.TempPreference tempPreference) {
        int degrees = fahrenheit;
        if (tempPreference == Weather.TempPreference.CELSIUS) {
            // The subtraction and multiplication stay in int and only the division is float: 72
            // gives 40 * 5 = 200, then 200 / 9f = 22.2, which rounds to 22, and -40 gives -40.
            degrees = Math.round((fahrenheit - 32) * 5 / 9f);
        }
        return degrees + "\u00b0";
    }

    public static class DayItemModel {
        public final String day;
        public final int high;
        public final int low;
        public final String conditions;

        DayItemModel(String day, int high, int low, String conditions) {
            this.day = day;
            this.high = high;
            this.low = low;
            this.conditions = conditions;
        }
    }

    public static class HourItemModel {
        public final String hour;
        public final int temperature;
        public final String conditions;

        HourItemModel(String hour, int temperature, String conditions) {
            this.hour = hour;
            this.temperature = temperature;
            this.conditions = conditions;
        }
    }
}
