/*
 * Read-only view of a user's profile, insight values and status flags, together with the raw JSON
 * text it was parsed from.
 */
package com.alravik.android.content.gup.entities;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.alravik.android.content.gup.impl.GupUserImpl;

/**
 * Jackson builds a GupUserImpl whenever it is asked to read this interface.
 */
@JsonDeserialize(as = GupUserImpl.class)
public interface GupUser {
    String getRawJson();

    String getGuid();
    int getFireflyUserId();
    String getFireflyUserIdString();

    String getEmail();

    String getFirstName();
    String getLastName();
    String getFullName();
    String getWelcomeName();
    String getZipCode();
    String getProfileImageUrl();
    String getCredentialType();

    String getAnonymousId();
    String getCohort();
    String getClvScore();
    /**
     * Returns the insight as text, not a boolean, despite the "is" prefix.
     */
    String isInsiderVisitor();
    String getNetNew();
    String getHazardScore();
    String getProductType();

    boolean hasMarketAccess();
    boolean isAnonymous();
    boolean isAuthenticated();
    boolean meetsAllRequirements();
}
