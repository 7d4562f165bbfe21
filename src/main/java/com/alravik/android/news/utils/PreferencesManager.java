package com.alravik.android.news.utils;

import android.content.Context;
import android.text.TextUtils;

import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.news.weather.entities.Location;
import com.alravik.android.content.news.weather.entities.Weather;
import com.alravik.android.content.utils.prefs.PreferencesSynchKeeper;
import com.alravik.android.news.entities.FireflyConfig;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.entities.topics.FollowedTopic;
import com.alravik.android.utils.GeneralUtilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

/**
 * Utility for using shared Preferences to persist the app's settings and user state.
 */
public class PreferencesManager {

	private static final String RECORD_DELIMITER = Character.toString((char) 29);
	private static final String FIELD_DELIMITER = Character.toString((char) 30);

	private static final String LOG_TAG = PreferencesManager.class.getSimpleName();

	/**
	 * This formatter is used only by the static initializer below to build the quiet-time
	 * defaults.
	 */
	private static final SimpleDateFormat dateFormatter = new SimpleDateFormat("h:mm a", Locale.US);
	private static long QUIET_TIME_FROM_DEFAULT;
	private static long QUIET_TIME_TO_DEFAULT;
	private static int TOPICS_DIGEST_TIME_DEFAULT;

	// Quiet time defaults to 10 PM - 7 AM, the topics digest to 6:30 PM (minutes since midnight)
	static {
		try {
			// With no date in the pattern, the parsed Date falls on January 1, 1970 in the
			// device's default time zone, so these defaults are milliseconds for that day. Only
			// the time of day is meaningful. If parsing throws, both defaults stay 0.
			QUIET_TIME_FROM_DEFAULT = dateFormatter.parse("10:00 PM").getTime();
			QUIET_TIME_TO_DEFAULT = dateFormatter.parse("7:00 AM").getTime();
		} catch (ParseException e) {
		}
		// Minutes since midnight: 18 * 60 + 30 = 1110, which is 6:30 PM.
		TOPICS_DIGEST_TIME_DEFAULT = 1110;
	}

    /**
     * Enum tag that stores whether or not to use the dev/qa version of the app config file
     */
    protected static final String USE_DEV_CDN_APP_CONFIG = "Preferences.USE_DEV_CDN_APP_CONFIG";

    /**
     * Enum tag that can ONLY be used to set the string resource for the api environment
     */
    protected static final String API_ENVIRONMENT_TAG = "Preferences.API_ENVIRONMENT_TAG";
    /**
     * Tag for last download all time preference
     */
    private static final String LAST_DOWNLOAD_ALL_TIME_TAG = "Preferences.LAST_DOWNLOAD_ALL_TIME_TAG";

    /**
     * Tag for adobe clientId preference
     */
    private static final String ADOBE_CLIENT_ID = "Preferences.ADOBE_CLIENT_ID";



	/* Tags for shared preferences */
	/**
	 * Preference for current weather temperature unit of measurement
	 */
	protected static final String WEATHER_TEMP_PREF = "Preference.WEATHER_TEMP_PREF";
	/**
	 * Preference for last known zip preference
	 */
	private static final String LAST_KNOWN_ZIP = "Preference.LAST_KNOWN_ZIP";

    /**
     * Last live weather location
     */
	private static final String LAST_LIVE_WEATHER_LOCATION = "Preference.LAST_LIVE_WEATHER_LOCATION";

	/**
	 * Preference for last known lat/long
	 */
	private static final String LAST_KNOWN_LATLONG = "Preference.LAST_KNOWN_LATLONG";
	/**
	 * Preference for weather locations
	 */
	private static final String WEATHER_LOCATIONS = "Preference.WEATHER_LOCATIONS";
	/**
	 * Preference for selected weather location
	 */
	private static final String SELECTED_WEATHER_LOCATION = "Preference.SELECTED_WEATHER_LOCATION";
    /**
     * Preference for flag noting launch counter since last upgrade
     */
    private static final String LAUNCH_COUNTER_SINCE_UPGRADE = "Preference.LAUNCH_COUNTER_SINCE_UPGRADE";
    /**
     * Preference for flag noting launch counter since last ad free
     */
    private static final String LAUNCH_COUNTER_SINCE_AD_FREE_MESSAGE = "Preference.LAUNCH_COUNTER_SINCE_AD_FREE_MESSAGE";
	/**
	 * Preference for flag noting launch counter all time
	 */
	private static final String LAUNCH_COUNTER_ALL_TIME = "Preference.LAUNCH_COUNTER_ALL_TIME";
	/**
	 * Preference for flag noting screen size
	 */
	private static final String SCREEN_SIZE = "Preference.SCREEN_SIZE";
	/**
	 * Preferences first time install date
	 */
	private static final String INSTALL_DATE = "Preference.INSTALL_DATE";
	/**
	 * Preference for if the app has ever started
	 */
	private static final String HAS_EVER_STARTED = "Preference.HAS_EVER_STARTED";
	private static final String REPLACE_TABOOLA = "Preference.REPLACE_TABOOLA";
	private static final String VOTED_SNAPSHOTS = "Preference.VOTED_SNAPSHOTS";
	/**
	 * Preference for last page access date
	 */
	private static final String LAST_USE_DATE = "Preferences.LAST_USE_DATE";
	/**
	 * Tag for pref for the current theme
	 */
	private static final String THEME_RESOURCE_TAG = "StringTags.THEME_RESOURCE_TAG";
    /**
     * Tag for pref for Global App Code Version
     */
    private static final String CURRENT_APP_CODE_VERSION_TAG = "StringTags.CURRENT_APP_CODE_VERSION_TAG";
	/**
	 * Preference for swipe tooltip
	 */
	@Deprecated
	private static final String TIMES_SWIPE_EDUCATION_DISPLAYED = "StringTags.TIMES_SWIPE_EDUCATION_DISPLAYED";
	/**
	 * Preference for remove weather location tooltip
	 */
	@Deprecated
	private static final String TIMES_REMOVE_WEATHER_LOCATION_EDUCATION_DISPLAYED = "PreferencesManager." +
			"TIMES_REMOVE_WEATHER_LOCATION_EDUCATION_DISPLAYED";

	/**
	 * Preference for weather pinch tooltip
	 */
	@Deprecated
	private static final String TIMES_PINCH_WEATHER_MAP_EDUCATION_DISPLAYED = "PreferencesManager" +
			".TIMES_PINCH_WEATHER_MAP_EDUCATION_DISPLAYED";
	/**
	 * Tag for pref for the current selected score league so that we know what to display on the scores page if the user manually disables a score league for the sticky score bar
	 */
	private static final String SCORE_LEAGUE_CURRENTLY_SELECTED = "StringTags.SCORE_LEAGUE_CURRENTLY_SELECTED";

    private static final String SCORE_DATE_CURRENTLY_SELECTED = "StringTags.SCORE_DATE_CURRENTLY_SELECTED";

	/**
	 * Tag for pref for the current selected coaches poll league so that we know what to display on the scores page if the user manually disables a coaches poll for scores page
	 */
	private static final String COACHES_POLL_LEAGUE_CURRENTLY_SELECTED = "StringTags.COACHES_POLL_LEAGUE_CURRENTLY_SELECTED";

	/**
	 * Tag for pref for the current selected score league so that we know what to display on the scores page if the user manually disables a score league for the scores front module
	 */
	private static final String SCORE_FRONT_MODULE_LEAGUE_CURRENTLY_SELECTED = "StringTags.SCORE_FRONT_MODULE_LEAGUE_CURRENTLY_SELECTED";

	private static final String SCORE_CONFERENCE_CURRENTLY_SELECTED = "StringTags.SCORE_CONFERENCE_CURRENTLY_SELECTED";

	/**
	 * Shared preferences for notification prefs
	 */
	private static final String QUIET_TIME_SCHEDULE_PREF = "Preferences.QUIET_TIME_SCHEDULE_PREF";
	private static final String QUIET_TIME_FROM_PREF = "Preferences.QUIET_TIME_FROM_PREF";
	private static final String QUIET_TIME_TO_PREF = "Preferences.QUIET_TIME_TO_PREF";
	private static final String MORNING_TREND_TIME = "Preferences.MORNING_TREND_TIME";
	private static final String AFTERNOON_TREND_TIME = "Preferences.AFTERNOON_TREND_TIME";
	private static final String TREND_PREF = "Preferences.TREND_PREF";
	private static final String FOLLOWED_TOPICS_DIGEST_TIME = "Preferences.FOLLOWED_TOPICS_DIGEST_TIME";
    private static final String LATEST_TOPICS_ARTICLE_TIME = "Preferences.LATEST_TOPICS_ARTICLE_TIME";
	private static final String DAILY_ALERT_TIME_PREF = "Preferences.DAILY_ALERT_TIME_PREF";
	private static final String URBAN_AIRSHIP_CHANNEL_ID = "Preferences.UA_CHANNEL_ID";
	private static final String URBAN_AIRSHIP_IN_PRODUCTION = "Preferences.URBAN_AIRSHIP_IN_PRODUCTION";

	/**
	 * Preference for storing publications selected ID
	 */
	public static final String PUBLICATIONS_SELECTED_ID = "Preferences.PUBLICATION_SELECTED_ID";

	/**
	 * Preference for storing publications selected Id list
	 */
	public static final String PUBLICATIONS_SELECTED_LIST = "Preferences.PUBLICATIONS_SELECTED_LIST";


	public static final String PERSONALIZATION_GUID = "Preferences.PERSONALIZATION_GUID";
	protected static final String TEMPLATE_VARIATION = "Preferences.TEMPLATE_VARIATION";

	/**
	 * Key for whether or not night mode is enabled
	 */
	private static final String NIGHT_MODE_ENABLED = "Preferences.NIGHT_MODE_ENABLED";

	/**
	 * Key for the file storage cache size
	 */
	private static final String FILE_STORAGE_CACHE_PREF_KEY = "fileStorageCachePrefKey";

	/**
	 * Whether the caught up modal has been seen
	 */
	private static final String CAUGHT_UP_MODAL_SEEN = "Preferences.CAUGHT_UP_MODAL_SEEN";
	//Newsletter signup
	/**
	 * User's newsletter email
	 */
	private static final String NEWSLETTER_EMAIL = "Preferences.NEWSLETTER_EMAIL";
	private static final String COMPLETED_FEEDBACK_SURVEY_PREF = "Preferences.COMPLETED_FEEDBACK_SURVEY";
	private static final String SET_AD_OR_TABOOLA = "Preferences.AD_OR_TABOOLA_SET";
	/**
	 * Amount of feedback to hold off of showing the feedback content dialog
	 */
	private static final String FEEDBACK_CONTENT_OFFSET = "Preferences.FEEDBACK_CONTENT_OFFSET";

	public static final String APP_RATING_SELECTION = "Preferences.APP_RATING_SELECTION";
	public static final String HAS_SHOWN_SNACKBAR = "Preferences.HAS_SHOWN_SNACKBAR";
	public static final String HAS_RATED_OR_LEFT_FEEDBACK = "Preferences.HAS_RATED_OR_LEFT_FEEDBACK";
	private static final String HAS_SENT_REFERRER_INFO = "Preferences.HAS_SENT_REFERRER_INFO";

	//Keys for app prefs
	private static final String ON_VALUE = "On";

	/**
	 * Key for the content access namespace
	 */
	protected static final String CONTENT_ACCESS_NAMESPACE_TAG = "Preferences.CONTENT_ACCESS_NAMESPACE_TAG";


    /**
     * Whether the ad free toast should be displayed
     */
    private static final String AD_FREE_TOAST = "Preferences.AD_FREE_TOAST";
	private static final String AD_FREE_TOAST_DISMISSALS = "Preferences.AD_FREE_TOAST.DISMISSALS";
	private static final String AD_FREE_TOAST_DISMISSALS_SECONDARY = "Preferences.AD_FREE_TOAST.DISMISSALS_SECONDARY";
    private static final String AD_FREE_TOAST_COUNT = "Preferences.AD_FREE_TOAST_COUNT";
	private static final String AD_FREE_TOAST_COUNT_SECONDARY = "Preferences.AD_FREE_TOAST_COUNT_SECONDARY";
	private static final String AD_FREE_TOAST_PRIMARY_COMPLETE = "Preferences.AD_FREE_TOAST_PRIMARY_COMPLETE";

