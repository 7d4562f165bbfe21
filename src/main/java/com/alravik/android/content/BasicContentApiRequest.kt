package com.alravik.android.content

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType

/**
 * The content type of the raw GraphQL query bodies that the content API takes.
 */
val graphQLContentType: MediaType = "application/graphql".toMediaType()

/**
 * Content API request whose response is parsed straight into T.
 */
class BasicContentApiRequest<T>(
        key: String? = null,
        cachePolicy: ContentRetriever.CachePolicy = ContentRetriever.CachePolicy.UNCACHED,
        cacheLifetime: Long = 0,
        type: Class<T>,
        siteCode: String,
        apiKey: String,
        url: String,
        query: String,
        listener: ContentRetrievalListener<T>? = null,
        transformer: Transformer<T, T>? = null)
    : TypeTransformingContentApiRequest<T, T>(key, cachePolicy, cacheLifetime, type, type, siteCode, apiKey, url,
        query, listener, transformer)
