/*
 * Realm row of counters linked to one session by its number, plus a time value. The fields are
 * read and written only through plain getters and setters.
 */
package com.alravik.android.news.tracking.models;

import io.realm.RealmObject;

/**
 * Counts kept per session: gallery swipes, and whether the follow-topic prompt was shown.
 */
public class PerSessionTracking extends RealmObject {

    /**
     * Stays 0 until it is set, and no SessionTracker session uses 0.
     */
    private long session;
    /**
     * Starts at 0; the setter replaces the count rather than adding to it.
     */
    private long swipeCount;
    private long time;
    /**
     * Starts false until setFollowTopicPromptDisplayed(true) is called.
     */
    private boolean followTopicPromptDisplayed;

    public long getSession() {
        return session;
    }

    public void setSession(long session) {
        this.session = session;
    }

    public long getSwipeCount() {
        return swipeCount;
    }

    public void setSwipeCount(long swipeCount) {
        this.swipeCount = swipeCount;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean getFollowTopicPromptDisplayed() {
        return followTopicPromptDisplayed;
    }

    public void setFollowTopicPromptDisplayed(boolean followTopicPromptDisplayed) {
        this.followTopicPromptDisplayed = followTopicPromptDisplayed;
    }
}
