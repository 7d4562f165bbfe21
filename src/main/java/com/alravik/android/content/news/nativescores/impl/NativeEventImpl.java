/*
 * One game of the scores feed, whose fields are returned as-is by the NativeEvent getters. With no
 * setters, the values come from deserialization and this class never changes them.
 */
package com.alravik.android.content.news.nativescores.impl;

import com.alravik.android.content.news.nativescores.entities.EventStatus;
import com.alravik.android.content.news.nativescores.entities.NativeEvent;
import com.alravik.android.content.news.nativescores.entities.NativeTeam;

/**
 * A game of the scores feed, read by Jackson and passed between components as Serializable.
 */
public class NativeEventImpl implements NativeEvent {

    /**
     * Java serialization compares this value on reading, so changing it makes previously
     * serialized events fail to load.
     */
    private static final long serialVersionUID = 1L;

    private String eventKey;
    /**
     * The phase as an enum. gameStatus below keeps the feed's own text, and nothing here keeps the
     * two in step.
     */
    private EventStatus eventStatus;
    private String gameStatus;
    private String link;
    /**
     * Null when the feed gives no line.
     */
    private String odds;
    /**
     * NativeTeam is Serializable too, so an event serializes together with both of its teams.
     */
    private NativeTeam homeTeam;
    private NativeTeam awayTeam;

    @Override
    public String getEventKey() {
        return eventKey;
    }

    @Override
    public EventStatus getEventStatus() {
        return eventStatus;
    }

    @Override
    public String getGameStatus() {
        return gameStatus;
    }

    @Override
    public String getLink() {
        return link;
    }

    @Override
    public String getOdds() {
        return odds;
    }

    @Override
    public NativeTeam getHomeTeam() {
        return homeTeam;
    }

    @Override
    public NativeTeam getAwayTeam() {
        return awayTeam;
    }
}
