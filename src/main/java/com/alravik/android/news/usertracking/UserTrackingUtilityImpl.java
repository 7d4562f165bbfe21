package com.alravik.android.news.usertracking;

/**
 * The application's user tracking, held by MyApplication.
 */
public class UserTrackingUtilityImpl implements UserTrackingUtility {
}
