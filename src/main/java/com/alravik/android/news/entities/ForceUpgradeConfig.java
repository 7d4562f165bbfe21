package com.alravik.android.news.entities;

import android.net.Uri;

import java.io.Serializable;

/**
 * The app versions that must or should be upgraded (app config forceUpgradeConfiguration):
 * versions below the minimum are expired, versions from the minimum up to below the latest are
 * in their grace period.
 */
public interface ForceUpgradeConfig extends Serializable {

    /**
     * Dotted version, e.g. "5.20.0".
     */
    String getMinimumVersion();

    /**
     * Dotted version, e.g. "5.24.1".
     */
    String getLatestVersion();

    String getTitle();

    String getMessage();

    /**
     * The app's page in the store.
     */
    Uri getStoreLink();
}
