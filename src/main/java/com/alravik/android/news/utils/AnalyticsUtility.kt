/*
 * Turns screens, content views and user actions into analytics calls. Most page trackers fill one
 * mutable map with app, content, paywall and originating data and send it to Omniture,
 * kruxPageView and RealmDb; Localytics gets its own attributes and a lifetime value from two
 * content-type tables. Most events go through trackGenericEvent, which sends an Omniture action
 * via trackAction when a context is given, then a Localytics event only while localyticsEnabled is
 * true. Shared state lives in the companion: current tab, publication name, front lifetime value,
 * the wormhole consumed by the next tracked page, and Chartbeat's view id and paused flag.
 */
package com.alravik.android.news.utils

import com.alravik.android.content.news.articles.entities.Content
import java.util.HashMap
import java.util.regex.Pattern
import android.annotation.SuppressLint
import android.content.Context
import com.adobe.mobile.Config
import com.alravik.android.analytics.OmnitureTracker
import com.alravik.android.news.R
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import android.app.Application
import android.os.Bundle
import android.util.Log
import com.alravik.android.content.nav.entities.NavModule
import com.alravik.android.content.news.articles.entities.Article
import com.alravik.android.content.news.articles.entities.Content.ContentType
import com.alravik.android.news.entities.FireflyConfig
import com.alravik.android.news.entities.topics.FollowedTopic
import com.alravik.android.news.ui.activity.MyApplication
import com.alravik.android.news.usertracking.RealmDb
import com.alravik.news.local.contentaccess.ContentAccessManager
import com.krux.androidsdk.aggregator.KruxEventAggregator
import com.localytics.android.Localytics
import com.localytics.android.LocalyticsActivityLifecycleCallbacks
import java.net.URI
import java.net.URISyntaxException
import com.alravik.android.content.news.articles.entities.Image
import com.alravik.android.content.news.articles.entities.Video
import com.alravik.android.content.news.articles.entities.VideoPlaylist
import kotlin.jvm.JvmStatic
import com.alravik.android.content.news.articles.entities.AssetGallery
import com.alravik.android.content.news.articles.entities.BodyElement
import com.alravik.android.content.news.articles.entities.Oembed
import java.util.Date
import com.alravik.android.utils.GeneralUtilities
import java.util.Locale
import com.alravik.android.news.BuildConfig
import com.alravik.android.news.ui.activity.ActivityShare
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustEvent
import com.chartbeat.androidsdk.Tracker
import com.alravik.android.content.news.articles.entities.Asset
import com.alravik.android.news.ui.activity.ActivityNavigation
import kotlin.annotation.AnnotationRetention

/**
 * AnalyticsUtility has no instance members; everything sits in the companion object, so each var
 * below is one process-wide value shared by every caller.
 *
 * Builds and sends analytics (Omniture, Krux, Localytics and local page views) for developing
 * news, photos, videos, 360 videos and video playlists.
 *
 * Static entry points that send events to Omniture and Localytics. Localytics calls are skipped
 * while it is disabled.
 *
 * Static entry points that send app events to Localytics, Chartbeat and Adjust, and hold the
 * Chartbeat view state that is shared across screens.
 */