	public static final String ON_BOARDING_ACKNOWLEDGED = "Preferences.ON_BOARDING_ACKNOWLEDGED_SINCE_4";
	public static final String ON_BOARDING_WEAR_ACKNOWLEDGED = "Preferences.ON_BOARDING_WEAR_ACKNOWLEDGED_NEW_SINCE_4";
	public static final String ON_BOARDING_WEAR_INTERACTED = "Preferences.ON_BOARDING_WEAR_INTERACTED_NEW_SINCE_4";
    public static final String ON_BOARDING_LOCATION_PERMISSION_REQUESTED = "Preferences.ON_BOARDING_LOCATION_PERMISSION_REQUESTED";
	public static final String LOCATION_PERMISSION_BLOCKED = "Preferences.LOCATION_PERMISSION_BLOCKED:";

	private static final String AD_FREE_MODAL = "Preferences.AD_FREE_MODAL";
	private static final String AD_FREE_MODAL_SEEN = "Preferences.AD_FREE_MODAL.SEEN";

	private static final String LOCAL_TRIAL_MODAL_SEEN = "Preferences.LOCAL_TRIAL_MODAL_SEEN";
	private static final String LOCAL_TRIAL_MODAL_RETARGETED = "Preferences.LOCAL_TRIAL_MODAL_RETARGETED";

	//Subscriptions
	private static final String AD_FREE_USER_SUBSCRIPTION = "Preferences.AD_FREE_USER_SUBSCRIPTION";
	private static final String RE_TARGET_AD_FREE_USER_SUBSCRIPTION = "Preferences.RE_TARGET_AD_FREE_USER_SUBSCRIPTION";
	private static final String LOCAL_SUBSCRIPTION = "Preferences.LOCAL_SUBSCRIPTION";
	private static final String RE_TARGET_LOCAL_SUBSCRIPTION = "Preferences.RE_TARGET_LOCAL_SUBSCRIPTION";

	//Keys for user interests
	private static final String PERSONALIZE_TEXT = "Preferences.PERSONALIZE_TEXT";
	private static final String PERSONALIZE_VIDEO = "Preferences.PERSONALIZE_VIDEO";
	private static final String PERSONALIZE_PHOTO = "Preferences.PERSONALIZE_PHOTO";
	private static final String PERSONALIZE_LOCAL = "Preferences.PERSONALIZE_LOCAL";

	private static final String CAUGHT_UP_USER_ED_FRONT_CARD_SEEN = "Preferences.CAUGHT_UP_USER_ED_FRONT_CARD_SEEN";
	private static final String SWIPING_ED_ACKNOWLEDGED = "Preferences.SWIPING_ED_ACKNOWLEDGED";
	private static final String BC_TILE = "Preferences.BC_TILE";

	public static final String CLOSED_BREAKING_NEWS_IDS = "Preferences.CLOSED_BREAKING_NEWS_IDS";
	public static final String METERED_CONTENT_IDS = "Preferences.METERED_CONTENT_IDS";

	private static final String CAUGHT_UP_FROZEN_TIMESTAMP = "Preferences.CAUGHT_UP_FROZEN_TIMESTAMP";
	private static final String CAUGHT_UP_FROZEN_ASSETS = "Preferences.CAUGHT_UP_FROZEN_ASSETS";

	public static final String NEWSLETTER_SIGNUP_STATE = "Preferences.NEWSLETTER_SIGNUP_STATE";

	private static final String DEBUG_SETTINGS_ENABLED = "Preferences.DEBUG_SETTINGS_ENABLED";

	private static final String CONTENT_DEBUG_INFO = "Preferences.CONTENT_DEBUG_INFO";

	//coach mark prefs
	private static final String COACHMARK_HOME_SEEN = "Preferences.COACHMARK_HOME_SEEN";
	private static final String COACHMARK_ARTICLE_SEEN = "Preferences.COACHMARK_ARTICLE_SEEN";

	//feedback offset preferences
	private static final String FEEDBACK_RATING_OFFSET = "Preferences.FEEDBACK_RATING_OFFSET";

	private static final String COACHMARK_MANAGE_SEEN = "Preferences.COACHMARK_MANAGE_SEEN";

	//Paywall Meter
	public static final String USED_METERED_CONTENT_VIEWS = "Preferences.USED_METERED_CONTENT_VIEWS";
	private static final String PAYWALL_METER_RESET_DATE = "Preferences.PAYWALL_METER_RESET_DATE";
	private static final String PAYWALL_METER_EXHAUSTED = "Preferences.PAYWALL_METER_EXHAUSTED";

	private static final String ENABLE_5_DOT_0_FEATURES = "Preferences.ENABLE_5_DOT_0_FEATURES";
	private static final String ENABLE_5_DOT_0_DEMO_MODE = "Preferences.ENABLE_5_DOT_0_DEMO_MODE";

	//Crossword Prefs
	private static final String RECENT_CROSSWORD_PUZZLE = "Preferences.RECENT_CROSSWORD_PUZZLE";
	private static final String USER_INPUT = "Preferences.USER_INPUT";
	private static final String CHEATED_USER_INPUT = "Preferences.CHEATED_USER_INPUT";
	private static final String IN_PROGRESS_PUZZLES = "Preferences.IN_PROGRESS_PUZZLES";
	private static final String TIMER_RETRIEVAL = "Preferences.TIMER_RETRIEVAL";
	private static final String JUMP_TO_NEXT = "Preferences.JUMP_TO_NEXT";
	private static final String SHOW_TIMER = "Preferenes.SHOW_TIMER";
	private static final String SKIP_SQUARE = "Preferences.SKIP_SQUARE";
	private static final String SHOW_MISTAKE = "Preferences.SHOW_MISTAKE";
	private static final String RECENT_CROSSWORDS_HINT_TAB = "Preferences.RECENT_CROSSWORDS_HINT_TAB";

	//searches
	private static final String RECENT_SEARCHES = "Preferences.RECENT_SEARCHES";

	//topics
    private static final String RECENT_SECTIONS = "Preferences.RECENT_SECTIONS";
	private static final String PROMPTED_TOPICS = "Preferences.PROMPTED_TOPICS";


	//followed topics
	private static final String FOLLOWED_TOPICS = "Preferences.FOLLOWED_TOPICS";


    //day mode
    private static final String APP_DAY_MODE_ONLY = "Preferences.APP_DAY_MODE_ONLY";

    //testing prefs
    private static final String REMOTE_CONFIG_URL_SELECTED = "Preferences.REMOTE_CONFIG_URL_SELECTED";
    private static final String REMOTE_CONFIG_URLS_QA = "Preferences.REMOTE_CONFIG_URLS_QA";

    private static final String TARGETING_CONFIG_URL_SELECTED = "Preferences.TARGETING_CONFIG_URL_SELECTED";
    private static final String TARGETING_CONFIG_URLS_QA = "Preferences.TARGETING_CONFIG_URLS_QA";

    private static final String NOTIFICATIONS_MODAL_SEEN = "Preferences.NOTIFICATIONS_MODAL_SEEN";
	private static final String NIGHT_MODE_DIALOG_SEEN = "Preferences.NIGHT_MODE_DIALOG_SEEN";

	private static final String CURRENT_TOPIC_NOTIFICATION = "Preferences.CURRENT_TOPIC_NOTIFICATION";

	private static final String CURRENT_ONETRUST_AUTH_STATUS = "Preferences.CURRENT_ONETRUST_AUTH_STATUS";

	private static final String OFFLINE_READING_ON_LAUNCH = "offlineReadingOnLaunch";

	/**
	 * Description: Init shared preferences
	 *
	 * @param context
	 */
	public static void init(Context context) {
		PreferencesSynchKeeper.initSharedPreferences(context);
	}

	public static String getUseDevCdnAppConfig(Context context) {
		return PreferencesSynchKeeper.getStringPreference(context, USE_DEV_CDN_APP_CONFIG, "Off");
	}

	public static void setUseDevCdnAppConfig(Context context, String mode) {
		PreferencesSynchKeeper.setStringPreference(context, USE_DEV_CDN_APP_CONFIG, mode);
	}

	public static String getApiEnvironmentTag(Context context) {
		return PreferencesSynchKeeper.getStringPreference(context, API_ENVIRONMENT_TAG);
	}

	public static String getContentAccessNamespace(Context context) {
		return PreferencesSynchKeeper.getStringPreference(context, PreferencesManager.CONTENT_ACCESS_NAMESPACE_TAG);
	}

	public static void setApiEnvironmentTag(Context context, String environment) {
		PreferencesSynchKeeper.setStringPreference(context, API_ENVIRONMENT_TAG, environment);
	}

	public static long getFileCacheSize(Context context) {
		return PreferencesSynchKeeper.getLongPreference(context, FILE_STORAGE_CACHE_PREF_KEY);
	}

	public static void setFileCacheSize(Context context, long cacheSize) {
		PreferencesSynchKeeper.setLongPreference(context, FILE_STORAGE_CACHE_PREF_KEY, cacheSize);
	}

	@Deprecated
	public static int getTimesSwipeEducationDisplayed(Context context) {
		return PreferencesSynchKeeper.getIntPreference(context, TIMES_SWIPE_EDUCATION_DISPLAYED);

	}

	@Deprecated
	public static void setTimesSwipeEducationDisplayed(Context context, int timesSwipeEducationDisplayed) {
		PreferencesSynchKeeper.setIntPreference(context, TIMES_SWIPE_EDUCATION_DISPLAYED,
				timesSwipeEducationDisplayed);
	}

	@Deprecated
	public static int getTimesRemoveWeatherLocationEducationDisplayed(Context context) {
		return PreferencesSynchKeeper.getIntPreference(context, TIMES_REMOVE_WEATHER_LOCATION_EDUCATION_DISPLAYED);
	}

	@Deprecated
	public static void setTimesRemoveWeatherLocationEducationDisplayed(Context context, int timesSwipeEducationDisplayed) {
		PreferencesSynchKeeper.setIntPreference(context, TIMES_REMOVE_WEATHER_LOCATION_EDUCATION_DISPLAYED,
				timesSwipeEducationDisplayed);
	}

	public static void setCurrentAppCodeVersion(Context context, int version) {
		PreferencesSynchKeeper.setIntPreference(context, CURRENT_APP_CODE_VERSION_TAG, version);
	}

	public static int getCurrentAppCodeVersion(Context context) {
		return  PreferencesSynchKeeper.getIntPreference(context, CURRENT_APP_CODE_VERSION_TAG);
	}

	@Deprecated
	public static int getTimesPinchWeatherMapEducationDisplayed(Context context) {
		return PreferencesSynchKeeper.getIntPreference(context, TIMES_PINCH_WEATHER_MAP_EDUCATION_DISPLAYED);
	}

	@Deprecated
	public static void setTimesPinchWeatherMapEducationDisplayed(Context context, int timesSwipeEducationDisplayed) {
		PreferencesSynchKeeper.setIntPreference(context, TIMES_PINCH_WEATHER_MAP_EDUCATION_DISPLAYED,
				timesSwipeEducationDisplayed);
	}

	public static String getScoreLeagueCurrentlySelected(Context context) {
		return PreferencesSynchKeeper.getStringPreference(context, SCORE_LEAGUE_CURRENTLY_SELECTED);

	}

	public static void setScoreLeagueCurrentlySelected(Context context, String scoreLeagueCurrentlySelected) {
		PreferencesSynchKeeper.setStringPreference(context, SCORE_LEAGUE_CURRENTLY_SELECTED, scoreLeagueCurrentlySelected);

	}


	public static String getCoachesPollLeagueCurrentlySelected(Context context) {
		return PreferencesSynchKeeper.getStringPreference(context, COACHES_POLL_LEAGUE_CURRENTLY_SELECTED);

	}

	public static void setCoachesPollLeagueCurrentlySelected(Context context, String scoreLeagueCurrentlySelected) {
		PreferencesSynchKeeper.setStringPreference(context, COACHES_POLL_LEAGUE_CURRENTLY_SELECTED, scoreLeagueCurrentlySelected);

	}

	public static String getScoreConferenceCurrentlySelected(Context context) {
		return PreferencesSynchKeeper.getStringPreference(context, SCORE_CONFERENCE_CURRENTLY_SELECTED);

	}

	public static void setScoreConferenceCurrentlySelected(Context context, String scoreConferenceCurrentlySelected) {
		PreferencesSynchKeeper.setStringPreference(context, SCORE_CONFERENCE_CURRENTLY_SELECTED, scoreConferenceCurrentlySelected);

	}

	public static String getScoreFrontModuleLeagueCurrentlySelected(Context context) {
		return PreferencesSynchKeeper.getStringPreference(context, SCORE_FRONT_MODULE_LEAGUE_CURRENTLY_SELECTED);

	}

	public static void setScoreFrontModuleLeagueCurrentlySelected(Context context, String frontModuleLeagueCurrentlySelected) {
		PreferencesSynchKeeper.setStringPreference(context, SCORE_FRONT_MODULE_LEAGUE_CURRENTLY_SELECTED, frontModuleLeagueCurrentlySelected);
	}

