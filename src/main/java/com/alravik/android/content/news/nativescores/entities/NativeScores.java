/*
 * Holds one league's events grouped by date. Each EventDate pairs a date string with its events,
 * which Jackson builds as NativeEventImpl through the NativeEvent annotation.
 */
package com.alravik.android.content.news.nativescores.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The events of one league in the scores feed, by date.
 */
public class NativeScores implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Starts as an empty list, so a feed without dates gives an empty list rather than null.
     */
    private List<EventDate> eventDates = new ArrayList<>();

    /**
     * Returns the list itself, not a copy, so changes made by callers show up here.
     */
    public List<EventDate> getEventDates() {
        return eventDates;
    }

    public static class EventDate implements Serializable {

        private static final long serialVersionUID = 1L;

        private String date;
        /**
         * Also starts empty, so a date with no games iterates as nothing.
         */
        private List<NativeEvent> events = new ArrayList<>();

        /**
         * yyyy-MM-dd.
         */
        public String getDate() {
            return date;
        }

        public List<NativeEvent> getEvents() {
            return events;
        }
    }
}
