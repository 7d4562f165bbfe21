package com.alravik.android.content.news.weather.entities;

import java.io.Serializable;

/**
 * A place the weather feed knows, by its location id; read by Jackson from the location search.
 */
public class Location implements Serializable {

    private static final long serialVersionUID = 1L;

    private String accuWeatherLocationId;
    private String city;
    private String adminArea;
    private String country;
    private boolean live;

    /**
     * live marks the location found from the device's own position.
     */
    public static Location createLocation(String city, String adminArea, String country, String accuWeatherLocationId, boolean live) {
        Location location = new Location();
        location.city = city;
        location.adminArea = adminArea;
        location.country = country;
        location.accuWeatherLocationId = accuWeatherLocationId;
        location.live = live;
        return location;
    }

    public String getAccuWeatherLocationId() {
        return accuWeatherLocationId;
    }

    public String getCity() {
        return city;
    }

    public String getAdminArea() {
        return adminArea;
    }

    public String getCountry() {
        return country;
    }

    public boolean isLive() {
        return live;
    }

    /**
     * "City, AdminArea", as lists of locations show it.
     */
    @Override
    public String toString() {
        return adminArea == null || adminArea.isEmpty() ? city : city + ", " + adminArea;
    }
}
