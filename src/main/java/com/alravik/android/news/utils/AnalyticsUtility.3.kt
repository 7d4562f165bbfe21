package com.alravik.android.news.utils

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.util.Log
import com.alravik.android.analytics.OmnitureTracker
import com.alravik.android.content.nav.entities.NavModule
import com.alravik.android.content.news.articles.entities.Article
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.entities.Content.ContentType
import com.alravik.android.news.R
import com.alravik.android.news.entities.FireflyConfig
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.entities.topics.FollowedTopic
import com.alravik.android.news.ui.activity.MyApplication
import com.alravik.android.news.usertracking.RealmDb
import com.alravik.news.local.contentaccess.ContentAccessManager
import com.krux.androidsdk.aggregator.KruxEventAggregator
import com.localytics.android.Localytics
import com.localytics.android.LocalyticsActivityLifecycleCallbacks
import java.net.URI
import java.net.URISyntaxException

class AnalyticsUtility {
    companion object {
        private var publicationName: String? = null

        private var currentTab: String? = null
        private var localyticsEnabled: Boolean = false
        private var frontLtvValue: Int = 0
        /**
         * These stay empty until Localytics is configured while enabled. The embedded map has no
         * TEXT entry.
         */
        private val LTV_MAP_STANDALONE = HashMap<ContentType, Int>()
        private val LTV_MAP_EMBEDDED = HashMap<ContentType, Int>()


        @JvmStatic
        fun configLocalytics(app: Application, isEnabled: Boolean) {
            // This is updated on every call, even after configuration, so a later false stops
            // setLocalyticsUserId. The registered callbacks stay in place.
            localyticsEnabled = isEnabled
            // This throws ClassCastException if the Application is not MyApplication.
            val isAlreadyConfigured = (app as MyApplication).isLocalyticsConfigured
            // The application-level flag keeps the lifecycle callbacks from being registered
            // twice, even if this is called again. The LTV values are loaded only on that first
            // enabled call.
            if (localyticsEnabled && !isAlreadyConfigured) {
                app.registerActivityLifecycleCallbacks(LocalyticsActivityLifecycleCallbacks(app.applicationContext))
                LTV_MAP_STANDALONE.put(ContentType.TEXT, app.resources.getInteger(R.integer.article_ltv))
                LTV_MAP_STANDALONE.put(ContentType.VIDEO, app.resources.getInteger(R.integer.video_ltv))
                LTV_MAP_STANDALONE.put(ContentType.PHOTOS, app.resources.getInteger(R.integer.gallery_ltv))
                LTV_MAP_EMBEDDED.put(ContentType.VIDEO, app.resources.getInteger(R.integer.article_video_ltv))
                LTV_MAP_EMBEDDED.put(ContentType.PHOTOS, app.resources.getInteger(R.integer.article_gallery_ltv))
                frontLtvValue = app.resources.getInteger(R.integer.front_ltv)
                (app as MyApplication).isLocalyticsConfigured = true
                Localytics.setIdentifier("clientId", OmnitureTracker.getClientId())
            }
        }

        private fun mapPageToKruxNames(data: Map<String, Any?>): Bundle {
            Log.d("krux", "all analytics fields: " + data.toString())

            var bundle = Bundle()

            for ((key, value) in data) {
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
            return bundle
        }



        @JvmStatic
        fun kruxPageView(pageId: String?,
                         data: Map<String, Any?>,
                         context: Context?,
                         cst: String?,
                         url: String?,
                         contentType: String?) {
            // When Krux is disabled, nothing is sent and no bundles are built.
            if (!ApplicationConfiguration.getAppConfig(context).isKruxEnabled(context)) {
                return;
            }
            var properties = Bundle()
            var user = Bundle()
            // Only the mapped keys become Krux fields. Puts made below replace any mapped value
            // under the same key.
            var fields = mapPageToKruxNames(data)


            // The meter state takes one of four forms. It is "authorized" for subscribers, the
            // remaining count as text (for example 3 gives "3") while views are left, and
            // "nofreearticlesremaining" at zero or below. It is "nothitpaywall" when Firefly is
            // absent, disabled or has no paywall.
            if(ApplicationConfiguration.getAppConfig(context).getFireFlyConfig() != null && !ApplicationConfiguration.getAppConfig(context).getFireFlyConfig().isFireflyDisabled && ApplicationConfiguration.getAppConfig(context).getFireFlyConfig().getPaywallType() != FireflyConfig.PayWallType.NONE ) {
                if (Utils.isContentAccessDisabledOrSubscribed(context)) {
                    user.putString("user-meter-state", "authorized")
                } else {
                    val freeUsersLeft = PreferencesManager.getRemainingMeteredContentViews(context)
                    user.putString("user-meter-state",
                            if (freeUsersLeft <= 0) "nofreearticlesremaining"
                            else freeUsersLeft.toString())
                }
            } else {
              user.putString("user-meter-state", "nothitpaywall")
            }


            // A worked example of the split: "news/politics/elections" gives category "news",
            // subcategory "news/politics" and topic "news/politics/elections". "news/politics"
            // gives category "news" and subcategory "news/politics". "news" alone gives only the
            // category. A leading slash leaves the category empty. The subcategory always keeps
            // the category prefix.
            if (cst != null) {
                if (cst.contains("/")) {
                    val category = cst.substring(0, cst.indexOf('/'))
                    fields.putString("content-cst-category", category)
                    val remainingUrl = cst.substring(cst.indexOf('/') + 1)
                    if (remainingUrl.contains("/")) {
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

            // This overwrites any "page-full-url" mapped from "gnt.canonicalUrl". If parsing
            // fails, the URL is still sent, but "content-name" and "page-domain" are left out.
            if (url != null) {
                fields.putString("page-full-url", url)
                try {
                    val incomingUri = URI(url)
                    val pathOnly = incomingUri.path
                    val host = incomingUri.host

                    fields.putString("content-name", pathOnly)
                    fields.putString("page-domain", host)
                } catch (ignored: URISyntaxException) {
                }
            }

            fields.putString("page-experience-type", "android")

            user.putString("user-anonymous-id", Utils.getPersistentGuid(context))

            // A null context fails here with NullPointerException, after the earlier lookups have
            // already used it.
            fields.putString("page-market-name", context!!.getResources().getString(R.string.omniture_prod_account))

            fields.putString("content-type", contentType)

            var accessManager:ContentAccessManager? = ContentAccessUtility.getInstance(context)
            if (accessManager != null) {
                user.putString("user-status", accessManager.getCurrentUserLicenseType())
            }

            user.putBoolean("user-ad-free", AdFreeAccessUtility.doesAdFreedomRing(context))

            var followedTopics = PreferencesManager.getFollowedTopicsList(context)
            val topicsString = { topic: FollowedTopic -> topic.name }
            // joinToString uses the default ", " separator, and an empty topic list sends an empty
            // string.
            user.putString("user-topics", followedTopics.joinToString(transform = topicsString))

            KruxEventAggregator.trackPageView(pageId, fields, user)
            Log.d("krux", "kruxPageView for " + pageId + ": " + fields.toString() + user.toString())
        }

        @JvmStatic
        fun kruxAction(context: Context, action : String) {
            var eventProperties = Bundle()
            eventProperties.putString("client-action", action)
            // This is sent as a page view under a fixed page name, with no user attributes.
            KruxEventAggregator.trackPageView("Client Action (Android Native App)", eventProperties,null)
        }

        @JvmStatic
        fun revokeKruxConsent(){
            // revoke all consent
            val bundle = Bundle()
            // Every consent flag is set to "0". grantKruxConsent sends the same keys with "1".
            bundle.putString("dc", "0")
            bundle.putString("al", "0")
            bundle.putString("tg", "0")
            bundle.putString("cd", "0")
            bundle.putString("sh", "0")
            bundle.putString("re", "0")

            KruxEventAggregator.consentSetRequest(bundle)
        }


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

        @JvmStatic
        fun kruxShareEvent(context: Context?, packageName: String) {
            // A null context sends nothing.
            if(context != null) {

                if (!ApplicationConfiguration.getAppConfig(context).isKruxEnabled(context)) {
                    return;
                }
                var eventProperties = Bundle()
                eventProperties.putString("platform", "android")


                var platform = ""
                // The first match wins, so the order of these checks matters. contains() is
                // case-sensitive, and the Slack check looks for a capital S.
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

                // A package that matched no platform fires no event.
                if (platform.length > 0) {
                    kruxEvent(platform, eventProperties)
                }
            }
        }

        @JvmStatic
        public fun kruxEvent(eventId: String?, eventAttributes: Bundle) {
            KruxEventAggregator.fireEvent(eventId, eventAttributes)
        }

        @JvmStatic
        fun setLocalyticsUserId(userId: String?) {
            // The id is dropped when Localytics is disabled or the id is null.
            if (localyticsEnabled && userId != null) {
                Localytics.setCustomerId(userId)
            }
        }

        @JvmStatic
        fun setCurrentTab(tabName: String) {
            currentTab = tabName
        }


        //region Front/Index Tracking
        @JvmStatic
        fun trackFront(pageName: String?, isVideoPresent: Boolean, context: Context?) {
            val isIndexPageLoad = true
            val category = OmnitureCategory.FRONT.canonicalName
            val stateInfo = OmnitureTracker.buildFrontContextData(category, pageName, null)
            val dynamicFieldsMap = buildAppSpecificContextData(context, isIndexPageLoad, isVideoPresent)

            // Values from the app-specific data replace front data under the same key.
            stateInfo.putAll(dynamicFieldsMap)

            // This is an exact, case-sensitive match, so followed topics are added only for this
            // front.
            if ("top stories" == pageName) {
                stateInfo["gnt.topicsfollowed"] = PreferencesManager.getTopicsFollowed(context)
            }

            OmnitureTracker.trackState(pageName, stateInfo, context)
            kruxPageView(pageName, stateInfo, context, pageName, null, "front")
            RealmDb.trackPageView(pageName, null, null, 0,null, null)
        }

        @JvmStatic
        fun trackFront(module: NavModule, prefix: String?, isVideoPresent: Boolean, context: Context?) {
            val isIndexPageLoad = true
            val parent = module.parent
            // A module without a parent uses its own name as both module and submodule name.
            val moduleName = if (parent != null) parent.analyticsTrackingName else module.analyticsTrackingName
            val subModuleName = module.analyticsTrackingName
            val category = OmnitureCategory.FRONT.canonicalName
            var fullFrontName = OmnitureTracker.pipeDelimit(moduleName, subModuleName, "index")
            if (prefix != null) {
                fullFrontName = OmnitureTracker.pipeDelimit(prefix, fullFrontName)
            }
            val stateInfo = OmnitureTracker.buildFrontContextData(category, moduleName, subModuleName)
            val dynamicFieldsMap = buildAppSpecificContextData(context, isIndexPageLoad, isVideoPresent)

            stateInfo.putAll(dynamicFieldsMap)

            // For local fronts, the selected property's name is sent in lowercase. If no property
            // is selected, "gnt.Publication" is not set.
            if (module.navigationType === NavModule.NavType.LOCAL) {
                val localProperty = Utils.getCurrentlySelectedLocalProperty(context)
                if (localProperty != null) {
                    stateInfo.put("gnt.Publication", localProperty.publicationName.toLowerCase())
                }
            } else {
                stateInfo.put("gnt.Publication", publicationName)
            }

            OmnitureTracker.trackState(fullFrontName, stateInfo, context)
            kruxPageView(fullFrontName, stateInfo, context, null, null, "front")
            RealmDb.trackPageView(fullFrontName, null, null,0, null, moduleName)

        }
        //endregion


        //region Article Tracking

        @JvmStatic
        fun trackArticle(article: Article, prefix: String?, publication: String?, originatingSection: String?, position: Int, context: Context) {
            // This defaults assetPosition to null.
            trackArticle(article, prefix, publication, originatingSection, position, null, context)
        }

        @JvmStatic
        fun trackArticle(article: Article, prefix: String?, publication: String?, originatingSection: String?, position: Int, assetPosition: String?, context: Context) {
            val category = OmnitureCategory.ARTICLE.canonicalName
            // This defaults status to null and the content type to the ARTICLE category.
            trackArticle(article, prefix, publication, originatingSection, position, assetPosition, null, category, context)
        }

        @JvmStatic
        fun trackArticle(article: Article, prefix: String?, publication: String?, originatingSection: String?, position: Int, assetPosition: String?, status: String?, contentType: String, context: Context) {
            val isIndexPageLoad = true
            var stateInfo = buildAppSpecificContextData(context, isIndexPageLoad, article.hasVideo())
            stateInfo = addOriginatingContextData(stateInfo)
            val dynamicFieldsMap = OmnitureTracker.buildContentContextData(article.id, contentType, article.ssts, null, null, article.title, (article as Content).canonicalUrl)

            // Content data replaces app-specific and originating values under the same key,
            // because it is added later.
            stateInfo.putAll(dynamicFieldsMap)
            stateInfo.putAll(buildPaywallMeterCountData(context, "gnt.numPageViewsLeft"))
            stateInfo.putAll(buildPaywallStatusData(context, article, "gnt.apparticlepaywallstatus"))
            stateInfo.putAll(buildSmartEmbedContextData(article))

            stateInfo.put("gnt.Byline", article.author)
            if (article.prestoTagNames != null) {
                stateInfo.put("gnt.PrestoTags", article.prestoTagNames)
            }
            // Standard asset data is added after the article fields and may replace them.
            stateInfo = addStandardAssetContextData(position, publication, originatingSection, stateInfo)

            if (assetPosition != null) {
                stateInfo.put("gnt.PositionNumber", assetPosition)
            }

            if (status != null) {
                stateInfo.put("gnt.status", status)
            }

            if (article.dateCreated != null) {
                stateInfo.put("gnt.pubdate", Utils.formatDate(article.dateCreated))
                stateInfo.put("gnt.pubtime", Utils.formatTime(article.dateCreated))
            }

            if (article.contentProtectionState != null){
                stateInfo.put("gnt.contentprotectionstate", article.contentProtectionState)
            }

            OmnitureTracker.trackState(prefix + article.title, stateInfo, context)

            localyticsTrackArticle(context, article, article.section, article.subsection, position)
            kruxPageView(prefix + article.title, stateInfo, context, article.cst, article.url, "text")
            RealmDb.trackPageView(prefix + article.title, article.primaryTag, article.ssts, article.id, article.contentType.canonicalName, originatingSection)


        }

        //endregion
    }
}
