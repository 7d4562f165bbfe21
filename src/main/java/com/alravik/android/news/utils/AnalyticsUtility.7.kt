package com.alravik.android.news.utils

import android.content.Context
import android.util.Log
import com.alravik.android.analytics.OmnitureTracker
import com.alravik.android.content.nav.entities.NavModule
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.news.BuildConfig
import com.alravik.android.news.ui.activity.ActivityShare
import com.alravik.android.news.usertracking.RealmDb
import com.alravik.news.local.contentaccess.ContentAccessManager
import com.localytics.android.Localytics
import java.util.Locale
import kotlin.jvm.JvmStatic

/**
 * Static entry points that send events to Omniture and Localytics. Localytics calls are skipped
 * while it is disabled.
 */
class AnalyticsUtility {

    companion object {
        private val LOG_TAG = AnalyticsUtility::class.java.simpleName
        /**
         * Debug logging is on only in debug builds.
         */
        private val enableLogging = BuildConfig.DEBUG

        /**
         * Gates every Localytics call in this class. It starts false.
         */
        private var localyticsEnabled: Boolean = false
        private var frontLtvValue: Int = 0

        // Lifetime value increments per content type, for assets opened on their own or embedded in a front
        private val LTV_MAP_STANDALONE = HashMap<Content.ContentType, Int>()
        private val LTV_MAP_EMBEDDED = HashMap<Content.ContentType, Int>()

        @JvmStatic
        fun trackShare(shareFrom: ActivityShare.ShareFrom?, type: String, packageName: String, assetId: Long, context: Context?) {
            // Defaults to "article" when shareFrom is null or maps to no other origin.
            var localyticsShareFrom = "article"
            if (shareFrom != null) {
                when (shareFrom) {
                    ActivityShare.ShareFrom.FRONT -> localyticsShareFrom = "sectionFront"
                    ActivityShare.ShareFrom.ARTICLE_BOTTOM -> localyticsShareFrom = "article|Bottom"
                    ActivityShare.ShareFrom.PUSH_ALERT -> localyticsShareFrom = "notification"
                    else -> {}
                }
            }
            // The first field is "share", the event name with whitespace removed and lowercased.
            // It is followed by the share origin, the package name and the content type.
            val omnitureTag = OmnitureTracker.pipeDelimit(localyticsToOmnitureTag("Share"), localyticsShareFrom, packageName, type)
            // Locale.US keeps the lowercasing independent of the device locale, so Turkish
            // dotless-i rules cannot change the tag.
            val action = omnitureTag.lowercase(Locale.US)
            if (context != null) {
                trackAction(action, context)
            }

            // The Omniture action above is sent whether or not Localytics is enabled; only the
            // Localytics event below is gated.
            if (!localyticsEnabled) {
                return
            }

            val attr = LinkedHashMap<String, String>(1)
            // Pipes are stripped for Localytics, so "article|Bottom" is sent as "articleBottom".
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

            // The local swipe count is updated on every call, after the event.
            RealmDb.updateGallerySwipeCount()
        }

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
                // Keys are 1-based: publication1, publication2, and so on. With no names, the
                // event is sent with no attributes.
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

        @JvmStatic
        fun trackLocalPromoSelected(context: Context?) {
            val attr = LinkedHashMap<String, String>(1)
            attr["promo"] = "select"
            // Select and close share one event name and differ only in the "promo" attribute.
            trackGenericEvent("Local Publication Selection", attr, false, context)
        }

        @JvmStatic
        fun trackLocalPromoClosed(context: Context?) {
            val attr = LinkedHashMap<String, String>(1)
            attr["promo"] = "close"
            trackGenericEvent("Local Publication Selection", attr, false, context)
        }

        @JvmStatic
        fun trackAppRatingPrompt(type: Int, context: Context?) {
            val attr = LinkedHashMap<String, String>()
            // A type outside 0..7 leaves the map empty, but the event is still sent.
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

        @JvmStatic
        fun trackOfflineReadingStart(context: Context?) {
            val attr = LinkedHashMap<String, String>()
            attr["action"] = "update all sections"
            // Start and cancel share the "Offline" event and differ only in "action".
            trackGenericEvent("Offline", attr, false, context)
        }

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
            // Removes all whitespace and lowercases, e.g. "Gallery Swipe" becomes "galleryswipe".
            return localyticsTag.replace("\\s".toRegex(), "").lowercase(Locale.US)
        }

        private fun localyticsTrackScreen(tag: String) {
            if (!localyticsEnabled) return

            if (enableLogging) {
                Log.d(LOG_TAG, "Screen $tag")
            }
            // Every screen opens a session, tags the screen and requests an upload.
            Localytics.openSession()
            Localytics.tagScreen(tag)
            Localytics.upload()
        }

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

        @JvmStatic
        fun trackDirectLaunch(isFirst: Boolean) {
            localyticsTrackLaunch("Direct", null, null, isFirst)
        }

        @JvmStatic
        fun trackWidgetLaunch(isFirst: Boolean) {
            localyticsTrackLaunch("Widget", null, null, isFirst)
        }

        @JvmStatic
        fun trackPushAlertLaunch(pushId: String?, pushedAsset: Long, isFirst: Boolean) {
            // A pushed asset of -1 means no asset and is reported as "N/A".
            localyticsTrackLaunch("Push Notification", pushId,
                if (pushedAsset != -1L) pushedAsset.toString() else null, isFirst)
        }

        @JvmStatic
        fun trackProtectedModule(module: NavModule) {
            // A child module is reported under its parent's tracking name as the section, with its
            // own name as the subsection. A top-level module uses its own name for both.
            val section = if (module.parent != null) module.parent
                .analyticsTrackingName else module.analyticsTrackingName
            localyticsTrackProtected(section, module.analyticsTrackingName)
        }

        private fun trackLogin(userId: String?) {
            setLocalyticsUserId(userId)
            localyticsTrackSubscriptionEvent("Login Completed", userId)
        }

        private fun trackSubscribed() {
            localyticsTrackSubscriptionEvent("Purchase Completed", null)
        }

        @JvmStatic
        fun trackAccountCreated(userId: String?) {
            // The user id is set before the event is tagged. trackActivated does not set it.
            setLocalyticsUserId(userId)
            localyticsTrackSubscriptionEvent("Subscription Completed", userId)
        }

        @JvmStatic
        fun trackActivated(userId: String?) {
            localyticsTrackSubscriptionEvent("Subscription Activated", userId)
        }

        @JvmStatic
        fun trackFrontOembed(context: Context?, frontName: String, position: Int, oembedId: String) {
            val attr = LinkedHashMap<String, String>(1)
            attr["front"] = frontName
            attr["position"] = position.toString()
            attr["oembedId"] = oembedId
            trackGenericEvent("Front Oembed", attr, false, context)
        }

        private fun localyticsTrackLaunch(mechanism: String, pushId: String?, pushedAssetId: String?,
                                          isFirst: Boolean) {
            if (!localyticsEnabled) return

            val attr = HashMap<String, String>()
            attr["Mechanism"] = mechanism
            // Null push data becomes "N/A", so every launch event carries all four keys.
            attr["Push ID"] = pushId ?: "N/A"
            attr["Pushed Asset ID"] = pushedAssetId ?: "N/A"
            // Any launch that is not first is labelled "Cold".
            attr["Launch Type"] = if (isFirst) "First" else "Cold"
            Localytics.tagEvent("App Launch", attr)
            if (enableLogging) {
                Log.d(LOG_TAG, "Launch " + attr["Mechanism"] + ", type: " + attr["Launch Type"]
                    + ", pushId: " + attr["Push ID"] + ", pushAssetId: " + attr["Pushed Asset ID"])
            }
        }

        private fun localyticsTrackFront(subsection: String, section: String, context: Context?) {
            if (!localyticsEnabled) return

            val attr = HashMap<String, String>()
            attr["Section"] = section
            attr["Subsection"] = subsection

            // Subscription and user status are added only when a content access manager is
            // available; otherwise the front event goes without them.
            val instance: ContentAccessManager? = ContentAccessUtility.getInstance(context)
            if (instance != null) {
                val currentSubscriptionStatus = instance.currentSubscriptionStatus
                attr["subscriptionStatus"] = currentSubscriptionStatus
                val currentUserLicenseType = instance.currentUserLicenseType
                attr["userStatus"] = currentUserLicenseType
            }

            // frontLtvValue is passed as this event's lifetime value increment.
            Localytics.tagEvent("Front View", attr, frontLtvValue)
            if (enableLogging) {
                Log.d(LOG_TAG, "Front event (section=$section, subsection=$subsection)")
            }
        }

        private fun localyticsTrackAsset(context: Context?, content: Content, omnitureCategory: OmnitureCategory,
                                    position: Int, section: String?, subsection: String?,
                                    isStandaloneGallery: Boolean, isLandingPage: Boolean, videoOrigin: String?) {
            // Parameters are copied into vars so the fallbacks below can reassign them.
            var section = section
            var subsection = subsection

            if (!localyticsEnabled) return

            // Explicit section and subsection arguments win; the asset's own ssts values only fill
            // in ones that are null or empty.
            val ssts = content.getSsts()
            if (ssts != null) {
                if (StringUtilities.isNullOrEmpty(section)) {
                    section = ssts.section
                }
                if (StringUtilities.isNullOrEmpty(subsection)) {
                    subsection = ssts.subsection
                }
            }

            // The "N/A" fallback guarantees both values are non-null, which the non-null
            // assertions below rely on.
            if (StringUtilities.isNullOrEmpty(section)) section = "N/A"
            if (StringUtilities.isNullOrEmpty(subsection)) subsection = "N/A"

            var assetLtvValue = 0
            // A non-negative front position or a standalone gallery takes the standalone
            // increment; any other negative position takes the embedded one. A content type
            // missing from the chosen map adds 0.
            if (position >= 0 || isStandaloneGallery) {
                if (LTV_MAP_STANDALONE.containsKey(content.getContentType())) assetLtvValue = LTV_MAP_STANDALONE.get(content.getContentType()) as Int
            } else {
                if (LTV_MAP_EMBEDDED.containsKey(content.getContentType())) assetLtvValue = LTV_MAP_EMBEDDED.get(content.getContentType()) as Int
            }

            val pos = if (position >= 0) position.toString() else "N/A"
            val attr = HashMap<String, String>()
            attr["Asset ID"] = content.getId().toString()
            attr["Asset Type"] = omnitureCategory.getCanonicalName()
            attr["Landing Page"] = isLandingPage.toString()
            attr["Section"] = section!!
            attr["Subsection"] = subsection!!
            attr["Front Position"] = pos
            // The "origin" key is present only when a video origin is given, so the shorter
            // overload never sends it.
            videoOrigin?.let { attr["origin"] = it }


            // Paywall status is attached to every asset view. The meter count is added only for
            // text and external URL content.
            attr.putAll(buildPaywallStatusData(context, content, "apparticlepaywallstatus"))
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

        private fun localyticsTrackAsset(context: Context?, content: Content, omnitureCategory: OmnitureCategory,
                                    position: Int, section: String?, subsection: String?,
                                    isStandaloneGallery: Boolean, isLandingPage: Boolean) {
            // This is the same check the full overload makes, so a disabled Localytics returns
            // before the call.
            if (!localyticsEnabled) return
            localyticsTrackAsset(context, content, omnitureCategory, position, section, subsection, isStandaloneGallery, isLandingPage, null)
        }

    }
}
