/*
 * Holds the user fields that Jackson binds from JSON by the names in @JsonProperty, read through
 * package-private getters. A key that is absent leaves its String field null, the int 0 and the
 * boolean false.
 */
package com.alravik.android.content.gup.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The "user" part of a GUP user response, which GupUserImpl.transform copies from.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class UserDataImpl {

    /**
     * Bound to the JSON key "guid", so the key differs from the Java name.
     */
    @JsonProperty("guid")
    private String userGuid;
    /**
     * A primitive, so a missing or null key leaves it at 0, which getFireflyUserIdString treats as
     * no id.
     */
    @JsonProperty("fireflyUserId")
    private int fireflyUserId;
    @JsonProperty("email")
    private String email;
    @JsonProperty("firstName")
    private String firstName;
    @JsonProperty("lastName")
    private String lastName;
    @JsonProperty("fullName")
    private String fullName;
    @JsonProperty("welcomeName")
    private String welcomeName;
    @JsonProperty("zipCode")
    private String zipCode;
    @JsonProperty("profileImageUrl")
    private String profileImageUrl;
    /**
     * Read from "hasMarketAccess", and the getter keeps that has- form.
     */
    @JsonProperty("hasMarketAccess")
    private boolean marketAccess;
    @JsonProperty("credentialType")
    private String credentialType;

    String getUserGuid() {
        return userGuid;
    }

    int getFireflyUserId() {
        return fireflyUserId;
    }

    /**
     * The id as text, empty when the user has none.
     */
    String getFireflyUserIdString() {
        // For example, 0 gives "" and 12345 gives "12345".
        return fireflyUserId != 0 ? String.valueOf(fireflyUserId) : "";
    }

    String getEmail() {
        return email;
    }

    String getFirstName() {
        return firstName;
    }

    String getLastName() {
        return lastName;
    }

    String getFullName() {
        return fullName;
    }

    String getWelcomeName() {
        return welcomeName;
    }

    String getZipCode() {
        return zipCode;
    }

    String getProfileImageUrl() {
        return profileImageUrl;
    }

    boolean hasMarketAccess() {
        return marketAccess;
    }

    String getCredentialType() {
        return credentialType;
    }
}
