package com.alravik.android.content.news.weather.entities;

import java.io.Serializable;
import java.util.List;

/**
 * The weather of one location from the weather feed, read by Jackson; temperatures in °F.
 */
public class Weather implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The unit temperatures are shown in.
     */
    public enum TempPreference {
        FAHRENHEIT,
        CELSIUS
    }

    private String locationId;
    private int temperature;
    private String conditions;
    private int high;
    private int low;
    private String radarUrl;
    private List<Forecast> dailyForecasts;
    private List<Forecast> hourlyForecasts;

    public String getLocationId() {
        return locationId;
    }

    public int getTemperature() {
        return temperature;
    }

    public String getConditions() {
        return conditions;
    }

    public int getHigh() {
        return high;
    }

    public int getLow() {
        return low;
    }

    /**
     * A page showing the radar map around the location, or null.
     */
    public String getRadarUrl() {
        return radarUrl;
    }

    public List<Forecast> getDailyForecasts() {
        return dailyForecasts;
    }

    public List<Forecast> getHourlyForecasts() {
        return hourlyForecasts;
    }

    /**
     * A day (high and low) or an hour (temperature) of the forecast.
     */
    public static class Forecast implements Serializable {

        private static final long serialVersionUID = 1L;

        private long time;
        private int temperature;
        private int high;
        private int low;
        private String conditions;

        /**
         * Epoch milliseconds.
         */
        public long getTime() {
            return time;
        }

        public int getTemperature() {
            return temperature;
        }

        public int getHigh() {
            return high;
        }

        public int getLow() {
            return low;
        }

        public String getConditions() {
            return conditions;
        }
    }
}