	public static String getThemeString(Context context) {
		return PreferencesSynchKeeper.getStringPreference(context, THEME_RESOURCE_TAG);
	}

	public static void setThemeString(Context context, String themeString) {
		PreferencesSynchKeeper.setStringPreference(context, THEME_RESOURCE_TAG, themeString);
	}

	public static boolean hasEverStarted(Context context) {
		// This read also records the first start. The first call ever returns false and stores
		// true, and every later call returns true. A second caller in the same launch will
		// therefore see true.
		boolean hasEverStarted = PreferencesSynchKeeper.getBooleanPreference(context, HAS_EVER_STARTED);

		if (!hasEverStarted) {
			PreferencesSynchKeeper.setBooleanPreference(context, HAS_EVER_STARTED, true);
		}

		return hasEverStarted;
	}

	public static List<Long> getClosedBreakingNewsIds(Context context) {
		String closedBreakingNewsIdsString = PreferencesSynchKeeper.getStringPreference(context, CLOSED_BREAKING_NEWS_IDS);
		// Missing data becomes "" so deserialization sees empty text rather than null.
		if (closedBreakingNewsIdsString == null) {
			closedBreakingNewsIdsString = "";

		}
		return GeneralUtilities.deSerializeLongList(closedBreakingNewsIdsString, ",");
	}

	public static void setClosedBreakingNewsIds(Context context, List<Long> ids) {
		PreferencesSynchKeeper.setStringPreference(context, CLOSED_BREAKING_NEWS_IDS, GeneralUtilities.serializeLongList(ids, ","));
	}


	public static List<Long> getCaughtUpFrozenAssetIds(Context context) {
		String frozenAssets = PreferencesSynchKeeper.getStringPreference(context, CAUGHT_UP_FROZEN_ASSETS);
		// Missing data becomes "" so deserialization sees empty text rather than null.
		if (frozenAssets == null) {
			frozenAssets = "";

		}
		return GeneralUtilities.deSerializeLongList(frozenAssets, ",");
	}

	public static void setCaughtUpFrozenAssetIds(Context context, List<Long> ids) {
		PreferencesSynchKeeper.setStringPreference(context, CAUGHT_UP_FROZEN_ASSETS, GeneralUtilities.serializeLongList(ids, ","));
	}

	public static long getCaughtUpFrozenTime(Context context) {
		return PreferencesSynchKeeper.getLongPreference(context, CAUGHT_UP_FROZEN_TIMESTAMP, 0);
	}

	public static void setCaughtUpFrozenTime(Context context) {
		// This records the current time in milliseconds.
		setCaughtUpFrozenTime(context, new GregorianCalendar().getTimeInMillis());
	}

	public static void setCaughtUpFrozenTime(Context context, long time) {
		PreferencesSynchKeeper.setLongPreference(context, CAUGHT_UP_FROZEN_TIMESTAMP, time);
	}

	public static int getNewsLetterSignUpState(Context context) {
		int newsletterSignupState;
		try {
			newsletterSignupState = PreferencesSynchKeeper.getIntPreference(context, NEWSLETTER_SIGNUP_STATE);
		} catch (ClassCastException ignored) {
			// A value stored under this key as a type other than int makes the read throw. The
			// entry is removed so later reads succeed, and -1 is returned as "no state".
			PreferencesSynchKeeper.removeSharedPreference(context, NEWSLETTER_SIGNUP_STATE);
			newsletterSignupState = -1;
		}

		return newsletterSignupState;
	}

	public static void setNewsLetterSignUpState(Context context, int signupState) {
		PreferencesSynchKeeper.setIntPreference(context, NEWSLETTER_SIGNUP_STATE, signupState);
	}

	public static void setNewsletterEmail(Context context, String newsletterEmail) {
		PreferencesSynchKeeper.setStringPreference(context, NEWSLETTER_EMAIL, newsletterEmail);
	}

	public static String getNewsletterEmail(Context context) {
		return PreferencesSynchKeeper.getStringPreference(context, NEWSLETTER_EMAIL);
	}

	public static void setUaChannelId(Context context, String uaChannelId) {
		PreferencesSynchKeeper.setStringPreference(context, URBAN_AIRSHIP_CHANNEL_ID, uaChannelId);
	}

	public static String getUaChannelId(Context context) {
		return PreferencesSynchKeeper.getStringPreference(context, URBAN_AIRSHIP_CHANNEL_ID);
	}

	public static void setAdobeClientId(Context context, String clientId) {
		PreferencesSynchKeeper.setStringPreference(context, ADOBE_CLIENT_ID, clientId);
	}

	public static String getAppRatingSelection(Context context) {
		return PreferencesSynchKeeper.getStringPreference(context, APP_RATING_SELECTION);
	}

	public static void setAppRatingSelection(Context context, String appRatingSelection) {
		PreferencesSynchKeeper.setStringPreference(context, APP_RATING_SELECTION, appRatingSelection);
	}

	public static void setSnackbarDismissalCount(Context context, int count) {
		PreferencesSynchKeeper.setIntPreference(context, HAS_SHOWN_SNACKBAR, count);
	}

	public static int getSnackbarDismissmalCount(Context context) {
		return PreferencesSynchKeeper.getIntPreference(context, HAS_SHOWN_SNACKBAR);
	}

	public static void rateOrLeaveFeedback(Context context, boolean value) {
		PreferencesSynchKeeper.setBooleanPreference(context, HAS_RATED_OR_LEFT_FEEDBACK, value);
	}

	public static boolean hasRatedOrLeftFeedback(Context context) {
		return PreferencesSynchKeeper.getBooleanPreference(context, HAS_RATED_OR_LEFT_FEEDBACK, false);
	}

	public static void referrerInfoSent(Context context, boolean value) {
		PreferencesSynchKeeper.setBooleanPreference(context, HAS_SENT_REFERRER_INFO, value);
	}

	public static boolean hasSentReferrerInfo(Context context) {
		return PreferencesSynchKeeper.getBooleanPreference(context, HAS_SENT_REFERRER_INFO, false);
	}

	/**
	 * Description: Whether shared preferences contain user weather locations
	 *
	 * @param context
	 * @return
	 */
	public static boolean containsWeatherLocations(Context context) {
		return PreferencesSynchKeeper.sharedPreferencesContains(context, WEATHER_LOCATIONS);
	}

	/**
	 * Description: Gets user weather locations
	 *
	 * @param context
	 * @return
	 */
	public static ArrayList<Location> getWeatherLocations(Context context) {
		ArrayList<Location> locations = new ArrayList<Location>();
		String weatherLocations = PreferencesSynchKeeper.getStringPreference(context, WEATHER_LOCATIONS);
		if (weatherLocations != null && (weatherLocations.length() > 0)) {
			// The pipe is escaped because split takes a regular expression. Entries that do not
			// decode to four fields are skipped rather than failing the whole list.
			String[] locationArray = weatherLocations.split("\\|");
			for (String location : locationArray) {
				Location loc = desemiserializeWeatherLoc(location);
				if (loc != null) {
					locations.add(loc);
				}
			}
		}
		return locations;
	}

	/**
	 * Description: Sets user weather locations
	 *
	 * @param context
	 * @param weatherLocations
	 */
	public static void setWeatherLocations(Context context, List<Location> weatherLocations) {
		// The size is only an initial capacity hint. Entries are separated by '|' with no trailing
		// separator, so an empty list stores "".
		StringBuilder sb = new StringBuilder(weatherLocations.size());
		for (int i = 0; i < weatherLocations.size(); i++) {
			sb.append(semiserializeWeatherLoc(weatherLocations.get(i)));
			if (i < weatherLocations.size() - 1) {
				sb.append("|");
			}
		}
		PreferencesSynchKeeper.setStringPreference(context, WEATHER_LOCATIONS, sb.toString());
	}

	/**
	 * Description: Serializes a weather location into a shortened form of a Location object
	 * where only the accuWeatherLocationId, city, admin area and country are used
	 *
	 * @param location
	 * @return
	 */
	public static String semiserializeWeatherLoc(Location location) {
		// Fields are joined with ':' in the order id, city, admin area, country, and whole entries
		// are joined with '|' in setWeatherLocations. A null getter result is written as the text
		// "null".
		StringBuilder loc = new StringBuilder();
		loc.append(location.getAccuWeatherLocationId());
		loc.append(":");
		loc.append(location.getCity());
		loc.append(":");
		loc.append(location.getAdminArea());
		loc.append(":");
		loc.append(location.getCountry());

		return loc.toString();
	}

	/**
	 * Description: Restores a weather location from its shortened form
	 *
	 * @param location
	 * @return
	 */
	public static Location desemiserializeWeatherLoc(String location) {
		return desemiserializeWeatherLoc(location, false);
	}

	/**
	 * Description: Restores a weather location from its shortened form
	 *
	 * @param location
	 * @param isLive
	 * @return the location, or null if the string does not have four fields
	 */
	public static Location desemiserializeWeatherLoc(String location, boolean isLive) {
		// String.split drops trailing empty fields. An entry whose admin area and country are both
		// empty, such as "id:city::", therefore yields two fields and is rejected. A field that
		// itself contains ':' gives more than four fields and is also rejected.
		String[] locationArray = location.split(":");
		if (locationArray[0] != null && locationArray.length == 4) {
			// The id is stored first in the string but is passed last here. This order must match
			// semiserializeWeatherLoc.
			return Location.createLocation(locationArray[1], locationArray[2], locationArray[3], locationArray[0], isLive);
		} else {
			return null;
		}
	}

	/**
	 * Description: Gets the index of the weather location selected
	 *
	 * @param context
	 * @return
	 */
	public static int getSelectedWeatherLocation(Context context) {
		int ret = PreferencesSynchKeeper.getIntPreference(context, SELECTED_WEATHER_LOCATION);
		// Negative values, including the unset case, are clamped to the first location, index 0.
		return (ret >= 0) ? ret : 0;
	}

	/**
	 * Description: Sets the index of the weather location selected
	 *
	 * @param context
	 * @param selectedWeatherLocation
	 */
	public static void setSelectedWeatherLocation(Context context, int selectedWeatherLocation) {
		PreferencesSynchKeeper.setIntPreference(context, SELECTED_WEATHER_LOCATION, selectedWeatherLocation);
	}

	public static boolean containsSelectedWeatherLocation(Context context) {
		return PreferencesSynchKeeper.sharedPreferencesContains(context, SELECTED_WEATHER_LOCATION);
	}

	/**
	 * Description: Gets weather temperature preference
	 *
	 * @param context
	 * @return
	 */
	public static Weather.TempPreference getTempPreference(Context context) {
		Weather.TempPreference tempPref = Weather.TempPreference.FAHRENHEIT;
		try {
			// Enum.valueOf throws on a null name (nothing stored) and on an unknown name. Both
			// cases fall back to FAHRENHEIT. The setter stores name(), so stored values
			// round-trip.
			tempPref = Weather.TempPreference.valueOf(PreferencesSynchKeeper.getStringPreference(context, WEATHER_TEMP_PREF));
		} catch (Exception e) {
		}

		return tempPref;
	}

	/**
	 * Description: Sets weather temperature preference
	 *
	 * @param context
	 * @param tempPref
	 */
	public static void setTempPreference(Context context, Weather.TempPreference tempPref) {
		PreferencesSynchKeeper.setStringPreference(context, WEATHER_TEMP_PREF, tempPref.name());
	}

	/**
	 * Description: Retrieve the last download json all time preference
	 *
	 * @param context
	 * @return
	 */
	public static String getLastDownloadAllTime(Context context) {
		return PreferencesSynchKeeper.getStringPreference(context, LAST_DOWNLOAD_ALL_TIME_TAG);
	}

	/**
	 * Description: Set the last download json all time preference
	 *
	 * @param context
	 * @param time
	 */
	public static void setLastDownloadAllTime(Context context, String time) {
		PreferencesSynchKeeper.setStringPreference(context, LAST_DOWNLOAD_ALL_TIME_TAG, time);
	}

	/**
	 * Description: Get the last known zip code preference
	 *
	 * @param context
	 * @return
	 */
	public static String getLastKnownZip(Context context) {
		return PreferencesSynchKeeper.getStringPreference(context, LAST_KNOWN_ZIP);
	}

	/**
	 * Description: Set the last known zip code preference
	 *
	 * @param context
	 * @param zip
	 */
	public static void setLastKnownZip(Context context, String zip) {
		PreferencesSynchKeeper.setStringPreference(context, LAST_KNOWN_ZIP, zip);
	}

