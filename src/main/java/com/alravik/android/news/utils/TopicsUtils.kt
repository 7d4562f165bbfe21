/*
 * Loads recent content for followed and suggested topics, and picks the featured-topics list to
 * show. Both loaders turn topics into tag ids and pass them to one private search by tag. That
 * search targets production or non-production as ApiEnvironmentManager reports, and asks for
 * TOPIC_CONTENT_SIZE items. The returned CancelableRequest lets the caller stop the load. The
 * featured-topics lookups read the current app config on each call.
 */
package com.alravik.android.news.utils

import android.content.Context
import com.alravik.android.content.CancelableRequest
import com.alravik.android.content.ContentRetrievalListener
import com.alravik.android.content.ContentRetriever
import com.alravik.android.content.news.articles.entities.Article
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.getDefaultContentTypes
import com.alravik.android.content.news.articles.getDefaultSiteCode
import com.alravik.android.content.news.articles.impl.contentapi.SearchParameters
import com.alravik.android.content.news.articles.loadAssetSearch
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.entities.appconfig.FeaturedTopicsConfig
import com.alravik.android.news.entities.topics.FollowedTopic
import com.alravik.android.news.entities.topics.SuggestedTopic

/**
 * The content-API search template that finds assets by tag id.
 */
private const val ASSETS_BY_TAG_TEMPLATE = "asset_by_tag_id"
/**
 * Page size of every topic search, whether it covers one topic or many.
 */
private const val TOPIC_CONTENT_SIZE = 20

/**
 * All tag ids go into a single search, so several followed topics share one result list rather
 * than making one request each.
 */
private fun loadContentForTags(context: Context, tagIds: List<String>, cachePolicy: ContentRetriever.CachePolicy,
                               listener: ContentRetrievalListener<Array<Content>>): CancelableRequest =
        loadAssetSearch(ApiEnvironmentManager.isProduction(context), getDefaultSiteCode(), ASSETS_BY_TAG_TEMPLATE,
                SearchParameters(contentTypes = getDefaultContentTypes(), tagIds = tagIds, size = TOPIC_CONTENT_SIZE),
                cachePolicy, listener = listener)

/**
 * The newest content of the followed topics.
 */
fun loadTopicsContent(context: Context, topics: List<FollowedTopic>, cachePolicy: ContentRetriever.CachePolicy,
                      listener: ContentRetrievalListener<Array<Content>>): CancelableRequest =
        loadContentForTags(context, topics.mapNotNull { it.id }, cachePolicy, listener)

/**
 * The followed-topic loader drops topics without an id, while a suggested topic's id is passed on
 * as it is.
 */
fun loadSuggestedTopicContent(context: Context, topic: SuggestedTopic, cachePolicy: ContentRetriever.CachePolicy,
                              listener: ContentRetrievalListener<Array<Content>>): CancelableRequest =
        loadContentForTags(context, listOf(topic.id), cachePolicy, listener)

/**
 * A config without a suggested-topics section yields an empty list, so the lookups below return
 * null instead of failing.
 */
private fun featuredTopicsConfigs(context: Context): List<FeaturedTopicsConfig> =
        ApplicationConfiguration.getAppConfig(context).suggestedTopicsConfig?.featuredTopicsConfigs ?: emptyList()

/**
 * The featured topics offered in an article: those filed under the article's section, else the
 * first list; none while the article module is off.
 */
fun getFeaturedTopicsConfig(context: Context, article: Article): FeaturedTopicsConfig? {
    // The module switch is checked first, so no list is returned while it is off, even when one
    // would match.
    if (!ApplicationConfiguration.getAppConfig(context).isFeaturedTopicArticleModuleEnabled) {
        return null
    }
    val configs = featuredTopicsConfigs(context)
    val section = article.ssts?.section
    // An article whose section equals a list's tag, ignoring case, gets the first such list. With
    // no section or no match the first list is used, and the result is null only when no lists are
    // configured.
    return configs.firstOrNull { section != null && it.featuredTopicsTag.equals(section, ignoreCase = true) }
            ?: configs.firstOrNull()
}

/**
 * The featured topics list that a front names by its tag.
 */
fun Context.getFeaturedTopicConfig(tag: String?): FeaturedTopicsConfig? =
        featuredTopicsConfigs(this).firstOrNull { it.featuredTopicsTag == tag }

/**
 * Keeps the first topic of each id, in order.
 */
fun removeDuplicates(topics: List<SuggestedTopic>): List<SuggestedTopic> = topics.distinctBy { it.id }
