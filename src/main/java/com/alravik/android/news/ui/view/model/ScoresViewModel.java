/*
 * Mapper.map turns a NativeEvent into display strings for a scores card. The league is
 * upper-cased, the date is reformatted for the device locale, and each team becomes a Team whose
 * missing score reads as empty text. All fields are final and set once by the package-private
 * constructor, so a new model is built for each change.
 */
package com.alravik.android.news.ui.view.model;

import android.content.Context;

import com.alravik.android.content.news.nativescores.entities.EventStatus;
import com.alravik.android.content.news.nativescores.entities.NativeEvent;
import com.alravik.android.content.news.nativescores.entities.NativeTeam;
import com.alravik.android.news.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * One game as a scores card shows it: the league, the day, the status and the two teams.
 */
public class ScoresViewModel {

    public final String league;
    public final String date;
    public final String status;
    public final Team awayTeam;
    public final Team homeTeam;
    public final String link;

    /**
     * Package-private; models are built through Mapper.map.
     */
    ScoresViewModel(String league, String date, String status, Team awayTeam, Team homeTeam, String link) {
        this.league = league;
        this.date = date;
        this.status = status;
        this.awayTeam = awayTeam;
        this.homeTeam = homeTeam;
        this.link = link;
    }

    public static class Team {
        public final String name;
        public final String score;
        public final String rank;
        public final String record;

        Team(NativeTeam team) {
            name = team.getName();
            // A missing score shows as empty text, while rank and record stay null when missing.
            score = team.getScore() == null ? "" : team.getScore();
            rank = team.getRank();
            record = team.getRecord();
        }
    }

    public static class Mapper {

        /**
         * date is the feed's day of the game, yyyy-MM-dd; another form is shown as it is. The
         * status is "Final" after the game, "Live" during it and empty before it.
         */
        public static ScoresViewModel map(NativeEvent event, String date, String league, Context context) {
            String status = "";
            // Game status is checked first, so a post-event game shows Final even if its event
            // status still says MidEvent.
            if ("post-event".equals(event.getGameStatus())) {
                status = context.getString(R.string.scores_status_final);
            } else if (event.getEventStatus() == EventStatus.MidEvent) {
                status = context.getString(R.string.scores_status_live);
            }
            // Upper-casing uses Locale.US so the result does not depend on the device language. A
            // null league becomes "".
            return new ScoresViewModel(league == null ? "" : league.toUpperCase(Locale.US), formatDate(date), status,
                    new Team(event.getAwayTeam()), new Team(event.getHomeTeam()), event.getLink());
        }

        private static String formatDate(String date) {
            if (date == null) {
                return "";
            }
            try {
                // Parses with fixed US rules and formats in the device locale as weekday, month
                // and day, with no year.
                return new SimpleDateFormat("EEE, MMM d", Locale.getDefault())
                        .format(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date));
            } catch (ParseException e) {
                return date;
            }
        }
    }
}