    /**
     * Description: Get the last live weather location preference
     *
     * @param context
     * @return
     */
    public static Location getLastLiveWeatherLocation(Context context) {
        String lastLiveLoc = PreferencesSynchKeeper.getStringPreference(context, LAST_LIVE_WEATHER_LOCATION);

        if(lastLiveLoc != null) {
            return desemiserializeWeatherLoc(lastLiveLoc, true);
        }
        return null;
    }

    /**
     * Description: Set the last live weather location preference
     *
     * @param context
     * @param liveLocation
     */
    public static void setLastLiveWeatherLocation(Context context, Location liveLocation) {
		// This uses the same single-entry format as the location list, so
		// getLastLiveWeatherLocation can decode it with isLive set to true.
		PreferencesSynchKeeper.setStringPreference(context, LAST_LIVE_WEATHER_LOCATION, semiserializeWeatherLoc(liveLocation));
    }

	/**
	 * Description: Retrieve the last known latitude and longitude preference.
	 *
	 * @param context
	 * @return
	 */
	public static double[] getLastKnownLatLongDecoded(Context context) {
		String lastLatLongString = PreferencesSynchKeeper.getStringPreference(context, LAST_KNOWN_LATLONG);
		// Null is returned when no value is stored, when there are not exactly two '|' separated
		// parts, or when either part is not a number.
		if (lastLatLongString == null) {
			return null;
		}
		String[] split = lastLatLongString.split("\\|");
		if (split.length != 2) {
			return null;
		}
		double[] latlong = new double[2];
		try {
			latlong[0] = Double.valueOf(split[0]);
			latlong[1] = Double.valueOf(split[1]);
			return latlong;
		} catch (NumberFormatException exception) {
			return null;
		}
	}

	/**
	 * Description: Get the last known lat/long pair, concatenated into a string in the format "lat|long"
	 *
	 * @param context
	 * @return
	 */
	public static String getLastKnownLatLongString(Context context) {
		String latlong = PreferencesSynchKeeper.getStringPreference(context, LAST_KNOWN_LATLONG);
		// When nothing is stored, "-1.0|-1.0" is returned in place of null.
		return latlong == null ? "-1.0|-1.0" :
				latlong;
	}

	/**
	 * Description: Set the last known latitude and longitude preference
	 *
	 * @param context
	 * @param latlong
	 */
	public static void setLastKnownLatLong(Context context, double[] latlong) {
		// Null or short arrays are ignored. Only the first two elements are used, so {40.7, -74.0}
		// is stored as "40.7|-74.0".
		if (latlong == null || latlong.length < 2) {
			return;
		}

		String latlongString = latlong[0] + "|" + latlong[1];

		PreferencesSynchKeeper.setStringPreference(context, LAST_KNOWN_LATLONG, latlongString);
	}

	/**
	 * Description: Get the all time launch counter preference
	 *
	 * @param context
	 * @return
	 */
	public static int getLaunchCounterAllTime(Context context) {
		return PreferencesSynchKeeper.getIntPreference(context, LAUNCH_COUNTER_ALL_TIME);
	}

	public static void incrementLaunchCounterAllTime(Context context) {
		int launchCounter = getLaunchCounterAllTime(context);
		// A stored -1 is treated as no count yet. The counter starts from 0 and today's date is
		// recorded as the install date, so the first launch stores 1.
		if (launchCounter == -1) {
			launchCounter = 0;
			setInstallDate(context);
		}
		launchCounter++;
		PreferencesSynchKeeper.setIntPreference(context, LAUNCH_COUNTER_ALL_TIME, launchCounter);
	}

	public static int getLaunchCounterSinceUpgrade(Context context) {
		return PreferencesSynchKeeper.getIntPreference(context, LAUNCH_COUNTER_SINCE_UPGRADE);
	}

	public static void incrementLaunchCounterSinceUpgrade(Context context) {
		int launchCounter = getLaunchCounterSinceUpgrade(context);
		// As with the all-time counter, a -1 here also writes today's date as the install date,
		// replacing any earlier value.
		if (launchCounter == -1) {
			launchCounter = 0;
			setInstallDate(context);
		}
		launchCounter++;
		PreferencesSynchKeeper.setIntPreference(context, LAUNCH_COUNTER_SINCE_UPGRADE, launchCounter);
	}

	public static void resetLaunchCounterSinceUpgrade(Context context) {
		PreferencesSynchKeeper.setIntPreference(context, LAUNCH_COUNTER_SINCE_UPGRADE, 0);
	}

	public static int getLaunchCounterSinceAdFreeMessage(Context context) {
		return PreferencesSynchKeeper.getIntPreference(context, LAUNCH_COUNTER_SINCE_AD_FREE_MESSAGE);
	}

	public static void incrementLaunchCounterSinceAdFreeMessage(Context context) {
		int launchCounter = getLaunchCounterSinceAdFreeMessage(context);
		launchCounter++;
		PreferencesSynchKeeper.setIntPreference(context, LAUNCH_COUNTER_SINCE_AD_FREE_MESSAGE, launchCounter);
	}

	public static void resetLaunchCountSinceAdFreeMessage(Context context) {
		PreferencesSynchKeeper.setIntPreference(context, LAUNCH_COUNTER_SINCE_AD_FREE_MESSAGE, 0);
	}


	/**
	 * Description: Gets the screen preference
	 *
	 * @param context
	 * @return
	 */
	public static String getScreenSize(Context context) {
		String screenSize = PreferencesSynchKeeper.getStringPreference(context, SCREEN_SIZE);
		// Never returns null. Stored values look like "1080x1920".
		return screenSize == null ? "" : screenSize;
	}

	/**
	 * Description: Set whether the caughtup page entry modal has been seen
	 *
	 * @param context
	 * @param value
	 */
	public static void setCaughtUpModalSeen(Context context, boolean value) {
		PreferencesSynchKeeper.setBooleanPreference(context, CAUGHT_UP_MODAL_SEEN, value);
	}

	/**
	 * Description: Whether the caughtup page entry modal has been seen
	 *
	 * @param context
	 * @return
	 */
	public static boolean hasCaughtUpModalBeenSeen(Context context) {
		return PreferencesSynchKeeper.getBooleanPreference(context, CAUGHT_UP_MODAL_SEEN, false);
	}

	/**
	 * Set whether the ad free modal should be displayed on launch
	 *
	 * @param context
	 * @param value
	 */
	public static void setAdFreeModalToDisplay(Context context, boolean value) {
		PreferencesSynchKeeper.setBooleanPreference(context, AD_FREE_MODAL, value);
	}

	/**
	 * Whether the ad free modal has been triggered to display on launch
	 *
	 * @param context
	 * @return
	 */
	public static boolean shouldDisplayAdFreeModal(Context context) {
		return PreferencesSynchKeeper.getBooleanPreference(context, AD_FREE_MODAL, false);
	}

	/**
	 * Set whether the ad free modal has been display on launch
	 *
	 * @param context
	 * @param value
	 */
	public static void setAdFreeModalSeen(Context context, boolean value) {
		PreferencesSynchKeeper.setBooleanPreference(context, AD_FREE_MODAL_SEEN, value);
	}

	/**
	 * Whether the ad free modal has been seen
	 *
	 * @param context
	 * @return
	 */
	public static boolean hasAdFreeModalBeenSeen(Context context) {
		return PreferencesSynchKeeper.getBooleanPreference(context, AD_FREE_MODAL_SEEN, false);
	}

	public static void setLocalTrialModalSeen(Context context, boolean value) {
		PreferencesSynchKeeper.setBooleanPreference(context, LOCAL_TRIAL_MODAL_SEEN, value);
	}

	public static boolean hasLocalTrialModalBeenSeen(Context context) {
		return PreferencesSynchKeeper.getBooleanPreference(context, LOCAL_TRIAL_MODAL_SEEN, false);
	}

	public static void setLocalTrialModalRetargeted(Context context, boolean value) {
		PreferencesSynchKeeper.setBooleanPreference(context, LOCAL_TRIAL_MODAL_RETARGETED, value);
	}

	public static boolean hasLocalTrialModalBeenReTargeted(Context context) {
		return PreferencesSynchKeeper.getBooleanPreference(context, LOCAL_TRIAL_MODAL_RETARGETED, false);
	}

    /**
     * Set whether the ad free toast should be displayed on launch
     *
     * @param context
     * @param value
     */
    public static void setAdFreeToastToDisplay(Context context, boolean value) {
        PreferencesSynchKeeper.setBooleanPreference(context, AD_FREE_TOAST, value);
    }

    /**
     * Whether the ad free toast has been triggered to display on launch
     *
     * @param context
     * @return
     */
    public static boolean shouldDisplayAdFreeToast(Context context) {
        return PreferencesSynchKeeper.getBooleanPreference(context, AD_FREE_TOAST, false);
    }

	/**
	 * Increase number of times the ad free paywall toast has been dismissed
	 *
	 * @param context
	 */
	public static void incrementPrimaryAdFreeToastDismissals(Context context) {
		int incrementedValue = getPrimaryAdFreeToastDismissalCount(context);
		incrementedValue++;
		PreferencesSynchKeeper.setIntPreference(context, AD_FREE_TOAST_DISMISSALS, incrementedValue);
	}

	/**
	 * Increase number of times the ad free paywall toast has been dismissed
	 *
	 * @param context
	 */
	public static void incrementSecondaryAdFreeToastDismissals(Context context) {
		int incrementedValue = getSecondaryAdFreeToastDismissalCount(context);
		incrementedValue++;
		PreferencesSynchKeeper.setIntPreference(context, AD_FREE_TOAST_DISMISSALS_SECONDARY, incrementedValue);
	}

	public static void clearAdFreeToastDismissals(Context context) {
		PreferencesSynchKeeper.setIntPreference(context, PreferencesManager.AD_FREE_TOAST_DISMISSALS, 0);
		PreferencesSynchKeeper.setIntPreference(context, PreferencesManager.AD_FREE_TOAST_DISMISSALS_SECONDARY, 0);
	}

	/**
	 * Number of times the ad free toast has been dismissed
	 *
	 * @param context
	 * @return
	 */
	public static int getPrimaryAdFreeToastDismissalCount(Context context) {
		return PreferencesSynchKeeper.getIntPreference(context, AD_FREE_TOAST_DISMISSALS, 0);
	}

	/**
	 * Number of times the ad free toast has been dismissed
	 *
	 * @param context
	 * @return
	 */
	public static int getSecondaryAdFreeToastDismissalCount(Context context) {
		return PreferencesSynchKeeper.getIntPreference(context, AD_FREE_TOAST_DISMISSALS_SECONDARY, 0);
	}

    /**
     * Increase number of times the ad free paywall toast has been seen
     *
     * @param context
     */
    public static void incrementPrimaryAdFreeToastCount(Context context) {
        int incrementedValue = getPrimaryAdFreeToastCount(context);
        incrementedValue++;
        PreferencesSynchKeeper.setIntPreference(context, AD_FREE_TOAST_COUNT, incrementedValue);
    }

	/**
	 * Increase number of times the ad free paywall toast has been seen
	 *
	 * @param context
	 */
	public static void incrementSecondaryAdFreeToastCount(Context context) {
		int incrementedValue = getSecondaryAdFreeToastCount(context);
		incrementedValue++;
		PreferencesSynchKeeper.setIntPreference(context, AD_FREE_TOAST_COUNT_SECONDARY, incrementedValue);
	}

	public static void clearAdFreeToastCount(Context context) {
		PreferencesSynchKeeper.setIntPreference(context, PreferencesManager.AD_FREE_TOAST_COUNT, 0);
		PreferencesSynchKeeper.setIntPreference(context, PreferencesManager.AD_FREE_TOAST_COUNT_SECONDARY, 0);
	}

	/**
	 * Number of times the ad free toast has been seen
	 *
	 * @param context
	 * @return
	 */
	public static int getPrimaryAdFreeToastCount(Context context) {
		return PreferencesSynchKeeper.getIntPreference(context, AD_FREE_TOAST_COUNT, 0);
	}

    /**
     * Number of times the ad free toast has been seen
     *
     * @param context
     * @return
     */
    public static int getSecondaryAdFreeToastCount(Context context) {
        return PreferencesSynchKeeper.getIntPreference(context, AD_FREE_TOAST_COUNT_SECONDARY, 0);
    }

	/**
	 * Mark the primary flow as complete
	 *
	 * @param context
	 * @param complete
	 */
	public static void setPrimaryAdFreeToastComplete(Context context, boolean complete) {
		PreferencesSynchKeeper.setBooleanPreference(context, AD_FREE_TOAST_PRIMARY_COMPLETE, complete);
	}

