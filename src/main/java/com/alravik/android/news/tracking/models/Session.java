package com.alravik.android.news.tracking.models;

import io.realm.RealmObject;

/**
 * One use of the app, from coming to the foreground until leaving it for longer than the session
 * timeout. Ids count up, so the last session is the current one.
 */
public class Session extends RealmObject {

    private long id;
    private long start;
    private long end;

    public Session() {
    }

    public Session(long id, long start) {
        this.id = id;
        this.start = start;
        this.end = start;
    }

    public long getId() {
        return id;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }
}
