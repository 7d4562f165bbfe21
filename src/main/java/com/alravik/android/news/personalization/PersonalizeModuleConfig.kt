package com.alravik.android.news.personalization

import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.impl.contentapi.SearchParameters
import com.alravik.android.news.entities.topics.FollowedTopic

/**
 * A personalized module that is active now (see getActiveModule), with what its front module
 * loads: a Content API search (searchTemplate with searchParameters) or a tag.
 */
class PersonalizeModuleConfig(
    val title: String,
    val url: String?,
    var enabled: Boolean,
    val analyticsTag: String,
    val topic: FollowedTopic?,
    val searchTemplate: String?,
    val searchParameters: SearchParameters?,
    val contentType: Content.ContentType
)
