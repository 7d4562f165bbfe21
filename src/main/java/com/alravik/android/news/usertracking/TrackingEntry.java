package com.alravik.android.news.usertracking;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A named counter of the reader's use of the app (see RealmDb.RealmKeys), with when it last
 * changed and the time it has accumulated; also, by content id, the content the reader has seen.
 */
public class TrackingEntry extends RealmObject {

    @PrimaryKey
    private String id;
    private int counter;
    private long timeLastUpdated;
    private long timeAccumulated;

    public TrackingEntry() {
    }

    public TrackingEntry(String id) {
        this.id = id;
    }

    /**
     * Adds the deltas to the entry and returns it; a last-updated time of 0 keeps the old one.
     */
    public static TrackingEntry update(TrackingEntry entry, int counterDelta, long timeLastUpdated, long timeAccumulatedDelta) {
        entry.counter += counterDelta;
        if (timeLastUpdated != 0) {
            entry.timeLastUpdated = timeLastUpdated;
        }
        entry.timeAccumulated += timeAccumulatedDelta;
        return entry;
    }

    public String getId() {
        return id;
    }

    public int getCounter() {
        return counter;
    }

    public long getTimeLastUpdated() {
        return timeLastUpdated;
    }

    public long getTimeAccumulated() {
        return timeAccumulated;
    }
}
