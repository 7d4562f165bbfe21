package com.alravik.android.news.utils;

import android.content.Context;

import com.alravik.android.content.news.weather.entities.Location;

import java.util.List;

/**
 * The weather locations that the user keeps, and whether a list of them has changed.
 */
public class WeatherUtility {

    public static List<Location> getCurrentLocations(Context context) {
        return PreferencesManager.getWeatherLocations(context);
    }

    /**
     * Lists are compared by location id, in order; a missing previous list counts as a change.
     */
    public static boolean isLocationListChanged(List<Location> previous, List<Location> current) {
        if (previous == null || current == null) {
            return previous != current;
        }
        if (previous.size() != current.size()) {
            return true;
        }
        for (int i = 0; i < previous.size(); i++) {
            String a = previous.get(i).getAccuWeatherLocationId();
            String b = current.get(i).getAccuWeatherLocationId();
            if (a == null ? b != null : !a.equals(b)) {
                return true;
            }
        }
        return false;
    }
}
