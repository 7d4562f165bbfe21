/*
 * Subclasses the shared loading activity with no overrides, so this app has its own activity
 * class.
 */
package com.alravik.local.library.news.palitem.ui.activity;

import com.alravik.android.news.ui.activity.ActivityLoading;

public class LocalActivity extends ActivityLoading {}
