package com.alravik.android.news.entities

import com.alravik.android.content.news.articles.entities.Content
import java.io.Serializable

/**
 * One entry of the app config's personalizedModules: a front module filled from what the user
 * read, shown once the reading counts reach its thresholds (see personalization/Rules.kt).
 */
interface PersonalizedModuleConfig : Serializable {
    /** becauseYouRead, newsNearYou, adFreeInline, or a page-view module */
    val type: String?
    var enabled: Boolean
    val title: String
    val analyticsTag: String
    /** Content type of the page views that are counted, or null */
    val pageViewType: String?
    /** PerSessionTracking attribute that is summed, or null */
    val perSessionAttribute: String?
    /** How many sessions back the counts reach */
    val sessionCount: Int
    /** The count that makes the module active */
    val count: Int
    val contentType: Content.ContentType
}
