package com.alravik.android.news.utils

import android.content.Context
import android.util.Log
import com.alravik.android.analytics.OmnitureTracker
import com.alravik.android.content.nav.entities.NavModule
import com.alravik.android.content.news.articles.entities.Article
import com.alravik.android.content.news.articles.entities.AssetGallery
import com.alravik.android.content.news.articles.entities.BodyElement
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.entities.Oembed
import com.alravik.android.news.usertracking.RealmDb
import java.util.Date
import kotlin.jvm.JvmStatic

class AnalyticsUtility {

    companion object {
        const val SETTINGS = "settings"
        private val LOG_TAG = AnalyticsUtility::class.java.simpleName
        /**
         * Sent as gnt.tab in every payload that buildAppSpecificContextData builds.
         */
        private var currentTab: String? = null
        /**
         * Fallback for gnt.Publication whenever a caller passes no publication.
         */
        private var publicationName: String? = null

        @JvmStatic
        fun trackGallery(assetGallery: AssetGallery, isVerticalGallery: Boolean, isArticleGallery: Boolean,
                         isInlineFront: Boolean, originatingSection: String?, page: Int, frontPosition: Int, prefix: String?,
                         publication: String?, context: Context?, personalizeModuleAssetPosition: String?) {
            // Article and vertical flags choose one of four categories; the inline-front check
            // below may still override it.
            var omnitureCategory = if (isArticleGallery && isVerticalGallery) {
                OmnitureCategory.VERTICALARTICLEGALLERY
            } else if (isArticleGallery && !isVerticalGallery) {
                OmnitureCategory.ARTICLEGALLERY
            } else if (!isArticleGallery && isVerticalGallery) {
                OmnitureCategory.VERTICALGALLERY
            } else {
                OmnitureCategory.PHOTOS
            }

            // Inline-front galleries are always reported as section galleries, whatever the two
            // gallery flags say.
            if (isInlineFront) {
                omnitureCategory = OmnitureCategory.SECTIONGALLERY
            }

            var pageName = assetGallery.title
            // Only non-article galleries get the "index" segment; with a prefix the page name
            // becomes prefix, title, "index", joined by pipeDelimit.
            if (!isArticleGallery) {
                pageName = OmnitureTracker.pipeDelimit(pageName, "index")
            }

            pageName = if (prefix != null) {
                OmnitureTracker.pipeDelimit(prefix, pageName)
            } else {
                pageName
            }

            val updatedSection = originatingSection
            // Originating context goes in first, then the standard asset fields, then content
            // data, so later entries replace any earlier ones under the same key.
            var data = addOriginatingContextData(buildAppSpecificContextData(context, true, false))
            data = addStandardAssetContextData(frontPosition, publication, originatingSection, data)
            data.putAll(OmnitureTracker.buildContentContextData(
                assetGallery.id,
                omnitureCategory.getCanonicalName(),
                assetGallery.ssts,
                originatingSection,
                null,
                pageName,
                assetGallery.canonicalUrl
            ))

            data.putAll(buildPaywallStatusData(context, null, "gnt.apparticlepaywallstatus"))
            // Page is 0-based; the reported item number is 1-based, so the first photo (page 0)
            // goes out as 1.
            data["gnt.ItemNumber"] = page + 1
            if (assetGallery.dateCreated != null) {
                data["gnt.pubdate"] = Utils.formatDate(assetGallery.dateCreated)
                data["gnt.pubtime"] = Utils.formatTime(assetGallery.dateCreated)
            }
            if (!assetGallery.author.isNullOrEmpty()) {
                data["gnt.Byline"] = assetGallery.author
            }
            if (personalizeModuleAssetPosition != null) {
                // Written after addStandardAssetContextData, so a personalized module position
                // replaces the front position stored under the same key.
                data["gnt.PositionNumber"] = personalizeModuleAssetPosition
            }
            if (assetGallery.contentProtectionState != null) {
                data["gnt.contentprotectionstate"] = assetGallery.contentProtectionState
            }
            Log.d(LOG_TAG, pageName)
            OmnitureTracker.trackState(pageName, omnitureCategory.getCanonicalName(), data, context)

            // Section reported to Localytics prefers the gallery's own ssts section over the
            // section it was opened from; subsection stays null when ssts is missing.
            var updatedSectionStr = updatedSection
            if (assetGallery.ssts != null) {
                if (assetGallery.ssts!!.section != null) {
                    updatedSectionStr = assetGallery.ssts!!.section
                }
            }

            val updatedSubSection = if (assetGallery.ssts != null) assetGallery.ssts!!.subsection else null

            localyticsTrackGallery(context, assetGallery, frontPosition, updatedSectionStr, updatedSubSection, !isArticleGallery)
            kruxPageView(pageName, data, context, assetGallery.cst, assetGallery.url, "gallery")
            RealmDb.trackPageView(pageName, assetGallery.primaryTag, assetGallery.ssts, assetGallery.id, assetGallery.contentType.getCanonicalName(), originatingSection)
        }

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
            // -1 leaves PositionNumber unset, and the null publication makes the stored
            // publicationName the one sent.
            data = addStandardAssetContextData(-1, null, originatingSection, data)
            // Unlike trackGallery, the gallery itself is passed to the paywall status builder.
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
            localyticsTrackAsset(context, assetGallery as Content, OmnitureCategory.PHOTOS, -1, updatedSectionStr, updatedSubSection, true, true)
            kruxPageView(pageName, data, context, assetGallery.cst, assetGallery.url, "gallery")
            RealmDb.trackPageView(pageName, assetGallery.primaryTag, assetGallery.ssts, assetGallery.id, assetGallery.contentType.getCanonicalName(), originatingSection)
        }

