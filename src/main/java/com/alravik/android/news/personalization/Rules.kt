/*
 * Decides which personalized modules to show, from reading history stored in Realm plus app
 * configuration. getCurrentPersonalizedModules opens the default Realm, finds the latest session
 * id and runs each configured module through getActiveModule. That function chooses a rule by
 * module type: becauseYouRead picks the most-read unfollowed primary tag, newsNearYou picks nearby
 * local sites, and other types count page views or per-session attributes over a window of recent
 * sessions. A module becomes a PersonalizeModuleConfig only when its rule is active and it carries
 * a tag id, or a query with search parameters.
 */
package com.alravik.android.news.personalization

import android.content.Context
import android.location.Location

import com.alravik.android.content.news.articles.defaultSiteCode
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.impl.contentapi.SearchParameters
import com.alravik.android.news.entities.PersonalizedModuleConfig
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.entities.appconfig.Environment
import com.alravik.android.news.entities.appconfig.LocalPropertiesConfiguration
import com.alravik.android.news.entities.appconfig.LocalProperty
import com.alravik.android.news.entities.topics.FollowedTopic
import com.alravik.android.news.tracking.models.PageView
import com.alravik.android.news.tracking.models.PerSessionTracking
import com.alravik.android.news.tracking.models.Session
import com.alravik.android.news.utils.PreferencesManager
import com.alravik.android.news.utils.Utils

import io.realm.Realm


fun getCurrentPersonalizedModules(context: Context, max: Int): List<PersonalizeModuleConfig> {
    val personalizedModules: MutableList<PersonalizeModuleConfig> = ArrayList()
    // Only max <= 0 is checked; max does not cap how many modules are added.
    if(max > 0) {
        try {
            // use closes the Realm instance once every module config has been checked.
            Realm.getDefaultInstance().use { realm ->
                val currentSessionState = getCurrentSessionId(realm)
                val modulesConfig = ApplicationConfiguration.getAppConfig(context).personalizedModuleConfigs
                modulesConfig?.forEach { moduleConfig: PersonalizedModuleConfig ->
                    val activeModule = getActiveModule(context, realm, currentSessionState, moduleConfig)
                    activeModule?.let {
                        personalizedModules.add(activeModule)
                    }
                }
            }
            return personalizedModules
        }catch (e: IllegalStateException){
            // Realm unavailable; return the modules collected so far
        }
    }
    return personalizedModules
}

/**
 * Reads the id of the last Session in query order as the current session, or 0 when none exist or
 * the id is null.
 */
internal fun getCurrentSessionId(realm: Realm):Int {
    var currentSessionId = 0
    if (!realm.where(Session::class.java).findAll().isEmpty()){
        val sessionResults = realm.where(Session::class.java).findAll()
        currentSessionId = sessionResults[sessionResults.toTypedArray().size - 1]?.id?.toInt() ?: 0
    }

    return currentSessionId
}

internal fun getActiveModule(context: Context, realm: Realm, currentSessionId: Int, moduleConfig: PersonalizedModuleConfig): PersonalizeModuleConfig? {
    var active = false
    var tagId: String? = null
    var query: String? = null
    var topic: FollowedTopic? = null
    var searchParams: SearchParameters? = null
    // adFreeInline never yields a module; disabled modules skip the when, leave active false and
    // also end with null.
    if(moduleConfig.type == "adFreeInline") {
        return null
    } else if (moduleConfig.enabled) {


        when (moduleConfig.type) {

            "becauseYouRead" -> {
                topic = getBecauseYouReadTopic(context, realm, currentSessionId, moduleConfig)
                if (topic != null) {
                    // A null topic id becomes an empty tag string so the list still holds one
                    // entry.
                    val tagArray = listOf(topic.id ?: "")
                    active = true
                    query = "asset_by_tag_id"
                    val size = 20
                    // Searches the selected local site, falling back to defaultSiteCode.
                    val local = Utils.getCurrentlySelectedLocalSiteCode(context)
                    val siteArray = listOf(local ?: defaultSiteCode)
                    val contentType: Content.ContentType = Content.ContentType.TEXT

                    searchParams = SearchParameters(contentType.canonicalName, null, null,
                            tagArray, size, null, siteArray)
                }
            }
            "newsNearYou" -> {
                val localContentModule = getLocalContentMoudule(context, moduleConfig)
                // The module is active only if at least one local property qualified.
                active = localContentModule.isNotEmpty()
                query = "asset_recent_by_site"
                val size = 20
                val contentType: Content.ContentType = Content.ContentType.TEXT

                searchParams = SearchParameters(contentType.canonicalName, null, null,
                        null, size, null, localContentModule.map { it.siteCode })
            }
            else -> {

                var countPageViewType = 0L

                if (moduleConfig.pageViewType != null) {
                    // Realm between is inclusive, so with current session 10 and sessionCount 3
                    // consumed views from sessions 7 to 10 are counted.
                    countPageViewType = realm!!.where(PageView::class.java)
                            .between("session",
                                    currentSessionId - moduleConfig.sessionCount, currentSessionId)
                            .equalTo("contentType", moduleConfig.pageViewType).equalTo("consumed", true).count()

                    active = countPageViewType >= moduleConfig.count
                }

                // When both pageViewType and perSessionAttribute are set, this result overwrites
                // the page-view result.
                if (moduleConfig.perSessionAttribute != null) {
                    val countPerSessionTracking = realm!!.where(PerSessionTracking::class.java)
                            .between("session", currentSessionId - moduleConfig.sessionCount, currentSessionId)
                            .sum((moduleConfig.perSessionAttribute)).toInt()
                    active = countPerSessionTracking >= moduleConfig.count

                }
                if (moduleConfig.contentType == Content.ContentType.VIDEO) {
                    PreferencesManager.getPersonalizeVideo(context)
                }

                if (moduleConfig.contentType == Content.ContentType.PHOTOS) {
                    PreferencesManager.getPersonalizePhoto(context)
                }

                // A non-null tagId lets this branch pass the final check on active alone.
                tagId = ""
            }

        }

    }

    // && binds tighter than ||, so the test is tagId != null or both query and searchParams
    // non-null.
    if (active && (tagId != null || query != null && searchParams != null)) {
        return PersonalizeModuleConfig(moduleConfig.title, tagId, true,
                moduleConfig.analyticsTag, topic, query, searchParams, moduleConfig.contentType)
    }

    return null
}

