/*
 * String keys that screens share to pass intent extras, save instance state and tag fragments. A
 * sender and its receiver have to use the same constant, because the value is what gets written
 * and looked up. Almost every value equals its constant's name, so no two keys collide. The two
 * exceptions hold message text instead. These are compile-time constants, so Java copies the
 * values into every class that uses them.
 */
package com.alravik.android.news.staticvalues;

/**
 * Keys of intent extras, saved state and fragment tags shared between screens.
 */
public final class StringTags {
    /**
     * Keys for push alerts and topic alert settings: the alert's id, category and description, its
     * notification id, the intent it opens and the topic it belongs to.
     */
    public static final String ALERT_ACTION_IS_DELETE = "ALERT_ACTION_IS_DELETE";
    public static final String ALERT_CANCEL = "ALERT_CANCEL";
    public static final String ALERT_CATEGORY = "ALERT_CATEGORY";
    public static final String ALERT_DESCRIPTION = "ALERT_DESCRIPTION";
    public static final String ALERT_EVENT_IS_ACTION = "ALERT_EVENT_IS_ACTION";
    public static final String ALERT_ID = "ALERT_ID";
    public static final String ALERT_IS_TOPICS_TYPE = "ALERT_IS_TOPICS_TYPE";
    public static final String ALERT_MANAGE_TOPICS_TAG = "ALERT_MANAGE_TOPICS_TAG";
    public static final String ALERT_MY_TOPICS_TAG = "ALERT_MY_TOPICS_TAG";
    public static final String ALERT_NOTIFICATION_ID = "ALERT_NOTIFICATION_ID";
    public static final String ALERT_TARGET_INTENT = "ALERT_TARGET_INTENT";
    public static final String ALERT_TOPIC_DISPLAY_NAME = "ALERT_TOPIC_DISPLAY_NAME";
    public static final String ALERT_TOPIC_TAG = "ALERT_TOPIC_TAG";
    public static final String ALERT_UA_BUNDLE = "ALERT_UA_BUNDLE";
    /**
     * Ids of the article, asset, gallery and video that a screen should open.
     */
    public static final String ARTICLE_ID = "ARTICLE_ID";
    public static final String ASSET_ID = "ASSET_ID";
    public static final String ASSOCIATED_URL = "ASSOCIATED_URL";
    /**
     * Selections that a league, conference or date picker saves, so the same choice comes back
     * after the screen is recreated.
     */
    public static final String COACHES_POLL_LEAGUE_CURRENTLY_SELECTED = "COACHES_POLL_LEAGUE_CURRENTLY_SELECTED";
    public static final String CST = "CST";
    public static final String CURRENT_APP_CODE_VERSION_TAG = "CURRENT_APP_CODE_VERSION_TAG";
    public static final String DEEP_LINK = "DEEP_LINK";
    public static final String DEEP_LINK_TITLE = "DEEP_LINK_TITLE";
    public static final String DIALOG_FRAGMENT = "DIALOG_FRAGMENT";
    /**
     * Unlike the other constants, this one and the next hold whole sentences to show to the user,
     * not key names.
     */
    public static final String DOWNLOAD_FAILURES = "Some articles could not be downloaded.";
    public static final String ERROR_TOO_MANY_LOCATIONS = "No more weather locations can be added.";
    public static final String FORCED_TO_PORTRAIT = "FORCED_TO_PORTRAIT";
    public static final String FROM_INITIAL_LAUNCH = "FROM_INITIAL_LAUNCH";
    public static final String FROM_WIDGET_STORY = "FROM_WIDGET_STORY";
    /**
     * Gallery state: which gallery and image are open, how it is displayed, and the section it was
     * opened from.
     */
    public static final String GALLERY_DISPLAY_STATE = "GALLERY_DISPLAY_STATE";
    public static final String GALLERY_ID = "GALLERY_ID";
    public static final String GALLERY_IMAGE_ID = "GALLERY_IMAGE_ID";
    public static final String GALLERY_ORIGINATION_SECTION = "GALLERY_ORIGINATION_SECTION";
    public static final String MAIN_GALLERY = "MAIN_GALLERY";
    public static final String MODULE = "MODULE";
    public static final String POSITION_INDEX = "POSITION_INDEX";
    public static final String PREFIX = "PREFIX";
    public static final String SAME_ACTIVITY = "SAME_ACTIVITY";
    public static final String SCORE_CONFERENCE_CURRENTLY_SELECTED = "SCORE_CONFERENCE_CURRENTLY_SELECTED";
    public static final String SCORE_DATE_CURRENTLY_SELECTED = "SCORE_DATE_CURRENTLY_SELECTED";
    public static final String SCORE_FRONT_MODULE_LEAGUE_CURRENTLY_SELECTED = "SCORE_FRONT_MODULE_LEAGUE_CURRENTLY_SELECTED";
    public static final String SCORE_LEAGUE_CURRENTLY_SELECTED = "SCORE_LEAGUE_CURRENTLY_SELECTED";
    public static final String SEARCH_RESULTS = "SEARCH_RESULTS";
    public static final String SECTION = "SECTION";
    public static final String SHARE_FROM = "SHARE_FROM";
    public static final String TEXT_SHOWING = "TEXT_SHOWING";
    public static final String THEME_RESOURCE_TAG = "THEME_RESOURCE_TAG";
    public static final String TIMES_SWIPE_EDUCATION_DISPLAYED = "TIMES_SWIPE_EDUCATION_DISPLAYED";
    public static final String TITLE = "TITLE";
    public static final String TWITTER_ONLY = "TWITTER_ONLY";
    public static final String URL = "URL";
    /**
     * Video keys: the playlist's scroll position, the video and playlist ids, and the playback
     * position.
     */
    public static final String VIDEOPLAYLIST_SCROLL_POSITION = "VIDEOPLAYLIST_SCROLL_POSITION";
    public static final String VIDEO_ID = "VIDEO_ID";
    public static final String VIDEO_PLAYLIST_ID = "VIDEO_PLAYLIST_ID";
    public static final String VIDEO_POSITION = "VIDEO_POSITION";

    /**
     * The private constructor means the class can't be instantiated; it only holds constants.
     */
    private StringTags() {
    }
}
