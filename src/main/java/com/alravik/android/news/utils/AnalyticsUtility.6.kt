package com.alravik.android.news.utils

import android.content.Context
import android.util.Log
import com.alravik.android.analytics.OmnitureTracker
import com.alravik.android.content.nav.entities.NavModule
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.usertracking.RealmDb
import com.alravik.android.utils.GeneralUtilities
import com.localytics.android.Localytics
import java.util.Locale

class AnalyticsUtility {

    companion object {

        private val LOG_TAG = AnalyticsUtility::class.java.simpleName

        private val enableLogging        = BuildConfig.DEBUG

        /**
         * Localytics is off for any build type whose name contains "dev". Omniture and Realm
         * tracking are not affected by this flag.
         */
        private var localyticsEnabled     = !BuildConfig.BUILD_TYPE.contains("dev")

        // Pass data from somewhere in the tabs to a click listener (or any generic listener) that doesn't otherwise
        // get data passed to it that describes it as coming from "clicking on this particular list item of this particular tab".
        private var wormhole: MutableMap<String, Any>? = null


        @JvmStatic
        fun setOriginatingFrontCardContext(isMedia: Boolean, isLarge: Boolean, isBoosted: Boolean) {
            // The shared map is created lazily by whichever setter runs first.
            if (wormhole == null) {
                wormhole = HashMap()
            }
            val cardType = when {
                // isLarge is checked before isMedia, so a large media card reports "largecell".
                isLarge -> "largecell|%s"
                isMedia -> "mediacell|%s"
                else -> "cell|%s"
            }
            val givenStories = if (isBoosted) "boosted" else "standard"
            // For example, a large boosted card produces "largecell|boosted" and a plain standard
            // card "cell|standard".
            val frontInfo = String.format(cardType, givenStories)
            // Each call overwrites the previous front info under this key. It does not accumulate.
            wormhole!!["gnt.FrontInfo"] = frontInfo
        }

        @JvmStatic
        fun setIsGetFlow() {
            if (wormhole == null) {
                wormhole = HashMap()
            }
            wormhole!!["gnt.getFlow"] = "true"
        }

        private fun addOriginatingContextData(info: MutableMap<String, Any>): MutableMap<String, Any> {
            if (wormhole != null && !wormhole!!.isEmpty()) {
                info.putAll(wormhole!!)
                wormhole!!.clear()
            }
            return addDefaultGetFlowStatus(info)
        }

        private fun addDefaultGetFlowStatus(data: MutableMap<String, Any>): MutableMap<String, Any> {
            if (!data.containsKey("gnt.getFlow")) {
                data["gnt.getFlow"] = "false"
            }

            return data
        }

        @JvmStatic
        fun bucketVideoDuration(givenDuration: String): String {
            if (GeneralUtilities.isNull(givenDuration)) return ""
            var minutes = -1

            try {
                // Only the text before the first colon is read as minutes, so "3:45" gives 3 and
                // "2-4 min", and "10:02" gives "4+ min". A trailing empty piece is dropped first,
                // so "3:" still gives 3.
                minutes = givenDuration.split(":".toRegex()).dropLastWhile(String::isEmpty)[0].toInt()
            } catch (e: NumberFormatException) {
                // let it slide;
            }
            // A non-numeric minute part is caught above and leaves -1, so it returns "" instead of
            // throwing.
            return if (minutes != -1) {
                // Bucket edges are exclusive: 2 minutes falls in "2-4 min" and 4 minutes in "4+
                // min".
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
            // Krux is contacted only when the app config enables it. Omniture and the Realm page
            // view below are recorded for every action.
            if (ApplicationConfiguration.getAppConfig(context).isKruxEnabled(context)) {
                AnalyticsUtility.kruxAction(context, action)
            }

            com.alravik.android.analytics.OmnitureTracker.trackAction(action, contextData, context)
            RealmDb.trackPageView(action, null, null, 0, null, null)
        }

        // Generic Event: Overloaded methods

        @JvmStatic
        fun trackGenericEvent(tag: String, context: Context?) {
            val omnTag = localyticsToOmnitureTag(tag)
            // Omniture tracking needs a Context, so a null context skips it while Localytics still
            // receives the event.
            if (context != null) {
                trackAction(omnTag, context)
            }
            if (enableLogging) Log.d(LOG_TAG, "Localytics Event $tag")

            // Skipping Localytics still leaves the Omniture event above sent. With a null context
            // that is the only thing skipped, so Localytics can record events that Omniture does
            // not.
            if (!localyticsEnabled) return

            Localytics.tagEvent(tag)
        }


        @JvmStatic
        fun trackGenericEvent(tag: String, attr: LinkedHashMap<String, String>, useVarsForOmniture: Boolean, context: Context?) {
            val localyticsTag = localyticsToOmnitureTag(tag)

            // The vars mode sends the unconverted tag and the attributes as separate context data.
            // The piped mode drops the attribute keys and folds the values into the action name.
            if (useVarsForOmniture) {
                trackGenericOmnitureEventVars(tag, attr, context)
            } else {
                trackGenericOmnitureEventPiped(localyticsTag, attr, context)
            }

            if (enableLogging) Log.d(LOG_TAG, "Localytics Event $tag")

            if (!localyticsEnabled) return

            Localytics.tagEvent(tag, attr)
        }


        private fun trackGenericOmnitureEventPiped(tag: String, attr: Map<String, String>, context: Context?) {
            // Values keep the caller's insertion order because every caller builds a
            // LinkedHashMap. For tag "x" with values "A" and "B", the action is pipeDelimit("x",
            // pipeDelimit("A", "B")), lowercased.
            val valueArray = attr.values.toTypedArray()
            val pipeDelimited = OmnitureTracker.pipeDelimit(*valueArray)

            val pages: MutableList<String> = ArrayList()
            pages.add(tag)
            pages.add(pipeDelimited)

            // Locale.US keeps lowercasing independent of the device language, so action names stay
            // stable across users.
            val finalString = OmnitureTracker.pipeDelimit(*pages.toTypedArray()).toLowerCase(Locale.US)

            if (context != null) {
                trackAction(finalString, context)
            }
        }


        private fun trackGenericOmnitureEventVars(tag: String, attr: Map<String, String>, context: Context?) {
            val contextData = HashMap<String,String>()

            for (key in attr.keys) {
                contextData[key] = attr.getValue(key)
            }

            if(context != null) {
                trackAction(tag, context, contextData)
            }
        }


        @JvmStatic
        fun trackTabSelect(tab: String, context: Context?) {
            val attributes = LinkedHashMap<String, String>()
            // The tab is lowercased with a fixed locale for the event. It is lowercased separately
            // for setCurrentTab.
            attributes["tab"] = tab.toLowerCase(Locale.US)

            trackGenericEvent("tab select", attributes, true, context)

            setCurrentTab(tab.toLowerCase())
        }


        // More Stories

        @JvmStatic
        fun trackNearbyNewsMoreStoriesArticle(context: Context?) {
            // These events carry no attributes. The whole meaning is in the pipe-separated tag.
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
            val attributes = LinkedHashMap<String, String>()
            if (section != null) attributes["section"] = section.toLowerCase(Locale.US)
            if (subsection != null) attributes["subsection"] = subsection.toLowerCase(Locale.US)

            trackGenericEvent("subsections ribbon tap", attributes, true, context)
        }


        // Tab ribbons: Recent section

        @JvmStatic
        fun trackRecentSectionsRibbonTap(section: String?, subsection: String?, context: Context?) {
            val attributes = LinkedHashMap<String, String>()
            if (section != null) attributes["section"] = section.toLowerCase(Locale.US)
            if (subsection != null) attributes["subsection"] = subsection.toLowerCase(Locale.US)

            trackGenericEvent("recent sections ribbon tap", attributes, true, context)
        }


        // Nav: nav section

        @JvmStatic
        fun trackNavSectionTap(section: String?, subsection: String?, context: Context?) {
            val attributes = LinkedHashMap<String, String>()
            if (section != null) attributes["section"] = section.toLowerCase(Locale.US)
            if (subsection != null) attributes["subsection"] = subsection.toLowerCase(Locale.US)

            trackGenericEvent("nav section tap", attributes, true, context)
        }


        // View more

        @JvmStatic
        fun trackViewMore(section: String?, context: Context?) {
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
            // The push is not tracked at all when any of these three is null. A missing alert id
            // or title is reported as "N/A" instead.
            if (assetContentId == null || isTopicNotification == null || category == null) return

            val attributes = getPushAlertAttributes(alertContentId ?: "N/A", assetContentId, title
                    ?: "N/A", isTopicNotification, context, category)

            trackGenericEvent("pushalert", attributes, true, context)
        }

        @JvmStatic
        fun trackPushAlertAction(alertContentId: String, assetContentId: String, title: String, isTopicNotification: Boolean, actionName: String, context: Context?, category: String) {
            val attributes = getPushAlertAttributes(alertContentId, assetContentId, title, isTopicNotification, context, category)
            // The action name is added after the shared push attributes, so it is the last entry
            // in insertion order.
            attributes["gnt.actionname"] = actionName
            trackGenericEvent("notificationaction", attributes, true, context)
        }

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
            val attributes = LinkedHashMap<String, String>()
            // Concatenating with "" converts the numbers to strings, because attribute values must
            // be String.
            attributes["gnt.videocompletion"] = "" + completionPercent
            attributes["gnt.videotitle"] = title
            attributes["gnt.videocontentid"] = ""+id

            trackGenericEvent("videocompletion", attributes, true, context)
        }

        // Login menu accessed
        @JvmStatic
        fun trackLoginMenu(context: Context?) {
            trackGenericEvent("Login/Subscribe Menu Accessed", context)
        }

        @JvmStatic
        fun trackFrontView(module: NavModule, context: Context?) {
            // A child module is reported with its parent's tracking name as the section, and its
            // own name as the front.
            val section = if (module.parent != null) {
                module.parent.analyticsTrackingName
            } else {
                module.analyticsTrackingName
            }

            localyticsTrackFront(module.analyticsTrackingName, section, context)
        }

        @JvmStatic
        fun trackInAppBrowserEvent(section: String?, context: Context?) {
            // The capacity hint matches the single optional entry.
            val attr = LinkedHashMap<String, String>(1)

            if (section != null) {
                attr["section"] = section
            }

            // This is the only caller here using the piped mode. The section value becomes part of
            // the Omniture action name instead of context data.
            trackGenericEvent("In-app Browser", attr, false, context)
        }

        // ---------------------------- Ad-Free Events --------------------------------//

        @JvmStatic
        fun trackAdFreeModalAction(context: Context?, status: String) {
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
            val eventName = if (isEligibleForRetarget) "localretargetmodal" else "localfreetrialmodal"
            // The status is carried in the event name itself, for example
            // "localretargetmodal|<status>". The attribute map is left empty.
            val eventLabel = "$eventName|$status"
            val attr = LinkedHashMap<String, String>()
            trackGenericEvent(eventLabel, attr, true, context)
        }
    }
}