internal fun getBecauseYouReadTopic(context: Context, realm: Realm, currentSessionId: Int, moduleConfig: PersonalizedModuleConfig): FollowedTopic? {
    val sessionPageViews = realm!!
            .where(PageView::class.java)
            .between("session", currentSessionId - moduleConfig.sessionCount, currentSessionId)
            .equalTo("contentType", moduleConfig.pageViewType)
            .equalTo("consumed", true)
            .findAll()

    // One PageView per distinct primary tag, narrowed next to tags the user does not follow.
    var topPrimaryTagResults = sessionPageViews.where().distinct("primaryTagId").findAll()

    for (followedTopic in PreferencesManager.getFollowedTopicsList(context)){
        topPrimaryTagResults = topPrimaryTagResults.where().notEqualTo("primaryTagId", followedTopic.id).findAll()
    }


    var count = 0
    var topic: FollowedTopic? = null
    // Keeps the tag with the strictly highest view count; on a tie the first one seen stays.
    for (pageView in topPrimaryTagResults){
        val tagIdViewed = sessionPageViews.where().equalTo("primaryTagId", pageView.primaryTagId).findAll().size
        if(tagIdViewed > count){
            count = sessionPageViews.where().equalTo("primaryTagId", pageView.primaryTagId).findAll().size
            topic = FollowedTopic(pageView.primaryTagId, pageView.primaryTagName, 0)
        }
    }

    PreferencesManager.getPersonalizeText(context)

    // E.g. a top tag seen 4 times with moduleConfig.count 3 returns the topic; 2 returns null.
    return if (count >= moduleConfig.count) topic else null
}

internal fun  getLocalContentMoudule(context: Context, moduleConfig: PersonalizedModuleConfig): List<LocalProperty> {
    if (!moduleConfig.enabled) return emptyList()
    val properties = ArrayList<LocalProperty>()
    val localPropsConfig = LocalPropertiesConfiguration.getLocalPropsConfig(context)
    val appConfig = ApplicationConfiguration.getAppConfig(context)
    val lastKnownLatLong = PreferencesManager.getLastKnownLatLongDecoded(context)
    val communities = PreferencesManager.getSelectedPublicationsList(context)
    val environment = ApplicationConfiguration.getAppConfig(context.applicationContext)
            .getEnvironment(Environment.EnvironmentType.PRODUCTION)
    val myCurrentSiteId = environment.siteId


    // Needs exactly a latitude and a longitude; otherwise no properties are returned.
    if(lastKnownLatLong != null && lastKnownLatLong.size == 2) {
        var distance: Float
        val myCurrentLocation = Location("")
        val toFeature = Location("")
        val myCurrentLat = lastKnownLatLong[0]
        val myCurrentLong = lastKnownLatLong[1]
        myCurrentLocation.latitude = myCurrentLat!!
        myCurrentLocation.longitude = myCurrentLong!!
        // Float.MIN_VALUE is the smallest positive float, so a zero score, from a feature exactly
        // at radiusLimit or with zero influence, never wins.
        var max = Float.MIN_VALUE
        // Both radii are converted from miles to meters, e.g. 25 miles gives 40233.6 m.
        val radiusLimit = appConfig.maxLocalContentRadius * 1609.344  // miles to meters
        val maxRadius = appConfig.localContentRadius * 1609.344
        var gotifiedOfAlternating = false
        localPropsConfig.localProperties.forEach { feature ->
            toFeature.latitude = feature.latitude!!
            toFeature.longitude = feature.longitude!!
            distance = myCurrentLocation.distanceTo(toFeature)

            // A candidate must lie within the outer radius, not be a selected community, not be
            // the app's own production site, and be known by id to the local properties config.
            if (distance <= radiusLimit && !communities.any { it == feature.siteId} && myCurrentSiteId != feature.siteId &&
                    localPropsConfig.getLocalPropertyById(feature.siteId!!) != null){
                // The first feature inside the inner radius clears any score-based pick; after
                // that, every inner feature is collected.
                if(distance < maxRadius){
                    if(!gotifiedOfAlternating) properties.clear()
                    gotifiedOfAlternating = true
                    properties.add(feature)
                }else if(!gotifiedOfAlternating){
                    val score = (radiusLimit - distance) * feature.influence
                    if(score > max && feature.reach > 2){
                        max = score.toFloat()
                        properties.clear()
                        properties.add(feature)
                    }
                }
            }
        }
    }

    return properties
}

fun isAdFreeInlineModuleActive(context: Context):Boolean{
    return false
}

fun isEnhancedFeedbackInline(context: Context):Boolean{
    return true
}