	/**
	 * Whether the primary flow is complete
	 *
	 * @param context
	 * @return
	 */
	public static boolean isPrimaryAdFreeToastComplete(Context context) {
		return PreferencesSynchKeeper.getBooleanPreference(context, AD_FREE_TOAST_PRIMARY_COMPLETE, false);
	}

	/**
	 * Description: Whether the coach mark in home has been seen
	 *
	 * @param context
	 * @return
	 */
	public static boolean hasCoachMarkInHomeSeen(Context context) {
        // The testing override reports the tooltip as seen so it is never shown, whatever is
        // stored.
        if (TestingRuntimeVariablesUtility.FrontActivity.hideTooltips()){
            return true;
        } else {
            return PreferencesSynchKeeper.getBooleanPreference(context, COACHMARK_HOME_SEEN, false);
        }
	}

	/**
	 * Description: Whether the coach mark in article has been seen
	 *
	 * @param context
	 * @return
	 */
	public static boolean hasCoachMarkInArticleSeen(Context context) {
        // The testing override reports the tooltip as seen so it is never shown, whatever is
        // stored.
        if (TestingRuntimeVariablesUtility.FrontActivity.hideTooltips()){
            return true;
        } else {
        return PreferencesSynchKeeper.getBooleanPreference(context, COACHMARK_ARTICLE_SEEN, false);
        }
	}

	/**
	 * Description: Sets whether the coach mark in home has been seen
	 *
	 * @param context
	 */
	public static void setCoachMarkHomeSeen(Context context, boolean value) {
		PreferencesSynchKeeper.setBooleanPreference(context, COACHMARK_HOME_SEEN, value);
	}

	/**
	 * Description: Sets whether the coach mark in article has been seen
	 *
	 * @param context
	 */
	public static void setCoachmarkArticleSeen(Context context, boolean value) {
		PreferencesSynchKeeper.setBooleanPreference(context, COACHMARK_ARTICLE_SEEN, value);
	}

	/**
	 * Description: Whether the coach mark from Manage page has been seen
	 *
	 * @param context
	 * @return
	 */
	public static boolean hasCoachMarkManageSeen(Context context) {
        // The testing override reports the tooltip as seen so it is never shown, whatever is
        // stored.
        if (TestingRuntimeVariablesUtility.FrontActivity.hideTooltips()){
            return true;
        } else {
            return PreferencesSynchKeeper.getBooleanPreference(context, COACHMARK_MANAGE_SEEN, false);
        }
	}

	/**
	 * Description: Sets whether the coach mark from Manage has been seen
	 *
	 * @param context
	 */
	public static void setCoachMarkManageSeen(Context context, boolean value) {
		PreferencesSynchKeeper.setBooleanPreference(context, COACHMARK_MANAGE_SEEN, value);
	}

	/**
	 * Description: Whether the User Education Front page tile for caught up has been viewed.
	 *
	 * @param context
	 * @return
	 */
	public static boolean hasCaughtUpFrontCardSeen(Context context) {
		return PreferencesSynchKeeper.getBooleanPreference(context, CAUGHT_UP_USER_ED_FRONT_CARD_SEEN, false);
	}

	/**
	 * Description: Sets whether or not the caught up front page tile has been viewed
	 *
	 * @param context
	 * @param value
	 */
	public static void setCaughtUpUserEdFrontCardSeen(Context context, boolean value) {
		PreferencesSynchKeeper.setBooleanPreference(context, CAUGHT_UP_USER_ED_FRONT_CARD_SEEN, value);
	}

	/**
	 * Description: Sets the screen preference
	 *
	 * @param context
	 * @param screenWidth
	 * @param screenHeight
	 */
	public static void setScreenSize(Context context, int screenWidth, int screenHeight) {
		// The stored format is width "x" height, for example "1080x1920".
		PreferencesSynchKeeper.setStringPreference(context, SCREEN_SIZE, screenWidth + "x" + screenHeight);
	}

	/**
	 * Description: Get application first install date preference
	 *
	 * @param context
	 * @return
	 */
	public static Calendar getInstallDate(Context context) {
		String dateString = PreferencesSynchKeeper.getStringPreference(context, INSTALL_DATE);
		Calendar installDate = Calendar.getInstance();
		// When no install date is stored, today's date is stored and used.
		if (dateString == null) {
			dateString = setInstallDate(context);
		}
		try {
			// The date is parsed at midnight in the default time zone, so the returned calendar
			// carries no time of day.
			installDate.setTime(new SimpleDateFormat("MM/dd/yyyy", Locale.US).parse(dateString));
		} catch (ParseException e) {
			e.printStackTrace();
			// If the stored text cannot be parsed, the calendar keeps the current time and the
			// stored value is overwritten with today's date.
			PreferencesSynchKeeper.setStringPreference(context, INSTALL_DATE,
					new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(installDate.getTime()));
		}
		return installDate;
	}

	/**
	 * Description: Set application first install date preference
	 *
	 * @param context
	 * @return install date as string
	 */
	private static String setInstallDate(Context context) {
		Calendar installDate = Calendar.getInstance();
		String dateString = (new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(installDate.getTime()));
		PreferencesSynchKeeper.setStringPreference(context, INSTALL_DATE, dateString);
		return dateString;
	}

	/**
	 * Description: Gets date of last page access
	 *
	 * @param context
	 * @return
	 */
	public static Date getLastAccessDate(Context context) {
		long dateLong = PreferencesSynchKeeper.getLongPreference(context, LAST_USE_DATE);
		// Any negative stored value is treated as never accessed and returns null.
		return (dateLong > -1) ? new Date(dateLong) : null;
	}

	/**
	 * Description: Sets date of last page access
	 *
	 * @param context
	 * @param date
	 */
	public static void setLastAccessDate(Context context, Date date) {
		// The date must be non-null.
		PreferencesSynchKeeper.setLongPreference(context, LAST_USE_DATE, date.getTime());
	}

	/**
	 * Description: Checks whether the provided key exists in shared preferences
	 *
	 * @param context
	 * @param key
	 * @return
	 */
	public static Boolean containsAlertPref(Context context, String key) {
		return PreferencesSynchKeeper.sharedPreferencesContains(context, key);
	}

	/**
	 * Description: Updates shared preferences value for alert key
	 *
	 * @param context
	 * @param key
	 * @param newValue
	 */
	public static void setAlertPref(Context context, String key, boolean newValue) {
		PreferencesSynchKeeper.setBooleanPreference(context, key, newValue);
	}

	/**
	 * Description: Gets boolean value for daily quiet time schedule preference
	 *
	 * @param context
	 * @return
	 */
	public static boolean getQuietTimePref(Context context) {
		return PreferencesSynchKeeper.getBooleanPreference(context, QUIET_TIME_SCHEDULE_PREF);
	}

	/**
	 * Description: Sets boolean value for quiet time schedule preference
	 *
	 * @param context
	 * @param newValue
	 */
	public static void setQuietTimePref(Context context, boolean newValue) {
		PreferencesSynchKeeper.setBooleanPreference(context, QUIET_TIME_SCHEDULE_PREF, newValue);
	}

	public static Date[] getQuietTimeInterval(Context context, Date[] result) {
		// A caller-supplied array is reused and must hold at least two elements. Index 0 is the
		// start and index 1 the end.
		if (result == null) {
			result = new Date[2];
		}
		Calendar cal = Calendar.getInstance();
		// The stored values are full millisecond times. With the 10 PM to 7 AM defaults, the end
		// falls earlier in the day than the start, because quiet time crosses midnight.
		cal.setTimeInMillis(getQuietTimeFromPref(context));
		result[0] = cal.getTime();
		cal.setTimeInMillis(getQuietTimeToPref(context));
		result[1] = cal.getTime();
		return result;
	}

	public static void setOfflineReadingOnLaunch(Context context, boolean newValue) {
		PreferencesSynchKeeper.setBooleanPreference(context, OFFLINE_READING_ON_LAUNCH, newValue);
	}

	public static boolean getOfflineReadingOnLaunch(Context context) {
		return PreferencesSynchKeeper.getBooleanPreference(context, OFFLINE_READING_ON_LAUNCH);
	}

	/**
	 * Description: Set quiet time FROM time preference as millis
	 *
	 * @param context
	 * @param timeMillis
	 */
	public static void setQuietTimeFromPref(Context context, long timeMillis) {
		PreferencesSynchKeeper.setLongPreference(context, QUIET_TIME_FROM_PREF, timeMillis);
	}

	/**
	 * Description: Get quiet time FROM time preference as millis, 10 PM if not set
	 *
	 * @param context
	 * @return
	 */
	public static long getQuietTimeFromPref(Context context) {
		// When unset, this falls back to 10 PM on January 1, 1970 in the default time zone, or 0
		// if the default failed to parse.
		return PreferencesSynchKeeper.getLongPreference(context, QUIET_TIME_FROM_PREF, QUIET_TIME_FROM_DEFAULT);
	}

	/**
	 * Description: Set quiet time TO time preference as millis
	 *
	 * @param context
	 * @param timeMillis
	 */
	public static void setQuietTimeToPref(Context context, long timeMillis) {
		PreferencesSynchKeeper.setLongPreference(context, QUIET_TIME_TO_PREF, timeMillis);
	}

	/**
	 * Description: Get quiet time TO time preference as millis, 7 AM if not set
	 *
	 * @param context
	 * @return
	 */
	public static long getQuietTimeToPref(Context context) {
		// When unset, this falls back to 7 AM on January 1, 1970 in the default time zone, or 0 if
		// the default failed to parse.
		return PreferencesSynchKeeper.getLongPreference(context, QUIET_TIME_TO_PREF, QUIET_TIME_TO_DEFAULT);
	}

	/**
	 * Sets that onBoarding tasks have been acknowledged
	 *
	 * @param context
	 * @param onBoardingAcknowledged
	 */
	public static void setOnBoardingAcknowledged(Context context, boolean onBoardingAcknowledged) {
		PreferencesSynchKeeper.setBooleanPreference(context, ON_BOARDING_ACKNOWLEDGED, onBoardingAcknowledged);
	}

	/**
	 * @param context
	 * @return if the user has seen and acknowledged the phone onboarding screens
	 */
	public static boolean getOnBoardingAcknowledged(Context context) {
        // The testing override skips onboarding by reporting it as acknowledged.
        if (TestingRuntimeVariablesUtility.FrontActivity.bypassOnboarding()) {
            return true;
        } else {
            return PreferencesSynchKeeper.getBooleanPreference(context, ON_BOARDING_ACKNOWLEDGED, false);
        }
	}

	/**
	 * Sets that the wearable onboarding screen has been acknowledged
	 *
	 * @param context
	 * @param isAcknowledged
	 */
	public static void setOnBoardingWearAcknowledged(Context context, boolean isAcknowledged) {
		PreferencesSynchKeeper.setBooleanPreference(context, ON_BOARDING_WEAR_ACKNOWLEDGED, isAcknowledged);
	}

	/**
	 * @param context
	 * @return if the user has seen and acknowledged the wearable onboarding screen
	 */
	public static boolean getOnBoardingWearAcknowledged(Context context) {
		return PreferencesSynchKeeper.getBooleanPreference(context, ON_BOARDING_WEAR_ACKNOWLEDGED, false);
	}

	/**
	 * Sets that the wearable onboarding screen has been interacted with
	 *
	 * @param context
	 * @param isInteracted
	 */
	public static void setOnBoardingWearInteracted(Context context, boolean isInteracted) {
		PreferencesSynchKeeper.setBooleanPreference(context, ON_BOARDING_WEAR_INTERACTED, isInteracted);
	}

	/**
	 * @param context
	 * @return if the user has interacted with the wearable onboarding screen
	 */
	public static boolean getOnBoardingWearInteracted(Context context) {
		return PreferencesSynchKeeper.getBooleanPreference(context, ON_BOARDING_WEAR_INTERACTED);
	}

    /**
     * @param context
     * @return whether or not the location permissioning has been completed during onboarding.
     */
    public static boolean getOnBoardingLocationPermissionRequested(Context context) {
        return PreferencesSynchKeeper.getBooleanPreference(context, ON_BOARDING_LOCATION_PERMISSION_REQUESTED);
    }

    /**
     * Sets that the location permission requirement has been requested or not.
     *
     * @param context
     * @param isRequested
     */
    public static void setOnBoardingLocationPermissionRequested(Context context, boolean isRequested) {
        PreferencesSynchKeeper.setBooleanPreference(context, ON_BOARDING_LOCATION_PERMISSION_REQUESTED, isRequested);
    }

	/**
	 * Sets that the location permission had been blocked
	 *
	 * @param context
	 * @param isBlocked
	 */
	public static void setPermissionBlocked(Context context, String permission, boolean isBlocked) {
		// The key is the prefix, which ends in ':', plus the permission name, so each permission
		// has its own flag.
		PreferencesSynchKeeper.setBooleanPreference(context, LOCATION_PERMISSION_BLOCKED + permission, isBlocked);
	}

