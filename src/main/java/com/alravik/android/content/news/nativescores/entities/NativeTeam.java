package com.alravik.android.content.news.nativescores.entities;

import java.io.Serializable;

/**
 * A team of an event in the scores feed.
 */
public class NativeTeam implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String score;
    private String rank;
    private String record;
    private String teamKey;

    public String getName() {
        return name;
    }

    /**
     * Null before the event starts.
     */
    public String getScore() {
        return score;
    }

    /**
     * A number as text, or null for an unranked team.
     */
    public String getRank() {
        return rank;
    }

    /**
     * Wins and losses, e.g. "(10-3)".
     */
    public String getRecord() {
        return record;
    }

    public String getTeamKey() {
        return teamKey;
    }
}
