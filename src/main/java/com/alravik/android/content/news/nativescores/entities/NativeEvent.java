package com.alravik.android.content.news.nativescores.entities;

import com.alravik.android.content.news.nativescores.impl.NativeEventImpl;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.io.Serializable;

/**
 * A game of the scores feed.
 */
@JsonDeserialize(as = NativeEventImpl.class)
public interface NativeEvent extends Serializable {

    String getEventKey();

    EventStatus getEventStatus();

    /**
     * The feed's own status text: "pre-event", "mid-event" or "post-event".
     */
    String getGameStatus();

    /**
     * The box score page.
     */
    String getLink();

    /**
     * Betting line, e.g. "-7" or "-110", or null.
     */
    String getOdds();

    NativeTeam getHomeTeam();

    NativeTeam getAwayTeam();
}
