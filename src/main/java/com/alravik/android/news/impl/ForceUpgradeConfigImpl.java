/*
 * Reads the upgrade prompt settings into Jackson-bound fields, with transform rejecting any config
 * whose versions are not dotted numbers or whose store link is missing. getStoreLink parses the
 * link again on each call and relies on that check to have a non-null string.
 */
package com.alravik.android.news.impl;

import android.net.Uri;

import com.alravik.android.exceptions.InvalidEntityException;
import com.alravik.android.news.entities.ForceUpgradeConfig;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Read by Jackson from the app config's forceUpgradeConfiguration; transform checks it.
 */
public class ForceUpgradeConfigImpl implements ForceUpgradeConfig {

    private static final long serialVersionUID = 1L;

    @JsonProperty("minimumVersion")
    private String minimumVersion;
    @JsonProperty("latestVersion")
    private String latestVersion;
    @JsonProperty("title")
    private String title;
    @JsonProperty("message")
    private String message;
    @JsonProperty("storeLink")
    private String storeLink;

    /**
     * Both versions must be dotted numbers and the store link present.
     */
    public void transform() throws InvalidEntityException {
        // Only the format is checked: the minimum version is not compared with the latest, and
        // title and message may be null.
        if (!isVersion(minimumVersion) || !isVersion(latestVersion)) {
            throw new InvalidEntityException("Versions must be dotted numbers");
        }
        if (storeLink == null) {
            throw new InvalidEntityException("storeLink must not be null");
        }
    }

    private static boolean isVersion(String version) {
        // The whole string must match, so "5" and "5.12.0" pass, while "5.1-beta", "v5", "5." and
        // an empty string fail.
        return version != null && version.matches("\\d+(\\.\\d+)*");
    }

    @Override
    public String getMinimumVersion() {
        return minimumVersion;
    }

    @Override
    public String getLatestVersion() {
        return latestVersion;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public Uri getStoreLink() {
        return Uri.parse(storeLink);
    }
}
