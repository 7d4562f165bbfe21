/*
 * Reads one local publication's settings from a raw config map. Strings are cast directly, numbers
 * go through intValue or doubleValue, and the object is returned for chaining. The getters only
 * return what transform stored, so they read zero or null until it has run. Each call replaces
 * every field, so the object reflects only the last map given.
 */
package com.alravik.android.news.impl.appconfig;

import com.alravik.android.content.Transformer;
import com.alravik.android.news.entities.appconfig.LocalProperty;

import java.util.Map;

/**
 * One entry of the local properties config: a local publication, its site and where it is.
 */
public class LocalPropertyImpl implements LocalProperty, Transformer<Map<String, Object>, LocalPropertyImpl> {

    private static final long serialVersionUID = 1L;

    private int siteId;
    private String appId;
    private String publicationCode;
    private String siteCode;
    private String publicationName;
    private String largeLogoUrl;
    private String smallLogoUrl;
    private String publicationPrimaryColor;
    private String homeFrontPhone;
    private String homeFrontTablet;
    private String city;
    private String state;
    private String stateFullName;
    private double latitude;
    private double longitude;
    private int reach;
    private int influence;

    /**
     * Keys are the getters' property names. A number key that is absent reads as 0; a value of the
     * wrong type throws ClassCastException.
     */
    @Override
    public LocalPropertyImpl transform(Map<String, Object> input) {
        // Numbers are read through Number rather than cast to Integer, because the map may hold
        // any Number subtype for the same key.
        siteId = intValue(input.get("siteId"));
        appId = (String) input.get("appId");
        publicationCode = (String) input.get("publicationCode");
        siteCode = (String) input.get("siteCode");
        publicationName = (String) input.get("publicationName");
        largeLogoUrl = (String) input.get("largeLogoUrl");
        smallLogoUrl = (String) input.get("smallLogoUrl");
        publicationPrimaryColor = (String) input.get("publicationPrimaryColor");
        homeFrontPhone = (String) input.get("homeFrontPhone");
        homeFrontTablet = (String) input.get("homeFrontTablet");
        city = (String) input.get("city");
        state = (String) input.get("state");
        stateFullName = (String) input.get("stateFullName");
        // Missing coordinates read as 0.0. Here that cannot be told apart from a location that
        // really has that value.
        latitude = doubleValue(input.get("latitude"));
        longitude = doubleValue(input.get("longitude"));
        // reach and influence fall back to 0 in the same way when absent.
        reach = intValue(input.get("reach"));
        influence = intValue(input.get("influence"));
        return this;
    }

    /**
     * Accepts Integer, Long or Double, and a Double such as 12.7 truncates to 12. A value that is
     * not a number throws ClassCastException.
     */
    private static int intValue(Object value) {
        return value != null ? ((Number) value).intValue() : 0;
    }

    /**
     * An absent value gives 0 widened to 0.0. An integer such as 45 becomes 45.0.
     */
    private static double doubleValue(Object value) {
        return value != null ? ((Number) value).doubleValue() : 0;
    }

    @Override
    public int getSiteId() {
        return siteId;
    }

    @Override
    public String getAppId() {
        return appId;
    }

    @Override
    public String getPublicationCode() {
        return publicationCode;
    }

    @Override
    public String getSiteCode() {
        return siteCode;
    }

    @Override
    public String getPublicationName() {
        return publicationName;
    }

    @Override
    public String getLargeLogoUrl() {
        return largeLogoUrl;
    }

    @Override
    public String getSmallLogoUrl() {
        return smallLogoUrl;
    }

    @Override
    public String getPublicationPrimaryColor() {
        return publicationPrimaryColor;
    }

    @Override
    public String getHomeFrontPhone() {
        return homeFrontPhone;
    }

    @Override
    public String getHomeFrontTablet() {
        return homeFrontTablet;
    }

    @Override
    public String getCity() {
        return city;
    }

    @Override
    public String getState() {
        return state;
    }

    @Override
    public String getStateFullName() {
        return stateFullName;
    }

    @Override
    public double getLatitude() {
        return latitude;
    }

    @Override
    public double getLongitude() {
        return longitude;
    }

    @Override
    public int getReach() {
        return reach;
    }

    @Override
    public int getInfluence() {
        return influence;
    }
}
