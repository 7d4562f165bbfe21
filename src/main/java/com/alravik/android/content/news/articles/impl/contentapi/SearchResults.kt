/*
 * Holds the asset id list that Jackson reads from a search response.
 */
package com.alravik.android.content.news.articles.impl.contentapi

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class SearchResults(var assetIds: List<IdContainer>? = null)
