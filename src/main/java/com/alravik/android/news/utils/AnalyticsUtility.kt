package com.alravik.android.news.utils

import com.alravik.android.content.news.articles.entities.Content
import java.util.HashMap
import java.util.regex.Pattern

/**
 * AnalyticsUtility has no instance members; everything sits in the companion object, so each var
 * below is one process-wide value shared by every caller.
 */
class AnalyticsUtility {
    companion object {

        private val LOG_TAG = AnalyticsUtility::class.java.simpleName

        private const val TAB = "tab"
        private const val SECTION = "section"
        private const val SUBSECTION = "subsection"
        const val MY_TOPICS = "mytopics"
        /**
         * Pipe-joined path on top of MY_TOPICS: "mytopics" + "|" + "newcontenticon" gives
         * "mytopics|newcontenticon".
         */
        const val MY_TOPICS_NEW_CONTENT = "mytopics|newcontenticon"
        /**
         * EVENT_SEARCH holds the same string "search", so the two constants cannot be told apart
         * by value.
         */
        const val SEARCH = "search"
        const val TOP_STORIES = "top stories"
        const val SAVED_ARTICLES = "saved articles"
        const val SECTIONS = "sections"
        const val SETTINGS = "settings"
        const val DISCOVER = "discover"

        /**
         * Values for cardType
         */
        const val CARDTYPE_GLOSSY = "glossy"
        const val CARDTYPE_PACKAGED_CONTENT = "packaged content"

        private val enableLogging = false

        /**
         * YES and NO are Ints, 1 and 0, not Booleans.
         */
        const val YES = 1
        const val NO = 0

        //rate and feedback status constants
        const val RATE = 2
        /**
         * The rate and feedback codes run from RATE = 2 up to DISMISS = 7, above YES (1) and NO
         * (0), so none of them equals YES or NO; a new status needs a value other than 0 to 7.
         */
        const val RATE_REMIND = 3
        const val FEEDBACK = 4
        const val FEEDBACK_REMIND = 5
        const val NOACTION = 6
        const val DISMISS = 7

        private const val EVENT_TAB_SELECT = "tab select"
        private const val EVENT_NAV_SECTION_TAP = "nav section tap"
        const val EVENT_SEARCH = "search"
        private const val EVENT_VIEW_MORE = "view more"
        private const val EVENT_VIEW_LESS = "view less"
        /**
         * GET_FLOW and KEY_CONTENT_PROTECTION_STATE use the same "gnt." prefix as the Omniture
         * keys further down.
         */
        private const val GET_FLOW = "gnt.getFlow"
        private const val EVENT_RECENT_SECTIONS_RIBBON_TAP = "recent sections ribbon tap"
        private const val EVENT_SUBSECTIONS_RIBBON_TAP = "subsections ribbon tap"
        /**
         * Built as LOCALYTICS_EVENT_SUBSCRIBE plus a segment: "subscribelink" + "|premium".
         */
        private const val EVENT_SUBSCRIBE_PREMIUM = "subscribelink|premium"
        const val EVENT_TOPIC_NOTIFICATION = "topicnotification"
        private const val KEY_CONTENT_PROTECTION_STATE = "gnt.contentprotectionstate"

        /**
         * Starts at TOP_STORIES, so until another tab is stored the current tab reads "top
         * stories".
         */
        private var currentTab = TOP_STORIES

        /**
         * Standalone and embedded values live in separate maps so one ContentType can carry two
         * different numbers. Both start empty, and a java.util.HashMap lookup of a missing key
         * returns null.
         */
        private val LTV_MAP_STANDALONE = HashMap<Content.ContentType, Int>()

        private val LTV_MAP_EMBEDDED = HashMap<Content.ContentType, Int>()

        /**
         * Stays 0 until assigned.
         */
        private var frontLtvValue = 0

        private var publicationName = ""

        /**
         * internalProviderRegex and wormhole are nullable and start as null, so every read has to
         * allow for null.
         */
        private var internalProviderRegex: Pattern? = null

        private var wormhole: MutableMap<String, Any>? = null

        /**
         * Localytics
         */
        private var localyticsEnabled = false

        /**
         * These names are plain strings with mixed case and separators ("Front View" against
         * "offline|updateonlaunch|on"). Changing the case or spacing produces a different string.
         */
        private const val LOCALYTICS_EVENT_AD_FREE_DIALOG = "Ad Free Prepurchase Dialog"
        private const val LOCALYTICS_EVENT_AD_FREE_MODAL = "Ad Free Modal"
        private const val LOCALYTICS_EVENT_AD_FREE_TOAST = "Ad Free Toast"
        const val LOCALYTICS_EVENT_ARTICLE_MORE_FROM_TAP = "article|newsnearyou|download"
        private const val LOCALYTICS_EVENT_ARTICLE_RECIRC = "Recirc"
        const val LOCALYTICS_EVENT_ARTICLE_SAVE = "Saved Article"
        private const val LOCALYTICS_EVENT_ARTICLE_SWIPE = "Article Swipe"
        private const val LOCALYTICS_EVENT_ASSET = "Asset View"
        const val LOCALYTICS_EVENT_CONTINUOUS_VIDEO_CLICK = "relatedvideotap"
        private const val LOCALYTICS_EVENT_FRONT = "Front View"
        private const val LOCALYTICS_EVENT_FRONT_OEMBED = "Front Oembed"
        private const val LOCALYTICS_EVENT_GALLERY_SWIPE = "Gallery Swipe"
        private const val LOCALYTICS_EVENT_IN_APP_BROWSER = "In-app Browser"
        private const val LOCALYTICS_EVENT_LAUNCH = "App Launch"
        private const val LOCALYTICS_EVENT_LOADMORE = "Load More"
        private const val LOCALYTICS_EVENT_LOCAL_FREE_TRIAL_MODAL = "localfreetrialmodal"
        private const val LOCALYTICS_EVENT_LOCAL_PROMO = "Local Publication Selection"
        private const val LOCALYTICS_EVENT_LOCAL_PUBLICATION_REMOVE = "Local Publication Remove"
        private const val LOCALYTICS_EVENT_LOCAL_PUBLICATION_SELECTED = "Local Publication Selected"
        private const val LOCALYTICS_EVENT_LOCAL_RETARGET_MODAL = "localretargetmodal"
        private const val LOCALYTICS_EVENT_LOGIN = "Login Completed"
        private const val LOCALYTICS_EVENT_LOGIN_MENU = "Login/Subscribe Menu Accessed"
        const val LOCALYTICS_EVENT_LOGIN_TAPPED = "Login"
        const val LOCALYTICS_EVENT_MODULE_MORE_FROM_TAP_DOWNLOAD = "module|newsnearyou|download"
        const val LOCALYTICS_EVENT_MODULE_MORE_FROM_TAP_OPEN = "module|newsnearyou|open"
        const val LOCALYTICS_EVENT_NEWSLETTER_SEE_MORE = "Newsletter See More"
        const val LOCALYTICS_EVENT_NEWSLETTER_SIGNUP = "Newsletter Signup"
        private const val LOCALYTICS_EVENT_OFFLINE = "Offline"
        /**
         * The three update-on-launch names share "offline|updateonlaunch|" and differ only in the
         * last segment: download, off or on.
         */
        private const val LOCALYTICS_EVENT_OFFLINE_ON_LAUNCH = "offline|updateonlaunch|download"
        private const val LOCALYTICS_EVENT_OFFLINE_ON_LAUNCH_OFF = "offline|updateonlaunch|off"
        private const val LOCALYTICS_EVENT_OFFLINE_ON_LAUNCH_ON = "offline|updateonlaunch|on"
        private const val LOCALYTICS_EVENT_PROTECTED_CONTENT = "Protected Content Accessed"
        private const val LOCALYTICS_EVENT_PURCHASE = "Purchase Completed"
        private const val LOCALYTICS_EVENT_PUSH_ALERT = "pushalert"
        private const val LOCALYTICS_EVENT_PUSH_ALERT_ACTION = "notificationaction"
        const val LOCALYTICS_EVENT_RECIRC_ARTICLE_SAVE = "Saved Article|recirculation"
        const val LOCALYTICS_EVENT_REFRESH_CONTENT = "Refresh Content"
        const val LOCALYTICS_EVENT_SAVED_ARTICLE_FRONT = "Saved Article | Section Front"
        const val LOCALYTICS_EVENT_SCORES_OPTIONS = "Scores Options"
        private const val LOCALYTICS_EVENT_SETTINGS_NIGHTMODE = "Settings | Nightmode"
        private const val LOCALYTICS_EVENT_SHARE = "Share"
        private const val LOCALYTICS_EVENT_SIGNIN = "signinlink"
        private const val LOCALYTICS_EVENT_SNACKBAR_RATINGPROMPT = "Ratingprompt"
        private const val LOCALYTICS_EVENT_SUBSCRIBE = "subscribelink"
        const val LOCALYTICS_EVENT_SUBSCRIBE_TAPPED = "Subscribe"
        private const val LOCALYTICS_EVENT_SUBSCRIPTION_ACTIVATED = "Subscription Activated"
        private const val LOCALYTICS_EVENT_SUBSCRIPTION_COMPLETED = "Subscription Completed"
        const val LOCALYTICS_EVENT_TOPICS_NEW_CONTENT_BUBBLE_CLICK = "mytopics|newcontentbubble"
        private const val LOCALYTICS_EVENT_TOP_CAROUSEL_SWIPE = "Top Carousel Swipe"
        const val LOCALYTICS_EVENT_VR_CARDBOARD_MODE = "360VideoCardboard Mode"
        const val LOCALYTICS_EVENT_VR_STANDARD_MODE = "360VideoStandard Mode"
        const val LOCALYTICS_EVENT_WEATHER_OPTIONS = "Weather Options"
        private const val LOCALYTICS_KEY_ALERT = "Alert"
        private const val LOCALYTICS_KEY_ASSET_ID = "Asset ID"
        private const val LOCALYTICS_KEY_ASSET_TYPE = "Asset Type"
        private const val LOCALYTICS_KEY_FRONT_POSITION = "Front Position"
        private const val LOCALYTICS_KEY_LANDING_PAGE_ASSET = "Landing Page"
        private const val LOCALYTICS_KEY_LAUNCH_MECHANISM = "Mechanism"
        private const val LOCALYTICS_KEY_LAUNCH_PUSHED_ASSET = "Pushed Asset ID"
        private const val LOCALYTICS_KEY_LAUNCH_PUSH_ID = "Push ID"
        private const val LOCALYTICS_KEY_LAUNCH_TYPE = "Launch Type"
        /**
         * Same words as the Omniture paywall keys without the "gnt." prefix. The meter count is
         * cased differently: "numpageviewsleft" here, "gnt.numPageViewsLeft" there.
         */
        private const val LOCALYTICS_KEY_PAYWALL_METER_COUNT = "numpageviewsleft"
        private const val LOCALYTICS_KEY_PAYWALL_STATUS = "apparticlepaywallstatus"
        private const val LOCALYTICS_KEY_RECIRC_POSITION = "Position"
        private const val LOCALYTICS_KEY_SECTION = "Section"
        private const val LOCALYTICS_KEY_SUBSCRIPTION_STATUS = "subscriptionStatus"
        private const val LOCALYTICS_KEY_SUBSECTION = "Subsection"
        private const val LOCALYTICS_KEY_USER_ID = "User ID"
        private const val LOCALYTICS_KEY_USER_STATUS = "userStatus"
        private const val LOCALYTICS_KEY_VIDEO_ORIGIN = "origin"
        private const val LOCALYTICS_SCREEN_ARTICLE = "Article"
        private const val LOCALYTICS_SCREEN_ENLARGED_PHOTO = "Full Screen Image"
        private const val LOCALYTICS_SCREEN_FRONT = "Front"
        private const val LOCALYTICS_SCREEN_GALLERY = "Full Screen Gallery"
        /**
         * The trailing "|" lets appended text read as a path, for example "landing|" + "sports"
         * gives "landing|sports".
         */
        private const val LOCALYTICS_SCREEN_LANDING_PAGE_PREFIX = "landing|"
        private const val LOCALYTICS_SCREEN_LOGIN = "SAM Login"
        private const val LOCALYTICS_SCREEN_LOGIN_MENU = "SAM Login Menu"
        private const val LOCALYTICS_SCREEN_LOGIN_ROADBLOCK = "SAM Roadblock"
        private const val LOCALYTICS_SCREEN_LOGOUT = "SAM Logout"
        private const val LOCALYTICS_SCREEN_MANAGE_ACCOUNT = "SAM Manage Account"
        private const val LOCALYTICS_SCREEN_MEDIA_INDEX = "Media Index Page"
        private const val LOCALYTICS_SCREEN_SETTINGS = "Settings"
        private const val LOCALYTICS_SCREEN_TOPIC_LANDING_PAGE = "Topic Landing Page"
        private const val LOCALYTICS_SCREEN_VIDEO_PLAYER = "Full Screen Video Player"
        private const val LOCALYTICS_SCREEN_VIDEO_PLAYLIST = "Video Playlist"
        private const val LOCALYTICS_SIGNIN_FAIL = "signinfail"
        private const val LOCALYTICS_SUBSCRIBE_FAIL = "subscribefail"
        private const val LOCALYTICS_VALUE_EMPTY = "N/A"
        private const val LOCALYTICS_VALUE_LAUNCH_DIRECT = "Direct"
        private const val LOCALYTICS_VALUE_LAUNCH_PUSH = "Push Notification"
        private const val LOCALYTICS_VALUE_LAUNCH_TYPE_COLD = "Cold"
        private const val LOCALYTICS_VALUE_LAUNCH_TYPE_FIRST = "First"
        private const val LOCALYTICS_VALUE_LAUNCH_WIDGET = "Widget"


        /**
         * Adobe Omniture
         */

        private const val OMNITURE_CLIENT_ACTION = "gnt.OriginatingSection"
        private const val OMNITURE_CONTENT_GALLERY_INDEX = "gnt.ItemNumber"
        /**
         * The Localytics paywall keys with "gnt." added; the meter count key uses camel case here.
         */
        private const val OMNITURE_KEY_PAYWALL_STATUS = "gnt.apparticlepaywallstatus"
        private const val OMNITURE_KEY_PAYWALL_METER_COUNT = "gnt.numPageViewsLeft"
        // Content attributes
        private const val OMNITURE_CONTENT_ID = "gnt.ContentId"
        private const val OMNITURE_CONTENT_HEADLINE = "gnt.Title"
        private const val OMNITURE_CONTENT_BYLINE = "gnt.Byline"
        private const val OMNITURE_CONTENT_KEYWORDS = "gnt.PrestoTags"
        private const val OMNITURE_CONTENT_SSTS_SECTION = "gnt.ssts.Section"
        private const val OMNITURE_CONTENT_SSTS_SUBSECTION = "gnt.ssts.Subsection"
        private const val OMNITURE_CONTENT_SSTS_SUBTOPIC = "gnt.ssts.Subtopic"
        private const val OMNITURE_CONTENT_SSTS_TOPIC = "gnt.ssts.Topic"
        // Page info attributes
        private const val OMNITURE_PAGE_HAS_VIDEO = "gnt.PresenceOfVideo"
        private const val OMNITURE_PAGE_FULL_URL = "gnt.canonicalUrl"
        private const val OMNITURE_PUBLISH_DATE = "gnt.pubdate"
        private const val OMNITURE_PUBLISH_TIME = "gnt.pubtime"
        // Video attributes
        private const val OMNITURE_CONTENT_VIDEO_DURATION = "gnt.videoDuration"
        private const val OMNITURE_CONTENT_VIDEO_PROVIDER = "gnt.Provider"
        // Subscription signin/subscribe events
        private const val OMNITURE_SIGNIN_SUCCESS = "signinsuccess"
        private const val OMNITURE_SUBSCRIBE_SUCCESS = "subscribesuccess"


        /**
         * Chartbeat
         */
        private var chartbeatViewId = ""
        private var chartbeatTitle = ""
        @JvmField
        var chartbeatPaused = true
        /**
         * Kept apart from chartbeatViewId so a paused view id and the current view id can differ.
         */
        private var pausedChartbeatViewId = ""

        /**
         * Load More
         */
        private val loadMorePositionMap = mutableMapOf<Long, Int>()

        /**
         * Krux
         */
        private const val KRUX_CONTENT_ID = "content-id"
        private const val KRUX_CONTENT_NAME = "content-name"
        private const val KRUX_CONTENT_TYPE = "content-type"
        private const val KRUX_CONTENT_HEADLINE = "content-headline"
        private const val KRUX_CONTENT_BYLINE = "content-byline"
        private const val KRUX_CONTENT_SSTS_TOPIC = "content-ssts-topic"
        private const val KRUX_CONTENT_SSTS_SUBTOPIC = "content-ssts-subtopic"
        private const val KRUX_CONTENT_SSTS_SECTION = "content-ssts-section"
        private const val KRUX_CONTENT_SSTS_SUBSECTION = "content-ssts-subsection"
        private const val KRUX_CONTENT_KEYWORDS = "content-keywords"
        private const val KRUX_CONTENT_CST_TOPIC = "content-cst-topic"
        private const val KRUX_CONTENT_CST_CATEGORY = "content-cst-category"
        private const val KRUX_CONTENT_CST_SUBCATEGORY = "content-cst-subcategory"
        private const val KRUX_CONTENT_VIDEO_DURATION = "content-video-duration"
        private const val KRUX_PAGE_DOMAIN = "page-domain"
        private const val KRUX_PAGE_MARKET_NAME = "page-market-name"
        private const val KRUX_PAGE_HAS_VIDEO = "page-has-video"
        private const val KRUX_PAGE_FULL_URL = "page-full-url"
        private const val KRUX_USER_STATUS = "user-status"
        private const val KRUX_USER_METER_STATE = "user-meter-state"
        private const val KRUX_USER_AD_FREE = "user-ad-free"
        private const val KRUX_USER_ANONYMOUS_ID = "user-anonymous-id"
        private const val KRUX_PAGE_EXPERIENCE_TYPE = "page-experience-type"
        private const val KRUX_USER_TOPICS = "user-topics"
        /**
         * The only public Krux key; the other Krux keys and values are private to this class.
         */
        const val KRUX_CLIENT_ACTION = "client-action"
        private const val KRUX_CLIENT_ACTION_ID = "Client Action (Android Native App)"
        private const val KRUX_CONTENT_TYPE_FRONT = "front"
        private const val KRUX_CONTENT_TYPE_TEXT = "text"
        private const val KRUX_CONTENT_TYPE_GALLERY = "gallery"
        private const val KRUX_CONTENT_TYPE_VIDEO = "video"

        /**
         * One fixed ID per share channel, all eight distinct. The strings carry no readable
         * meaning, so copy them exactly rather than editing them.
         */
        private const val KRUX_EVENTID_TWITTER = "M7gvo7DG"
        private const val KRUX_EVENTID_FACEBOOK = "M7guZTao"
        private const val KRUX_EVENTID_EMAIL = "M7gwTAFk"
        private const val KRUX_EVENTID_WHATSAPP = "M7gwJumk"
        private const val KRUX_EVENTID_SLACK = "M7gvVU58"
        private const val KRUX_EVENTID_LINKEDIN = "M7gvCrfc"
        private const val KRUX_EVENTID_INSTAGRAM = "M7gu6RzC"
        private const val KRUX_EVENTID_TEXT_MSG = "M7gvftYx"

        private const val PLATFORM_KEY = "platform"
    }
}
