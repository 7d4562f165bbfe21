package com.alravik.android.content.news.articles.impl.contentapi

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * A content item's page: its full URL and its short link.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class PageUrl(var long: String? = null, var short: String? = null)
