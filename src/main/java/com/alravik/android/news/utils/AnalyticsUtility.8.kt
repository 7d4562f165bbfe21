package com.alravik.android.news.utils

import android.content.Context
import android.util.Log
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustEvent
import com.chartbeat.androidsdk.Tracker
import com.alravik.android.content.news.articles.entities.Article
import com.alravik.android.content.news.articles.entities.Asset
import com.alravik.android.content.news.articles.entities.AssetGallery
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.entities.Content.ContentType
import com.alravik.android.news.BuildConfig
import com.alravik.android.news.R
import com.alravik.android.news.entities.FireflyConfig
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.ui.activity.ActivityNavigation
import com.localytics.android.Localytics
import kotlin.annotation.AnnotationRetention
import kotlin.jvm.JvmStatic

/**
 * Static entry points that send app events to Localytics, Chartbeat and Adjust, and hold the
 * Chartbeat view state that is shared across screens.
 */
class AnalyticsUtility {
    companion object {

        // Enables analytics tracking via console log messages. Not to be used in a production app.
        private val enableLogging = BuildConfig.DEBUG

        private val LOG_TAG = ""  //Tag cannot be more than 23 characters

        /**
         * Every Localytics method checks this first and returns without tagging anything when it
         * is false. Only this class can change it.
         */
        var localyticsEnabled = true
            private set


        // Localytics lifetime value increments by content type
        private val LTV_MAP_STANDALONE: HashMap<ContentType, Int> = run {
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
            map[ContentType.TEXT] = 0
            map[ContentType.PHOTOS] = 2
            map[ContentType.INTERACTIVE] = 12
            map[ContentType.VIDEO] = 15
            map[ContentType.VRVIDEO] = 15
            map[ContentType.WEBAPP] = 13

            map
        }


        /**
         * This is the view Chartbeat is currently timing. chartbeatPause passes it to userLeftView
         * and copies it into pausedChartbeatViewId.
         */
        var chartbeatViewId = ""

        var chartbeatTitle: String? = ""

        @JvmField
        var chartbeatPaused = false

        /**
         * Set only by chartbeatPause. chartbeatResume compares it with chartbeatViewId so that
         * only the view that was paused is tracked again.
         */
        private var pausedChartbeatViewId: String? = null
        var chartbeatLaunchURI: String? = null

        /**
         * Holds one position per id, and a later set overwrites the earlier one. Ids that were
         * never set read back as -1.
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

        private fun localyticsTrackGallery(
                context: Context,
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

        private fun localyticsTrackFrontGallery(
                context: Context,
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

            // A non-negative position counts as a standalone view (PHOTOS gives 1). A negative
            // position counts as embedded (PHOTOS gives 2) and is reported as "N/A".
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

            // For this event, Landing Page is always "true" and Subsection is always "N/A". The
            // position goes under "Front Position", not the "Asset Position" key used for other
            // assets.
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
         * Breaking-news alerts have no asset, so every field is "N/A" and the lifetime increment
         * is 0.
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

        private fun localyticsTrackSubscriptionEvent(event: String, userId: String?) {
            if (!localyticsEnabled) {
                return  //return immediately if Localytics is disabled
            }
            // The "User ID" attribute is attached only when an id is known. Otherwise the event is
            // tagged with no attributes.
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

        private fun localyticsTrackAsset(
                context: Context,
                asset: Content,
                omnitureCategory: OmnitureCategory,
                position: Int,
                section: String?,
                subsection: String?,
                isStandaloneGallery: Boolean,
                isLandingPage: Boolean
        ) {
            localyticsTrackAsset(context, asset, omnitureCategory, position, section, subsection, isStandaloneGallery, isLandingPage, null)
        }

        private fun localyticsTrackAsset(
                context: Context,
                asset: Content,
                omnitureCategory: OmnitureCategory,
                position: Int,
                section: String?,
                subsection: String?,
                isStandaloneGallery: Boolean,
                isLandingPage: Boolean,
                videoOrigin: String?
        ) {
            if (!localyticsEnabled) {
                return  //return immediately if Localytics is disabled
            }
            var section = section
            var subsection = subsection
            if (StringUtilities.isNullOrEmpty(section)) {
                section = "N/A"
            }

            if (StringUtilities.isNullOrEmpty(subsection)) {
                subsection = "N/A"
            }

            val profileType = asset.contentType

            // Every type except INTERACTIVE adds 1 no matter what the maps hold. For INTERACTIVE,
            // the isStandaloneGallery flag picks the map, so a standalone view adds 11 and an
            // embedded one adds 12.
            var ltv = 1
            if (profileType == ContentType.INTERACTIVE) {
                if (!isStandaloneGallery) {
                    ltv = if (LTV_MAP_EMBEDDED.containsKey(profileType)) {
                        LTV_MAP_EMBEDDED[profileType]!!
                    } else {
                        0
                    }
                } else {
                    ltv = if (LTV_MAP_STANDALONE.containsKey(profileType)) {
                        LTV_MAP_STANDALONE[profileType]!!
                    } else {
                        0
                    }
                }
            }


            val positionString = position.toString()

            val eventData = HashMap<String, String?>()
            eventData["Asset ID"] = asset.id.toString()
            eventData["Asset Type"] = omnitureCategory.canonicalName
            eventData["Landing Page"] = isLandingPage.toString()
            eventData["Section"] = section
            eventData["Subsection"] = subsection
            eventData["Asset Position"] = positionString
            // The "Video Source" key is added only for videos with a known origin, so other assets
            // do not carry an empty value.
            if (videoOrigin != null) eventData["Video Source"] = videoOrigin!!

            //add paywall parameters
            eventData.putAll(buildPaywallMeterCountData(context, "numpageviewsleft"))
            eventData.putAll(buildPaywallStatusData(context, asset, "apparticlepaywallstatus"))

            Localytics.tagEvent("Asset View", eventData, ltv.toLong())
            if (enableLogging) {
                Log.d(
                        LOG_TAG,
                        "Asset lifetime increment (type=" + profileType + ", section=" + section +
                        ", subsection=" + subsection + ", position=" + positionString + ", id=" + asset.id + "ltv="
                        + ltv + ")"
                )
            }
        }


        /**
         * Builds a map containing the video_origin param, if one exists
         * Should return a map containing the following
         * eventData["Video Origin"] = videoSrc
         */
        fun getVideoOriginParamMap(asset: Asset): HashMap<String, String> {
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
         * Gives "landing|" followed by the category's canonical name, for example "landing|" +
         * PHOTOS.canonicalName.
         */
        private fun getLandingPageOmnitureCategory(omnitureCategory: OmnitureCategory): String {
            return "landing|" + omnitureCategory.canonicalName
        }

        @JvmStatic fun trackSubscribeClickedEvent(location: String, context: Context?) {
            val attr = LinkedHashMap<String, String>(1)
            attr["location"] = location
            AnalyticsUtility.trackGenericEvent("subscribelink", attr, false, context)
        }

        @JvmStatic fun trackSubscribePremiumClickedEvent(context: Context?) {
            AnalyticsUtility.trackGenericEvent("subscribelink|premium", context)
        }

        @JvmStatic fun trackSignInClickedEvent(location: String, context: Context?) {
            val attr = LinkedHashMap<String, String>(1)
            attr["location"] = location
            AnalyticsUtility.trackGenericEvent("signinlink", attr, false, context)
        }

        @JvmStatic fun trackSignInSuccess(userId: String?, context: Context?) {
            // The login is recorded even when the context is null. Only the "signinsuccess" action
            // needs a context.
            AnalyticsUtility.trackLogin(userId)
            if (context != null) {
                AnalyticsUtility.trackAction("signinsuccess", context)
            }
        }

        @JvmStatic fun trackSignInFailed(context: Context?) {
            AnalyticsUtility.trackGenericEvent("signinfail", context)
        }

        @JvmStatic fun trackSubscribeSuccess(context: Context?) {
            // The Adjust event fires only when there is a context and the app config enables
            // Adjust. The token is looked up in adjustTokens by the string resource key.
            // trackSubscribed below runs in every case.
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
         * Returns an empty map unless the paywall is metered. fireflyConfig must be present here.
         * Example: with a maximum of 10, 3 used views give "7" and 0 used give "nothitpaywall". 10
         * or more used give "nofreearticlesremaining". A subscriber, or a user whose access check
         * is disabled, always gets "authorized".
         */
        private fun buildPaywallMeterCountData(ctxt: Context, key: String): Map<String, String> {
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
         * Always returns exactly one key. Content that is null or not TEXT is "free". TEXT content
         * is cast to Article, so TEXT items passed here must be Articles. With firefly disabled
         * the value is "free". Unmetered articles and subscribers get "full". On a metered
         * paywall, "full" is also given until the meter runs out, or when this content was viewed
         * before. Everything else is "snippet".
         */
        private fun buildPaywallStatusData(ctxt: Context, content: Content?, key: String): Map<String, String> {
            val eventData = HashMap<String, String>()

            //check paywall status parameters
            val appconfig = ApplicationConfiguration.getAppConfig(ctxt)
            val fireflyConfig = appconfig.fireFlyConfig

            if (content != null && content.contentType === ContentType.TEXT) {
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
         * This only runs for the build whose isUsat flag is set. The previous view is closed with
         * userLeftView before the new one starts, so Chartbeat never sees two open views.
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
            var sectionName = if (section != null) section.displayName else ""

            // Media views are grouped under their content type instead of the current section, and
            // the type name is appended to the title. For example, a PHOTOS item titled "X" is
            // sent as "X - " followed by the PHOTOS canonical name.
            if (contentType == ContentType.PHOTOS || contentType == ContentType.VIDEO || contentType == ContentType.VRVIDEO) {
                sectionName = contentType.canonicalName
                chartbeatTitle = chartbeatTitle + " - " + contentType.canonicalName
            }
            Tracker.setSections(sectionName)

            Tracker.trackView(context, chartbeatViewId, chartbeatTitle)
            // This is cleared only after trackView, so chartbeatPause and chartbeatUserInteracted
            // act on the new view from now on.
            chartbeatPaused = false
        }

        @JvmStatic fun chartbeatResume(context: Context?, content: Content?) {
            val hasPausedChartbeat: Boolean
            // Resuming needs all three conditions: a recorded pause, the same view still current,
            // and the tracker still paused. Any other view change has already been tracked by
            // chartbeatTrackView.
            hasPausedChartbeat = !pausedChartbeatViewId.isNullOrBlank()
                    && chartbeatViewId == pausedChartbeatViewId && chartbeatPaused
            if (hasPausedChartbeat && context != null) {
                if (!context.resources.getBoolean(R.bool.isUsat)) {
                    return
                }

                // This re-enters chartbeatTrackView. chartbeatPaused is already true there, so no
                // second userLeftView is sent.
                chartbeatTrackContentView(context, content)
            }
        }

        @JvmStatic fun chartbeatPause(context: Context?) {
            if (context == null) {
                return
            }
            if (!context.resources.getBoolean(R.bool.isUsat)) {
                return
            }
            // Repeated pauses are ignored, so pausedChartbeatViewId keeps the id of the view that
            // was actually left.
            if (!chartbeatPaused) {
                Tracker.userLeftView(chartbeatViewId)
                Log.d("AnalyticsUtility", "chartbeat pause")
                pausedChartbeatViewId = chartbeatViewId
                chartbeatPaused = true
            }
        }

        @JvmStatic fun chartbeatTrackContentView(context: Context?, currentContent: Content?) {
            // Content without a URL is not tracked, because the URL serves as the Chartbeat view
            // id.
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
            // Interactions while paused are dropped, so they are not credited to a view the user
            // has left.
            if (!chartbeatPaused) {
                Tracker.userInteracted()
            }
        }

        @JvmStatic fun initAdjust(context: Context) {
            val appToken = context.resources.getString(R.string.adjustAppTokenKey)
            // The production environment is always used, including in debug builds.
            val config = AdjustConfig(context, appToken, AdjustConfig.ENVIRONMENT_PRODUCTION)
            // The app secret is set only when the first part is non-empty. In that case all four
            // parts must parse as Long, or toLong throws and Adjust is never started.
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

        @JvmStatic fun getLoadMorePosition(id: Long): Int {
            // -1 means no position has been recorded for this id.
            return loadMorePositionMap[id] ?: -1
        }

        fun setLoadMorePosition(id: Long, position: Int) {
            loadMorePositionMap[id] = position
        }

        @Retention(AnnotationRetention.SOURCE)
        annotation class Tabs
        @Retention(AnnotationRetention.SOURCE)
        annotation class AppratingPromptType
    }
}