	/**
	 * @param context
	 * @return whether or not the permission had been blocked earlier
	 */
	public static boolean getPermissionBlocked(Context context, String permission) {
		return PreferencesSynchKeeper.getBooleanPreference(context, LOCATION_PERMISSION_BLOCKED + permission);
	}

	/**
	 * @param context
	 * @return whether the trend preference is turned on
	 */
	public static boolean getWearableNotificationActive(Context context) {
		return PreferencesSynchKeeper.getBooleanPreference(context, TREND_PREF);
	}

	/**
	 * @param context
	 * @param isNotificationActive set whether the trend preference is turned on
	 */
	public static void setWearableNotificationActive(Context context, boolean isNotificationActive) {
		PreferencesSynchKeeper.setBooleanPreference(context, TREND_PREF, isNotificationActive);
	}

	/**
	 * Gets the wearable notification morning time preference as a long, if available.
	 * If not, returns the passed default value
	 *
	 * @param context
	 * @param defaultValue
	 * @return morning trend time preference to use
	 */
	public static long getWearableNotificationMorningTime(Context context, long defaultValue) {
		long morningValue = PreferencesSynchKeeper.getLongPreference(context, MORNING_TREND_TIME);

		// -1 is treated as unset, in which case the caller's default is used.
		return morningValue != -1 ? morningValue : defaultValue;
	}

	/**
	 * Gets the wearable notification afternoon time preference as a long, if available.
	 * If not, returns the passed default value
	 *
	 * @param context
	 * @param defaultValue
	 * @return afternoon trend time preference to use
	 */
	public static long getWearableNotificationEveningTime(Context context, long defaultValue) {
		long vacationValue = PreferencesSynchKeeper.getLongPreference(context, AFTERNOON_TREND_TIME);

		// -1 is treated as unset, in which case the caller's default is used.
		return vacationValue != -1 ? vacationValue : defaultValue;
	}

	/**
	 * Sets the publications selected ID
	 *
	 * @param context
	 * @param newValue
	 */
	public static void setPublicationsSelectedId(Context context, int newValue) {
		PreferencesSynchKeeper.setIntPreference(context, PUBLICATIONS_SELECTED_ID, newValue);
	}

	/**
	 * Gets the publication selected ID
	 *
	 * @param context
	 * @return the publication selected ID preference to use
	 */
	public static int getPublicationSelectedId(Context context) {
		return PreferencesSynchKeeper.getIntPreference(context, PUBLICATIONS_SELECTED_ID);
	}

	public static void setPersonalizationGuid(Context context, String guid) {
		PreferencesSynchKeeper.setStringPreference(context, PERSONALIZATION_GUID, guid);
	}

	public static String getPersonalizationGuid(Context context) {
		return PreferencesSynchKeeper.getStringPreference(context, PERSONALIZATION_GUID);
	}

	public static String getTemplateVariation(Context context) {
		return PreferencesSynchKeeper.getStringPreference(context, TEMPLATE_VARIATION);
	}

    public static void setMostRecentSection(Context context, String section) {
        int numberOfSectionsToRemember = ApplicationConfiguration.getAppConfig(context).getNumRecentSectionsToRemember();
        List<String> currentSections = PreferencesManager.getRecentSections(context);
        // Matches ignore case, as in isNew. The list is kept most recent last, oldest at index 0.
        if (!isNew(currentSections, section)) {
            removeIgnoringCase(currentSections, section);
        }
        currentSections.add(section);
        // Only one entry is dropped per call. If the configured limit shrinks, the list shrinks by
        // at most one per call.
        if (currentSections.size() > numberOfSectionsToRemember) {
            currentSections.remove(0);
        }
        // Entries are joined with '|', so a section containing '|' is read back as several
        // entries.
        PreferencesSynchKeeper.setStringPreference(context, RECENT_SECTIONS,
                TextUtils.join("|", currentSections));
    }

    /**
     * Determines if a section or topic is new based on the most recently visited topics
     * @param configSections
     * @param link
     * @return
     */
    private static boolean isNew(List<String> configSections, String link){
        boolean isNew = true;
        for (String config: configSections) {
            // Comparison ignores case. The link must be non-null, or this throws.
            if (link.equalsIgnoreCase(config)) {
                isNew = false;
                break;
            }
        }
        return isNew;
    }

    /**
     * Removes every entry that matches the link, ignoring case as isNew does.
     */
    private static void removeIgnoringCase(List<String> entries, String link) {
        for (int i = entries.size() - 1; i >= 0; i--) {
            if (link.equalsIgnoreCase(entries.get(i))) {
                entries.remove(i);
            }
        }
    }

	public static List getPromptedTopicIds(Context context) {
		String topicsArrayString = PreferencesSynchKeeper.getStringPreference(context, PROMPTED_TOPICS);
		List<String> topics = new ArrayList<>();
		// This check is needed because "".split returns one empty string, which would appear as a
		// blank topic id.
		if (topicsArrayString == null || topicsArrayString.isEmpty()) {
			return topics;
		}

		// The result is wrapped in an ArrayList because Arrays.asList is fixed-size and
		// setPromptedTopicId adds to it.
		return new ArrayList<>(Arrays.asList(topicsArrayString.split("\\|")));
	}

	public static void setPromptedTopicId(Context context, String topicId) {
		List<String> topicArray = getPromptedTopicIds(context);
		// Duplicates are skipped, but the list is rewritten even when nothing was added.
		if (!topicArray.contains(topicId)) {
			topicArray.add(topicId);
		}
		PreferencesSynchKeeper.setStringPreference(context, PROMPTED_TOPICS,
				TextUtils.join("|", topicArray));
	}


	public static List<String> getRecentSections(Context context) {
		String sectionsArrayString = PreferencesSynchKeeper.getStringPreference(context, RECENT_SECTIONS);
		List<String> sections = new ArrayList<>();
		// Empty or missing text gives an empty, mutable list. setMostRecentSection adds to and
		// removes from the result.
		if (sectionsArrayString == null || sectionsArrayString.isEmpty()) {
			return sections;
		}

		return new ArrayList<>(Arrays.asList(sectionsArrayString.split("\\|")));
	}

	/**
	 * Sets the selected publications list.
	 *
	 * @param context          the context
	 * @param selectedPubsList the selected pubs list
	 */
	public static void setSelectedPublicationsList(Context context, List<Integer> selectedPubsList) {
		PreferencesSynchKeeper.setStringPreference(context, PreferencesManager.PUBLICATIONS_SELECTED_LIST,
				GeneralUtilities.serializeIntegerList(selectedPubsList, ","));
	}

	/**
	 * Gets the selected publications list.
	 *
	 * @param context the context
	 * @return the selected publications list
	 */
	public static List<Integer> getSelectedPublicationsList(Context context) {
		String selectedPubsString = PreferencesSynchKeeper.getStringPreference(context, PreferencesManager.PUBLICATIONS_SELECTED_LIST);
		List<Integer> retVal = new ArrayList<>();
		// With nothing stored, an empty list is returned rather than null.
		if (selectedPubsString != null) {
			retVal = GeneralUtilities.deSerializeIntegerList(selectedPubsString, ",");
		}
		return retVal;
	}

	/**
	 * Clear selected publications list.
	 *
	 * @param context the context
	 */
	public static void clearSelectedPublicationsList(Context context) {
		PreferencesSynchKeeper.setStringPreference(context, PUBLICATIONS_SELECTED_LIST, null);
	}


	/**
	 * Set whether night mode is enabled
	 *
	 * @param context
	 * @param enabled
	 */
	public static void setNightModeEnabled(Context context, boolean enabled) {
		PreferencesSynchKeeper.setBooleanPreference(context, NIGHT_MODE_ENABLED, enabled);
	}

	/**
	 * Whether night mode is enabled
	 *
	 * @param context
	 * @return
	 */
	public static boolean getNightModeEnabled(Context context) {
		return PreferencesSynchKeeper.getBooleanPreference(context, NIGHT_MODE_ENABLED, false);
	}


	/**
	 * @param context
	 * @return How many more metered content views we have available.
	 */
	public static int getRemainingMeteredContentViews(Context context) {
		// With a configured maximum of 10 and 3 views used, this returns 7. The result goes
		// negative once used views exceed the maximum.
		return ApplicationConfiguration.getAppConfig(context).getFireFlyConfig().getMaxMeteredContentViewCount() - PreferencesSynchKeeper.getIntPreference(context, USED_METERED_CONTENT_VIEWS);
	}

	/**
	 * @param context
	 * @return How many more metered content views we have available.
	 */
	public static int getRemainingMeteredContentViews(Context context, FireflyConfig fireFlyConfig) {
		return fireFlyConfig.getMaxMeteredContentViewCount() - PreferencesSynchKeeper.getIntPreference(context, USED_METERED_CONTENT_VIEWS);
	}

	/**
	 * @param context
	 * @return How many metered content views we have used.
	 */
	public static int getUsedMeteredContentViews(Context context) {
		return PreferencesSynchKeeper.getIntPreference(context, USED_METERED_CONTENT_VIEWS);
	}

	/**
	 * Increment the number of used metered content views
	 *
	 * @param context
	 */
	private static void incrementUsedMeteredContentViews(Context context) {
		PreferencesSynchKeeper.setIntPreference(context, USED_METERED_CONTENT_VIEWS, getUsedMeteredContentViews(context) + 1);
	}

	/**
	 * Reset the number of used metered content views
	 *
	 * @param context
	 */
	private static void resetUsedMeteredContentViews(Context context) {
		PreferencesSynchKeeper.setIntPreference(context, USED_METERED_CONTENT_VIEWS, 0);
	}

	/**
	 * @param context
	 * @return a list of the metered content ids that have been viewed
	 */
	public static List<Long> getViewedMeteredContentIds(Context context) {
		String meteredContentIdsString = PreferencesSynchKeeper.getStringPreference(context, METERED_CONTENT_IDS);
		// Missing data becomes "" so deserialization sees empty text rather than null.
		if (meteredContentIdsString == null) {
			meteredContentIdsString = "";
		}
		return GeneralUtilities.deSerializeLongList(meteredContentIdsString, ",");
	}

	/**
	 * Add a metered content id to the list of viewed metered content ids
	 *
	 * @param context
	 * @param contentId
	 */
	private static void addViewedMeteredContentId(Context context, long contentId) {
		List<Long> viewedMeteredContentIds = getViewedMeteredContentIds(context);
		viewedMeteredContentIds.add(contentId);
		PreferencesSynchKeeper.setStringPreference(context, METERED_CONTENT_IDS,
				GeneralUtilities.serializeLongList(viewedMeteredContentIds, ","));
	}

	/**
	 * Clear all currently stored metered content ids
	 *
	 * @param context
	 */
	public static void clearViewedMeteredContentIds(Context context) {
		PreferencesSynchKeeper.setStringPreference(context, METERED_CONTENT_IDS, "");
	}

	/**
	 * Register a metered content view.
	 * It will also track viewed metered content ids
	 *
	 * @param context
	 * @param content The content that is to be registered
	 */
	public static void registerMeteredContentView(Context context, Content content) {
        //if the article is exclusive we do not track it.
        if (ApplicationConfiguration.getAppConfig(context).getFireFlyConfig().isPremiumPaywallEnabled() && content.isPremiumContent()) {
            // Premium content is skipped only while the premium paywall is enabled. Otherwise
            // every piece of content is metered.
            return;
        }

        // Each call appends the id, including repeats, and adds one to the count, so the id list
        // and the count move together.
        addViewedMeteredContentId(context, content.getId());
        incrementUsedMeteredContentViews(context);
	}

	/**
	 * Reset the paywall meter in all ways
	 *
	 * @param context
	 */
	public static void resetMonthlyPaywallMeter(Context context) {
		// Count, viewed ids, next reset date and the exhausted flag are all reset together so the
		// meter starts the new period consistent.
		resetUsedMeteredContentViews(context);
		clearViewedMeteredContentIds(context);
		Calendar nextResetDate = new GregorianCalendar();
		// The month is advanced first and the day then pinned to the 1st, giving the first day of
		// next month. On March 15 the reset date becomes April 1. On January 31 the add clamps to
		// the end of February and the set then gives February 1.
		nextResetDate.add(GregorianCalendar.MONTH, 1);
		nextResetDate.set(GregorianCalendar.DAY_OF_MONTH, 1);
		// Only the date survives: the stored "MM dd yyyy" string drops the time of day that the
		// calendar still carries.
		setPaywallMeterResetDate(context, nextResetDate);
		setPaywallMeterExhausted(context, false);
	}

