package com.alravik.android.news.entities.targeting;

import android.content.Context;

import com.alravik.android.content.Transformer;

import java.util.Map;

/**
 * The users a targeted module is shown to.
 */
public interface Audience extends Transformer<Map<String, Object>, Audience> {

    boolean include();

    /**
     * Conditions on the device and the user's state, all of which must hold.
     */
    interface Segments extends Transformer<Map<String, Object>, Segments> {

        boolean include();

        /**
         * A named capability ("arSupported", "subscribed" ...) that must be present or absent.
         */
        interface Capability extends Transformer<Map<String, Object>, Capability> {
            boolean canPerform(Context context);
        }
    }
}
