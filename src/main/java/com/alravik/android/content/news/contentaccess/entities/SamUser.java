/*
 * Declares read access to a user's identity, status, license type and market access; Jackson
 * deserializes this interface as SamUserImpl.
 */
package com.alravik.android.content.news.contentaccess.entities;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.alravik.android.content.news.contentaccess.impl.SamUserImpl;

import java.io.Serializable;

@JsonDeserialize(as = SamUserImpl.class)
public interface SamUser extends Serializable {

    String getUserId();

    String getLastName();

    String getFirstName();

    String getEmail();

    int getStatus();

    String getLicenseType();

    boolean hasMarketAccess();

}
