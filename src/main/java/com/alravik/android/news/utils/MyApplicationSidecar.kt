package com.alravik.android.news.utils

import android.app.Application
import com.alravik.android.news.entities.SavedContent

/**
 * What the application sets up at start beside MyApplication.onCreate: the launch counters and
 * version upgrade tasks (AppUpdater), short-link resolving, the breaking news the reader closed
 * (before any feed arrives), the stories the reader saved (before a screen or SavedArticlesService
 * reads or writes the list), and the features the device supports from the start.
 */
fun initialize(application: Application) {
    AppUpdater.tryAppUpdate(application)
    ShortUrlUtil.initialize(application)
    BreakingNewsUtils.initClosedBreakingNewsIds(application)
    SavedContent.loadFromDisk(application)
    if (!Utils.isAmazonBuild()) {
        addFeatureSupport(AD_FREE_CAPABLE)
    }
}

/**
 * Devices with the Play store can buy the ad-free subscription.
 */
private const val AD_FREE_CAPABLE = "Device capable of subscribing to Ad-Free"
