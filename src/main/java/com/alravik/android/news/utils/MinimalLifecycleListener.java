package com.alravik.android.news.utils;

/**
 * Views that hold players or ads and need to hear when their screen pauses or resumes.
 */
public interface MinimalLifecycleListener {

    void onPause();

    void onResume();

    void onDestroy();
}
