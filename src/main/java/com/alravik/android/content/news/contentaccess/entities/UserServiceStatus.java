/*
 * Holds a status code and message from the user service, ignoring any other JSON keys.
 */
package com.alravik.android.content.news.contentaccess.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserServiceStatus {

    public int statusCode;
    public String statusMessage;
}