	/**
	 * Set the future date that the paywall meter will be reset
	 *
	 * @param context
	 * @param calendar
	 */
	private static void setPaywallMeterResetDate(Context context, Calendar calendar) {
		PreferencesSynchKeeper.setStringPreference(context, PAYWALL_METER_RESET_DATE,
				new SimpleDateFormat("MM dd yyyy", Locale.US).format(calendar.getTime()));
	}

	/**
	 * @param context
	 * @return the calendar-based date that the paywall meter is to be reset.
	 */
	public static Calendar getPaywallMeterResetDate(Context context) {
		// This pattern must match the one in setPaywallMeterResetDate: "MM dd yyyy" with spaces.
		// It is not the "MM/dd/yyyy" pattern used for the install date.
		SimpleDateFormat sdf = new SimpleDateFormat("MM dd yyyy", Locale.US);
		Calendar parsedDate = null;
		String date = PreferencesSynchKeeper.getStringPreference(context, PAYWALL_METER_RESET_DATE);
		if (date != null && !date.isEmpty()) {
			try {
				Date d = sdf.parse(date);
				parsedDate = new GregorianCalendar();
				parsedDate.setTime(d);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// Null means no reset date is stored or the stored text could not be parsed. Callers must
		// handle both.
		return parsedDate;
	}

	/**
	 * Set whether the paywall meter has been exhausted.
	 *
	 * @param context
	 * @param isExhausted
	 */
	public static void setPaywallMeterExhausted(Context context, boolean isExhausted) {
		PreferencesSynchKeeper.setBooleanPreference(context, PAYWALL_METER_EXHAUSTED, isExhausted);
	}

	/**
	 * Whether the paywall meter has been exhausted
	 *
	 * @param context
	 * @return
	 */
	public static boolean isPaywallMeterExhausted(Context context) {
		return PreferencesSynchKeeper.getBooleanPreference(context, PAYWALL_METER_EXHAUSTED, false);
	}

	/**
	 * Support for testing
	 *
	 * @param context
	 * @return
	 */
	public static boolean areFiveDotZeroFeaturesEnabled(Context context) {
		return false;
	}

	/**
	 * Enable 5.0 Features
	 *
	 * @param context
	 */
	public static void setFiveDotZeroFeaturesEnabled(Context context, boolean enabled) {
		PreferencesSynchKeeper.setBooleanPreference(context, ENABLE_5_DOT_0_FEATURES, enabled);
	}

	public static boolean isFiveDotZeroDemoModeEnabled(Context context) {
		return false;
	}

	/**
	 * Enable 5.0 Demo Mode
	 *
	 * @param context
	 */
	public static void setFiveDotZeroDemoModeEnabled(Context context, boolean enabled) {
		PreferencesSynchKeeper.setBooleanPreference(context, ENABLE_5_DOT_0_DEMO_MODE, enabled);
	}


	public static void setRecentCrosswordPuzzle(Context context, String puzzle) {
		PreferencesSynchKeeper.setStringPreference(context, RECENT_CROSSWORD_PUZZLE, puzzle);
	}

	public static String getRecentCrossWordPuzzle(Context context) {
		return PreferencesSynchKeeper.getStringPreference(context, RECENT_CROSSWORD_PUZZLE);
	}

	public static void setCrosswordUserInput(Context context, String puzzleId, String text) {
		// The key is the prefix plus "." plus the puzzle id, so each puzzle has its own entry.
		PreferencesSynchKeeper.setStringPreference(context, USER_INPUT + "." + puzzleId, text);
	}

	public static String getCrossWordInput(Context context, String puzzleId) {
		return PreferencesSynchKeeper.getStringPreference(context, USER_INPUT + "." + puzzleId);
	}

	public static void setCrosswordCheatedUserInput(Context context, String puzzleId, String text) {
		PreferencesSynchKeeper.setStringPreference(context, CHEATED_USER_INPUT + "." + puzzleId, text);
	}

	public static String getCrossWordCheatedInput(Context context, String puzzleId) {
		return PreferencesSynchKeeper.getStringPreference(context, CHEATED_USER_INPUT + "." + puzzleId);
	}

	public static void clearInProgressPuzzle(Context context, String puzzleId) {
		// Per-puzzle data lives under the prefix plus "." plus the puzzle id. This removes all
		// three such keys but leaves the puzzle's entry in the in-progress list.
		PreferencesSynchKeeper.removeSharedPreference(context, USER_INPUT + "." + puzzleId);
		PreferencesSynchKeeper.removeSharedPreference(context, CHEATED_USER_INPUT + "." + puzzleId);
		PreferencesSynchKeeper.removeSharedPreference(context, TIMER_RETRIEVAL + "." + puzzleId);
	}

	public static List<String> getInProgressPuzzles(Context context) {
		String[] puzzleArray = PreferencesSynchKeeper.getStringPreference(context, IN_PROGRESS_PUZZLES, "").split(",");
		List<String> puzzleList = new ArrayList<>(Arrays.asList(puzzleArray));

		// "".split(",") yields a single empty string. Removing a trailing empty entry turns an
		// empty stored value into an empty list. Puzzle ids must not contain ','.
		if (puzzleList.size() > 0 && puzzleList.get(puzzleList.size() - 1).length() == 0) {
			puzzleList.remove(puzzleList.size() - 1);
		}

		return puzzleList;
	}

	public static void setInProgressPuzzles(Context context, List<String> puzzles) {
		StringBuilder sb = new StringBuilder();

		for (String puzzle : puzzles) {
			sb.append(puzzle);
			sb.append(",");
		}

		// This drops the trailing comma, so ["a","b"] is stored as "a,b" and an empty list is
		// stored as "".
		if (sb.length() > 0) {
			sb.deleteCharAt(sb.length() - 1);
		}

		PreferencesSynchKeeper.setStringPreference(context, IN_PROGRESS_PUZZLES, sb.toString());
	}

	public static void setPuzzleTimer(Context context, String puzzleId, long time) {
		PreferencesSynchKeeper.setLongPreference(context, TIMER_RETRIEVAL + "." + puzzleId, time);
	}

	public static long getPuzzleTimer(Context context, String puzzleId) {
		return PreferencesSynchKeeper.getLongPreference(context, TIMER_RETRIEVAL + "." + puzzleId, 0);
	}

	public static void setJumpToNextEnabled(Context context, boolean enabled) {
		PreferencesSynchKeeper.setBooleanPreference(context, JUMP_TO_NEXT, enabled);
	}

	public static boolean getJumpToNextEnabled(Context context) {
		return PreferencesSynchKeeper.getBooleanPreference(context, JUMP_TO_NEXT, true);
	}

	public static void setTimerEnabled(Context context, boolean enabled) {
		PreferencesSynchKeeper.setBooleanPreference(context, SHOW_TIMER, enabled);
	}

	public static boolean getTimerEnabled(Context context) {
		return PreferencesSynchKeeper.getBooleanPreference(context, SHOW_TIMER, true);
	}

	public static void setSkipEnabled(Context context, boolean enabled) {
		PreferencesSynchKeeper.setBooleanPreference(context, SKIP_SQUARE, enabled);
	}

	public static boolean getSkipEnabled(Context context) {
		return PreferencesSynchKeeper.getBooleanPreference(context, SKIP_SQUARE, false);
	}

	public static void setShowMistakesEnabled(Context context, boolean enabled) {
		PreferencesSynchKeeper.setBooleanPreference(context, SHOW_MISTAKE, enabled);
	}

	public static boolean getShowMistakesEnabled(Context context) {
		return PreferencesSynchKeeper.getBooleanPreference(context, SHOW_MISTAKE, false);
	}

	public static void setRecentCrosswordsHintTab(Context context, int activeTab) {
		PreferencesSynchKeeper.setIntPreference(context, RECENT_CROSSWORDS_HINT_TAB, activeTab);
	}

	public static int getRecentCrosswordsHintTab(Context context) {
		return PreferencesSynchKeeper.getIntPreference(context, RECENT_CROSSWORDS_HINT_TAB, 0);
	}

	/**
	 * Obtains the current list of recent Searches
	 *
	 * @param context
	 * @return
	 */
	public static List<String> getRecentSearchesList(Context context) {
		List<String> recentSearches = new ArrayList<String>();

		String recentSearchesJson = PreferencesSynchKeeper.getStringPreference(context, RECENT_SEARCHES);

		if (recentSearchesJson != null) {
			try {
				// If the stored JSON cannot be parsed, the error is logged and the searches read
				// so far are returned, normally an empty list.
				JSONArray array = new JSONArray(recentSearchesJson);
				for (int i = 0; i < array.length(); ++i) {
					recentSearches.add(array.getString(i));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return recentSearches;
	}

	/**
	 * Note a recent search into the history
	 *
	 * @param context
	 * @param searchTerm
	 */
	public static void setRecentSearch(Context context, String searchTerm) {
		// At most 10 searches are kept. A repeated term moves to the end, and the oldest, at index
		// 0, is dropped when over the limit.
		int maxRecentSearches = 10;
		List<String> recentSearches = getRecentSearchesList(context);
		if (!isNew(recentSearches, searchTerm)) {
			removeIgnoringCase(recentSearches, searchTerm);
		}
		recentSearches.add(searchTerm);
		if (recentSearches.size() > maxRecentSearches) {
			recentSearches.remove(0);
		}

		// Searches are stored as a JSON array, so terms may contain any character, unlike the '|'
		// and ',' joined lists in this class.
		PreferencesSynchKeeper.setStringPreference(context, RECENT_SEARCHES, (new JSONArray(recentSearches)).toString());
	}

	/**
	 * Clears the SharedPreference for recent searches.
	 *
	 * @param context
	 */
	public static void clearRecentSearchPreference(Context context) {
		PreferencesSynchKeeper.removeSharedPreference(context, RECENT_SEARCHES);
	}

	public static List<FollowedTopic> getFollowedTopicsList(Context context) {
		String followedTopicsJson = PreferencesSynchKeeper.getStringPreference(context, FOLLOWED_TOPICS);
		return FollowedTopic.deserializeFollowedTopicsList(followedTopicsJson);
	}

	/**
	 * Add followed topic to the top of the list of topics.
	 *
	 * @param context
	 * @param id
	 * @param name
	 */
	public static void addFollowedTopic(Context context, String id, String name, int status) {
		addFollowedTopic(context, id, name, status, -1);
	}

	/**
	 * Add followed topic to list of topics at the provided position or top of list
	 *
	 * @param context
	 * @param id
	 * @param name
	 */
	public static void addFollowedTopic(Context context, String id, String name, int status, int position) {
		List<FollowedTopic> followedTopics = getFollowedTopicsList(context);
		FollowedTopic newTopic = new FollowedTopic(id, name, status);

		// -1 inserts at the top. Any other position must lie between 0 and the current size, or
		// List.add throws IndexOutOfBoundsException. No duplicate check is made.
		if (position == -1) {
			followedTopics.add(0, newTopic);
		} else {
			followedTopics.add(position, newTopic);
		}

		PreferencesSynchKeeper.setStringPreference(context, FOLLOWED_TOPICS, FollowedTopic.serializeFollowedTopicList(followedTopics));
	}

	public static void setAdFreeUserSubscription(Context context, boolean status) {
		PreferencesSynchKeeper.setBooleanPreference(context, AD_FREE_USER_SUBSCRIPTION, status);
	}

	public static boolean getAdFreeUserSubscription(Context context) {
		return PreferencesSynchKeeper.getBooleanPreference(context, AD_FREE_USER_SUBSCRIPTION, false);
	}

	public static void setReTargetAdFreeUserSubscription(Context context, boolean status) {
		PreferencesSynchKeeper.setBooleanPreference(context, RE_TARGET_AD_FREE_USER_SUBSCRIPTION, status);
	}

	public static boolean getReTargetAdFreeUserSubscription(Context context) {
		return PreferencesSynchKeeper.getBooleanPreference(context, RE_TARGET_AD_FREE_USER_SUBSCRIPTION, false);
	}

	public static void setLocalSubscription(Context context, boolean status) {
		PreferencesSynchKeeper.setBooleanPreference(context, LOCAL_SUBSCRIPTION, status);
	}

	public static boolean getLocalSubscription(Context context) {
		return PreferencesSynchKeeper.getBooleanPreference(context, LOCAL_SUBSCRIPTION, false);
	}

	public static void setReTargetLocalSubscription(Context context, boolean status) {
		PreferencesSynchKeeper.setBooleanPreference(context, RE_TARGET_LOCAL_SUBSCRIPTION, status);
	}

	public static boolean getReTargetLocalSubscription(Context context) {
		return PreferencesSynchKeeper.getBooleanPreference(context, RE_TARGET_LOCAL_SUBSCRIPTION, false);
	}

	/**
	 * Removes a followed topic by id
	 *
	 * @param context
	 * @param id
	 * @return index of topic removed, or -1 if not found.
	 */

	public static int removeFollowedTopic(Context context, String id) {
		List<FollowedTopic> followedTopics = getFollowedTopicsList(context);
		int index = -1;

		for (int i = 0; i < followedTopics.size(); i++) {
			// Only the first topic with a matching id is removed, and the returned index is its
			// position before removal. Topic ids must be non-null.
			if (followedTopics.get(i).getId().equals(id)) {
				index = i;
				break;
			}
		}

		if (index != -1) {
			followedTopics.remove(index);
		}

		// The list is written back even when no topic matched.
		PreferencesSynchKeeper.setStringPreference(context, FOLLOWED_TOPICS, FollowedTopic.serializeFollowedTopicList(followedTopics));
		return index;
	}

	/**
	 * Change follow status of followed topic
	 *
	 * @param context
	 * @param id
	 * @param status
	 */
	public static void editFollowedTopicStatus(Context context, String id, int status) {
		List<FollowedTopic> followedTopics = getFollowedTopicsList(context);

		for (int i = 0; i < followedTopics.size(); i++) {
			// Only the first topic with a matching id is changed.
			if (followedTopics.get(i).getId().equals(id)) {
				followedTopics.get(i).setFollowedStatus(status);
				break;
			}
		}

		PreferencesSynchKeeper.setStringPreference(context, FOLLOWED_TOPICS, FollowedTopic.serializeFollowedTopicList(followedTopics));
	}

	/***
	 * Returns the Followed Topics Digest Time in minutes since 12am
	 *
	 * @return
	 */
	public static int getTopicsDigestTime(Context context) {
		// Set the default to 6:30pm, represented in minutes
		return PreferencesSynchKeeper.getIntPreference(context, FOLLOWED_TOPICS_DIGEST_TIME, TOPICS_DIGEST_TIME_DEFAULT);
	}

	/**
	 * @param time -time of the day(in minutes since midnight) you'd like topics notifications at
	 */
	public static void setTopicsDigestTime(Context context, int time) {
		PreferencesSynchKeeper.setIntPreference(context, FOLLOWED_TOPICS_DIGEST_TIME, time);
	}

	/**
	 * @param context
	 * @return time of the most recent topics visit in millis or 0 if not set.
	 */
	public static long getMostRecentTopicsVisitTime(Context context) {
		return PreferencesSynchKeeper.getLongPreference(context, LATEST_TOPICS_ARTICLE_TIME, 0);
	}

	public static void setMostRecentTopicsVisitTime(Context context) {
		// This records the current time in milliseconds.
		PreferencesSynchKeeper.setLongPreference(context, LATEST_TOPICS_ARTICLE_TIME, new GregorianCalendar().getTimeInMillis());
	}

	/**
	 * Return a string representing topics followed out of total topics available
	 * Ex: "3 of 6"
	 *
	 * @param context
	 * @return
	 */
	public static String getTopicsFollowed(Context context) {
		List<FollowedTopic> followedTopics = getFollowedTopicsList(context);
		int num = 0;

		for (FollowedTopic top : followedTopics) {
			// status 2 marks a followed topic
			if (top.getFollowedStatus() == 2) {
				++num;
			}
		}

		// With 6 stored topics, 3 of them having status 2, this gives "3 of 6".
		return String.format(Locale.US, "%d of %d", num, followedTopics.size());
	}

	/**
	 * Gets PersonalizeText preference
	 *
	 * @param context
	 * @return false if absent
	 */
	public static boolean getPersonalizeText(Context context) {
		return PreferencesSynchKeeper.getBooleanPreference(context, PERSONALIZE_TEXT);
	}

	/**
	 * Gets PersonalizeVideo preference
	 *
	 * @param context
	 * @return false if absent
	 */
	public static boolean getPersonalizeVideo(Context context) {
		return PreferencesSynchKeeper.getBooleanPreference(context, PERSONALIZE_VIDEO);
	}

	/**
	 * Gets PersonalizePhoto preference
	 *
	 * @param context
	 * @return false if absent
	 */
	public static boolean getPersonalizePhoto(Context context) {
		return PreferencesSynchKeeper.getBooleanPreference(context, PERSONALIZE_PHOTO);
	}

	/**
	 * Gets PersonalizeLocal preference
	 *
	 * @param context
	 * @return false if absent
	 */
	public static boolean getPersonalizeLocal(Context context) {
		return PreferencesSynchKeeper.getBooleanPreference(context, PERSONALIZE_LOCAL);
	}

	public static void setDebugSettingsEnabled(Context context) {
		PreferencesSynchKeeper.setBooleanPreference(context, DEBUG_SETTINGS_ENABLED, true);
	}

	public static boolean getDebugSettingsEnabled(Context context) {
		return PreferencesSynchKeeper.getBooleanPreference(context, DEBUG_SETTINGS_ENABLED, false);
	}

	public static boolean getContentDebugInfoEnabled(Context context) {
		return PreferencesSynchKeeper.getBooleanPreference(context, CONTENT_DEBUG_INFO, false);
	}

	public static boolean getIsUrbanAirshipInProduction(Context context) {
		return PreferencesSynchKeeper.getBooleanPreference(context, URBAN_AIRSHIP_IN_PRODUCTION, true);
	}

	public static void setIsUrbanAirshipInProduction(Context context, boolean value) {
		PreferencesSynchKeeper.setBooleanPreference(context, URBAN_AIRSHIP_IN_PRODUCTION, value);
	}

	public static boolean getCompletedFeedback(Context context) {
		return PreferencesSynchKeeper.getBooleanPreference(context, COMPLETED_FEEDBACK_SURVEY_PREF);
	}

	public static void setCompletedFeedback(Context context, boolean completed) {
		PreferencesSynchKeeper.setBooleanPreference(context, COMPLETED_FEEDBACK_SURVEY_PREF, completed);
	}

	public static int getFeedbackRatingOffset(Context context) {
		return 1;
	}

	public static void incrementFeedbackRatingOffset(Context context) {
		int feedbackRatingOffset = getFeedbackRatingOffset(context);
		if (feedbackRatingOffset == -1) {
			feedbackRatingOffset = 0;
		}
		feedbackRatingOffset++;
		PreferencesSynchKeeper.setIntPreference(context, FEEDBACK_RATING_OFFSET, feedbackRatingOffset);
	}

	public static void resetFeedbackRatingOffset(Context context) {
		PreferencesSynchKeeper.setIntPreference(context, FEEDBACK_RATING_OFFSET, 1);
	}

	public static int getFeedbackContentOffset(Context context) {
		return PreferencesSynchKeeper.getIntPreference(context, FEEDBACK_CONTENT_OFFSET, 1);
	}

	public static void incrementFeedbackContentOffset(Context context) {
		int feedbackRatingOffset = getFeedbackContentOffset(context);
		// Default is 1. A stored -1 restarts from 0, so the next stored value is 1.
		if (feedbackRatingOffset == -1) {
			feedbackRatingOffset = 0;
		}
		feedbackRatingOffset++;
		PreferencesSynchKeeper.setIntPreference(context, FEEDBACK_CONTENT_OFFSET, feedbackRatingOffset);
	}

	public static void resetFeedbackContentOffset(Context context) {
		PreferencesSynchKeeper.setIntPreference(context, FEEDBACK_CONTENT_OFFSET, 1);
	}

	public static String getOnValue() {
		return PreferencesManager.ON_VALUE;
	}


	public static String[] getSavedTargetingURLs(Context context) {
		try {
			// Any failure reading or splitting the stored value, such as no value being stored,
			// gives an array of three null entries instead.
			String[] urlStrings = PreferencesSynchKeeper.getStringPreference(context, TARGETING_CONFIG_URLS_QA).split(",");
			return urlStrings;
		} catch (Exception e) {
			return new String[3];
		}
	}

	public static void setSavedTargetingURLs(Context context, String urls) {
		PreferencesSynchKeeper.setStringPreference(context, TARGETING_CONFIG_URLS_QA, urls);
	}

	public static String getSelectedTargetingURL(Context context) {
		return PreferencesSynchKeeper.getStringPreference(context, TARGETING_CONFIG_URL_SELECTED);
	}

	public static void setSelectedTargetingURL(Context context, String url) {
		PreferencesSynchKeeper.setStringPreference(context, TARGETING_CONFIG_URL_SELECTED, url);
	}

	public static void setSelectedRemoteConfigURL(Context context, String url) {
		PreferencesSynchKeeper.setStringPreference(context, REMOTE_CONFIG_URL_SELECTED, url);
	}

	public static String[] getSavedRemoteConfigURLs(Context context) {
		try {
			// Any failure reading or splitting the stored value, such as no value being stored,
			// gives an array of three null entries instead.
			String[] urlStrings = PreferencesSynchKeeper.getStringPreference(context, REMOTE_CONFIG_URLS_QA).split(",");
			return urlStrings;
		} catch (Exception e) {
			return new String[3];
		}
	}

	public static String getSelectedRemoteConfigURL(Context context) {
		return PreferencesSynchKeeper.getStringPreference(context, REMOTE_CONFIG_URL_SELECTED, "");
	}

	public static void setSavedRemoteConfigURLs(Context context, String urls) {
		PreferencesSynchKeeper.setStringPreference(context, REMOTE_CONFIG_URLS_QA, urls);

	}


	/**
	 * Set whether the notifications modal has been seen before
	 *
	 * @param context
	 * @param hasBeenSeen Has it been seen before?
	 */
	public static void setNotificationsModalSeen(Context context, boolean hasBeenSeen) {
		PreferencesSynchKeeper.setBooleanPreference(context, NOTIFICATIONS_MODAL_SEEN, hasBeenSeen);
	}

	/**
	 * Whether the notifications modal has been seen.
	 *
	 * @param context
	 * @return
	 */
	public static boolean hasNotificationsModalBeenSeen(Context context) {
		return PreferencesSynchKeeper.getBooleanPreference(context, NOTIFICATIONS_MODAL_SEEN, false);
	}

	/**
	 * Set whether the nightmode modal has been seen before
	 *
	 * @param context
	 * @param hasBeenSeen Has it been seen before?
	 */
	public static void setNightmodeDialogModalSeen(Context context, boolean hasBeenSeen) {
		PreferencesSynchKeeper.setBooleanPreference(context, NIGHT_MODE_DIALOG_SEEN, hasBeenSeen);
	}

	/**
	 * Whether the viewed nightmode modal has been seen.
	 *
	 * @param context
	 * @return
	 */
	public static boolean hasNightmodeDialogBeenSeen(Context context) {
		return PreferencesSynchKeeper.getBooleanPreference(context, NIGHT_MODE_DIALOG_SEEN, false);
	}

	/**
	 * Set whether the app is limited to day mode
	 *
	 * @param context
	 * @param appDayModeOnly Only day mode? (no night mode)
	 */
	public static void setAppDayModeOnly(Context context, boolean appDayModeOnly) {
		PreferencesSynchKeeper.setBooleanPreference(context, APP_DAY_MODE_ONLY, appDayModeOnly);
	}

	/**
	 * Whether the app is limited to day mode.
	 *
	 * @param context
	 * @return
	 */
	public static boolean getAppDayModeOnly(Context context) {
		return PreferencesSynchKeeper.getBooleanPreference(context, APP_DAY_MODE_ONLY, false);
	}

    public static void setCurrentTopicNotification(Context context, String topicNotification) {
        PreferencesSynchKeeper.setStringPreference(context, CURRENT_TOPIC_NOTIFICATION, topicNotification);
    }

    public static String getCurrentTopicNotification(Context context) {
        String topicNotification = PreferencesSynchKeeper.getStringPreference(context, CURRENT_TOPIC_NOTIFICATION, "");
        // Null is mapped to "" so callers never receive null.
        if (topicNotification == null) {
            topicNotification = "";
        }
        return topicNotification;
    }

	/**
	 * Set current one trust authorization status
	 *
	 * @param context
	 * @param authStatus
	 */
	public static void setCurrentOneTrustAuthStatus(Context context, int authStatus) {
		PreferencesSynchKeeper.setIntPreference(context, CURRENT_ONETRUST_AUTH_STATUS, authStatus);
	}

	/**
	 * Get current one trust authorization status
	 *
	 * @param context
	 */
	public static int getCurrentOneTrustAuthStatus(Context context) {
		return PreferencesSynchKeeper.getIntPreference(context, CURRENT_ONETRUST_AUTH_STATUS);
	}
}
