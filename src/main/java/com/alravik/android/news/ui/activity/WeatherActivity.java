package com.alravik.android.news.ui.activity;

/**
 * Base of the weather screens that are not content screens (no ads, no content of their own).
 */
public abstract class WeatherActivity extends BaseActivity {
}
