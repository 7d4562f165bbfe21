/*
 * Realm model for one followed game's scoreboard state, keyed by eventKey. The setters fill it,
 * and getEventKey is its only getter. Scores, names, logos and the link are all kept as strings.
 */
package com.alravik.android.news.scoreboard.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A followed game as last shown on the scoreboard.
 */
public class EventRealmObject extends RealmObject {

    private String league;
    /**
     * As the primary key, eventKey allows only one stored row per game. Realm rejects a second
     * object with the same key unless it is written with insertOrUpdate or copyToRealmOrUpdate,
     * which overwrite the existing row.
     */
    @PrimaryKey
    private String eventKey;
    private String updateText;
    private String awayLogo;
    private String homeLogo;
    /**
     * Scores are strings, so they are shown exactly as received.
     */
    private String awayScore;
    private String homeScore;
    private String awayName;
    private String homeName;
    private String eventLink;
    private String status;
    private boolean finished;

    public String getEventKey() {
        return eventKey;
    }

    /**
     * Realm does not let the primary key of an object already in the database change, so set the
     * key before the object is stored.
     */
    public void setEventKey(String eventKey) {
        this.eventKey = eventKey;
    }

    public void setLeague(String league) {
        this.league = league;
    }

    public void setUpdateText(String updateText) {
        this.updateText = updateText;
    }

    public void setAwayLogo(String awayLogo) {
        this.awayLogo = awayLogo;
    }

    public void setHomeLogo(String homeLogo) {
        this.homeLogo = homeLogo;
    }

    public void setAwayScore(String awayScore) {
        this.awayScore = awayScore;
    }

    public void setHomeScore(String homeScore) {
        this.homeScore = homeScore;
    }

    public void setAwayName(String awayName) {
        this.awayName = awayName;
    }

    public void setHomeName(String homeName) {
        this.homeName = homeName;
    }

    public void setEventLink(String eventLink) {
        this.eventLink = eventLink;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }
}