        @JvmStatic
        fun trackInlineGallery(assetGallery: AssetGallery, originatingSection: String?, page: Int, frontPosition: Int, context: Context?) {
            // Article gallery shown inline, not vertical, not on a front, with no prefix or
            // personalized position.
            trackGallery(assetGallery, false, true, false, originatingSection, page, frontPosition, null, null, context, null)
        }

        @JvmStatic
        fun trackInlineGalleryFront(assetGallery: AssetGallery, originatingSection: String?, page: Int, frontPosition: Int, context: Context?) {
            // Same as trackInlineGallery but on a front, so the category becomes the section
            // gallery one.
            trackGallery(assetGallery, false, true, true, originatingSection, page, frontPosition, null, null, context, null)
        }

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
            data.putAll(OmnitureTracker.buildContentContextData(gallery.id, omnitureCategory.getCanonicalName(), null, originatingSection, null, pageName, null))
            data.putAll(buildPaywallMeterCountData(context, "gnt.numPageViewsLeft"))
            data.putAll(buildPaywallStatusData(context, null, "gnt.apparticlepaywallstatus"))
            // addStandardAssetContextData fills and returns the map it is given, so contextData
            // and data are the same map and kruxPageView below sees these keys too.
            val contextData = addStandardAssetContextData(frontPosition, null, originatingSection, data)
            contextData["gnt.ItemNumber"] = page + 1
            Log.d(LOG_TAG, pageName)
            OmnitureTracker.trackState(pageName, omnitureCategory.getCanonicalName(), contextData, context)
            localyticsTrackFrontGallery(context, gallery, frontPosition, originatingSection)
            // The section is passed where the other gallery trackers pass the gallery's cst.
            kruxPageView(pageName, data, context, originatingSection, null, "gallery")
            RealmDb.trackPageView(pageName, null, null, gallery.id, Content.ContentType.PHOTOS.getCanonicalName(), originatingSection)
        }

        @JvmStatic
        fun trackOembedAsset(context: Context?, oembed: Oembed) {
            // Oembed assets are sent to Localytics only, with no Omniture, Krux or Realm page
            // view.
            localyticsTrackAsset(context, oembed as Content, OmnitureCategory.OEMBED, -1, null, null, false, false)
        }

        /**
         * Fills the caller's map in place and returns that same map. Positions are 0-based in,
         * 1-based out: pos 0 is sent as PositionNumber 1, and any negative pos (callers pass -1)
         * leaves the key unset.
         */
        private fun addStandardAssetContextData(pos: Int, publication: String?,
                                                originatingSection: String?, data: MutableMap<String, Any?>): MutableMap<String, Any?> {
            if (originatingSection != null) {
                data["gnt.OriginatingSection"] = originatingSection
            }
            // Publication is always written, falling back to the stored publicationName, which may
            // itself be null.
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

        @JvmStatic
        fun trackMediaIndex(module: NavModule, context: Context) {
            val parent: String
            // Top-level modules act as their own parent, so their page name repeats the tracking
            // name before "index".
            if (module.parent != null) {
                parent = module.parent.analyticsTrackingName
            } else {
                parent = module.analyticsTrackingName
            }

            val tracker = module.analyticsTrackingName
            // Page name is parent, tracker and "index" joined by pipeDelimit.
            val pageName = OmnitureTracker.pipeDelimit(parent, tracker, "index")
            val data = OmnitureTracker.buildFrontContextData(OmnitureCategory.FRONT.getCanonicalName(), parent, tracker)
            // Video presence is "no" only for photo and tag gallery indexes; every other nav type
            // reports "yes".
            data.putAll(buildAppSpecificContextData(context, true, !(module.navigationType == NavModule.NavType.PHOTOGALLERYINDEX
                            || module.navigationType == NavModule.NavType.TAGGALLERYINDEX)))
            OmnitureTracker.trackState(pageName, data, context)
            kruxPageView(pageName, data, context, null, null, "")
            localyticsTrackFront(tracker, parent, context)
            // 0L stands in for the asset id on pages that are not tied to one asset; the Weather,
            // Scores, Coaches Poll, Settings, Search and topic landing pages pass it too.
            RealmDb.trackPageView(pageName, null, null, 0L, null, parent)
        }

        @JvmStatic
        fun trackTopicLandingPage(context: Context) {
            val data = OmnitureTracker.buildFrontContextData(OmnitureCategory.TOPIC.getCanonicalName(), "topstories", null)
            data.putAll(buildAppSpecificContextData(context, true, false))
            OmnitureTracker.trackState("topiclandingpage", data, context)
            kruxPageView("topiclandingpage", data, context, null, null, "")
            trackTopicLandingPageScreen()
            RealmDb.trackPageView("topiclandingpage", null, null, 0L, null, "topstories")
        }

        @JvmStatic
        fun trackWeather(screen: String?, context: Context) {
            val data = buildAppSpecificContextData(context, true, false)
            val pageName = OmnitureTracker.pipeDelimit(OmnitureCategory.WEATHER.getCanonicalName(), screen)
            OmnitureTracker.trackState(pageName,
                OmnitureCategory.WEATHER.getCanonicalName(),
                data, context)
            kruxPageView(OmnitureTracker.pipeDelimit(OmnitureCategory.WEATHER.getCanonicalName(), screen),
                data, context, "", "", "")
            RealmDb.trackPageView(pageName, null, null, 0L, null, null)
        }

        @JvmStatic
        fun trackScores(league: String?, context: Context) {
            val data = buildAppSpecificContextData(context, true, false)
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
            val pageName = OmnitureTracker.pipeDelimit("coachespoll", league)
            OmnitureTracker.trackState(pageName,
                OmnitureCategory.SPORTS.getCanonicalName(),
                data, context)
            kruxPageView(OmnitureTracker.pipeDelimit("coachespoll", league),
                data, context, "", "", "")
            RealmDb.trackPageView(pageName, null, null, 0L, null, null)
        }

        @JvmStatic
        fun trackSettings(screen: String?, context: Context) {
            val data = buildAppSpecificContextData(context, true, false)
            val canonicalName = OmnitureCategory.SETTINGS.getCanonicalName()
            // A null or empty screen keeps the bare settings name instead of a trailing empty
            // segment.
            val pageName = if (screen == null || screen.isEmpty())
                canonicalName
            else
                OmnitureTracker.pipeDelimit(canonicalName, screen)
            OmnitureTracker.trackState(pageName, canonicalName, data, context)
            kruxPageView(pageName, data, context, "", "", "")
            // Realm records only the settings category, so all settings screens share one page
            // name there.
            RealmDb.trackPageView(canonicalName, null, null, 0L, null, null)
        }

        @JvmStatic
        fun trackSearchScreen(context: Context, searchQuery: String?, contentResults: Int, sectionResults: Int) {
            val data = OmnitureTracker.buildSearchContextData()
            data.putAll(buildAppSpecificContextData(context, true, false))
            data["gnt.searchterm"] = searchQuery
            // Both counts share one value, content first, e.g. 12 content and 3 section results
            // give "12|3".
            data["gnt.searchresults"] = "$contentResults|$sectionResults"
            OmnitureTracker.trackState("searchresults", data, context)
            kruxPageView("searchresults", data, context, null, null, "")
            RealmDb.trackPageView("searchresults", null, null, 0L, null, null)
        }

        private fun buildAppSpecificContextData(context: Context?, includeLatLong: Boolean, isVideoPresent: Boolean): MutableMap<String, Any?> {
            val data = HashMap<String, Any?>()
            if (includeLatLong) {
                data["gnt.Location"] = PreferencesManager.getLastKnownLatLongString(context)
            }
            // The quiet-time strings are built on every call, but sent only when the quiet-time
            // preference is on.
            val timeData = OmnitureTracker.getQtStrings(
                PreferencesManager.getQuietTimeInterval(context, arrayOfNulls<Date>(2))
            )
            if (PreferencesManager.getQuietTimePref(context)) {
                data["gnt.quietTime"] = timeData[0]
            }
            data["gnt.prefs.PushSegments"] = AlertsHelper.getAlertsString(context)
            data["gnt.zag.zip"] = PreferencesManager.getLastKnownZip(context)
            data["gnt.PresenceOfVideo"] = if (isVideoPresent) "yes" else "no"
            data["gnt.tab"] = currentTab

            // With no ContentAccessUtility instance, userStatus is left out and only ad-free
            // access can make the user count as subscribed.
            var isSubscribed = false
            val analytics = ContentAccessUtility.getInstance(context)
            if (analytics != null) {
                isSubscribed = !analytics.isSubscriptionPurchasable
                data["gnt.userStatus"] = analytics.currentUserLicenseType
            }
            // Ad-free access alone is enough to report "Subscribed".
            data["gnt.subscriptionStatus"] = if (AdFreeAccessUtility.doesAdFreedomRing(context) || isSubscribed)
                "Subscribed"
            else
                "Not Subscribed"
            return data
        }

        private fun buildSmartEmbedContextData(article: Article?): MutableMap<String, Any?> {
            val smartEmbedVars = HashMap<String, Any?>()
            // No article or no body elements gives an empty map, so none of the smartEmbed keys
            // are sent.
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
    }
}