class AnalyticsUtility {
    /**
     * Companion members are initialized in declaration order on first use of the class, before any
     * method here can run, so methods may read the LTV tables, enableLogging and localyticsEnabled
     * even though those are declared further down.
     */
    companion object {

        /**
         * Tag for this class's debug logs. The gallery trackers log their page names with it on
         * every call, while the Localytics helpers log with it only when enableLogging is true.
         */
        private val LOG_TAG = AnalyticsUtility::class.java.simpleName

        /**
         * Key and tab-name values. The tracking methods below write the same strings as literals
         * (trackTabSelect puts "tab", the ribbon trackers put "section" and "subsection"), so a
         * value changed here must be changed in those methods too. TOP_STORIES is also the
         * starting value of currentTab.
         */
        private const val TAB = "tab"
        private const val SECTION = "section"
        private const val SUBSECTION = "subsection"
        const val MY_TOPICS = "mytopics"
        const val MY_TOPICS_NEW_CONTENT = "mytopics|newcontenticon"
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


        /**
         * Rating-prompt answer codes. trackAppRatingPrompt switches on the same numbers 0 through
         * 7: YES (1) sends action "yes", RATE_REMIND (3) sends "rate|remind" and DISMISS (7) sends
         * "dismiss". A number outside 0..7 still sends the event, but with no action attribute.
         */
        const val YES = 1
        const val NO = 0

        //rate and feedback status constants
        const val RATE = 2
        const val RATE_REMIND = 3
        const val FEEDBACK = 4
        const val FEEDBACK_REMIND = 5
        const val NOACTION = 6
        const val DISMISS = 7

        /**
         * Event names as Localytics sees them. The piped path of trackGenericEvent and its
         * no-attribute overload pass them through localyticsToOmnitureTag, so "view more" reaches
         * Omniture as "viewmore". The vars path, used by trackTabSelect and the ribbon trackers,
         * sends the name unchanged.
         */
        private const val EVENT_TAB_SELECT = "tab select"
        private const val EVENT_NAV_SECTION_TAP = "nav section tap"
        const val EVENT_SEARCH = "search"
        private const val EVENT_VIEW_MORE = "view more"
        private const val EVENT_VIEW_LESS = "view less"
        /**
         * Key that setIsGetFlow stores as "true" in the wormhole map. addDefaultGetFlowStatus
         * writes "false" under the same key whenever a page map lacks it, so every map that goes
         * through addOriginatingContextData carries one of the two values.
         */
        private const val GET_FLOW = "gnt.getFlow"
        private const val EVENT_RECENT_SECTIONS_RIBBON_TAP = "recent sections ribbon tap"
        private const val EVENT_SUBSECTIONS_RIBBON_TAP = "subsections ribbon tap"
        private const val EVENT_SUBSCRIBE_PREMIUM = "subscribelink|premium"
        const val EVENT_TOPIC_NOTIFICATION = "topicnotification"
        /**
         * Key under which the article, video, playlist and gallery trackers copy
         * contentProtectionState, and only when that state is non-null.
         */
        private const val KEY_CONTENT_PROTECTION_STATE = "gnt.contentprotectionstate"

        /**
         * Tab name sent as gnt.tab in every map that buildAppSpecificContextData returns. It
         * starts as TOP_STORIES, is replaced by trackTabSelect and setCurrentTab, and keeps its
         * value across screens until the next change.
         */
        private var currentTab = TOP_STORIES


        /**
         * Lifetime-value increment sent with every Localytics "Front View" event. It stays 0
         * unless configLocalytics runs with Localytics enabled on an app not yet configured; that
         * call reads it from the front_ltv integer resource.
         */
        private var frontLtvValue = 0

        /**
         * Lowercased publication name set by configOmniture. addStandardAssetContextData and the
         * non-local trackFront use it as the default gnt.Publication. Until configOmniture runs,
         * it keeps the initial value declared here.
         */
        private var publicationName = ""

        /**
         * Pattern from UtilNews.getOembedSpikeUrlCheckRegex, stored by the first configOmniture
         * call and kept for the life of the process.
         */
        private var internalProviderRegex: Pattern? = null


        /**
         * Localytics
         */

        private const val LOCALYTICS_EVENT_AD_FREE_DIALOG = "Ad Free Prepurchase Dialog"
        /**
         * Localytics event names. Most trackers below pass the same strings as literals instead of
         * these constants, so the two must be kept in step when a name changes.
         */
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
        /**
         * Attribute keys for Localytics events. localyticsTrackAsset, localyticsTrackFront,
         * localyticsTrackLaunch and localyticsTrackSubscriptionEvent write the same strings as
         * literals.
         */
        private const val LOCALYTICS_KEY_ALERT = "Alert"
        private const val LOCALYTICS_KEY_ASSET_ID = "Asset ID"
        private const val LOCALYTICS_KEY_ASSET_TYPE = "Asset Type"
        private const val LOCALYTICS_KEY_FRONT_POSITION = "Front Position"
        private const val LOCALYTICS_KEY_LANDING_PAGE_ASSET = "Landing Page"
        private const val LOCALYTICS_KEY_LAUNCH_MECHANISM = "Mechanism"
        private const val LOCALYTICS_KEY_LAUNCH_PUSHED_ASSET = "Pushed Asset ID"
        private const val LOCALYTICS_KEY_LAUNCH_PUSH_ID = "Push ID"
        private const val LOCALYTICS_KEY_LAUNCH_TYPE = "Launch Type"
        private const val LOCALYTICS_KEY_PAYWALL_METER_COUNT = "numpageviewsleft"
        private const val LOCALYTICS_KEY_PAYWALL_STATUS = "apparticlepaywallstatus"
        private const val LOCALYTICS_KEY_RECIRC_POSITION = "Position"
        private const val LOCALYTICS_KEY_SECTION = "Section"
        private const val LOCALYTICS_KEY_SUBSCRIPTION_STATUS = "subscriptionStatus"
        private const val LOCALYTICS_KEY_SUBSECTION = "Subsection"
        private const val LOCALYTICS_KEY_USER_ID = "User ID"
        private const val LOCALYTICS_KEY_USER_STATUS = "userStatus"
        private const val LOCALYTICS_KEY_VIDEO_ORIGIN = "origin"
        /**
         * Screen names. Each trackXxxScreen method passes the matching literal to
         * localyticsTrackScreen, which opens a session, tags the screen and uploads.
         */
        private const val LOCALYTICS_SCREEN_ARTICLE = "Article"
        private const val LOCALYTICS_SCREEN_ENLARGED_PHOTO = "Full Screen Image"
        private const val LOCALYTICS_SCREEN_FRONT = "Front"
        private const val LOCALYTICS_SCREEN_GALLERY = "Full Screen Gallery"
        /**
         * Same prefix that getLandingPageOmnitureCategory puts in front of a category's canonical
         * name, so a name c becomes "landing|c".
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
        /**
         * Placeholder Localytics receives when a section, subsection, position, push id or pushed
         * asset id is missing. It is written as the literal "N/A" in those methods.
         */
        private const val LOCALYTICS_VALUE_EMPTY = "N/A"
        private const val LOCALYTICS_VALUE_LAUNCH_DIRECT = "Direct"
        private const val LOCALYTICS_VALUE_LAUNCH_PUSH = "Push Notification"
        /**
         * Launch Type values: localyticsTrackLaunch sends First when isFirst is true and Cold
         * otherwise.
         */
        private const val LOCALYTICS_VALUE_LAUNCH_TYPE_COLD = "Cold"
        private const val LOCALYTICS_VALUE_LAUNCH_TYPE_FIRST = "First"
        private const val LOCALYTICS_VALUE_LAUNCH_WIDGET = "Widget"


        /**
         * Adobe Omniture
         */

        private const val OMNITURE_CLIENT_ACTION = "gnt.OriginatingSection"
        /**
         * Omniture context-data keys. gnt.ItemNumber holds the gallery page plus one, so page
         * index 0 is sent as 1.
         */
        private const val OMNITURE_CONTENT_GALLERY_INDEX = "gnt.ItemNumber"
        private const val OMNITURE_KEY_PAYWALL_STATUS = "gnt.apparticlepaywallstatus"
        /**
         * Key passed to buildPaywallMeterCountData for Omniture maps. The Localytics path passes
         * "numpageviewsleft" instead, so the same meter value appears under two key names.
         */
        private const val OMNITURE_KEY_PAYWALL_METER_COUNT = "gnt.numPageViewsLeft"
        // Content attributes
        private const val OMNITURE_CONTENT_ID = "gnt.ContentId"
        /**
         * Content keys. mapPageToKruxNames renames gnt.ContentId, gnt.Title, gnt.Byline,
         * gnt.PrestoTags and the four gnt.ssts keys to their Krux field names when a page map is
         * forwarded.
         */
        private const val OMNITURE_CONTENT_HEADLINE = "gnt.Title"
        private const val OMNITURE_CONTENT_BYLINE = "gnt.Byline"
        private const val OMNITURE_CONTENT_KEYWORDS = "gnt.PrestoTags"
        private const val OMNITURE_CONTENT_SSTS_SECTION = "gnt.ssts.Section"
        private const val OMNITURE_CONTENT_SSTS_SUBSECTION = "gnt.ssts.Subsection"
        private const val OMNITURE_CONTENT_SSTS_SUBTOPIC = "gnt.ssts.Subtopic"
        private const val OMNITURE_CONTENT_SSTS_TOPIC = "gnt.ssts.Topic"
        // Page info attributes
        private const val OMNITURE_PAGE_HAS_VIDEO = "gnt.PresenceOfVideo"
        /**
         * gnt.canonicalUrl becomes Krux page-full-url, but kruxPageView overwrites that field with
         * its url argument whenever url is non-null. pubdate and pubtime come from
         * Utils.formatDate and Utils.formatTime of dateCreated.
         */
        private const val OMNITURE_PAGE_FULL_URL = "gnt.canonicalUrl"
        private const val OMNITURE_PUBLISH_DATE = "gnt.pubdate"
        private const val OMNITURE_PUBLISH_TIME = "gnt.pubtime"
        // Video attributes
        private const val OMNITURE_CONTENT_VIDEO_DURATION = "gnt.videoDuration"
        /**
         * Video keys that addVideoContextData fills from video.length and video.source. The
         * duration reaches Krux as content-video-duration.
         */
        private const val OMNITURE_CONTENT_VIDEO_PROVIDER = "gnt.Provider"
        // Subscription signin/subscribe events
        private const val OMNITURE_SIGNIN_SUCCESS = "signinsuccess"
        /**
         * Omniture action names that trackSignInSuccess and trackSubscribeSuccess send through
         * trackAction, only when a context is given.
         */
        private const val OMNITURE_SUBSCRIBE_SUCCESS = "subscribesuccess"


        /**
         * Chartbeat
         */
        @JvmField
        var chartbeatPaused = true

        /**
         * Load More
         */

        /**
         * Krux
         */
        private const val KRUX_CONTENT_ID = "content-id"
        /**
         * Krux field names. Most are filled by mapPageToKruxNames from the Omniture map.
         * kruxPageView adds the cst, page-domain, content-name, market, experience and
         * content-type fields afterwards, and puts the user-* values into a separate user bundle.
         */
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
        const val KRUX_CLIENT_ACTION = "client-action"
        /**
         * Page id that kruxAction uses for every client action, with the action itself stored
         * under client-action.
         */
        private const val KRUX_CLIENT_ACTION_ID = "Client Action (Android Native App)"
        /**
         * Content-type values. Callers of kruxPageView pass these strings as literals ("front",
         * "text", "gallery", "video"); some callers pass a landing category or an empty value
         * instead.
         */
        private const val KRUX_CONTENT_TYPE_FRONT = "front"
        private const val KRUX_CONTENT_TYPE_TEXT = "text"
        private const val KRUX_CONTENT_TYPE_GALLERY = "gallery"
        private const val KRUX_CONTENT_TYPE_VIDEO = "video"

        private const val KRUX_EVENTID_TWITTER = "M7gvo7DG"
        private const val KRUX_EVENTID_FACEBOOK = "M7guZTao"
        private const val KRUX_EVENTID_EMAIL = "M7gwTAFk"
        private const val KRUX_EVENTID_WHATSAPP = "M7gwJumk"
        private const val KRUX_EVENTID_SLACK = "M7gvVU58"
        private const val KRUX_EVENTID_LINKEDIN = "M7gvCrfc"
        private const val KRUX_EVENTID_INSTAGRAM = "M7gu6RzC"
        private const val KRUX_EVENTID_TEXT_MSG = "M7gvftYx"

        /**
         * Key that kruxShareEvent puts in every share event's attribute bundle, always with the
         * value "android".
         */
        private const val PLATFORM_KEY = "platform"

        // Video origins, for videos not opened from a front
        private const val VIDEO_SOURCE_PLAYLIST = "playlist"
        /**
         * Video origins returned by getVideoOriginParam. The carousel value wins when an asset is
         * flagged as both.
         */
        private const val VIDEO_SOURCE_ITS_CAROUSEL = "in this story carousel"

        /**
         * Sets up the Adobe Config and OmnitureTracker and records the publication name. Until
         * this runs, publicationName keeps its initial value, and so does every default
         * gnt.Publication. A null context throws NullPointerException at the first !!.
         */
        @SuppressLint("DefaultLocale")
        @JvmStatic fun configOmniture(context: Context?)
        {
            // set the context
            Config.setContext(context!!.applicationContext)

            // configure Omniture's logging
            Config.setDebugLogging(true)

            // Read from the app configuration and lowercased with the default locale, which is why
            // the DefaultLocale lint warning is suppressed.
            publicationName = ApplicationConfiguration.getAppConfig(context).publicationName.toLowerCase()
            // Names containing the phrase tested here lose all their spaces, so a multi-word name
            // is sent as one word. Other names keep their spaces.
            if(publicationName.contains("usa today"))
            {
                //Remove spaces from the publication name
                publicationName = publicationName.replace(" ", "")
            }

            // The same account string is reused as the Krux page-market-name in kruxPageView.
            val omnitureKey : String = context.getString(R.string.omniture_prod_account)

            // The tracker is initialized with the account and with an app name built from two
            // string resources joined by a single space.
            OmnitureTracker.initialize(omnitureKey, "${context.getString(R.string.analytics_app_name)} ${context.getString(R.string.analytics_app_name_suffix)}")

            // Build the internal provider regex only once
            if(internalProviderRegex == null)
            {
                // Built only on the first call. Later calls keep the first Pattern even when a
                // different context is passed.
                internalProviderRegex = UtilNews.getOembedSpikeUrlCheckRegex(context)
            }

            Config.setSmallIconResourceId(R.drawable.notification_icon);
            Config.setLargeIconResourceId(R.drawable.notification_icon);
        }

        /**
         * Records whether Localytics may be used. The first time it is enabled for this
         * MyApplication, it registers lifecycle callbacks and loads lifetime-value settings. Until
         * this runs, localyticsEnabled holds its build-type default and frontLtvValue is 0.
         */
        @JvmStatic
        fun configLocalytics(app: Application, isEnabled: Boolean) {
            // Stored on every call, even when setup already happened, so a later call with false
            // turns off all Localytics paths without unregistering the callbacks.
            localyticsEnabled = isEnabled
            // The cast throws ClassCastException for any Application that is not MyApplication.
            // The flag it reads keeps the callbacks from being registered twice when this method
            // is called again.
            val isAlreadyConfigured = (app as MyApplication).isLocalyticsConfigured
            if (localyticsEnabled && !isAlreadyConfigured) {
                // Registers Localytics' activity lifecycle callbacks on the application, using the
                // application context.
                app.registerActivityLifecycleCallbacks(LocalyticsActivityLifecycleCallbacks(app.applicationContext))
                // Resource integers replace the built-in defaults for standalone text, video and
                // photos and for embedded video and photos. All other content types keep the
                // values set in the LTV map initializers.
                LTV_MAP_STANDALONE.put(ContentType.TEXT, app.resources.getInteger(R.integer.article_ltv))
                LTV_MAP_STANDALONE.put(ContentType.VIDEO, app.resources.getInteger(R.integer.video_ltv))
                LTV_MAP_STANDALONE.put(ContentType.PHOTOS, app.resources.getInteger(R.integer.gallery_ltv))
                LTV_MAP_EMBEDDED.put(ContentType.VIDEO, app.resources.getInteger(R.integer.article_video_ltv))
                LTV_MAP_EMBEDDED.put(ContentType.PHOTOS, app.resources.getInteger(R.integer.article_gallery_ltv))
                frontLtvValue = app.resources.getInteger(R.integer.front_ltv)
                (app as MyApplication).isLocalyticsConfigured = true
                // Links Localytics to the Omniture client id under the identifier name "clientId".
                Localytics.setIdentifier("clientId", OmnitureTracker.getClientId())
            }
        }

        /**
         * Renames known Omniture keys to Krux field names and drops every other key. Each value is
         * stored as value.toString(), so a null value becomes the text "null" and a list becomes
         * its toString form.
         */
        private fun mapPageToKruxNames(data: Map<String, Any?>): Bundle {
            Log.d("krux", "all analytics fields: " + data.toString())

            var bundle = Bundle()

            for ((key, value) in data) {
                // Both gnt.PrestoTags and gnt.Tags map to content-keywords. When both are present,
                // the one iterated last wins, and iteration order depends on the map passed in.
                when (key) {
                    "gnt.PresenceOfVideo" -> bundle.putString("page-has-video", value.toString())
                    "gnt.PrestoTags", "gnt.Tags" -> bundle.putString("content-keywords", value.toString())
                    "gnt.Title" -> bundle.putString("content-headline", value.toString())
                    "gnt.ssts.Subsection" -> bundle.putString("content-ssts-subsection", value.toString())
                    "gnt.ssts.Subtopic" -> bundle.putString("content-ssts-subtopic", value.toString())
                    "gnt.ssts.Section" -> bundle.putString("content-ssts-section", value.toString())
                    "gnt.ContentId" -> bundle.putString("content-id", value.toString())
                    "gnt.Byline" -> bundle.putString("content-byline", value.toString())
                    "gnt.ssts.Topic" -> bundle.putString("content-ssts-topic", value.toString())
                    "gnt.videoDuration" -> bundle.putString("content-video-duration", value.toString())
                    "gnt.canonicalUrl" -> bundle.putString("page-full-url", value.toString())
                }
            }
            // The returned bundle is then extended by kruxPageView with cst, URL and page fields.
            return bundle
        }



        /**
         * Sends one Krux page view built from the Omniture map plus user and page fields. pageId
         * is the Krux page name, cst is split into category, subcategory and topic, url supplies
         * page-full-url, content-name and page-domain, and contentType is stored as given.
         */
        @JvmStatic
        fun kruxPageView(pageId: String?,
                         data: Map<String, Any?>,
                         context: Context?,
                         cst: String?,
                         url: String?,
                         contentType: String?) {
            // Every page tracker calls kruxPageView unconditionally, so this check is the only
            // gate for Krux page views.
            if (!ApplicationConfiguration.getAppConfig(context).isKruxEnabled(context)) {
                return;
            }
            var properties = Bundle()
            // User-level values go into this separate bundle, which is passed as the third
            // argument to trackPageView.
            var user = Bundle()
            var fields = mapPageToKruxNames(data)


            // The meter state is computed only when a Firefly config exists, is not disabled and
            // has a paywall type other than NONE. Otherwise the user is reported as nothitpaywall.
            if(ApplicationConfiguration.getAppConfig(context).getFireFlyConfig() != null && !ApplicationConfiguration.getAppConfig(context).getFireFlyConfig().isFireflyDisabled && ApplicationConfiguration.getAppConfig(context).getFireFlyConfig().getPaywallType() != FireflyConfig.PayWallType.NONE ) {
                // Subscribers and users with content access disabled are reported as authorized,
                // whatever the meter says.
                if (Utils.isContentAccessDisabledOrSubscribed(context)) {
                    user.putString("user-meter-state", "authorized")
                } else {
                    // Example: 3 views left sends "3", while 0 or a negative count sends
                    // nofreearticlesremaining.
                    val freeUsersLeft = PreferencesManager.getRemainingMeteredContentViews(context)
                    user.putString("user-meter-state",
                            if (freeUsersLeft <= 0) "nofreearticlesremaining"
                            else freeUsersLeft.toString())
                }
            } else {
              // This branch also covers a missing Firefly config, so the meter state is always
              // set.
              user.putString("user-meter-state", "nothitpaywall")
            }


            // Splits a slash path into Krux categories. "news/politics/elections" gives category
            // "news", subcategory "news/politics" and the full string as topic. "news/politics"
            // gives category "news" and the full string as subcategory, with no topic. "news"
            // gives only the category.
            if (cst != null) {
                if (cst.contains("/")) {
                    val category = cst.substring(0, cst.indexOf('/'))
                    fields.putString("content-cst-category", category)
                    val remainingUrl = cst.substring(cst.indexOf('/') + 1)
                    if (remainingUrl.contains("/")) {
                        // The subcategory is everything before the last slash, so it keeps the
                        // category as its first segment instead of being the middle segment alone.
                        val subcategory = cst.substring(0, cst.lastIndexOf('/'))
                        fields.putString("content-cst-subcategory", subcategory)
                        fields.putString("content-cst-topic", cst)
                    } else {
                        fields.putString("content-cst-subcategory", cst)
                    }
                } else {
                    fields.putString("content-cst-category", cst)
                }
            }

            // Set before parsing, so page-full-url is sent even when the URL cannot be parsed. It
            // also replaces any page-full-url mapped from gnt.canonicalUrl.
            if (url != null) {
                fields.putString("page-full-url", url)
                // On a URISyntaxException, content-name and page-domain are left out and the view
                // is still sent.
                try {
                    val incomingUri = URI(url)
                    val pathOnly = incomingUri.path
                    val host = incomingUri.host

                    fields.putString("content-name", pathOnly)
                    fields.putString("page-domain", host)
                } catch (ignored: URISyntaxException) {
                }
            }

            // Every Krux page view is tagged with experience type "android".
            fields.putString("page-experience-type", "android")

            // The anonymous id is the persistent GUID that Utils returns for this context.
            user.putString("user-anonymous-id", Utils.getPersistentGuid(context))

            // The context is dereferenced with !! here, so a null context that reaches this line
            // throws NullPointerException.
            fields.putString("page-market-name", context!!.getResources().getString(R.string.omniture_prod_account))

            // Stored as given, so a null content type is put as null.
            fields.putString("content-type", contentType)

            // user-status is left out when ContentAccessUtility has no manager for this context.
            var accessManager:ContentAccessManager? = ContentAccessUtility.getInstance(context)
            if (accessManager != null) {
                user.putString("user-status", accessManager.getCurrentUserLicenseType())
            }

            // user-ad-free is a boolean, unlike the other user fields, which are strings.
            user.putBoolean("user-ad-free", AdFreeAccessUtility.doesAdFreedomRing(context))

            // Topic names are joined with joinToString's default ", " separator. An empty list
            // yields an empty user-topics value.
            var followedTopics = PreferencesManager.getFollowedTopicsList(context)
            val topicsString = { topic: FollowedTopic -> topic.name }
            user.putString("user-topics", followedTopics.joinToString(transform = topicsString))

            KruxEventAggregator.trackPageView(pageId, fields, user)
            Log.d("krux", "kruxPageView for " + pageId + ": " + fields.toString() + user.toString())
        }

        /**
         * Sends a client action to Krux as a page view with a fixed page id and no user bundle.
         * Unlike kruxPageView, it does not check isKruxEnabled; trackAction makes that check
         * before calling it.
         */
        @JvmStatic
        fun kruxAction(context: Context, action : String) {
            var eventProperties = Bundle()
            eventProperties.putString("client-action", action)
            KruxEventAggregator.trackPageView("Client Action (Android Native App)", eventProperties,null)
        }

        /**
         * Sends a consent request with each of the six consent keys set to "0". grantKruxConsent
         * sends the same keys set to "1".
         */
        @JvmStatic
        fun revokeKruxConsent(){
            // revoke all consent
            val bundle = Bundle()
            bundle.putString("dc", "0")
            bundle.putString("al", "0")
            bundle.putString("tg", "0")
            bundle.putString("cd", "0")
            bundle.putString("sh", "0")
            bundle.putString("re", "0")

            KruxEventAggregator.consentSetRequest(bundle)
        }


        /**
         * Mirror of revokeKruxConsent, with every flag set to "1".
         */
        @JvmStatic
        fun grantKruxConsent(){
            // grant all consent
            val bundle = Bundle()
            bundle.putString("dc", "1")
            bundle.putString("al", "1")
            bundle.putString("tg", "1")
            bundle.putString("cd", "1")
            bundle.putString("sh", "1")
            bundle.putString("re", "1")
            KruxEventAggregator.consentSetRequest(bundle)
        }

        /**
         * Maps the share target's package name to a Krux event id and fires it. Nothing is sent
         * for a null context, when Krux is disabled, or when no substring matches.
         */
        @JvmStatic
        fun kruxShareEvent(context: Context?, packageName: String) {
            if(context != null) {

                if (!ApplicationConfiguration.getAppConfig(context).isKruxEnabled(context)) {
                    return;
                }
                var eventProperties = Bundle()
                eventProperties.putString("platform", "android")


                var platform = ""
                // Checks run in order and the first match wins, so a package name containing both
                // "mail" and "messaging" is reported with the mail id.
                if (packageName.contains("mail") || packageName.contains("android.gm")) {
                    platform = "M7gwTAFk"
                } else if (packageName.contains("facebook")) {
                    platform = "M7guZTao"
                } else if (packageName.contains("twitter") || packageName.contains("tweet")) {
                    platform = "M7gvo7DG"
                } else if (packageName.contains("linkedin")) {
                    platform = "M7gvCrfc"
                } else if (packageName.contains("instagram")) {
                    platform = "M7gu6RzC"
                } else if (packageName.contains("Slack")) {
                    platform = "M7gvVU58"
                } else if (packageName.contains("whatsapp")) {
                    platform = "M7gwJumk"
                } else if (packageName.contains("messaging")) {
                    platform = "M7gvftYx"
                }

                // A package that matched nothing leaves platform unset, and no event is fired.
                if (platform.length > 0) {
                    kruxEvent(platform, eventProperties)
                }
            }
        }

        /**
         * Thin pass-through to KruxEventAggregator.fireEvent, with no isKruxEnabled check of its
         * own.
         */
        @JvmStatic
        public fun kruxEvent(eventId: String?, eventAttributes: Bundle) {
            KruxEventAggregator.fireEvent(eventId, eventAttributes)
        }

        /**
         * Makes no Localytics call while Localytics is disabled or when userId is null.
         */
        @JvmStatic
        fun setLocalyticsUserId(userId: String?) {
            if (localyticsEnabled && userId != null) {
                Localytics.setCustomerId(userId)
            }
        }

        /**
         * Only stores the name; the next buildAppSpecificContextData call sends it. trackTabSelect
         * lowercases the name before calling, while direct callers pass it as is.
         */
        @JvmStatic
        fun setCurrentTab(tabName: String) {
            currentTab = tabName
        }


        //region Front/Index Tracking
        @JvmStatic
        fun trackFront(pageName: String?, isVideoPresent: Boolean, context: Context?) {
            // Tracks a named front. The Omniture state, the Krux page view and the local page view
            // all use pageName. isIndexPageLoad is passed as buildAppSpecificContextData's
            // includeLatLong, so the map carries gnt.Location.
            val isIndexPageLoad = true
            val category = OmnitureCategory.FRONT.canonicalName
            val stateInfo = OmnitureTracker.buildFrontContextData(category, pageName, null)
            val dynamicFieldsMap = buildAppSpecificContextData(context, isIndexPageLoad, isVideoPresent)

            // putAll runs after buildFrontContextData, so for any key both maps hold, the
            // app-specific value wins.
            stateInfo.putAll(dynamicFieldsMap)

            // Only the exact lowercase name "top stories" gets the followed-topics value; other
            // spellings do not.
            if ("top stories" == pageName) {
                stateInfo["gnt.topicsfollowed"] = PreferencesManager.getTopicsFollowed(context)
            }

            OmnitureTracker.trackState(pageName, stateInfo, context)
            // pageName doubles as the cst argument, so Krux splits it on slashes into content-cst
            // fields. A name without a slash becomes content-cst-category.
            kruxPageView(pageName, stateInfo, context, pageName, null, "front")
            // Position 0 and null tag, ssts and type: for fronts, RealmDb logs little more than
            // the page name.
            RealmDb.trackPageView(pageName, null, null, 0,null, null)
        }

        /**
         * Tracks a section front from its NavModule. The page name is built from the parent and
         * module tracking names plus "index", optionally preceded by prefix. The same name goes to
         * Omniture, Krux and RealmDb.
         */
        @JvmStatic
        fun trackFront(module: NavModule, prefix: String?, isVideoPresent: Boolean, context: Context?) {
            val isIndexPageLoad = true
            val parent = module.parent
            // For a top-level module the module is its own section, so moduleName and
            // subModuleName are equal.
            val moduleName = if (parent != null) parent.analyticsTrackingName else module.analyticsTrackingName
            val subModuleName = module.analyticsTrackingName
            val category = OmnitureCategory.FRONT.canonicalName
            // Example: parent "sports", module "nfl" and prefix "local" give pipeDelimit("local",
            // pipeDelimit("sports", "nfl", "index")).
            var fullFrontName = OmnitureTracker.pipeDelimit(moduleName, subModuleName, "index")
            if (prefix != null) {
                fullFrontName = OmnitureTracker.pipeDelimit(prefix, fullFrontName)
            }
            val stateInfo = OmnitureTracker.buildFrontContextData(category, moduleName, subModuleName)
            val dynamicFieldsMap = buildAppSpecificContextData(context, isIndexPageLoad, isVideoPresent)

            stateInfo.putAll(dynamicFieldsMap)

            // Local modules report the selected local property's publication, lowercased. When no
            // property is selected, gnt.Publication is left out entirely. All other modules use
            // publicationName.
            if (module.navigationType === NavModule.NavType.LOCAL) {
                val localProperty = Utils.getCurrentlySelectedLocalProperty(context)
                if (localProperty != null) {
                    stateInfo.put("gnt.Publication", localProperty.publicationName.toLowerCase())
                }
            } else {
                stateInfo.put("gnt.Publication", publicationName)
            }

            OmnitureTracker.trackState(fullFrontName, stateInfo, context)
            // No cst or URL is passed, so the Krux view carries only the mapped Omniture fields
            // and the user data.
            kruxPageView(fullFrontName, stateInfo, context, null, null, "front")
            // moduleName is logged as the originating section of the local page view.
            RealmDb.trackPageView(fullFrontName, null, null,0, null, moduleName)

        }
        //endregion


        //region Article Tracking

        @JvmStatic
        fun trackArticle(article: Article, prefix: String?, publication: String?, originatingSection: String?, position: Int, context: Context) {
            // Convenience overload with no asset position.
            trackArticle(article, prefix, publication, originatingSection, position, null, context)
        }

        /**
         * Uses the ARTICLE category and no status; the nine-argument overload does the work.
         */
        @JvmStatic
        fun trackArticle(article: Article, prefix: String?, publication: String?, originatingSection: String?, position: Int, assetPosition: String?, context: Context) {
            val category = OmnitureCategory.ARTICLE.canonicalName
            trackArticle(article, prefix, publication, originatingSection, position, assetPosition, null, category, context)
        }

        /**
         * Builds one map for an article view and sends it to Omniture, Localytics, Krux and
         * RealmDb. Each later step writes into the same map, so a key written later overwrites an
         * earlier one with the same name.
         */
        @JvmStatic
        fun trackArticle(article: Article, prefix: String?, publication: String?, originatingSection: String?, position: Int, assetPosition: String?, status: String?, contentType: String, context: Context) {
            val isIndexPageLoad = true
            // Includes location and marks video presence from the article. The next line then
            // consumes any wormhole data the caller set before opening the article and fills the
            // getFlow default.
            var stateInfo = buildAppSpecificContextData(context, isIndexPageLoad, article.hasVideo())
            stateInfo = addOriginatingContextData(stateInfo)
            // contentType is the Omniture category string. The cast to Content is how canonicalUrl
            // is read.
            val dynamicFieldsMap = OmnitureTracker.buildContentContextData(article.id, contentType, article.ssts, null, null, article.title, (article as Content).canonicalUrl)

            stateInfo.putAll(dynamicFieldsMap)
            // Meter count under the Omniture key, added only when the Firefly paywall type is
            // METER.
            stateInfo.putAll(buildPaywallMeterCountData(context, "gnt.numPageViewsLeft"))
            // Paywall status is "free", "full" or "snippet", as computed by buildPaywallStatusData
            // for text content.
            stateInfo.putAll(buildPaywallStatusData(context, article, "gnt.apparticlepaywallstatus"))
            stateInfo.putAll(buildSmartEmbedContextData(article))

            stateInfo.put("gnt.Byline", article.author)
            if (article.prestoTagNames != null) {
                stateInfo.put("gnt.PrestoTags", article.prestoTagNames)
            }
            // Adds the originating section, the publication (defaulting to publicationName) and
            // position plus one.
            stateInfo = addStandardAssetContextData(position, publication, originatingSection, stateInfo)

            // A non-null assetPosition replaces the PositionNumber computed from position just
            // above. It is sent as the string given rather than as a number.
            if (assetPosition != null) {
                stateInfo.put("gnt.PositionNumber", assetPosition)
            }

            // Optional status string under gnt.status; only the nine-argument overload can pass
            // one.
            if (status != null) {
                stateInfo.put("gnt.status", status)
            }

            // Date and time are sent only when the article has a creation date.
            if (article.dateCreated != null) {
                stateInfo.put("gnt.pubdate", Utils.formatDate(article.dateCreated))
                stateInfo.put("gnt.pubtime", Utils.formatTime(article.dateCreated))
            }

            if (article.contentProtectionState != null){
                stateInfo.put("gnt.contentprotectionstate", article.contentProtectionState)
            }

            // The page name is prefix immediately followed by the title, with no separator, unlike
            // the galleries, which use pipeDelimit. Krux and RealmDb reuse the same string.
            OmnitureTracker.trackState(prefix + article.title, stateInfo, context)

            // Localytics gets the article's own section and subsection. When these are non-empty,
            // they take precedence over the ssts fallback in localyticsTrackAsset.
            localyticsTrackArticle(context, article, article.section, article.subsection, position)
            // The content type passed to Krux is always "text" here, even when the Omniture
            // category differs.
            kruxPageView(prefix + article.title, stateInfo, context, article.cst, article.url, "text")
            // RealmDb records the article id and the canonical name of its content type.
            RealmDb.trackPageView(prefix + article.title, article.primaryTag, article.ssts, article.id, article.contentType.canonicalName, originatingSection)


        }

        //endregion

        @JvmStatic
        fun trackDevelopingBreakingNews(alertMessage: String?, context: Context?) {
            // Tracks a breaking-news alert page. The alert text serves as both the Omniture title
            // and the page name, and the category is "landing|" plus DEVELOPINGBREAKINGNEWS's
            // canonical name. Location is included and video is reported as absent.
            val appSpecificData: MutableMap<String, Any?> = buildAppSpecificContextData(context, true, false)
            val omnitureCategory = OmnitureCategory.DEVELOPINGBREAKINGNEWS
            val canonicalOmnitureCategory = getLandingPageOmnitureCategory(omnitureCategory)
            val contentContextData = OmnitureTracker.buildContentContextData(null, canonicalOmnitureCategory,
                    null, null, null, alertMessage, null)
            appSpecificData.putAll(contentContextData)
            appSpecificData.putAll(buildPaywallMeterCountData(context, "gnt.numPageViewsLeft"))
            // No content is passed, so the paywall status here is always "free".
            appSpecificData.putAll(buildPaywallStatusData(context, null, "gnt.apparticlepaywallstatus"))
            // This trackState overload takes the category as a separate argument.
            OmnitureTracker.trackState(alertMessage, canonicalOmnitureCategory, appSpecificData, context)
            // The landing category string is also sent as the Krux content type.
            kruxPageView(alertMessage, appSpecificData, context, null, null, canonicalOmnitureCategory)
            // Sends a fixed Localytics "Asset View" with N/A fields and a zero lifetime value.
            localyticsTrackDevelopingBreakingNews()

            // Asset id 0, with the landing category as the content type.
            RealmDb.trackPageView(alertMessage, null, null,
                    0, canonicalOmnitureCategory, null)
        }

        /**
         * Tracks an enlarged photo. The page name combines ENLARGEPHOTO's canonical name with the
         * URL, optionally after prefix. Only the app-specific map is sent, with no paywall or
         * content fields.
         */
        @JvmStatic
        fun trackPhoto(url: String?, context: Context, image: Image, prefix: String?) {
            val appSpecificData = buildAppSpecificContextData(context, true, false)
            var photoTitle = OmnitureTracker.pipeDelimit(OmnitureCategory.ENLARGEPHOTO.canonicalName, url)
            if (prefix != null) {
                photoTitle = OmnitureTracker.pipeDelimit(prefix, photoTitle)
            }

            OmnitureTracker.trackState(photoTitle, OmnitureCategory.ENLARGEPHOTO.canonicalName,
                    appSpecificData, context)
            // The image's own url goes to Krux, not the url argument used in the page name.
            kruxPageView(photoTitle, appSpecificData, context, null, image.url, "gallery")

            // Position -1 means the embedded lifetime-value table is used for the image's content
            // type.
            localyticsTrackAsset(context, image, -1, OmnitureCategory.ENLARGEPHOTO)

            RealmDb.trackPageView(photoTitle, image.primaryTag, image.ssts,
                    image.id, image.contentType.canonicalName, null)
        }

        /**
         * Tracks a video view to Localytics, Krux and RealmDb. The category defaults to VIDEO when
         * alternativeCategory is null. frontPosition feeds both gnt.PositionNumber (plus one) and
         * the Localytics position (unchanged).
         */
        @JvmStatic
        fun trackVideo(video: Video, alternativeCategory: OmnitureCategory?, frontPosition: Int, prefix: String?,
                       originatingSection: String?, publication: String?, context: Context,
                       personalizeModuleAssetPosition: String?) {
            // Video maps never include location (includeLatLong is false) and always report a
            // video as present.
            val appSpecificData = buildAppSpecificContextData(context, false, true)
            val omnitureCategory = if (alternativeCategory == null) OmnitureCategory.VIDEO else alternativeCategory
            val contentContextData = OmnitureTracker.buildContentContextData(video.id, omnitureCategory.canonicalName,
                    video.ssts, null, null, video.title, video.canonicalUrl)
            appSpecificData.putAll(contentContextData)
            // Wormhole data is merged first; the originating section, publication and position are
            // then added on top.
            val contextData = addStandardAssetContextData(frontPosition, publication, originatingSection,
                    addOriginatingContextData(appSpecificData))
            contextData.putAll(buildPaywallStatusData(context, video, "gnt.apparticlepaywallstatus"))
            // addVideoContextData writes duration, tags and provider into the same map and returns
            // it, so contextData and videoData are one object.
            val videoData = addVideoContextData(video, originatingSection, contextData)
            if (video.prestoTagNames != null) {
                // Presto tags are added under gnt.PrestoTags while addVideoContextData already
                // wrote gnt.Tags. mapPageToKruxNames sends both to content-keywords and keeps
                // whichever it reads last.
                videoData["gnt.PrestoTags"] = video.prestoTagNames
            }
            if (video.contentProtectionState != null) {
                videoData["gnt.contentprotectionstate"] = video.contentProtectionState
            }
            if (personalizeModuleAssetPosition != null) {
                // Replaces the numeric position from addStandardAssetContextData with the
                // personalized module's position string.
                videoData["gnt.PositionNumber"] = personalizeModuleAssetPosition
            }

            // The title is pipeDelimit("video", title), with prefix placed in front when one is
            // given.
            var videoTitle = OmnitureTracker.pipeDelimit("video", video.title)
            if (prefix != null) {
                videoTitle = OmnitureTracker.pipeDelimit(prefix, videoTitle)
            }

            // The video source is sent as the Localytics origin attribute.
            localyticsTrackAsset(context, video, frontPosition, omnitureCategory, video.getSource()) // video.getSource() = Video Provider
            kruxPageView(videoTitle, videoData, context, video.cst, video.url, "video")

            RealmDb.trackPageView(videoTitle, video.primaryTag, video.ssts,
                    video.id, video.contentType.canonicalName, originatingSection)
        }

        /**
         * Tracks a video opened as a landing page. The category is "landing|" plus VIDEO's
         * canonical name, no front position is recorded, and the state goes out through
         * trackStateInSiteCatalyst.
         */
        @JvmStatic
        fun trackLandingPageVideo(video: Video, originatingSection: String?,
                                  context: Context) {
            val appSpecificData = buildAppSpecificContextData(context, false, true)
            val omnitureCategory = OmnitureCategory.VIDEO
            // Returns appSpecificData itself after merging wormhole data, so all later puts go
            // into that one map.
            val contextData = addOriginatingContextData(appSpecificData)
            val contentContextData =
                    OmnitureTracker.buildContentContextData(video.id, getLandingPageOmnitureCategory(omnitureCategory),
                            video.ssts, null, null, video.title, video.canonicalUrl)
            contextData.putAll(contentContextData)
            // Position -1 leaves out gnt.PositionNumber, and a null publication falls back to
            // publicationName.
            val assetContextData = addStandardAssetContextData(-1, null, originatingSection, contextData)
            // An alias of the same map, not a copy.
            val stateData = assetContextData
            stateData.putAll(buildPaywallStatusData(context, video, "gnt.apparticlepaywallstatus"))
            val videoData = addVideoContextData(video, originatingSection, stateData)
            if (video.contentProtectionState != null) {
                videoData["gnt.contentprotectionstate"] = video.contentProtectionState
            }
            if (video.prestoTagNames != null) {
                videoData["gnt.PrestoTags"] = video.prestoTagNames
            }
            val videoTitle = OmnitureTracker.pipeDelimit("video", video.title)
            OmnitureTracker.trackStateInSiteCatalyst(videoTitle, videoData, context)
            // The landing-page flag is true and the position is -1, with standalone gallery false,
            // so the embedded lifetime-value table applies.
            localyticsTrackAsset(context, video, OmnitureCategory.VIDEO, -1, null, null, false, true, video.source)
            kruxPageView(videoTitle, videoData, context, video.cst, video.url, "video")

            RealmDb.trackPageView(videoTitle, video.primaryTag, video.ssts,
                    video.id, video.contentType.canonicalName, originatingSection)
        }

        //Like trackVideo(), but tracks the VIDEO360 category under a 360video title
        //and also sends the state to Site Catalyst.
        @JvmStatic
        fun track360Video(video: Video, frontPosition: Int, prefix: String?, originatingSection: String?, publication: String?,
                          context: Context) {
            // Uses VIDEO360 for the Omniture and Localytics categories, while Krux still receives
            // content type "video".
            val appSpecificData = buildAppSpecificContextData(context, false, true)
            val omnitureCategory = OmnitureCategory.VIDEO360
            val contentContextData = OmnitureTracker.buildContentContextData(video.id, omnitureCategory.canonicalName,
                    video.ssts, null, null, video.title, video.canonicalUrl)
            appSpecificData.putAll(contentContextData)
            val contextData = addStandardAssetContextData(frontPosition, publication, originatingSection,
                    addOriginatingContextData(appSpecificData))
            contextData.putAll(buildPaywallStatusData(context, video, "gnt.apparticlepaywallstatus"))
            if (video.contentProtectionState != null) {
                contextData["gnt.contentprotectionstate"] = video.contentProtectionState
            }

            val videoData = addVideoContextData(video, originatingSection, contextData)

            // Example: title "Tour" with prefix "p" gives pipeDelimit("p", pipeDelimit("360video",
            // "Tour")).
            var videoTitle = OmnitureTracker.pipeDelimit("360video", video.title)
            if (prefix != null) {
                videoTitle = OmnitureTracker.pipeDelimit(prefix, videoTitle)
            }


            // Goes through trackStateInSiteCatalyst rather than trackState, like the landing-page
            // video trackers.
            OmnitureTracker.trackStateInSiteCatalyst(videoTitle, videoData, context)
            localyticsTrackAsset(context, video, frontPosition, omnitureCategory,  video.getSource())
            kruxPageView(videoTitle, videoData, context, video.cst, video.url, "video")

            RealmDb.trackPageView(videoTitle, video.primaryTag, video.ssts,
                    video.id, video.contentType.canonicalName, originatingSection)
        }

        //Like trackLandingPageVideo(), but tracks the VIDEO360 category under a 360video title
        //and sends no presto tags or content protection state.
        @JvmStatic
        fun trackLandingPage360Video(video: Video, originatingSection: String?,
                                     context: Context) {
            // Same flow as trackLandingPageVideo, with category "landing|" plus VIDEO360's
            // canonical name and a Localytics asset type of VIDEO360.
            val appSpecificData = buildAppSpecificContextData(context, false, true)
            val omnitureCategory = OmnitureCategory.VIDEO360
            val contextData = addOriginatingContextData(appSpecificData)
            val contentContextData =
                    OmnitureTracker.buildContentContextData(video.id, getLandingPageOmnitureCategory(omnitureCategory),
                            video.ssts, null, null, video.title, video.canonicalUrl)
            contextData.putAll(contentContextData)
            val assetContextData = addStandardAssetContextData(-1, null, originatingSection, contextData)
            val stateData = assetContextData
            stateData.putAll(buildPaywallStatusData(context, video, "gnt.apparticlepaywallstatus"))

            val videoData = addVideoContextData(video, originatingSection, stateData)

            // The title has no prefix option here.
            val videoTitle = OmnitureTracker.pipeDelimit("360video", video.title)
            OmnitureTracker.trackStateInSiteCatalyst(videoTitle, videoData, context)
            localyticsTrackAsset(context, video, OmnitureCategory.VIDEO360, -1, null, null, false, true, video.source)
            kruxPageView(videoTitle, videoData, context, video.cst, video.url, "video")

            RealmDb.trackPageView(videoTitle, video.primaryTag, video.ssts,
                    video.id, video.contentType.canonicalName, originatingSection)

        }

        /**
         * Writes video duration, tags and provider into data and returns the same map. A non-null
         * originatingSection is written again under gnt.OriginatingSection, which callers have
         * already set through addStandardAssetContextData.
         */
        private fun addVideoContextData(video: Video, originatingSection: String?, data: MutableMap<String, Any?>)
                : MutableMap<String, Any?> {
            data["gnt.videoDuration"] = video.length
            data["gnt.Tags"] = video.tags
            data["gnt.Provider"] = video.source

            if (originatingSection != null) {
                data["gnt.OriginatingSection"] = originatingSection
            }

            return data
        }

        /**
         * Tracks a playlist view. The playlist must hold at least one video, and its first element
         * must be a Video: its cst is read for Krux, and get(0) on an empty list throws
         * IndexOutOfBoundsException.
         */
        @JvmStatic
        fun trackVideoPlaylist(context: Context, playlist: VideoPlaylist, omniCat: OmnitureCategory,
                               originatingSection: String?, frontPosition: Int, publication: String?) {

            val appSpecificData = buildAppSpecificContextData(context, false, true)
            val contentContextData = OmnitureTracker.buildContentContextData(playlist.id,
                    omniCat.canonicalName, playlist.ssts, null, null, playlist.title, playlist.canonicalUrl)
            appSpecificData.putAll(contentContextData)
            val contextData = addStandardAssetContextData(frontPosition, publication, originatingSection,
                    addOriginatingContextData(appSpecificData))
            contextData.putAll(buildPaywallStatusData(context, playlist, "gnt.apparticlepaywallstatus"))
            // Total number of videos in the playlist.
            contextData["gnt.PlaylistTotalCount"] = playlist.getAssetVideos().size
            if (playlist.contentProtectionState != null) {
                contextData["gnt.contentprotectionstate"] = playlist.contentProtectionState
            }
            // The page name is the category's canonical name and the playlist title, joined with
            // pipeDelimit.
            val playlistTitle = OmnitureTracker.pipeDelimit(omniCat.canonicalName, playlist.title)
            // Localytics receives frontPosition unchanged, while Omniture received frontPosition
            // plus one.
            localyticsTrackAsset(context, playlist, frontPosition, omniCat)
            // Krux gets the first video's cst together with the playlist's own url.
            kruxPageView(playlistTitle, contextData, context, (playlist.getAssetVideos().get(0) as Video).cst, playlist.url, "video")

            RealmDb.trackPageView(playlistTitle, playlist.primaryTag, playlist.ssts,
                    playlist.id, playlist.contentType.canonicalName, originatingSection)
        }

        /**
         * Landing-page version of trackVideoPlaylist. The category is "landing|" plus
         * VIDEOPLAYLISTLANDINGPAGE's canonical name, no position is recorded, and the state goes
         * out through trackStateInSiteCatalyst. The same non-empty playlist requirement applies
         * for the Krux cst.
         */
        @JvmStatic
        fun trackLandingPageVideoPlaylist(videoPlaylist: VideoPlaylist, originatingSection: String?,
                                          context: Context) {
            val appSpecificData = buildAppSpecificContextData(context, false, true)
            val omnitureCategory = OmnitureCategory.VIDEOPLAYLISTLANDINGPAGE
            val canonicalOmnitureCategory = getLandingPageOmnitureCategory(omnitureCategory)
            val contentContextData = OmnitureTracker.buildContentContextData(videoPlaylist.id,
                    canonicalOmnitureCategory, videoPlaylist.ssts, null, null,
                    videoPlaylist.title, videoPlaylist.canonicalUrl)
            appSpecificData.putAll(contentContextData)
            val contextData = addStandardAssetContextData(-1, null, originatingSection,
                    addOriginatingContextData(appSpecificData))
            contextData.putAll(buildPaywallStatusData(context, videoPlaylist, "gnt.apparticlepaywallstatus"))
            contextData["gnt.PlaylistTotalCount"] = videoPlaylist.getAssetVideos().size
            if (videoPlaylist.contentProtectionState != null) {
                contextData["gnt.contentprotectionstate"] = videoPlaylist.contentProtectionState
            }
            val videoTitle = OmnitureTracker.pipeDelimit(canonicalOmnitureCategory, videoPlaylist.title)
            OmnitureTracker.trackStateInSiteCatalyst(videoTitle, contextData, context)
            // Localytics labels the asset PLAYLISTVIDEO, not the landing category used for
            // Omniture.
            localyticsTrackAsset(context, videoPlaylist, OmnitureCategory.PLAYLISTVIDEO, -1, null, null, false, true)
            kruxPageView(videoTitle, contextData, context,
                    (videoPlaylist.getAssetVideos().get(0) as Video)
                            .cst, videoPlaylist.url, "video")
            RealmDb.trackPageView(videoTitle, videoPlaylist.primaryTag, videoPlaylist.ssts,
                    videoPlaylist.id, videoPlaylist.contentType.canonicalName, originatingSection)
        }

        /**
         * Tracks one video played inside a playlist. Content fields come from the video, but
         * Localytics and RealmDb record the playlist's id and tags, and Krux gets the first
         * video's cst with the playlist url.
         */
        @JvmStatic
        fun trackVideoFromPlaylist(context: Context, playlist: VideoPlaylist, video: Video) {
            val appSpecificData = buildAppSpecificContextData(context, false, true)

            val omnitureCategory = OmnitureCategory.PLAYLISTVIDEO
            val contentContextData = OmnitureTracker
                    .buildContentContextData(video.id, omnitureCategory.canonicalName,
                            video.ssts, null, null, video.title, video.canonicalUrl)
            appSpecificData.putAll(contentContextData)
            val contextData = addOriginatingContextData(appSpecificData)
            contextData.putAll(buildPaywallStatusData(context, video, "gnt.apparticlepaywallstatus"))

            val videoPlaylists = playlist.getAssetVideos()
            // The video is found with indexOf, which relies on equals. Example: the third video
            // has index 2 and is sent as slot 3. A video not in the list (index -1) sends no slot.
            var playlistPosition = videoPlaylists.indexOf(video) // +1 below because there is a zero index
            if (playlistPosition != -1) {
                playlistPosition = playlistPosition + 1
                contextData["gnt.PlaylistSlot"] = playlistPosition
            }
            contextData["gnt.PlaylistTotalCount"] = videoPlaylists.size
            if (video.contentProtectionState != null) {
                contextData["gnt.contentprotectionstate"] = video.contentProtectionState
            }
            val videoTitle = OmnitureTracker.pipeDelimit(omnitureCategory.canonicalName, video.title)

            // The slot number doubles as the Localytics position. A found video counts as
            // standalone with a 1-based position; a missing one stays -1 and is reported as N/A
            // with the embedded lifetime value.
            localyticsTrackAsset(context, playlist, playlistPosition, omnitureCategory)
            kruxPageView(videoTitle, contextData, context,
                    (playlist.getAssetVideos().get(0) as Video).cst, playlist.url, "video")

            // No originating section is recorded here.
            RealmDb.trackPageView(videoTitle, playlist.primaryTag, playlist.ssts,
                    playlist.id, playlist.contentType.canonicalName, null)
        }

        /**
         * Tracks a gallery page view. Three flags choose the Omniture category, page is the
         * zero-based photo index, and frontPosition feeds Omniture (plus one) and Localytics
         * (unchanged).
         */
        @JvmStatic
        fun trackGallery(assetGallery: AssetGallery, isVerticalGallery: Boolean, isArticleGallery: Boolean,
                         isInlineFront: Boolean, originatingSection: String?, page: Int, frontPosition: Int, prefix: String?,
                         publication: String?, context: Context?, personalizeModuleAssetPosition: String?) {
            // Category table: article and vertical gives VERTICALARTICLEGALLERY, article only
            // gives ARTICLEGALLERY, vertical only gives VERTICALGALLERY, and neither gives PHOTOS.
            var omnitureCategory = if (isArticleGallery && isVerticalGallery) {
                OmnitureCategory.VERTICALARTICLEGALLERY
            } else if (isArticleGallery && !isVerticalGallery) {
                OmnitureCategory.ARTICLEGALLERY
            } else if (!isArticleGallery && isVerticalGallery) {
                OmnitureCategory.VERTICALGALLERY
            } else {
                OmnitureCategory.PHOTOS
            }

            // isInlineFront overrides every choice above.
            if (isInlineFront) {
                omnitureCategory = OmnitureCategory.SECTIONGALLERY
            }

            var pageName = assetGallery.title
            // Standalone galleries get "index" appended, while article galleries use the bare
            // title. Prefix goes in front of either.
            if (!isArticleGallery) {
                pageName = OmnitureTracker.pipeDelimit(pageName, "index")
            }

            pageName = if (prefix != null) {
                OmnitureTracker.pipeDelimit(prefix, pageName)
            } else {
                pageName
            }

            // Keeps the caller's section as the Localytics fallback for galleries that have no
            // ssts section.
            val updatedSection = originatingSection
            // Includes location and reports no video; any wormhole data is consumed here.
            var data = addOriginatingContextData(buildAppSpecificContextData(context, true, false))
            data = addStandardAssetContextData(frontPosition, publication, originatingSection, data)
            // Content data goes in after the standard asset fields, so for any shared key the
            // content builder's value wins. pageName is passed where other trackers pass the
            // title.
            data.putAll(OmnitureTracker.buildContentContextData(
                assetGallery.id,
                omnitureCategory.getCanonicalName(),
                assetGallery.ssts,
                originatingSection,
                null,
                pageName,
                assetGallery.canonicalUrl
            ))

            // No content is passed, so the gallery paywall status here is always "free".
            data.putAll(buildPaywallStatusData(context, null, "gnt.apparticlepaywallstatus"))
            // Example: page 0 is sent as gnt.ItemNumber 1.
            data["gnt.ItemNumber"] = page + 1
            if (assetGallery.dateCreated != null) {
                data["gnt.pubdate"] = Utils.formatDate(assetGallery.dateCreated)
                data["gnt.pubtime"] = Utils.formatTime(assetGallery.dateCreated)
            }
            // The byline is sent only for a non-empty author.
            if (!assetGallery.author.isNullOrEmpty()) {
                data["gnt.Byline"] = assetGallery.author
            }
            if (personalizeModuleAssetPosition != null) {
                data["gnt.PositionNumber"] = personalizeModuleAssetPosition
            }
            if (assetGallery.contentProtectionState != null) {
                data["gnt.contentprotectionstate"] = assetGallery.contentProtectionState
            }
            // Logs the page name on every call, regardless of enableLogging.
            Log.d(LOG_TAG, pageName)
            OmnitureTracker.trackState(pageName, omnitureCategory.getCanonicalName(), data, context)

            var updatedSectionStr = updatedSection
            // The gallery's ssts section wins over the originating section; with no ssts section,
            // the caller's value is used.
            if (assetGallery.ssts != null) {
                if (assetGallery.ssts!!.section != null) {
                    updatedSectionStr = assetGallery.ssts!!.section
                }
            }

            // The subsection is taken only from ssts. Without ssts it is null, and
            // localyticsTrackAsset reports N/A.
            val updatedSubSection = if (assetGallery.ssts != null) assetGallery.ssts!!.subsection else null

            // Standalone (non-article) galleries use the standalone lifetime-value table even at
            // position -1.
            localyticsTrackGallery(context, assetGallery, frontPosition, updatedSectionStr, updatedSubSection, !isArticleGallery)
            kruxPageView(pageName, data, context, assetGallery.cst, assetGallery.url, "gallery")
            RealmDb.trackPageView(pageName, assetGallery.primaryTag, assetGallery.ssts, assetGallery.id, assetGallery.contentType.getCanonicalName(), originatingSection)
        }

        /**
         * Tracks a gallery opened as a landing page. The category is "landing|" plus PHOTOS'
         * canonical name, the title always ends with "index", and no position is recorded.
         */
        @JvmStatic
        fun trackLandingPageGallery(assetGallery: AssetGallery, originatingSection: String?, page: Int, context: Context?) {
            val omnitureCategory = OmnitureCategory.PHOTOS
            var pageName = OmnitureTracker.pipeDelimit(assetGallery.title, "index")
            var data = addOriginatingContextData(buildAppSpecificContextData(context, true, false))
            data.putAll(
                OmnitureTracker.buildContentContextData(
                    assetGallery.id,
                    getLandingPageOmnitureCategory(omnitureCategory),
                    assetGallery.ssts,
                    originatingSection,
                    null,
                    pageName,
                    assetGallery.canonicalUrl
                )
            )
            val updatedSection = originatingSection
            data = addStandardAssetContextData(-1, null, originatingSection, data)
            // The paywall status is "free" unless the gallery's content type is TEXT.
            data.putAll(buildPaywallStatusData(context, assetGallery as Content, "gnt.apparticlepaywallstatus"))
            data["gnt.ItemNumber"] = page + 1
            if (!assetGallery.author.isNullOrEmpty()) {
                data["gnt.Byline"] = assetGallery.author
            }
            Log.d(LOG_TAG, pageName)
            if (assetGallery.dateCreated != null) {
                data["gnt.pubdate"] = Utils.formatDate(assetGallery.dateCreated)
                data["gnt.pubtime"] = Utils.formatTime(assetGallery.dateCreated)
            }
            if (assetGallery.contentProtectionState != null) {
                data["gnt.contentprotectionstate"] = assetGallery.contentProtectionState
            }
            OmnitureTracker.trackState(pageName, getLandingPageOmnitureCategory(omnitureCategory), data, context)

            var updatedSectionStr = updatedSection
            if (assetGallery.ssts != null) {
                if (assetGallery.ssts!!.section != null) {
                    updatedSectionStr = assetGallery.ssts!!.section
                }
            }

            val updatedSubSection = if (assetGallery.ssts != null) assetGallery.ssts!!.subsection else null
            // The standalone and landing flags are both true, so the standalone lifetime value
            // applies while the position is reported as N/A.
            localyticsTrackAsset(context, assetGallery as Content, OmnitureCategory.PHOTOS, -1, updatedSectionStr, updatedSubSection, true, true)
            kruxPageView(pageName, data, context, assetGallery.cst, assetGallery.url, "gallery")
            RealmDb.trackPageView(pageName, assetGallery.primaryTag, assetGallery.ssts, assetGallery.id, assetGallery.contentType.getCanonicalName(), originatingSection)
        }

        /**
         * Article gallery shown inline in an article: ARTICLEGALLERY category, with no prefix,
         * publication or personalized position.
         */
        @JvmStatic
        fun trackInlineGallery(assetGallery: AssetGallery, originatingSection: String?, page: Int, frontPosition: Int, context: Context?) {
            trackGallery(assetGallery, false, true, false, originatingSection, page, frontPosition, null, null, context, null)
        }

        /**
         * Same as trackInlineGallery, but marked as inline on a front, so the category becomes
         * SECTIONGALLERY.
         */
        @JvmStatic
        fun trackInlineGalleryFront(assetGallery: AssetGallery, originatingSection: String?, page: Int, frontPosition: Int, context: Context?) {
            trackGallery(assetGallery, false, true, true, originatingSection, page, frontPosition, null, null, context, null)
        }

        /**
         * Tracks a gallery card on a front. The gallery's ssts and canonical URL are not sent to
         * Omniture. originatingSection serves as the Omniture section and as the Krux cst.
         */
        @JvmStatic
        fun trackFrontGallery(gallery: AssetGallery, originatingSection: String, page: Int, frontPosition: Int, prefix: String?, context: Context?) {
            val omnitureCategory = OmnitureCategory.PHOTOS
            var pageName = OmnitureTracker.pipeDelimit(gallery.title, "index")
            pageName = if (prefix != null) {
                OmnitureTracker.pipeDelimit(prefix, pageName)
            } else {
                pageName
            }

            val data = buildAppSpecificContextData(context, true, false)
            // ssts and URL are passed as null to the content builder.
            data.putAll(OmnitureTracker.buildContentContextData(gallery.id, omnitureCategory.getCanonicalName(), null, originatingSection, null, pageName, null))
            data.putAll(buildPaywallMeterCountData(context, "gnt.numPageViewsLeft"))
            data.putAll(buildPaywallStatusData(context, null, "gnt.apparticlepaywallstatus"))
            // Returns data itself, so contextData and the map passed to Krux are one object that
            // includes the item number.
            val contextData = addStandardAssetContextData(frontPosition, null, originatingSection, data)
            contextData["gnt.ItemNumber"] = page + 1
            Log.d(LOG_TAG, pageName)
            OmnitureTracker.trackState(pageName, omnitureCategory.getCanonicalName(), contextData, context)
            // Localytics front-gallery events always use the PHOTOS lifetime value and mark
            // Landing Page as true.
            localyticsTrackFrontGallery(context, gallery, frontPosition, originatingSection)
            kruxPageView(pageName, data, context, originatingSection, null, "gallery")
            // RealmDb logs no tag or ssts and fixes the type to PHOTOS' canonical name.
            RealmDb.trackPageView(pageName, null, null, gallery.id, Content.ContentType.PHOTOS.getCanonicalName(), originatingSection)
        }

        /**
         * Localytics only: an OEMBED asset view at position -1, neither standalone nor landing
         * page.
         */
        @JvmStatic
        fun trackOembedAsset(context: Context?, oembed: Oembed) {
            localyticsTrackAsset(context, oembed as Content, OmnitureCategory.OEMBED, -1, null, null, false, false)
        }

        /**
         * Adds the originating section when given, always sets gnt.Publication (publication, else
         * publicationName), and stores position plus one, so 0 becomes 1 and 4 becomes 5. A
         * negative position is left out. Mutates and returns the same map.
         */
        private fun addStandardAssetContextData(pos: Int, publication: String?,
                                                originatingSection: String?, data: MutableMap<String, Any?>): MutableMap<String, Any?> {
            if (originatingSection != null) {
                data["gnt.OriginatingSection"] = originatingSection
            }
            if (publication != null) {
                data["gnt.Publication"] = publication
            } else {
                data["gnt.Publication"] = AnalyticsUtility.publicationName
            }
            if (pos >= 0) {
                data["gnt.PositionNumber"] = pos + 1
            }
            return data
        }

        /**
         * Tracks a media index page for a NavModule. The page name is pipeDelimit(parent, module,
         * "index"), with no prefix.
         */
        @JvmStatic
        fun trackMediaIndex(module: NavModule, context: Context) {
            val parent: String
            if (module.parent != null) {
                parent = module.parent.analyticsTrackingName
            } else {
                parent = module.analyticsTrackingName
            }

            val tracker = module.analyticsTrackingName
            val pageName = OmnitureTracker.pipeDelimit(parent, tracker, "index")
            val data = OmnitureTracker.buildFrontContextData(OmnitureCategory.FRONT.getCanonicalName(), parent, tracker)
            // Reports video as present for every index type except photo and tag gallery indexes.
            data.putAll(buildAppSpecificContextData(context, true, !(module.navigationType == NavModule.NavType.PHOTOGALLERYINDEX
                            || module.navigationType == NavModule.NavType.TAGGALLERYINDEX)))
            OmnitureTracker.trackState(pageName, data, context)
            // Empty Krux content type, with no cst or URL.
            kruxPageView(pageName, data, context, null, null, "")
            // Localytics Front View with the module as subsection and the parent (or the module
            // itself) as section.
            localyticsTrackFront(tracker, parent, context)
            RealmDb.trackPageView(pageName, null, null, 0L, null, parent)
        }

        /**
         * Tracks the topic landing page under the fixed name "topiclandingpage", with "topstories"
         * as the front section, and tags the Localytics Topic Landing Page screen.
         */
        @JvmStatic
        fun trackTopicLandingPage(context: Context) {
            val data = OmnitureTracker.buildFrontContextData(OmnitureCategory.TOPIC.getCanonicalName(), "topstories", null)
            data.putAll(buildAppSpecificContextData(context, true, false))
            OmnitureTracker.trackState("topiclandingpage", data, context)
            kruxPageView("topiclandingpage", data, context, null, null, "")
            trackTopicLandingPageScreen()
            RealmDb.trackPageView("topiclandingpage", null, null, 0L, null, "topstories")
        }

        /**
         * The weather, scores and coaches-poll trackers share one shape: an app map with location,
         * an Omniture state with its own category, a Krux view under the same name, and a RealmDb
         * entry.
         */
        @JvmStatic
        fun trackWeather(screen: String?, context: Context) {
            val data = buildAppSpecificContextData(context, true, false)
            val pageName = OmnitureTracker.pipeDelimit(OmnitureCategory.WEATHER.getCanonicalName(), screen)
            OmnitureTracker.trackState(pageName,
                OmnitureCategory.WEATHER.getCanonicalName(),
                data, context)
            // The page name is rebuilt with the same pipeDelimit call instead of reusing pageName.
            kruxPageView(OmnitureTracker.pipeDelimit(OmnitureCategory.WEATHER.getCanonicalName(), screen),
                data, context, "", "", "")
            RealmDb.trackPageView(pageName, null, null, 0L, null, null)
        }

        @JvmStatic
        fun trackScores(league: String?, context: Context) {
            val data = buildAppSpecificContextData(context, true, false)
            // The category is SPORTS and the name is pipeDelimit("scores", league).
            val pageName = OmnitureTracker.pipeDelimit("scores", league)
            OmnitureTracker.trackState(pageName,
                OmnitureCategory.SPORTS.getCanonicalName(),
                data, context)
            kruxPageView(OmnitureTracker.pipeDelimit("scores", league),
                data, context, "", "", "")
            RealmDb.trackPageView(pageName, null, null, 0L, null, null)
        }

        @JvmStatic
        fun trackCoachesPoll(league: String?, context: Context) {
            val data = buildAppSpecificContextData(context, true, false)
            // Same SPORTS category as trackScores, with "coachespoll" as the first part.
            val pageName = OmnitureTracker.pipeDelimit("coachespoll", league)
            OmnitureTracker.trackState(pageName,
                OmnitureCategory.SPORTS.getCanonicalName(),
                data, context)
            kruxPageView(OmnitureTracker.pipeDelimit("coachespoll", league),
                data, context, "", "", "")
            RealmDb.trackPageView(pageName, null, null, 0L, null, null)
        }

        /**
         * Tracks a settings screen. A null or empty screen tracks the bare SETTINGS name;
         * otherwise the screen is appended.
         */
        @JvmStatic
        fun trackSettings(screen: String?, context: Context) {
            val data = buildAppSpecificContextData(context, true, false)
            val canonicalName = OmnitureCategory.SETTINGS.getCanonicalName()
            val pageName = if (screen == null || screen.isEmpty())
                canonicalName
            else
                OmnitureTracker.pipeDelimit(canonicalName, screen)
            OmnitureTracker.trackState(pageName, canonicalName, data, context)
            kruxPageView(pageName, data, context, "", "", "")
            // RealmDb always logs the bare category name, so every settings sub-screen counts as
            // the same page locally.
            RealmDb.trackPageView(canonicalName, null, null, 0L, null, null)
        }

        /**
         * Tracks search results with the query and two result counts, starting from
         * OmnitureTracker's search map.
         */
        @JvmStatic
        fun trackSearchScreen(context: Context, searchQuery: String?, contentResults: Int, sectionResults: Int) {
            val data = OmnitureTracker.buildSearchContextData()
            data.putAll(buildAppSpecificContextData(context, true, false))
            data["gnt.searchterm"] = searchQuery
            // Example: 12 content results and 3 section results send "12|3".
            data["gnt.searchresults"] = "$contentResults|$sectionResults"
            OmnitureTracker.trackState("searchresults", data, context)
            kruxPageView("searchresults", data, context, null, null, "")
            RealmDb.trackPageView("searchresults", null, null, 0L, null, null)
        }

        /**
         * Builds the base map most trackers start from: location (when includeLatLong is true),
         * quiet time (when enabled), push segments, zip, video presence, the current tab, the user
         * license type and the subscription status. Returns a new HashMap on each call.
         */
        private fun buildAppSpecificContextData(context: Context?, includeLatLong: Boolean, isVideoPresent: Boolean): MutableMap<String, Any?> {
            val data = HashMap<String, Any?>()
            if (includeLatLong) {
                data["gnt.Location"] = PreferencesManager.getLastKnownLatLongString(context)
            }
            // A two-slot Date array is passed to getQuietTimeInterval, and only the first string
            // of the result is sent.
            val timeData = OmnitureTracker.getQtStrings(
                PreferencesManager.getQuietTimeInterval(context, arrayOfNulls<Date>(2))
            )
            // gnt.quietTime is sent only when the quiet-time preference is on.
            if (PreferencesManager.getQuietTimePref(context)) {
                data["gnt.quietTime"] = timeData[0]
            }
            data["gnt.prefs.PushSegments"] = AlertsHelper.getAlertsString(context)
            data["gnt.zag.zip"] = PreferencesManager.getLastKnownZip(context)
            data["gnt.PresenceOfVideo"] = if (isVideoPresent) "yes" else "no"
            data["gnt.tab"] = currentTab

            // A user counts as subscribed when a subscription is no longer purchasable or ad-free
            // access is active. Without a content access manager, only ad-free access can make the
            // status "Subscribed", and gnt.userStatus is left out.
            var isSubscribed = false
            val analytics = ContentAccessUtility.getInstance(context)
            if (analytics != null) {
                isSubscribed = !analytics.isSubscriptionPurchasable
                data["gnt.userStatus"] = analytics.currentUserLicenseType
            }
            data["gnt.subscriptionStatus"] = if (AdFreeAccessUtility.doesAdFreedomRing(context) || isSubscribed)
                "Subscribed"
            else
                "Not Subscribed"
            return data
        }

        /**
         * Returns an empty map for a null article or one with no body elements, so the caller's
         * putAll adds nothing.
         */
        private fun buildSmartEmbedContextData(article: Article?): MutableMap<String, Any?> {
            val smartEmbedVars = HashMap<String, Any?>()
            if (article == null || article.bodyElements == null) {
                return smartEmbedVars
            }
            val providers = HashSet<String>()
            for (be in article.bodyElements) {
                if (be.type == BodyElement.BodyElementType.ASSET_REFERENCE) {
                    // Logs when the id is not a number or no asset with that id exists
                    be.value.toLongOrNull()?.let { article.getAsset(it) }
                        ?: Log.d(LOG_TAG, "Unable to parse asset id to long. asset.id=(${be.value}) article.id=(${article.id})")
                }
            }
            val providersArray = providers.toTypedArray()
            smartEmbedVars["gnt.smartEmbedCt"] = 0
            smartEmbedVars["gnt.smartEmbedInternalCt"] = 0
            smartEmbedVars["gnt.smartEmbedExternalCt"] = 0
            smartEmbedVars["gnt.smartEmbedProvider"] = OmnitureTracker.pipeDelimit(*providersArray)

            return smartEmbedVars
        }

        /**
         * Starts true for any build type whose name lacks "dev", and configLocalytics overwrites
         * it on every call. Every Localytics path checks it first.
         */
        private var localyticsEnabled     = !BuildConfig.BUILD_TYPE.contains("dev")

        // Pass data from somewhere in the tabs to a click listener (or any generic listener) that doesn't otherwise
        // get data passed to it that describes it as coming from "clicking on this particular list item of this particular tab".
        private var wormhole: MutableMap<String, Any>? = null


        /**
         * Stores a front card description in the wormhole for the next page tracked through
         * addOriginatingContextData. Example: isLarge with isBoosted gives "largecell|boosted",
         * and isMedia alone gives "mediacell|standard".
         */
        @JvmStatic
        fun setOriginatingFrontCardContext(isMedia: Boolean, isLarge: Boolean, isBoosted: Boolean) {
            if (wormhole == null) {
                wormhole = HashMap()
            }
            // isLarge is checked first, so a large media card is reported as largecell.
            val cardType = when {
                isLarge -> "largecell|%s"
                isMedia -> "mediacell|%s"
                else -> "cell|%s"
            }
            val givenStories = if (isBoosted) "boosted" else "standard"
            val frontInfo = String.format(cardType, givenStories)
            wormhole!!["gnt.FrontInfo"] = frontInfo
        }

        /**
         * Marks the next tracked page as part of the get flow. The flag is consumed and cleared
         * like the front card info.
         */
        @JvmStatic
        fun setIsGetFlow() {
            if (wormhole == null) {
                wormhole = HashMap()
            }
            wormhole!!["gnt.getFlow"] = "true"
        }

        /**
         * Copies all wormhole entries into info, then empties the wormhole so the data goes out
         * with one page only. Returns info itself, with gnt.getFlow defaulted.
         */
        private fun addOriginatingContextData(info: MutableMap<String, Any?>): MutableMap<String, Any?> {
            if (wormhole != null && !wormhole!!.isEmpty()) {
                info.putAll(wormhole!!)
                // Clearing instead of nulling keeps the map allocated for the next setter call.
                wormhole!!.clear()
            }
            return addDefaultGetFlowStatus(info)
        }

        /**
         * An existing value is left alone, so a "true" from setIsGetFlow survives.
         */
        private fun addDefaultGetFlowStatus(data: MutableMap<String, Any?>): MutableMap<String, Any?> {
            if (!data.containsKey("gnt.getFlow")) {
                data["gnt.getFlow"] = "false"
            }

            return data
        }

        /**
         * Buckets a duration by its leading minutes field. Example: "1:30" gives "< 2 min", "3:45"
         * gives "2-4 min" and "12:05" gives "4+ min". Text whose first field is not a number gives
         * no bucket.
         */
        @JvmStatic
        fun bucketVideoDuration(givenDuration: String): String {
            if (GeneralUtilities.isNull(givenDuration)) return ""
            var minutes = -1

            try {
                // Only the part before the first colon is read. dropLastWhile removes trailing
                // empty pieces from the split.
                minutes = givenDuration.split(":".toRegex()).dropLastWhile(String::isEmpty)[0].toInt()
            } catch (e: NumberFormatException) {
                // let it slide;
            }
            return if (minutes != -1) {
                when {
                    minutes < 2 -> "< 2 min"
                    minutes < 4 -> "2-4 min"
                    else -> "4+ min"
                }
            } else {
                ""
            }
        }


        // Specific Event: Overloaded methods
        @JvmOverloads
        @JvmStatic
        fun trackAction(action: String, context: Context, contextData: HashMap<String, String>? = null) {
            // Sends one action to Krux (when enabled), to Omniture and to the RealmDb log.
            // contextData may be null; otherwise its String values are passed to Omniture
            // unchanged.
            if (ApplicationConfiguration.getAppConfig(context).isKruxEnabled(context)) {
                AnalyticsUtility.kruxAction(context, action)
            }

            com.alravik.android.analytics.OmnitureTracker.trackAction(action, contextData as Map<String, Any>?, context)
            // The action name is also recorded as a local page view with id 0.
            RealmDb.trackPageView(action, null, null, 0, null, null)
        }

        // Generic Event: Overloaded methods

        @JvmStatic
        fun trackGenericEvent(tag: String, context: Context?) {
            // Tags a Localytics event without attributes and sends the same tag to Omniture as an
            // action, stripped of whitespace and lowercased. Example: "Login/Subscribe Menu
            // Accessed" becomes "login/subscribemenuaccessed".
            val omnTag = localyticsToOmnitureTag(tag)
            // The Omniture action needs a context. A null context skips it, but the event still
            // reaches Localytics.
            if (context != null) {
                trackAction(omnTag, context)
            }
            if (enableLogging) Log.d(LOG_TAG, "Localytics Event $tag")

            // Omniture and Krux have already been sent at this point, so disabling Localytics does
            // not stop them.
            if (!localyticsEnabled) return

            Localytics.tagEvent(tag)
        }


        @JvmStatic
        fun trackGenericEvent(tag: String, attr: MutableMap<String, String>, useVarsForOmniture: Boolean, context: Context?) {
            // Tags a Localytics event with attributes. With useVarsForOmniture, Omniture gets the
            // tag unchanged and the attributes as context data. Otherwise, the normalized tag and
            // the attribute values are joined with pipeDelimit into one action name.
            val localyticsTag = localyticsToOmnitureTag(tag)

            if (useVarsForOmniture) {
                trackGenericOmnitureEventVars(tag, attr, context)
            } else {
                trackGenericOmnitureEventPiped(localyticsTag, attr, context)
            }

            if (enableLogging) Log.d(LOG_TAG, "Localytics Event $tag")

            if (!localyticsEnabled) return

            Localytics.tagEvent(tag, attr)
        }


        /**
         * Example: tag "galleryswipe" with the value "left" gives pipeDelimit("galleryswipe",
         * pipeDelimit("left")), lowercased. Values follow the map's iteration order, which
         * LinkedHashMap keeps as insertion order, and the keys are dropped.
         */
        private fun trackGenericOmnitureEventPiped(tag: String, attr: Map<String, String>, context: Context?) {
            val valueArray = attr.values.toTypedArray()
            val pipeDelimited = OmnitureTracker.pipeDelimit(*valueArray)

            val pages: MutableList<String> = ArrayList()
            pages.add(tag)
            pages.add(pipeDelimited)

            // Lowercasing with Locale.US gives the same result whatever the device's default
            // locale.
            val finalString = OmnitureTracker.pipeDelimit(*pages.toTypedArray()).toLowerCase(Locale.US)

            if (context != null) {
                trackAction(finalString, context)
            }
        }


        /**
         * Copies the attributes into a HashMap, because trackAction takes one, then sends the raw
         * tag as the action.
         */
        private fun trackGenericOmnitureEventVars(tag: String, attr: Map<String, String>, context: Context?) {
            val contextData = HashMap<String,String>()

            for (key in attr.keys) {
                contextData[key] = attr.getValue(key)
            }

            if(context != null) {
                trackAction(tag, context, contextData)
            }
        }


        /**
         * Sends "tab select" with the lowercased tab, then makes that tab current for later page
         * views. The event itself goes out before currentTab changes.
         */
        @JvmStatic
        fun trackTabSelect(tab: String, context: Context?) {
            val attributes = LinkedHashMap<String, String>()
            attributes["tab"] = tab.toLowerCase(Locale.US)

            trackGenericEvent("tab select", attributes, true, context)

            // toLowerCase without a locale uses the default locale, unlike the attribute above,
            // which uses Locale.US.
            setCurrentTab(tab.toLowerCase())
        }


        // More Stories

        @JvmStatic
        fun trackNearbyNewsMoreStoriesArticle(context: Context?) {
            // The three nearby-news events carry no attributes and use the vars path, so Omniture
            // gets the tag text unchanged with empty context data.
            trackGenericEvent("article|newsnearyou|download", LinkedHashMap(), true, context)
        }

        @JvmStatic
        fun trackNearbyNewsMoreStoriesDownload(context: Context) {
            trackGenericEvent("module|newsnearyou|download", LinkedHashMap(), true, context)
        }

        @JvmStatic
        fun trackNearbyNewsMoreStoriesOpen(context: Context) {
            trackGenericEvent("module|newsnearyou|open", LinkedHashMap(), true, context)
        }


        // Tab ribbons: Subsection

        @JvmStatic
        fun trackSubsectionsRibbonTap(section: String?, subsection: String?, context: Context?) {
            // Section and subsection are each added only when non-null, lowercased with Locale.US.
            val attributes = LinkedHashMap<String, String>()
            if (section != null) attributes["section"] = section.toLowerCase(Locale.US)
            if (subsection != null) attributes["subsection"] = subsection.toLowerCase(Locale.US)

            trackGenericEvent("subsections ribbon tap", attributes, true, context)
        }


        // Tab ribbons: Recent section

        @JvmStatic
        fun trackRecentSectionsRibbonTap(section: String?, subsection: String?, context: Context?) {
            // Same attribute rules as trackSubsectionsRibbonTap, sent under the recent-sections
            // event.
            val attributes = LinkedHashMap<String, String>()
            if (section != null) attributes["section"] = section.toLowerCase(Locale.US)
            if (subsection != null) attributes["subsection"] = subsection.toLowerCase(Locale.US)

            trackGenericEvent("recent sections ribbon tap", attributes, true, context)
        }


        // Nav: nav section

        @JvmStatic
        fun trackNavSectionTap(section: String?, subsection: String?, context: Context?) {
            // Same attribute rules again, sent under the nav-section event.
            val attributes = LinkedHashMap<String, String>()
            if (section != null) attributes["section"] = section.toLowerCase(Locale.US)
            if (subsection != null) attributes["subsection"] = subsection.toLowerCase(Locale.US)

            trackGenericEvent("nav section tap", attributes, true, context)
        }


        // View more

        @JvmStatic
        fun trackViewMore(section: String?, context: Context?) {
            // View more and view less carry only the section, on the vars path.
            val attributes = LinkedHashMap<String, String>()
            if (section != null) attributes["section"] = section.toLowerCase(Locale.US)

            trackGenericEvent("view more", attributes, true, context)
        }


        // View less

        @JvmStatic
        fun trackViewLess(section: String?, context: Context?) {
            val attributes = LinkedHashMap<String, String>()
            if (section != null) attributes["section"] = section.toLowerCase(Locale.US)

            trackGenericEvent("view less", attributes, true, context)
        }


        // Push alert
        @JvmStatic
        fun trackPushAlertTap(alertContentId: String?, assetContentId: String?, title: String?, isTopicNotification: Boolean?, context: Context?, category: String?) {
            // Drops the tap without sending anything when the asset id, topic flag or category is
            // missing. A missing alert id or title is sent as "N/A".
            if (assetContentId == null || isTopicNotification == null || category == null) return

            val attributes = getPushAlertAttributes(alertContentId ?: "N/A", assetContentId, title
                    ?: "N/A", isTopicNotification, context, category)

            trackGenericEvent("pushalert", attributes, true, context)
        }

        @JvmStatic
        fun trackPushAlertAction(alertContentId: String, assetContentId: String, title: String, isTopicNotification: Boolean, actionName: String, context: Context?, category: String) {
            // Same attributes as a tap plus the action name, sent as "notificationaction".
            val attributes = getPushAlertAttributes(alertContentId, assetContentId, title, isTopicNotification, context, category)
            attributes["gnt.actionname"] = actionName
            trackGenericEvent("notificationaction", attributes, true, context)
        }

        /**
         * Builds the attributes in a fixed order. The category is stored under
         * gnt.pushcontentprotectionstate. Topic notifications are labelled "topic" and all others
         * "editorial".
         */
        private fun getPushAlertAttributes(alertContentId: String, assetContentId: String, title: String, isTopicNotification: Boolean, context: Context?, category: String): LinkedHashMap<String, String> {
            val attributes = LinkedHashMap<String, String>()
            attributes["gnt.prestopushid"]              = alertContentId
            attributes["gnt.associatedpushid"]          = assetContentId
            attributes["gnt.pushtitle"]                 = title
            attributes["gnt.pushcontentprotectionstate"] = category

            val segments: String = AlertsHelper.getAlertsString(context)
            attributes["gnt.prefs.PushSegments"] = segments
            attributes["gnt.notificationtype"] = if(isTopicNotification) "topic" else "editorial"
            return attributes
        }


        // Video completion

        @JvmStatic
        fun trackVideoCompletion(completionPercent: Int, title: String, id: Long, context: Context?) {
            // The completion percent and id are turned into strings and sent as "videocompletion"
            // on the vars path.
            val attributes = LinkedHashMap<String, String>()
            attributes["gnt.videocompletion"] = "" + completionPercent
            attributes["gnt.videotitle"] = title
            attributes["gnt.videocontentid"] = ""+id

            trackGenericEvent("videocompletion", attributes, true, context)
        }

        // Login menu accessed
        @JvmStatic
        fun trackLoginMenu(context: Context?) {
            // Attribute-free event; Omniture receives "login/subscribemenuaccessed".
            trackGenericEvent("Login/Subscribe Menu Accessed", context)
        }

        /**
         * Localytics-only Front View. When the module has a parent, the parent's tracking name is
         * the section.
         */
        @JvmStatic
        fun trackFrontView(module: NavModule, context: Context?) {
            val section = if (module.parent != null) {
                module.parent.analyticsTrackingName
            } else {
                module.analyticsTrackingName
            }

            localyticsTrackFront(module.analyticsTrackingName, section, context)
        }

        @JvmStatic
        fun trackInAppBrowserEvent(section: String?, context: Context?) {
            // Uses the piped Omniture path; a null section sends the event with no attributes.
            val attr = LinkedHashMap<String, String>(1)

            if (section != null) {
                attr["section"] = section
            }

            trackGenericEvent("In-app Browser", attr, false, context)
        }

        // ---------------------------- Ad-Free Events --------------------------------//

        @JvmStatic
        fun trackAdFreeModalAction(context: Context?, status: String) {
            // Ad-free events use the vars path: Omniture gets the tag unchanged, with the status
            // (plus content type and count for the toast) as context data.
            val attr = LinkedHashMap<String, String>(1)
            attr["status"] = status
            trackGenericEvent("Ad Free Modal", attr, true, context)
        }

        @JvmStatic
        fun trackAdFreeToastAction(context: Context?, status: String, contentType: String, count: Int) {
            val attr = LinkedHashMap<String, String>(3)
            attr["status"] = status
            attr["contenttype"] = contentType
            attr["count"] = count.toString()
            trackGenericEvent("Ad Free Toast", attr, true, context)
        }

        @JvmStatic
        fun trackAdFreeDialogAction(context: Context?, status: String) {
            val attr = LinkedHashMap<String, String>(1)
            attr["status"] = status
            trackGenericEvent("Ad Free Prepurchase Dialog", attr, true, context)
        }

        // ---------------------------- Local Free Trial Events --------------------------------//

        @JvmStatic
        fun trackLocalFreeTrialModalAction(context: Context?, status: String, isEligibleForRetarget: Boolean) {
            // Example: status "close" for a retarget-eligible user gives the event
            // "localretargetmodal|close", with no attributes.
            val eventName = if (isEligibleForRetarget) "localretargetmodal" else "localfreetrialmodal"
            val eventLabel = "$eventName|$status"
            val attr = LinkedHashMap<String, String>()
            trackGenericEvent(eventLabel, attr, true, context)
        }

        /**
         * Tracks a share. Omniture gets one lowercased action built from "share", the share
         * origin, the package name and the type. Localytics gets "Share", with the origin written
         * without pipes.
         */
        @JvmStatic
        fun trackShare(shareFrom: ActivityShare.ShareFrom?, type: String, packageName: String, assetId: Long, context: Context?) {
            // A null or unlisted shareFrom is reported as "article".
            var localyticsShareFrom = "article"
            if (shareFrom != null) {
                when (shareFrom) {
                    ActivityShare.ShareFrom.FRONT -> localyticsShareFrom = "sectionFront"
                    ActivityShare.ShareFrom.ARTICLE_BOTTOM -> localyticsShareFrom = "article|Bottom"
                    ActivityShare.ShareFrom.PUSH_ALERT -> localyticsShareFrom = "notification"
                    else -> {}
                }
            }
            // Example: ARTICLE_BOTTOM, package "com.app" and type "video" give
            // pipeDelimit("share", "article|Bottom", "com.app", "video"), lowercased.
            val omnitureTag = OmnitureTracker.pipeDelimit(localyticsToOmnitureTag("Share"), localyticsShareFrom, packageName, type)
            val action = omnitureTag.lowercase(Locale.US)
            if (context != null) {
                trackAction(action, context)
            }

            if (!localyticsEnabled) {
                return
            }

            val attr = LinkedHashMap<String, String>(1)
            // Pipes are removed for Localytics, so "article|Bottom" becomes "articleBottom".
            attr["shareFrom"] = localyticsShareFrom.replace("|", "")
            attr["shareType"] = packageName
            attr["contentType"] = type
            Localytics.tagEvent("Share", attr)

            if (enableLogging) {
                Log.d(LOG_TAG, "Localytics Event Share")
            }
        }

        @JvmStatic
        fun trackGallerySwipe(direction: String, context: Context?) {
            val attr = LinkedHashMap<String, String>(1)
            attr["direction"] = direction
            trackGenericEvent("Gallery Swipe", attr, false, context)

            // Also increments the local swipe counter, whether or not a context was given.
            RealmDb.updateGallerySwipeCount()
        }

        /**
         * Piped path: the Omniture action is "topcarouselswipe" joined with the slot number.
         */
        @JvmStatic
        fun trackTopCarouselSwipe(slot: Int, context: Context?) {
            val attr = LinkedHashMap<String, String>(1)
            attr["slot"] = slot.toString()
            trackGenericEvent("Top Carousel Swipe", attr, false, context)
        }

        @JvmStatic
        fun trackLocalPublicationSelected(context: Context?, vararg publicationNames: String) {
            val attr = LinkedHashMap<String, String>(1)
            for ((i, name) in publicationNames.withIndex()) {
                // Keys are 1-based: publications ("a", "b") become publication1 = "a" and
                // publication2 = "b". The initial capacity of 1 only sizes the map.
                attr["publication" + (i + 1)] = name
            }
            trackGenericEvent("Local Publication Selected", attr, false, context)
        }

        @JvmStatic
        fun trackLocalPublicationRemoved(context: Context?, publicationName: String) {
            val attr = java.util.LinkedHashMap<String, String>(1)
            attr["publication"] = publicationName
            trackGenericEvent("Local Publication Remove", attr, false, context)
        }

        /**
         * Select and close share one event name and differ only in the promo attribute.
         */
        @JvmStatic
        fun trackLocalPromoSelected(context: Context?) {
            val attr = LinkedHashMap<String, String>(1)
            attr["promo"] = "select"
            trackGenericEvent("Local Publication Selection", attr, false, context)
        }

        @JvmStatic
        fun trackLocalPromoClosed(context: Context?) {
            val attr = LinkedHashMap<String, String>(1)
            attr["promo"] = "close"
            trackGenericEvent("Local Publication Selection", attr, false, context)
        }

        /**
         * Maps the rating-prompt codes to action strings on the piped path, so Omniture gets
         * "ratingprompt" joined with the action.
         */
        @JvmStatic
        fun trackAppRatingPrompt(type: Int, context: Context?) {
            val attr = LinkedHashMap<String, String>()
            when (type) {
                0 -> attr["action"] = "no"
                1 -> attr["action"] = "yes"
                2 -> attr["action"] = "rate"
                3 -> attr["action"] = "rate|remind"
                4 -> attr["action"] = "feedback"
                5 -> attr["action"] = "feedback|remind"
                6 -> attr["action"] = "noaction"
                7 -> attr["action"] = "dismiss"
            }

            trackGenericEvent("Ratingprompt", attr, false, context)
        }

        /**
         * Sends the number of items loaded as the count attribute.
         */
        @JvmStatic
        fun trackLoadMore(context: Context, size: Int) {
            val attr = LinkedHashMap<String, String>()
            attr["count"] = size.toString()
            trackGenericEvent("Load More", attr, false, context)
        }

        @JvmStatic
        fun trackSettingsNightmode(on: Boolean, context: Context?) {
            val attr = LinkedHashMap<String, String>()
            attr["action"] = if (on) "on" else "off"
            trackGenericEvent("Settings | Nightmode", attr, false, context)
        }

        /**
         * Start and cancel share the tag "Offline" and differ only in the action attribute.
         */
        @JvmStatic
        fun trackOfflineReadingStart(context: Context?) {
            val attr = LinkedHashMap<String, String>()
            attr["action"] = "update all sections"
            trackGenericEvent("Offline", attr, false, context)
        }

        /**
         * Each of the three update-on-launch events has its own tag plus an action attribute.
         */
        @JvmStatic
        fun trackOfflineReadingStartOnLaunch(context: Context?) {
            val attr = LinkedHashMap<String, String>()
            attr["action"] = "update on launch|download"
            trackGenericEvent("offline|updateonlaunch|download", attr, false, context)
        }

        @JvmStatic
        fun trackOfflineReadingStartOnLaunchTurnedOn(context: Context?) {
            val attr = LinkedHashMap<String, String>()
            attr["action"] = "update on launch|on"
            trackGenericEvent("offline|updateonlaunch|on", attr, false, context)
        }

        @JvmStatic
        fun trackOfflineReadingStartOnLaunchTurnedOff(context: Context?) {
            val attr = LinkedHashMap<String, String>()
            attr["action"] = "update on launch|off"
            trackGenericEvent("offline|updateonlaunch|off", attr, false, context)
        }

        @JvmStatic
        fun trackOfflineReadingCancel(context: Context?) {
            val attr = LinkedHashMap<String, String>()
            attr["action"] = "update all sections|cancel"
            trackGenericEvent("Offline", attr, false, context)
        }

        /**
         * The raw attribute keys match the Localytics key constants "Asset ID" and "Position".
         */
        @JvmStatic
        fun trackArticleRecircClicked(context: Context?, assetId: Long, position: Int) {
            val attr = LinkedHashMap<String, String>()
            attr["Asset ID"] = assetId.toString()
            attr["Position"] = position.toString()
            trackGenericEvent("Recirc", attr, false, context)
        }

        //==============================================================================================//
        //                                     LOCALYTICS TRACKING                                      //
        //==============================================================================================//
        private fun localyticsToOmnitureTag(localyticsTag: String): String {
            // Removes every whitespace character and lowercases with Locale.US, so "Ad Free Modal"
            // becomes "adfreemodal".
            return localyticsTag.replace("\\s".toRegex(), "").lowercase(Locale.US)
        }

        /**
         * On each call, opens a session, tags the screen and uploads right away. Returns first
         * when Localytics is disabled.
         */
        private fun localyticsTrackScreen(tag: String) {
            if (!localyticsEnabled) return

            if (enableLogging) {
                Log.d(LOG_TAG, "Screen $tag")
            }
            Localytics.openSession()
            Localytics.tagScreen(tag)
            Localytics.upload()
        }

        /**
         * The trackXxxScreen methods are one-line wrappers that fix the screen name.
         */
        @JvmStatic
        fun trackFrontScreen() {
            localyticsTrackScreen("Front")
        }

        private fun trackTopicLandingPageScreen() {
            localyticsTrackScreen("Topic Landing Page")
        }

        @JvmStatic
        fun trackArticleScreen() {
            localyticsTrackScreen("Article")
        }

        @JvmStatic
        fun trackVideoScreen() {
            localyticsTrackScreen("Full Screen Video Player")
        }

        @JvmStatic
        fun trackVideoPlaylistScreen() {
            localyticsTrackScreen("Video Playlist")
        }

        @JvmStatic
        fun trackEnlargedPhotoScreen() {
            localyticsTrackScreen("Full Screen Image")
        }

        @JvmStatic
        fun trackGalleryScreen() {
            localyticsTrackScreen("Full Screen Gallery")
        }

        @JvmStatic
        fun trackLoginMenuScreen() {
            localyticsTrackScreen("SAM Login Menu")
        }

        @JvmStatic
        fun trackLoginScreen() {
            localyticsTrackScreen("SAM Login")
        }

        @JvmStatic
        fun trackLoginRoadblockScreen() {
            localyticsTrackScreen("SAM Roadblock")
        }

        @JvmStatic
        fun trackLogoutScreen() {
            localyticsTrackScreen("SAM Logout")
        }

        @JvmStatic
        fun trackManageAccountScreen() {
            localyticsTrackScreen("SAM Manage Account")
        }

        @JvmStatic
        fun trackSettingsScreen() {
            localyticsTrackScreen("Settings")
        }

        @JvmStatic
        fun trackMediaIndexScreen() {
            localyticsTrackScreen("Media Index Page")
        }

        /**
         * The launch trackers differ only in mechanism; direct and widget launches carry no push
         * data.
         */
        @JvmStatic
        fun trackDirectLaunch(isFirst: Boolean) {
            localyticsTrackLaunch("Direct", null, null, isFirst)
        }

        @JvmStatic
        fun trackWidgetLaunch(isFirst: Boolean) {
            localyticsTrackLaunch("Widget", null, null, isFirst)
        }

        /**
         * -1 means no pushed asset and is sent as "N/A".
         */
        @JvmStatic
        fun trackPushAlertLaunch(pushId: String?, pushedAsset: Long, isFirst: Boolean) {
            localyticsTrackLaunch("Push Notification", pushId,
                if (pushedAsset != -1L) pushedAsset.toString() else null, isFirst)
        }

        /**
         * Localytics "Protected Content Accessed", with the parent's tracking name as section, or
         * the module's own name when it is top-level.
         */
        @JvmStatic
        fun trackProtectedModule(module: NavModule) {
            val section = if (module.parent != null) module.parent
                .analyticsTrackingName else module.analyticsTrackingName
            localyticsTrackProtected(section, module.analyticsTrackingName)
        }

        /**
         * Sets the customer id first, then tags Login Completed with the same id.
         */
        private fun trackLogin(userId: String?) {
            setLocalyticsUserId(userId)
            localyticsTrackSubscriptionEvent("Login Completed", userId)
        }

        private fun trackSubscribed() {
            localyticsTrackSubscriptionEvent("Purchase Completed", null)
        }

        /**
         * Sets the customer id and tags Subscription Completed. trackActivated tags Subscription
         * Activated without changing the id.
         */
        @JvmStatic
        fun trackAccountCreated(userId: String?) {
            setLocalyticsUserId(userId)
            localyticsTrackSubscriptionEvent("Subscription Completed", userId)
        }

        @JvmStatic
        fun trackActivated(userId: String?) {
            localyticsTrackSubscriptionEvent("Subscription Activated", userId)
        }

        /**
         * Front oembed event on the piped path, so Omniture gets the front name, position and
         * oembed id joined after "frontoembed".
         */
        @JvmStatic
        fun trackFrontOembed(context: Context?, frontName: String, position: Int, oembedId: String) {
            val attr = LinkedHashMap<String, String>(1)
            attr["front"] = frontName
            attr["position"] = position.toString()
            attr["oembedId"] = oembedId
            trackGenericEvent("Front Oembed", attr, false, context)
        }

        /**
         * Fills missing push values with "N/A" and marks the launch as First or Cold.
         */
        private fun localyticsTrackLaunch(mechanism: String, pushId: String?, pushedAssetId: String?,
                                          isFirst: Boolean) {
            if (!localyticsEnabled) return

            val attr = HashMap<String, String>()
            attr["Mechanism"] = mechanism
            attr["Push ID"] = pushId ?: "N/A"
            attr["Pushed Asset ID"] = pushedAssetId ?: "N/A"
            attr["Launch Type"] = if (isFirst) "First" else "Cold"
            Localytics.tagEvent("App Launch", attr)
            if (enableLogging) {
                Log.d(LOG_TAG, "Launch " + attr["Mechanism"] + ", type: " + attr["Launch Type"]
                    + ", pushId: " + attr["Push ID"] + ", pushAssetId: " + attr["Pushed Asset ID"])
            }
        }

        /**
         * Tags Front View with frontLtvValue. Subscription and user status are added only when a
         * content access manager exists.
         */
        private fun localyticsTrackFront(subsection: String, section: String, context: Context?) {
            if (!localyticsEnabled) return

            val attr = HashMap<String, String>()
            attr["Section"] = section
            attr["Subsection"] = subsection

            val instance: ContentAccessManager? = ContentAccessUtility.getInstance(context)
            if (instance != null) {
                val currentSubscriptionStatus = instance.currentSubscriptionStatus
                attr["subscriptionStatus"] = currentSubscriptionStatus
                val currentUserLicenseType = instance.currentUserLicenseType
                attr["userStatus"] = currentUserLicenseType
            }

            Localytics.tagEvent("Front View", attr, frontLtvValue)
            if (enableLogging) {
                Log.d(LOG_TAG, "Front event (section=$section, subsection=$subsection)")
            }
        }

        /**
         * Core Localytics asset view. Section and subsection fall back to the content's ssts, then
         * to "N/A". The lifetime value comes from the standalone table when position >= 0 or the
         * gallery is standalone, otherwise from the embedded table, and is 0 for a content type in
         * neither.
         */
        private fun localyticsTrackAsset(context: Context?, content: Content, omnitureCategory: OmnitureCategory,
                                    position: Int, section: String?, subsection: String?,
                                    isStandaloneGallery: Boolean, isLandingPage: Boolean, videoOrigin: String?) {
            var section = section
            var subsection = subsection

            if (!localyticsEnabled) return

            // Caller values win; ssts fills only the empty ones.
            val ssts = content.getSsts()
            if (ssts != null) {
                if (StringUtilities.isNullOrEmpty(section)) {
                    section = ssts.section
                }
                if (StringUtilities.isNullOrEmpty(subsection)) {
                    subsection = ssts.subsection
                }
            }

            if (StringUtilities.isNullOrEmpty(section)) section = "N/A"
            if (StringUtilities.isNullOrEmpty(subsection)) subsection = "N/A"

            var assetLtvValue = 0
            // Example with the built-in defaults: a video at front position 2 adds 14, the same
            // video embedded at -1 adds 15, and a text asset at -1 adds 0.
            if (position >= 0 || isStandaloneGallery) {
                if (LTV_MAP_STANDALONE.containsKey(content.getContentType())) assetLtvValue = LTV_MAP_STANDALONE.get(content.getContentType()) as Int
            } else {
                if (LTV_MAP_EMBEDDED.containsKey(content.getContentType())) assetLtvValue = LTV_MAP_EMBEDDED.get(content.getContentType()) as Int
            }

            // The position is sent unchanged, while Omniture's gnt.PositionNumber is this plus
            // one, so front slot 0 appears as 0 here and 1 there.
            val pos = if (position >= 0) position.toString() else "N/A"
            val attr = HashMap<String, String>()
            attr["Asset ID"] = content.getId().toString()
            attr["Asset Type"] = omnitureCategory.getCanonicalName()
            attr["Landing Page"] = isLandingPage.toString()
            // Both are non-null here because of the N/A fallbacks above.
            attr["Section"] = section!!
            attr["Subsection"] = subsection!!
            attr["Front Position"] = pos
            // Added only when a video origin was given.
            videoOrigin?.let { attr["origin"] = it }


            // Paywall status under the Localytics key for every asset; non-text content is
            // reported as "free".
            attr.putAll(buildPaywallStatusData(context, content, "apparticlepaywallstatus"))
            // Meter count only for text and external-URL content, and only when the paywall type
            // is METER.
            if(content.getContentType() == Content.ContentType.TEXT ||
                content.getContentType() == Content.ContentType.EXTERNAL_URL) {
                attr.putAll(buildPaywallMeterCountData(context, "numpageviewsleft"))
            }


            Localytics.tagEvent("Asset View", attr, assetLtvValue)
            if (enableLogging) {
                Log.d(LOG_TAG, "Asset lifetime increment (type=" + content.getContentType() +
                    ", section=" + section + ", subsection=" + subsection + ", position=" + pos + ", id=" + content.getId() + "ltv=" + assetLtvValue + ")")
            }
        }

        /**
         * Overload without a video origin.
         */
        private fun localyticsTrackAsset(context: Context?, content: Content, omnitureCategory: OmnitureCategory,
                                    position: Int, section: String?, subsection: String?,
                                    isStandaloneGallery: Boolean, isLandingPage: Boolean) {
            if (!localyticsEnabled) return
            localyticsTrackAsset(context, content, omnitureCategory, position, section, subsection, isStandaloneGallery, isLandingPage, null)
        }

        // Enables analytics tracking via console log messages. Not to be used in a production app.
        private val enableLogging = BuildConfig.DEBUG




        // Localytics lifetime value increments by content type
        private val LTV_MAP_STANDALONE: HashMap<ContentType, Int> = run {
            // Default lifetime-value increments per content type for standalone views.
            // configLocalytics replaces the TEXT, VIDEO and PHOTOS entries from resources.
            val map = HashMap<ContentType, Int>()
            map[ContentType.TEXT] = 8
            map[ContentType.PHOTOS] = 1
            map[ContentType.INTERACTIVE] = 11
            map[ContentType.VIDEO] = 14
            map[ContentType.VRVIDEO] = 14
            map[ContentType.WEBAPP] = 13

            map
        }

        private val LTV_MAP_EMBEDDED: HashMap<ContentType, Int> = run {
            val map = HashMap<ContentType, Int>()
            // Defaults for embedded views; configLocalytics replaces VIDEO and PHOTOS. Text shown
            // inside another page adds 0.
            map[ContentType.TEXT] = 0
            map[ContentType.PHOTOS] = 2
            map[ContentType.INTERACTIVE] = 12
            map[ContentType.VIDEO] = 15
            map[ContentType.VRVIDEO] = 15
            map[ContentType.WEBAPP] = 13

            map
        }


        /**
         * Id of the Chartbeat view last started by chartbeatTrackView. chartbeatPause reports it
         * as left and copies it to pausedChartbeatViewId.
         */
        var chartbeatViewId = ""

        /**
         * Title of that view. For photos and video, chartbeatTrackView appends " - " and the type
         * name.
         */
        var chartbeatTitle: String? = ""


        /**
         * Id of the last paused view. chartbeatResume acts only when it equals chartbeatViewId and
         * tracking is paused.
         */
        private var pausedChartbeatViewId: String? = null
        var chartbeatLaunchURI: String? = null

        /**
         * Per-item position for load-more lists, keyed by id. getLoadMorePosition returns -1 for
         * an unknown id.
         */
        private val loadMorePositionMap: MutableMap<Long, Int> = HashMap()

        // Localytics Asset callbacks

        private fun localyticsTrackAsset(
                context: Context,
                asset: Asset,
                position: Int,
                omnitureCategory: OmnitureCategory,
                videoOrigin: String?
        ) {
            // Asset overload with a video origin, used by trackVideo and track360Video; neither
            // standalone nor landing page.
            if (!localyticsEnabled) {
                return  //return immediately if Localytics is disabled
            }
            localyticsTrackAsset(
                    context,
                    asset,
                    omnitureCategory,
                    position,
                    null,
                    null,
                    isStandaloneGallery = false,
                    isLandingPage = false,
                    videoOrigin = videoOrigin
            )

        }

        /**
         * Asset overload without an origin, used by the photo and playlist trackers.
         */
        private fun localyticsTrackAsset(
                context: Context,
                asset: Asset,
                position: Int,
                omnitureCategory: OmnitureCategory
        ) {
            if (!localyticsEnabled) {
                return  //return immediately if Localytics is disabled
            }
            localyticsTrackAsset(
                    context,
                    asset,
                    omnitureCategory,
                    position,
                    null,
                    null,
                    isStandaloneGallery = false,
                    isLandingPage = false,
                    videoOrigin = null
            )

        }

        /**
         * Passes the article with the ARTICLE asset type and the caller's section and subsection.
         */
        private fun localyticsTrackArticle(
                context: Context,
                article: Article,
                section: String?,
                subsection: String?,
                position: Int
        ) {
            if (!localyticsEnabled) {
                return  //return immediately if Localytics is disabled
            }
            localyticsTrackAsset(
                    context,
                    article,
                    OmnitureCategory.ARTICLE,
                    position,
                    section,
                    subsection,
                    isStandaloneGallery = false,
                    isLandingPage = false
            )

        }

        /**
         * Gallery wrapper with the PHOTOS asset type and a caller-chosen standalone flag.
         */
        private fun localyticsTrackGallery(
                context: Context?,
                assetGallery: AssetGallery,
                position: Int,
                section: String?,
                subsection: String?,
                isStandaloneGallery: Boolean
        ) {
            if (!localyticsEnabled) {
                return  //return immediately if Localytics is disabled
            }
            localyticsTrackAsset(
                    context,
                    assetGallery,
                    OmnitureCategory.PHOTOS,
                    position,
                    section,
                    subsection,
                    isStandaloneGallery,
                    isLandingPage = false
            )
        }

        /**
         * Asset View for a gallery card on a front, built here rather than through
         * localyticsTrackAsset. Asset type and lifetime value are always PHOTOS, Landing Page is
         * "true" and subsection is "N/A". Meter count and paywall status are added; with no
         * content, the status is "free".
         */
        private fun localyticsTrackFrontGallery(
                context: Context?,
                gallery: AssetGallery,
                position: Int,
                section: String?
        ) {
            if (!localyticsEnabled) {
                return  //return immediately if Localytics is disabled
            }
            var section = section
            if (StringUtilities.isNullOrEmpty(section)) {
                section = "N/A"
            }

            val profileType = ContentType.PHOTOS

            val ltv: Int
            if (position >= 0) {
                ltv = if (LTV_MAP_STANDALONE.containsKey(profileType)) {
                    LTV_MAP_STANDALONE[profileType]!!
                } else {
                    0
                }
            } else {
                ltv = if (LTV_MAP_EMBEDDED.containsKey(profileType)) {
                    LTV_MAP_EMBEDDED[profileType]!!
                } else {
                    0
                }
            }

            val positionString = if (position >= 0) position.toString() else "N/A"

            val eventData = HashMap<String, String?>()
            eventData["Asset ID"] = gallery.id.toString()
            eventData["Asset Type"] = OmnitureCategory.PHOTOS.canonicalName
            eventData["Landing Page"] = true.toString()
            eventData["Section"] = section
            eventData["Subsection"] = "N/A"
            eventData["Front Position"] = positionString
            //add paywall parameters
            eventData.putAll(buildPaywallMeterCountData(context, "numpageviewsleft"))
            eventData.putAll(buildPaywallStatusData(context, null, "apparticlepaywallstatus"))

            // This call passes the lifetime value as a Long, while the other paths pass an Int.
            Localytics.tagEvent("Asset View", eventData, ltv.toLong())

            if (enableLogging) {
                Log.d(
                        LOG_TAG,
                        "Asset lifetime increment (type=" + profileType + ", section=" + section +
                        ", subsection=" + "N/A" + ", position=" + positionString + ", id=" + gallery.id + "ltv=" + ltv + ")"
                )
            }
        }

        /**
         * Fixed Asset View for an alert, with every field N/A, a zero lifetime value and no
         * paywall data.
         */
        private fun localyticsTrackDevelopingBreakingNews() {
            if (!localyticsEnabled) {
                return  //return immediately if Localytics is disabled
            }
            val eventData = HashMap<String, String>()
            eventData["Asset ID"] = "N/A"
            eventData["Asset Type"] = "Alert"
            eventData["Landing Page"] = true.toString()
            eventData["Section"] = "N/A"
            eventData["Subsection"] = "N/A"
            eventData["Front Position"] = "N/A"

            Localytics.tagEvent("Asset View", eventData, 0)
        }

        /**
         * Section and subsection may be null and are sent as such.
         */
        private fun localyticsTrackProtected(section: String?, subsection: String?) {
            if (!localyticsEnabled) {
                return  //return immediately if Localytics is disabled
            }
            val eventData = HashMap<String, String?>()
            eventData["Section"] = section
            eventData["Subsection"] = subsection

            Localytics.tagEvent("Protected Content Accessed", eventData)

            if (enableLogging) {
                Log.d(
                        LOG_TAG, "Event Protected Content Accessed (section=" + section +
                        ", subsection=" + subsection + ")"
                )
            }
        }

        /**
         * Attaches User ID only when it is known; otherwise the event is tagged without
         * attributes.
         */
        private fun localyticsTrackSubscriptionEvent(event: String, userId: String?) {
            if (!localyticsEnabled) {
                return  //return immediately if Localytics is disabled
            }
            if (userId != null) {
                val eventData = HashMap<String, String>()
                eventData["User ID"] = userId

                Localytics.tagEvent(event, eventData)

            } else {
                Localytics.tagEvent(event)
            }

            if (enableLogging) {
                Log.d(LOG_TAG, "Event $event, userId=$userId")
            }
        }



        /**
         * Builds a map containing the video_origin param, if one exists
         * Should return a map containing the following
         * eventData["Video Origin"] = videoSrc
         */
        fun getVideoOriginParamMap(asset: Asset): HashMap<String, String> {
            // Returns a map with "Video Origin" set when getVideoOriginParam finds an origin, and
            // an empty map otherwise.
            val videoSrc = getVideoOriginParam(asset)
            val paramMap = HashMap<String, String>()

            if (videoSrc != null) {
                paramMap["Video Origin"] = videoSrc!!
            }
            return paramMap
        }

        /**
         * Returns the this video's video origin parameter, if one exists
         */
        fun getVideoOriginParam(asset: Asset?): String? {
            // A null asset gives null. When an asset is flagged as both, the carousel check runs
            // second and wins.
            var videoSrc: String? = null

            //if this video came from playlist, video origin = playlist
            if (asset != null && asset.isFromPlaylist) {
                videoSrc = VIDEO_SOURCE_PLAYLIST
            }

            //if this video came from "In This Story" carousel, video origin = in this story carousel
            if (asset != null && asset.isFromInThisStoryCarousel) {
                videoSrc = VIDEO_SOURCE_ITS_CAROUSEL
            }

            return videoSrc
        }

        /**
         * Example: a category whose canonical name is c becomes "landing|c".
         */
        private fun getLandingPageOmnitureCategory(omnitureCategory: OmnitureCategory): String {
            return "landing|" + omnitureCategory.canonicalName
        }

        /**
         * Piped path: Omniture gets "subscribelink" joined with the location.
         */
        @JvmStatic fun trackSubscribeClickedEvent(location: String, context: Context?) {
            val attr = LinkedHashMap<String, String>(1)
            attr["location"] = location
            AnalyticsUtility.trackGenericEvent("subscribelink", attr, false, context)
        }

        /**
         * Attribute-free event, so Omniture receives "subscribelink|premium".
         */
        @JvmStatic fun trackSubscribePremiumClickedEvent(context: Context?) {
            AnalyticsUtility.trackGenericEvent("subscribelink|premium", context)
        }

        @JvmStatic fun trackSignInClickedEvent(location: String, context: Context?) {
            val attr = LinkedHashMap<String, String>(1)
            attr["location"] = location
            AnalyticsUtility.trackGenericEvent("signinlink", attr, false, context)
        }

        /**
         * Localytics login (customer id plus Login Completed), then the Omniture signinsuccess
         * action when a context exists.
         */
        @JvmStatic fun trackSignInSuccess(userId: String?, context: Context?) {
            AnalyticsUtility.trackLogin(userId)
            if (context != null) {
                AnalyticsUtility.trackAction("signinsuccess", context)
            }
        }

        @JvmStatic fun trackSignInFailed(context: Context?) {
            AnalyticsUtility.trackGenericEvent("signinfail", context)
        }

        /**
         * With a context and Adjust enabled, sends an Adjust event whose token is looked up in the
         * configured token map by the subscription-start key string. It then tags Purchase
         * Completed in Localytics and sends the subscribesuccess action.
         */
        @JvmStatic fun trackSubscribeSuccess(context: Context?) {
            context?.let {
                if (ApplicationConfiguration.getAppConfig(it).isAdjustEnabled(it)) {
                    val appConfig = ApplicationConfiguration.getAppConfig(context)
                    val adjustToken =
                            appConfig.adjustTokens.get(context.resources.getString(R.string.adjustSubscriptionStartKey))
                    Adjust.trackEvent(AdjustEvent(adjustToken))
                }
            }
            AnalyticsUtility.trackSubscribed()
            if (context != null) {
                AnalyticsUtility.trackAction("subscribesuccess", context)
            }
        }

        @JvmStatic fun trackSubscribeFailed(context: Context?) {
            AnalyticsUtility.trackGenericEvent("subscribefail", context)
        }

        /**
         * Meter state, added only when the Firefly paywall type is METER; fireflyConfig must be
         * non-null. Example with a maximum of 10: 0 used gives "nothitpaywall", 3 used gives "7",
         * and 10 or more used gives "nofreearticlesremaining". Subscribed users get "authorized"
         * whatever the count.
         */
        private fun buildPaywallMeterCountData(ctxt: Context?, key: String): Map<String, String> {
            val eventData = HashMap<String, String>()
            val appconfig = ApplicationConfiguration.getAppConfig(ctxt)
            val fireflyConfig = appconfig.fireFlyConfig

            if (fireflyConfig!!.paywallType === FireflyConfig.PayWallType.METER) {
                val maxcount = fireflyConfig!!.maxMeteredContentViewCount
                val count = maxcount - PreferencesManager.getUsedMeteredContentViews(ctxt)
                if (Utils.isContentAccessDisabledOrSubscribed(ctxt)) {
                    eventData[key] = "authorized"
                } else if (count == maxcount) {
                    eventData[key] = "nothitpaywall"
                } else if (count <= 0) {
                    eventData[key] = "nofreearticlesremaining"
                } else {
                    eventData[key] = count.toString()
                }
            }
            return eventData
        }

        /**
         * Paywall status for an asset. Only TEXT content is checked, and it is cast to Article. A
         * disabled Firefly gives "free", and an unmetered article or a subscribed user gives
         * "full". On a meter, the status is "full" while views remain or
         * isPaywallDisabledByPreviousView is true, else "snippet"; other paywall types give
         * "snippet".
         */
        private fun buildPaywallStatusData(ctxt: Context?, content: Content?, key: String): Map<String, String> {
            val eventData = HashMap<String, String>()

            //check paywall status parameters
            val appconfig = ApplicationConfiguration.getAppConfig(ctxt)
            val fireflyConfig = appconfig.fireFlyConfig

            if (content != null && content.contentType === ContentType.TEXT) {
                // fireflyConfig must be non-null for text content, or the !! throws.
                if (!fireflyConfig!!.isFireflyDisabled) {
                    val ispaywallfree = !Utils.isArticleMetered(content as Article)

                    if (ispaywallfree || Utils.isContentAccessDisabledOrSubscribed(ctxt)) {
                        eventData[key] = "full"
                    } else {
                        if (fireflyConfig.paywallType === FireflyConfig.PayWallType.METER) {
                            val meterexhausted = PreferencesManager.isPaywallMeterExhausted(ctxt)
                            if (!meterexhausted || Utils.isPaywallDisabledByPreviousView(ctxt, content)) {
                                eventData[key] = "full"
                            } else {
                                eventData[key] = "snippet"
                            }
                        } else {
                            eventData[key] = "snippet"
                        }
                    }
                } else {
                    eventData[key] = "free"
                }
            } else {
                eventData[key] = "free" // its media content do not send paywall status parameter
            }

            return eventData
        }

        /**
         * Starts a Chartbeat view, but only when the isUsat flag is set. A running view is paused
         * first. Photo, video and 360-video views use the type name as the Chartbeat section and
         * get it appended to the title; other views use the current navigation section's display
         * name.
         */
        @JvmStatic fun chartbeatTrackView(context: Context?, viewId: String, title: String?, authors: String?,
                                   contentType: ContentType) {
            if (context == null || !context.resources.getBoolean(R.bool.isUsat)) {
                return
            }
            if (!chartbeatPaused) {
                chartbeatPause(context)
            }
            chartbeatViewId = viewId
            chartbeatTitle = title

            Log.d("AnalyticsUtility", "chartbeat trackView: $viewId  title: $title")

            val section = ActivityNavigation.getCurrentSection()
            // With no current section, the section name is empty.
            var sectionName = if (section != null) section.displayName else ""

            if (contentType == ContentType.PHOTOS || contentType == ContentType.VIDEO || contentType == ContentType.VRVIDEO) {
                sectionName = contentType.canonicalName
                chartbeatTitle = chartbeatTitle + " - " + contentType.canonicalName
            }
            Tracker.setSections(sectionName)

            Tracker.trackView(context, chartbeatViewId, chartbeatTitle)
            // Marks a view as running, so the next pause or track call reports it as left.
            chartbeatPaused = false
        }

        /**
         * Restarts tracking only when the last paused view is the current view id and nothing is
         * running. It therefore does nothing while a view is running, or when the current view was
         * never paused.
         */
        @JvmStatic fun chartbeatResume(context: Context?, content: Content?) {
            val hasPausedChartbeat: Boolean
            hasPausedChartbeat = !pausedChartbeatViewId.isNullOrBlank()
                    && chartbeatViewId == pausedChartbeatViewId && chartbeatPaused
            if (hasPausedChartbeat && context != null) {
                if (!context.resources.getBoolean(R.bool.isUsat)) {
                    return
                }

                // Restarts through chartbeatTrackContentView, which uses the content's url as the
                // view id.
                chartbeatTrackContentView(context, content)
            }
        }

        /**
         * Reports the running view as left and remembers its id. A second pause without a new view
         * does nothing.
         */
        @JvmStatic fun chartbeatPause(context: Context?) {
            if (context == null) {
                return
            }
            if (!context.resources.getBoolean(R.bool.isUsat)) {
                return
            }
            if (!chartbeatPaused) {
                Tracker.userLeftView(chartbeatViewId)
                Log.d("AnalyticsUtility", "chartbeat pause")
                pausedChartbeatViewId = chartbeatViewId
                chartbeatPaused = true
            }
        }

        /**
         * Uses the content url as the view id and an empty author. Returns without tracking when
         * the context, the content or its url is missing.
         */
        @JvmStatic fun chartbeatTrackContentView(context: Context?, currentContent: Content?) {
            if (context == null || currentContent == null || currentContent.url == null) {
                return
            }
            if (!context.resources.getBoolean(R.bool.isUsat)) {
                return
            }

            val contentUrl = currentContent.url

            val title = currentContent.title
            val contentType = currentContent.contentType
            chartbeatTrackView(context, contentUrl, title, "", contentType)
        }

        /**
         * Tracks the current navigation module as a Chartbeat view of type UNKNOWN, using its url
         * and tracking name, except for the one display name replaced below.
         */
        @JvmStatic fun chartbeatTrackFront(context: Context?) {
            if (context == null) {
                return
            }
            if (!context.resources.getBoolean(R.bool.isUsat)) {
                return
            }
            var frontUrl = ActivityNavigation.getCurrentModule().url
            var frontTitle: String? = ActivityNavigation.getCurrentModule().analyticsTrackingName

            // Whenever 'Most Popular' tab is loaded the url value should be set as "news.example/popular"
            // and the front title should be set as "Popular" for analytics data
            if (ActivityNavigation.getCurrentModule().displayName == "Most Popular") {
                frontUrl = "news.example/popular"
                frontTitle = "Popular"
            }

            chartbeatTrackView(context, frontUrl, frontTitle, "", ContentType.UNKNOWN)
        }

        /**
         * Tells Chartbeat that the user has interacted with the current view, unless tracking is paused.
         *
         * @param context The context used to read app resources.
         */
        @JvmStatic fun chartbeatUserInteracted(context: Context) {
            if (!context.resources.getBoolean(R.bool.isUsat)) {
                return
            }
            if (!chartbeatPaused) {
                Tracker.userInteracted()
            }
        }

        /**
         * Initializes Adjust in the production environment. The app secret is set only when the
         * first info string resource is non-empty; all four are then parsed with toLong, which
         * throws NumberFormatException on non-numeric text.
         */
        @JvmStatic fun initAdjust(context: Context) {
            val appToken = context.resources.getString(R.string.adjustAppTokenKey)
            val config = AdjustConfig(context, appToken, AdjustConfig.ENVIRONMENT_PRODUCTION)
            if (context.resources.getString(R.string.adjustInfo1) != "") {
                var v1: Long
                var v2: Long
                var v3: Long
                var v4: Long
                v1 = context.resources.getString(R.string.adjustInfo1).toLong()
                v2 = context.resources.getString(R.string.adjustInfo2).toLong()
                v3 = context.resources.getString(R.string.adjustInfo3).toLong()
                v4 = context.resources.getString(R.string.adjustInfo4).toLong()
                config.setAppSecret(1, v1, v2, v3, v4)
            }

            Adjust.onCreate(config)
        }

        /**
         * Returns -1 when no position is stored for the id.
         */
        @JvmStatic fun getLoadMorePosition(id: Long): Int {
            return loadMorePositionMap[id] ?: -1
        }

        /**
         * Overwrites any earlier position for the id; nothing here removes entries.
         */
        fun setLoadMorePosition(id: Long, position: Int) {
            loadMorePositionMap[id] = position
        }

        /**
         * Kept only in source (SOURCE retention), so nothing can read these annotations at
         * runtime.
         */
        @Retention(AnnotationRetention.SOURCE)
        annotation class Tabs
        @Retention(AnnotationRetention.SOURCE)
        annotation class AppratingPromptType
    }
}
