package com.alravik.android.news.entities;

/**
 * Category of an in-app purchase product: the general subscription, or the offer made to users
 * who cancelled one.
 */
public enum IabCategory {
    GENERAL,
    RETARGET
}
