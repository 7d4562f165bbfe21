package com.alravik.android.news.scoreboard.models;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * The scoreboard's feed addresses and which of them is in use.
 */
public class ScoreboardConfigsRealmObject extends RealmObject {

    private int currentIndex;
    private RealmList<UrlRealmObject> urlList = new RealmList<>();

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public RealmList<UrlRealmObject> getUrlList() {
        return urlList;
    }
}
