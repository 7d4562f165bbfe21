/*
 * Builds SearchParameters for several content searches, and loads or reads back two ranked id
 * lists: most-popular and caught-up. The load functions pass loadChartbeat30day a cache key that
 * getTemplateCacheKey makes from the production flag, the parameters and a template name. The get
 * functions build the same key and read the cached SearchResults synchronously, resolving each
 * asset id to content. A get call therefore finds ids only when its production flag, parameters
 * and template match an earlier load.
 */
package com.alravik.android.news.utils

import com.alravik.android.content.CancelableRequest
import com.alravik.android.content.ContentRetrievalListener
import com.alravik.android.content.ContentRetriever
import com.alravik.android.content.news.articles.determineSiteCode
import com.alravik.android.content.news.articles.getContent
import com.alravik.android.content.news.articles.getTemplateCacheKey
import com.alravik.android.content.news.articles.loadChartbeat30day
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.entities.Content.ContentType
import com.alravik.android.content.news.articles.entities.ContentFeed
import com.alravik.android.content.news.articles.impl.ContentFeedImpl
import com.alravik.android.content.news.articles.impl.contentapi.SearchParameters
import com.alravik.android.content.news.articles.impl.contentapi.SearchResults
import java.util.concurrent.TimeUnit

/**
 * Asks for up to 25 text items for the resolved site. The other builders differ from this one only
 * in count, content type or the later positional arguments.
 */
fun popularFrontSearchParams(siteCode: String?): SearchParameters {
    return SearchParameters(
        null,
        listOf(ContentType.TEXT.canonicalName),
        null,
        null,
        25,
        null,
        listOf(determineSiteCode(siteCode)),
        null,
        "2d",
        null,
        null,
        null,
        null
    )
}

fun personalizedModuleSearchParams(
    siteCode: String?,
    contentType: ContentType
): SearchParameters {
    return SearchParameters(
        null,
        listOf(contentType.canonicalName),
        null,
        null,
        20,
        null,
        listOf(determineSiteCode(siteCode)),
        null,
        "2d",
        null,
        null,
        null,
        null
    )
}

fun articlesSearchParams(siteCode: String?): SearchParameters {
    return SearchParameters(
        null,
        listOf(ContentType.TEXT.canonicalName),
        null,
        null,
        20,
        null,
        listOf(determineSiteCode(siteCode)),
        null,
        "2d",
        null,
        null,
        null,
        null
    )
}

/**
 * Unlike the other builders, it leaves the slot that elsewhere holds "2d" null, puts "5d" in the
 * following slot and adds a list containing "AP".
 */
fun caughtUpSearchParams(siteCode: String?): SearchParameters {
    return SearchParameters(
        null,
        listOf(ContentType.TEXT.canonicalName),
        null,
        null,
        20,
        null,
        listOf(determineSiteCode(siteCode)),
        null,
        null,
        "5d",
        null,
        listOf("AP"),
        null
    )
}

/**
 * Never returns null. With no cached results, or with null assetIds, the feed is empty. Null ids,
 * and ids for which getContent returns null, are skipped, and the rest keep the order of assetIds.
 */
fun getMostPopular(isProd: Boolean, searchParams: SearchParameters): ContentFeed {
    val ids: SearchResults? = ContentRetriever.getCachedObject<SearchResults?>(
        getTemplateCacheKey(
            isProd,
            searchParams,
            "chartbeat30dayasset_trending_combined"
        ),
        SearchResults::class.java,
        null
    )
    val contents: MutableList<Content> = ArrayList<Content>()
    if (ids != null && ids.assetIds != null) {
        for (idContainer in ids.assetIds!!) {
            if (idContainer.id != null) {
                val content = getContent(isProd, idContainer.id!!)
                if (content != null) {
                    contents.add(content)
                }
            }
        }
    }
    return ContentFeedImpl(contents, null)
}

/**
 * siteCode is forwarded on its own and is not part of the cache key, which depends only on
 * isProduction and searchParams. The defaults are PREFER_FRESH and 300000 ms.
 */
fun loadMostPopular(
    isProduction: Boolean, listener: ContentRetrievalListener<ContentFeed>,
    caching: ContentRetriever.CachePolicy = ContentRetriever.CachePolicy.PREFER_FRESH,
    cacheTime: Long = TimeUnit.MINUTES.toMillis(5),
    siteCode: String? = null,
    searchParams: SearchParameters
): CancelableRequest? {
    return loadChartbeat30day(
        isProduction,
        getTemplateCacheKey(
            isProduction,
            searchParams,
            "chartbeat30dayasset_trending_combined"
        ),
        "chartbeat30dayasset_trending_combined",
        searchParams,
        listener,
        caching,
        cacheTime,
        siteCode
    )
}

/**
 * Derives its parameters from siteCode exactly as loadCaughtUp does. Both calls must therefore get
 * the same siteCode and production flag to share a cache key, unless determineSiteCode maps the
 * two site codes to the same value.
 */
fun getCaughtUp(isProd: Boolean, siteCode: String?): ContentFeed {
    val params: SearchParameters = caughtUpSearchParams(siteCode)
    val ids: SearchResults? = ContentRetriever.getCachedObject(
        getTemplateCacheKey(isProd, params, "chartbeat30dayasset_by_ssts"),
        SearchResults::class.java,
        null
    )
    val contents: MutableList<Content> = ArrayList<Content>()
    if (ids != null && ids.assetIds != null) {
        for (idContainer in ids.assetIds!!) {
            if (idContainer.id != null) {
                val content = getContent(isProd, idContainer.id!!)
                if (content != null) {
                    contents.add(content)
                }
            }
        }
    }
    return ContentFeedImpl(contents, null)
}

fun loadCaughtUp(
    isProduction: Boolean,
    listener: ContentRetrievalListener<ContentFeed>,
    caching: ContentRetriever.CachePolicy = ContentRetriever.CachePolicy.PREFER_FRESH,
    cacheTime: Long = TimeUnit.MINUTES.toMillis(5),
    siteCode: String? = null
): CancelableRequest? {
    val params: SearchParameters = caughtUpSearchParams(siteCode)
    return loadChartbeat30day(
        isProduction,
        getTemplateCacheKey(isProduction, params, "chartbeat30dayasset_by_ssts"),
        "chartbeat30dayasset_by_ssts",
        params,
        listener,
        caching,
        cacheTime,
        siteCode
    )
}
