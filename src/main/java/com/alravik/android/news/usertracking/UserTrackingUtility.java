package com.alravik.android.news.usertracking;

/**
 * The app's record of how the reader uses it (kept through RealmDb).
 */
public interface UserTrackingUtility {

    /**
     * Hears when an asynchronous write of a tracking entry has finished.
     */
    interface TrackingEntryWriteListener {
        void onTrackingEntryWritten(TrackingEntry trackingEntry);

        void onError();
    }
}
