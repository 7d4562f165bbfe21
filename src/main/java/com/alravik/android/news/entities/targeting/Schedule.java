package com.alravik.android.news.entities.targeting;

import com.alravik.android.content.Transformer;

import java.util.Map;

/**
 * When a targeted module is shown.
 */
public interface Schedule extends Transformer<Map<String, Object>, Schedule> {

    boolean scheduled();

    interface Calendar {

        /**
         * A stretch of time, given by its start and end.
         */
        interface DateRange extends Transformer<Map<String, Object>, DateRange> {
            boolean scheduled();
        }
    }
}
