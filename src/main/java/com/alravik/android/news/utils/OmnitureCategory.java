/*
 * Lists the page categories sent with tracked screens, each carrying the string that is reported
 * for it.
 */
package com.alravik.android.news.utils;

/**
 * Page categories sent to Omniture (and Localytics) with every tracked screen. Passed between
 * screens as a Serializable extra.
 */
public enum OmnitureCategory {
    FRONT("front"),
    ARTICLE("article"),
    ARTICLEGALLERY("articlegallery"),
    PHOTOS("photos"),
    SECTIONGALLERY("sectiongallery"),
    VERTICALGALLERY("verticalgallery"),
    VERTICALARTICLEGALLERY("verticalarticlegallery"),
    ENLARGEPHOTO("enlargephoto"),
    VIDEO("video"),
    VIDEO360("video360"),
    VIDEOPLAYLIST("videoplaylist"),
    VIDEOPLAYLISTLANDINGPAGE("videoplaylistlandingpage"),
    PLAYLISTVIDEO("playlistvideo"),
    PLAYLISTVIDEOEMBEDDED("playlistvideoembedded"),
    VIDEOENDCARDCONTINUOUS("videoendcardcontinuous"),
    VIDEOENDCARDRELATED("videoendcardrelated"),
    OEMBED("oembed"),
    DEVELOPINGBREAKINGNEWS("developingbreakingnews"),
    TOPIC("topic"),
    WEATHER("weather"),
    SPORTS("sports"),
    SETTINGS("settings");

    /**
     * Every constant's string is its own name in lower case, and only this string is what gets
     * reported.
     */
    private final String canonicalName;

    OmnitureCategory(String canonicalName) {
        this.canonicalName = canonicalName;
    }

    /**
     * Enums serialize by constant name, so renaming a constant changes what extras carry, but the
     * reported value changes only if this string does.
     */
    public String getCanonicalName() {
        return canonicalName;
    }
}
