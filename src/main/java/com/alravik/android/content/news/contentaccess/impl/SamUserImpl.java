/*
 * Read-only user record filled by Jackson straight into its private fields and handed out through
 * the SamUser getters. There are no setters.
 */
package com.alravik.android.content.news.contentaccess.impl;

import com.alravik.android.content.news.contentaccess.entities.SamUser;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The signed-in user as the user service answers it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SamUserImpl implements SamUser {

    /**
     * Java serialization checks this value when reading an object back, so changing it makes
     * earlier serialized users unreadable.
     */
    private static final long serialVersionUID = 1L;

    @JsonProperty("userId")
    private String userId;
    @JsonProperty("lastName")
    private String lastName;
    @JsonProperty("firstName")
    private String firstName;
    @JsonProperty("email")
    private String email;
    /**
     * Stays 0 when the JSON has no status, since that is the int default.
     */
    @JsonProperty("status")
    private int status;
    @JsonProperty("licenseType")
    private String licenseType;
    /**
     * The JSON key is "hasMarketAccess" while the field is marketAccess. hasMarketAccess() reads
     * it.
     */
    @JsonProperty("hasMarketAccess")
    private boolean marketAccess;

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public String getLastName() {
        return lastName;
    }

    @Override
    public String getFirstName() {
        return firstName;
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public String getLicenseType() {
        return licenseType;
    }

    @Override
    public boolean hasMarketAccess() {
        return marketAccess;
    }
}
