package com.alravik.android.news.staticvalues;

/**
 * What the toolbar's up button does in an activity (see BaseActivity.onUp).
 */
public enum ActivityUpBehavior {
    BACK,
    CUSTOM,
    SETTINGS
}
