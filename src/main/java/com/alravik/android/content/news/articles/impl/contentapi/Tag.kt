package com.alravik.android.content.news.articles.impl.contentapi

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * The taxonomy tag behind a topic.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class Tag(var displayName: String? = null, var excludedInFeed: Boolean = false)
