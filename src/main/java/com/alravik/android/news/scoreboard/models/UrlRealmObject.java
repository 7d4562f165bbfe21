package com.alravik.android.news.scoreboard.models;

import io.realm.RealmObject;

/**
 * One address in the scoreboard's list of feeds.
 */
public class UrlRealmObject extends RealmObject {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
