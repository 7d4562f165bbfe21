package com.alravik.android.content.news.nativescores.entities;

import java.util.HashMap;

/**
 * The user's favourite team per league: league name in lower case to team key, e.g.
 * {"nfl": "KC"}.
 */
public class LeagueFavorites extends HashMap<String, String> {

    private static final long serialVersionUID = 1L;
}
