/*
 * Wraps a GraphQL-style content API. initContentApiService must run first, because it fixes the
 * production and staging endpoints, the key, the default site code and the query templates read
 * from raw resources, and every loader reads these lateinit values. Each load function formats a
 * template or an inline query and derives a cache key, prefixed with "staging-" outside
 * production. It then hands both, plus a listener (often a hydrator or an adapter), to
 * loadContentApi, which builds, submits and records the request. The get functions read only the
 * cache and fill sub-assets from cached entries, while invokeCallback moves results onto the main
 * thread when asked.
 */
package com.alravik.android.content.news.articles

import android.content.Context
import android.os.Looper
import android.util.Log
import com.alravik.android.content.BasicContentApiRequest
import com.alravik.android.content.CancelableRequest
import com.alravik.android.content.ContentRetrievalListener
import com.alravik.android.content.ContentRetriever
import com.alravik.android.content.ContentRetriever.CachePolicy
import com.alravik.android.content.Transformer
import com.alravik.android.content.TypeTransformingContentApiRequest
import com.alravik.android.content.news.articles.entities.BreakingNewsFeed
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.entities.ContentFeed
import com.alravik.android.content.news.articles.entities.Exclusion
import com.alravik.android.content.news.articles.impl.AssetImpl
import com.alravik.android.content.news.articles.impl.ContentFeedImpl
import com.alravik.android.content.news.articles.impl.ContentImpl
import com.alravik.android.content.news.articles.impl.contentapi.SearchParameters
import com.alravik.android.content.news.articles.impl.contentapi.SearchResults
import com.alravik.android.contenttypesnews.R
import com.alravik.android.utils.CancelableFutureTask
import com.alravik.android.utils.maybeAddCancelableMainThreadRequest
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.URLEncoder
import java.util.Locale

const val LOG_TAG = "ContentApi"

const val USAT_SITECODE = "USAT"

const val ASSETS_MORE_LIKE_THIS = "asset_more_like_this"
const val ASSET_REVERSE_CRON = "asset_reverse_chron"
const val CB30_ASSET_TRENDING_COMBINED = "chartbeat30dayasset_trending_combined"
const val CB30_ASSET_BY_SSTS = "chartbeat30dayasset_by_ssts"
const val TAG_SEARCH = "asset_by_tag_id"
const val ASSETS_BY_SITE = "asset_recent_by_site"
const val FREE_TEXT_SEARCH = "asset_keyword_by_types"

/**
 * Canonical names of the TEXT, VIDEO and PHOTOS content types, in that order;
 * getDefaultContentTypes hands out this same list instance.
 */
val DEFAULT_CONTENT_TYPES: List<String> = listOf(Content.ContentType.TEXT.canonicalName, Content.ContentType.VIDEO.canonicalName, Content.ContentType.PHOTOS.canonicalName)

fun getDefaultContentTypes(): List<String> = DEFAULT_CONTENT_TYPES

/**
 * Endpoint, key and readiness state written only by initContentApiService; reading any lateinit
 * value here before that call throws UninitializedPropertyAccessException, so every loader depends
 * on initialization having run.
 */
private lateinit var prodContentApiUrl: String
private lateinit var stageContentApiUrl: String
private lateinit var apiKey: String
private var isInitialized: Boolean = false

/**
 * The JvmName gives Java callers a defaultSiteCode() getter, while the private setter leaves
 * initContentApiService as the only writer; most loaders use this value as their default siteCode.
 */
@get:JvmName("defaultSiteCode")
lateinit var defaultSiteCode: String
    private set

fun getDefaultSiteCode() = defaultSiteCode

/**
 * Query templates are read from raw resources at init. assetQuery, frontQuery, breakingNewsQuery,
 * chartbeatMetricsQuery and assetSearchQuery are later passed through String.format, so their
 * placeholders receive ids, site codes or search arguments, and any literal percent sign in those
 * resources would need to be written as %%.
 */
private lateinit var assetQuery: String
private lateinit var assetsQuery: String
private lateinit var frontQuery: String
private lateinit var chartbeatMetricsQuery: String
private lateinit var breakingNewsQuery: String
private lateinit var assetSearchQuery: String
/**
 * The log variants pair the same asset and assets queries with log_asset_fragments_graphql in
 * place of asset_fragments_graphql; logAssetSearchQuery comes from the same resource as
 * assetSearchQuery.
 */
private lateinit var logAssetQuery: String
private lateinit var logAssetsQuery: String
private lateinit var logAssetSearchQuery: String

/**
 * Runs its body only on the first call: later calls, even with a different pattern, key or site
 * code, leave the first values in place.
 */
fun initContentApiService(context: Context, urlPattern: String, key: String, siteCode: String) {
    if (!isInitialized) {
        // urlPattern needs one %s slot: it is filled with an empty string for production and with
        // "origin-staging-" for staging, so the two endpoints differ only by that prefix.
        prodContentApiUrl = String.format(urlPattern, "")
        stageContentApiUrl = String.format(urlPattern, "origin-staging-")
        apiKey = key
        defaultSiteCode = siteCode

        // Each template is the query resource followed by its fragments resource, joined by
        // loadRawResourcesAsString in argument order.
        assetQuery = loadRawResourcesAsString(context,
                R.raw.asset_query_graphql,
                R.raw.asset_fragments_graphql)
        assetsQuery = loadRawResourcesAsString(context,
                R.raw.assets_query_graphql,
                R.raw.asset_fragments_graphql)
        frontQuery = loadRawResourcesAsString(context,
                R.raw.front_query_graphql)
        chartbeatMetricsQuery = loadRawResourcesAsString(context,
                R.raw.chartbeat30day_search_query_graphql)
        breakingNewsQuery = loadRawResourcesAsString(context,
                R.raw.breaking_news_graphql)
        assetSearchQuery = loadRawResourcesAsString(context,
                R.raw.asset_search_query_graphql)

        logAssetQuery = loadRawResourcesAsString(context,
                R.raw.asset_query_graphql,
                R.raw.log_asset_fragments_graphql)
        logAssetsQuery = loadRawResourcesAsString(context,
                R.raw.assets_query_graphql,
                R.raw.log_asset_fragments_graphql)

        logAssetSearchQuery = loadRawResourcesAsString(context,
                R.raw.asset_search_query_graphql)

        // Set last, after all templates have loaded; if a resource read throws, the flag stays
        // false and a later call retries the whole setup.
        isInitialized = true
    }
}

/**
 * Chooses between the two endpoints built by initContentApiService.
 */
private fun getContentApiUrl(isProd: Boolean) = if (isProd) prodContentApiUrl else stageContentApiUrl

private fun logQuery(msg: String, query: String, siteCode: String) {
    Log.d(LOG_TAG, "$msg https://content-api.example/graphiql?siteCode=${siteCode}&type=asset&query=" + URLEncoder.encode(query, "UTF-8"))
}

/**
 * Runs callback at once unless a main-thread callback is requested from a thread whose looper is
 * not the main one, including threads with no looper, where myLooper is null. In that case it is
 * posted to the retriever's main-thread handler and runs later, after this function has returned.
 */
internal fun invokeCallback(mainThreadCallback: Boolean, callback: () -> Unit) {
    if (mainThreadCallback && Looper.myLooper() != Looper.getMainLooper()) {
        ContentRetriever.getMainThreadHandler().post { callback() }
    } else {
        callback()
    }
}

/**
 * Core single-type loader: the lambda builds a BasicContentApiRequest for the chosen endpoint with
 * the stored key and submits it. Defaults are PREFER_FRESH caching, cacheTime 300000 and the
 * default site code, and a null cachingUrl gives the request no cache key. The returned request is
 * recorded as the retriever's last request; because of the safe cast, a result that is not a
 * CancelableFutureTask records null.
 */
fun <T>loadContentApi(isProd: Boolean, query: String, cachingUrl: String? = null, type: Class<T>,
                      listener: ContentRetrievalListener<T>? = null, transformer: Transformer<T, T>? = null,
                      caching: ContentRetriever.CachePolicy = ContentRetriever.CachePolicy.PREFER_FRESH,
                      cacheTime: Long = 300000L,
                      siteCode: String = defaultSiteCode,
                      extraCancelable: CancelableRequest? = null): CancelableRequest =
        maybeAddCancelableMainThreadRequest(ContentRetriever.getRetrofitInitializer(), ContentRetriever.getLastRequest()) {
            val outstandingRequest = BasicContentApiRequest(cachingUrl, caching, cacheTime,
                    type, siteCode, apiKey, getContentApiUrl(isProd), query,
                    listener, transformer)
            outstandingRequest.submit()
        }.apply { ContentRetriever.setLastRequest(this as? CancelableFutureTask<*>) }

/**
 * Two-stage variant: the request gets both intermediateType and type plus a Transformer from
 * IntermediateType to T, while the listener is typed on T. Recording of the last request works as
 * in the single-type overload.
 */
fun <T, IntermediateType>loadContentApi(isProd: Boolean, query: String, cachingUrl: String? = null,
                                        intermediateType: Class<IntermediateType>, type: Class<T>,
                                        listener: ContentRetrievalListener<T>? = null,
                                        transformer: Transformer<IntermediateType, T>? = null,
                                        caching: ContentRetriever.CachePolicy = ContentRetriever.CachePolicy.PREFER_FRESH,
                                        cacheTime: Long = 300000L,
                                        siteCode: String = defaultSiteCode,
                                        extraCancelable: CancelableRequest? = null): CancelableRequest =
        maybeAddCancelableMainThreadRequest(ContentRetriever.getRetrofitInitializer(), ContentRetriever.getLastRequest()) {
            val outstandingRequest = TypeTransformingContentApiRequest(cachingUrl, caching, cacheTime,
                    intermediateType, type, siteCode, apiKey, getContentApiUrl(isProd), query,
                    listener, transformer)
            outstandingRequest.submit()
        }.apply { ContentRetriever.setLastRequest(this as? CancelableFutureTask<*>) }

/**
 * Example: asset 42 gives "assets-42" in production and "staging-assets-42" otherwise.
 * loadContent, loadAsset and loadRawContent all use this key, each with a different result class.
 */
private fun getAssetCacheKey(isProd: Boolean, assetId: Long) = (if (isProd) "" else "staging-") + "assets-" + assetId

/**
 * Ids keep their order, so [3, 1] gives "assets-list-3,1" and [1, 3] gives a different key; an
 * empty list gives "assets-list-".
 */
private fun getAssetsCacheKey(isProd: Boolean, assetIds: List<Long>) =
        (if (isProd) "" else "staging-") + "assets-list-" + assetIds.joinToString(",")

/**
 * Used by loadExclusion; asset 7 in staging gives "staging-exclusion-7".
 */
private fun getExclusionCacheKey(isProd: Boolean, assetId: Long) =
        (if (isProd) "" else "staging-") + "exclusion-" + assetId

/**
 * Example: staging, template "t" and content types [a, b] give "staging-t-a_b"; null content types
 * leave a trailing dash, "t-", in production.
 */
fun getTemplateCacheKey(isProd: Boolean, params: SearchParameters, template: String) =
        (if (isProd) "" else "staging-") + template + '-' + (params.contentTypes?.joinToString("_") ?: "")

/**
 * ContentHydrator receives the same asset cache key as the request and is passed both as the
 * listener and as extraCancelable; the query is assetQuery with the id filled in. The caller must
 * choose the caching policy, as it has no default here.
 */
@JvmOverloads
fun loadContent(isProd: Boolean, assetId: Long, siteCode: String = defaultSiteCode, caching: CachePolicy,
                cacheTime: Long = 300000L, mainThreadCallback: Boolean = true, includeSubassets: Boolean = true,
                requireComplete: Boolean = true, listener: ContentRetrievalListener<Content>): CancelableRequest {
    val gotAssets = ContentHydrator(isProd, siteCode, getAssetCacheKey(isProd, assetId), caching, cacheTime, mainThreadCallback,
            includeSubassets, requireComplete, listener)
    return loadContentApi(isProd, String.format(assetQuery, assetId),
            getAssetCacheKey(isProd, assetId), ContentImpl::class.java, gotAssets, null, caching, cacheTime, siteCode, gotAssets)
}

/**
 * Calls loadContent with STRICT_FRESHNESS and cacheTime Long.MAX_VALUE; all other arguments take
 * loadContent's defaults, so the default site code is used, sub-assets are included and the
 * listener is called on the main thread.
 */
fun loadContentAnyCache(isProd: Boolean, assetId: Long, listener: ContentRetrievalListener<Content>)
        = loadContent(isProd, assetId, caching = CachePolicy.STRICT_FRESHNESS,
        cacheTime = Long.MAX_VALUE, listener = listener)

/**
 * Cache-only lookup that never touches the network. Returns null when nothing is cached under the
 * asset key; otherwise it returns the cached object itself, whose assets are filled in only when
 * every listed sub-asset is cached too.
 */
internal fun getContent(isProd: Boolean, assetId: Long): Content? {
    val nonIpContent = ContentRetriever.getCachedObject<Content>(getAssetCacheKey(isProd, assetId), Content::class.java, null)
    return if (nonIpContent?.getAssets()?.isNotEmpty() == true) {
        // Assets are already hydrated
        nonIpContent
    } else if (nonIpContent?.getAssetIds()?.isNotEmpty() == true) {
        val assetIds = nonIpContent.getAssetIds()
        // Fetch whatever we already have, without going to network
        val partialAssets = assetIds.mapNotNull { getAsset(isProd, it) }
        // Example: ids [1, 2, 3] with only 1 and 3 cached give two partial assets, and 2 != 3, so
        // the content is returned unpopulated rather than with a gap.
        if (partialAssets.size == assetIds.size) {
            // if all are cached, populate
            nonIpContent.populateAssets(partialAssets)
        }
        nonIpContent
    } else {
        nonIpContent
    }
}

/**
 * Content that is already populated is reported synchronously on the caller's thread, and null is
 * returned. A ContentImpl gets its assets through loadAssets with gallery slides included and
 * mainThreadCallback false, so this wrapper alone picks the callback thread through
 * invokeCallback. Any other Content type is reported synchronously as a 404 IOException, and null
 * is returned.
 */
@JvmOverloads
fun populateContent(isProd: Boolean, content: Content, siteCode: String = defaultSiteCode,
              caching: CachePolicy, cacheTime: Long = 300000L, mainThreadCallback: Boolean = true,
              listener: ContentRetrievalListener<Content>): CancelableRequest? {
    if (content.areAssetsPopulated()) {
        listener.onResponse(content)
        return null
    } else if (content is ContentImpl) {
        val assetIds = content.getAssetIds()
        return loadAssets(isProd, assetIds, siteCode, caching, cacheTime, false, true,
                object: ContentRetrievalListener<List<AssetImpl>> {
                override fun onResponse(data: List<AssetImpl>?) {
                    if (data != null) {
                        content.populateAssets(data)
                        invokeCallback(mainThreadCallback) { listener.onResponse(content) }
                    } else {
                        // A null asset list becomes a 404 IOException passed to this wrapper's own
                        // onError, which forwards it to the caller's listener.
                        invokeCallback(mainThreadCallback) { onError(IOException("404 - not found")) }
                    }
                }

                override fun onError(e: Exception) {
                    invokeCallback(mainThreadCallback) { listener.onError(e) }
                }
            })
    } else {
        listener.onError(IOException("404 - not found"))
    }
    return null
}

/**
 * Delegates to ContentsRetriever; caching defaults to UNCACHED here, whereas loadContent makes the
 * caller choose.
 */
@JvmOverloads
fun loadContentsList(isProd: Boolean, assetIds: List<Long>, siteCode: String = defaultSiteCode,
                     caching: CachePolicy = CachePolicy.UNCACHED, cacheTime: Long = 300000L,
                     mainThreadCallback: Boolean = true, includeSubassets: Boolean = true,
                     listener: ContentRetrievalListener<List<Content>>?): CancelableRequest =
    ContentsRetriever(false, isProd, assetIds, siteCode, caching, cacheTime, mainThreadCallback, includeSubassets, listener).load()

/**
 * Cache-only read under the list key built from the ids in their given order; it never starts a
 * request.
 */
fun getContents(isProd: Boolean, assetIds: List<Long>) : Content? =
    ContentRetriever.getCachedObject<Content>(getAssetsCacheKey(isProd, assetIds), Content::class.java, null)

/**
 * Array adapter over loadContentsList: a null list becomes an Exception("no data") delivered
 * through onError, and a null listener means the results are dropped.
 */
@JvmOverloads
fun loadContents(isProd: Boolean, assetIds: List<Long>, siteCode: String = defaultSiteCode,
                 caching: CachePolicy = CachePolicy.UNCACHED, cacheTime: Long = 300000L,
                 mainThreadCallback: Boolean = true, includeSubassets: Boolean = true,
                 listener: ContentRetrievalListener<Array<Content>>?): CancelableRequest
    = loadContentsList(isProd, assetIds, siteCode, caching, cacheTime, mainThreadCallback, includeSubassets, object: ContentRetrievalListener<List<Content>> {
        override fun onResponse(data: List<Content>?) {
            data?.also { listener?.onResponse(it.toTypedArray()) } ?: onError(Exception("no data"))
        }

        override fun onError(e: Exception) {
            listener?.onError(e)
        }
})

/**
 * Uses the same asset cache key as loadContent but requests AssetImpl and hands the result to
 * AssetHydrator; gallery slides are off by default.
 */
@JvmOverloads
fun loadAsset(isProd: Boolean, assetId: Long, siteCode: String = defaultSiteCode, caching: CachePolicy,
              cacheTime: Long = 300000L, mainThreadCallback: Boolean = true,
              includeGallerySlides: Boolean = false, listener: ContentRetrievalListener<AssetImpl>): CancelableRequest {
    val gotAssets = AssetHydrator(isProd, siteCode, caching, cacheTime, mainThreadCallback,
            includeGallerySlides, listener)
    return loadContentApi(isProd, String.format(assetQuery, assetId),
            getAssetCacheKey(isProd, assetId), AssetImpl::class.java, gotAssets, null, caching, cacheTime, siteCode)
}

/**
 * Cache-only, like getContent but typed as AssetImpl. It recurses through getAsset for each listed
 * sub-asset id, so a sub-asset is itself hydrated from the cache when all of its own ids are
 * cached, and the parent is populated only when every id resolves.
 */
internal fun getAsset(isProd: Boolean, assetId: Long): AssetImpl? =
    ContentRetriever.getCachedObject(getAssetCacheKey(isProd, assetId), AssetImpl::class.java, null)?.let {
        if (it.getAssets()?.isNotEmpty() == true) {
            // Assets are already hydrated
            it
        } else if (it.getAssetIds()?.isNotEmpty() == true) {
            val assetIds = it.getAssetIds()
            // Fetch whatever we already have, without going to network
            val partialAssets = assetIds.mapNotNull { id -> getAsset(isProd, id) }
            if (partialAssets.size == assetIds.size) {
                // if all are cached, populate
                it.populateAssets(partialAssets)
            }
            it
        } else {
            it
        }
    }

/**
 * Delegates to AssetsRetriever, with UNCACHED caching and no gallery slides by default.
 */
@JvmOverloads
fun loadAssets(isProd: Boolean, assetIds: List<Long>, siteCode: String = defaultSiteCode,
               caching: CachePolicy = CachePolicy.UNCACHED, cacheTime: Long = 300000L,
               mainThreadCallback: Boolean = true, includeGallerySlides: Boolean = false,
               listener: ContentRetrievalListener<List<AssetImpl>>?): CancelableRequest
        = AssetsRetriever(false, isProd, assetIds, siteCode, caching, cacheTime, mainThreadCallback,
        includeGallerySlides, listener).load()

/**
 * Prefixes removed from front names by getCanonicalFrontName, checked in this order.
 */
private val prefixesToCleanUp = listOf("roc_", "indy_", "lavoz_")

// Keys longer than 64 characters are replaced by their hash
private fun getFrontCacheKey(isProd: Boolean, name: String, siteCode: String) =
        "${if (isProd) "" else "staging-"}$siteCode-front-${name}"
        .lowercase()
        .let { if (it.length > 64) { it.hashCode().toString() } else { it } }

/**
 * Lowercases the name, then strips the first matching prefix: "Roc_Sports" becomes "roc_sports",
 * "roc_" matches, and substring(4) leaves "sports". Only one prefix is stripped, so "roc_indy_x"
 * becomes "indy_x", and a name with no listed prefix comes back just lowercased.
 */
private fun getCanonicalFrontName(name: String) =
        name.lowercase().let { x -> prefixesToCleanUp.find { x.startsWith(it) }?.let { x.substring(it.lastIndex + 1) } ?: x }

/**
 * Null and empty both fall back to the default site code; "XYZ" stays "XYZ".
 */
fun determineSiteCode(siteCode: String?) = siteCode?.let { if (it.isNotEmpty()) { it } else { getDefaultSiteCode() }} ?: getDefaultSiteCode()

/**
 * Cache-only read of a front, using the same canonical-name and site-code rules as loadFront so
 * that both look up the same entry.
 */
@JvmOverloads
fun getFront(isProd: Boolean, name: String, siteCode: String? = null): ContentFeed? {
    val nonIpContentFeed = ContentRetriever.getCachedObject<ContentFeedImpl>(
            getFrontCacheKey(isProd, getCanonicalFrontName(name), determineSiteCode(siteCode)),
            ContentFeedImpl::class.java, null)
    if (nonIpContentFeed != null) {
        // A null result from getContents() fails the "== false" test, so such a feed is returned
        // without hydration.
        val assets = nonIpContentFeed.getContents()
        // Only an empty feed that still lists content ids is hydrated from the cache
        if (assets?.isNotEmpty() == false && nonIpContentFeed.contentsIds?.isNotEmpty() == true) {
            // Each module's realContents is replaced with whatever getContent finds for its ids,
            // in id order; uncached ids are skipped, so a module can come back with fewer contents
            // than ids.
            nonIpContentFeed.layoutModules?.forEach { module ->
                val impls = mutableListOf<Content>()
                module.assetIds?.forEach { assetId ->
                    getContent(isProd, assetId)?.let {
                        impls += it
                    }
                }
                module.realContents = impls
            }
            // The modules, now holding their realContents, are passed back through
            // setLayoutModules after the loop.
            nonIpContentFeed.setLayoutModules(nonIpContentFeed.layoutModules)
        }
    }
    return nonIpContentFeed
}

/**
 * Both FrontHydrator and the request receive the transformer, the request's copy wrapped in
 * TransformerWrapper; frontQuery is filled with the site code first and the canonical name second.
 */
@JvmOverloads
fun loadFront(isProd: Boolean, name: String, listener: ContentRetrievalListener<ContentFeed>? = null,
              transformer: Transformer<ContentFeed, ContentFeed>? = null,
              caching: CachePolicy = CachePolicy.PREFER_FRESH,
              cacheTime: Long = 300000L,
              siteCode: String? = null): CancelableRequest {
    // The canonical name and the resolved site code feed getFrontCacheKey: staging, site "ABC" and
    // name "Home" give "staging-abc-front-home", because the whole key is lowercased.
    val canonicalName = getCanonicalFrontName(name)
    val site = determineSiteCode(siteCode)
    val gotFront = FrontHydrator(isProd, site, getFrontCacheKey(isProd, canonicalName, site), caching, cacheTime, transformer, listener)

    return loadContentApi(isProd, String.format(frontQuery, site, canonicalName),
            getFrontCacheKey(isProd, canonicalName, site),
            ContentFeedImpl::class.java,
            gotFront,
            transformer?.let { TransformerWrapper(it) },
            caching, cacheTime, site)
}

/**
 * Same query and cache key as loadContent for this asset, but the response is requested as a plain
 * Map and handled by RawContentHydrator.
 */
@JvmOverloads
fun loadRawContent(isProd: Boolean, assetId: Long, siteCode: String = defaultSiteCode, caching: CachePolicy,
                   cacheTime: Long = 300000L, mainThreadCallback: Boolean = true, listener: ContentRetrievalListener<Map<*, *>>): CancelableRequest {
    val gotRawAssetJson = RawContentHydrator(isProd, siteCode, caching, cacheTime, mainThreadCallback, listener)
    return loadContentApi(isProd, String.format(assetQuery, assetId),
            getAssetCacheKey(isProd, assetId), Map::class.java, gotRawAssetJson, caching = caching, cacheTime = cacheTime, siteCode = siteCode)
}

/**
 * Like loadFront but requested as a Map; the key is computed once and shared by the hydrator and
 * the request.
 */
@JvmOverloads
fun loadRawFront(isProd: Boolean, name: String, listener: ContentRetrievalListener<Map<*, *>>? = null,
                 caching: CachePolicy = CachePolicy.PREFER_FRESH,
                 cacheTime: Long = 300000L,
                 siteCode: String? = null): CancelableRequest {
    val canonicalName = getCanonicalFrontName(name)
    val site = determineSiteCode(siteCode)
    val cacheKey = getFrontCacheKey(isProd, canonicalName, site)
    val gotRawFrontJson = RawFrontHydrator(isProd, site, cacheKey, caching, cacheTime, listener, RawFrontAssetIds)

    return loadContentApi(isProd, String.format(frontQuery, site, canonicalName),
            cacheKey, Map::class.java, gotRawFrontJson, caching = caching, cacheTime = cacheTime, siteCode = site)
}

/**
 * The query is built inline with the id quoted as a string; caching uses loadContentApi's
 * defaults, PREFER_FRESH and the default site code, under the exclusion key.
 */
fun loadExclusion(isProd: Boolean, assetId: Long, listener: ContentRetrievalListener<Exclusion>): CancelableRequest {
    return loadContentApi(isProd, "{ response: exclusion(id: \"$assetId\") { assetId adTargeting { categoryvalue }}}",
            getExclusionCacheKey(isProd, assetId), Exclusion::class.java, listener)
}

@JvmOverloads
fun loadExclusions(isProd: Boolean, assetIds: List<Long>, listener: ContentRetrievalListener<Array<Exclusion>>,
                   caching: ContentRetriever.CachePolicy = ContentRetriever.CachePolicy.PREFER_FRESH): CancelableRequest {
    // Each id is quoted, so [1, 2] yields ids: ["1","2"] and an empty list yields ids: []. No
    // cache key is passed, and results go through ExclusionsListenerWrapper.
    val query = "{ response: exclusions(ids: [${assetIds.joinToString(",") { "\"${it}\"" }}]) { assetId adTargeting { categoryvalue }}}"
    return loadContentApi(isProd, query, null, Array<Exclusion>::class.java, ExclusionsListenerWrapper(listener), caching = caching)
}

@JvmOverloads
fun loadBreakingNews(isProd: Boolean, listener: ContentRetrievalListener<BreakingNewsFeed>,
                     caching: ContentRetriever.CachePolicy = ContentRetriever.CachePolicy.UNCACHED,
                     siteCode: String? = null): CancelableRequest {
    // Breaking news defaults to UNCACHED and passes no cache key; the template receives only the
    // resolved site code.
    val site = determineSiteCode(siteCode)
    val query = String.format(breakingNewsQuery, site)
    return loadContentApi(isProd, query, null, BreakingNewsFeed::class.java, BreakingNewsFeedListenerWrapper(listener), caching = caching, siteCode = site)
}

/**
 * The caller supplies the whole search query. Its SearchResults are reduced to the non-null ids,
 * which start a second load through loadContentsList with PREFER_FRESH caching and no sub-assets;
 * the CancelableRequest returned here is the search request.
 */
@JvmOverloads
fun loadAssetSearchList(isProd: Boolean, query: String, siteCode: String = defaultSiteCode,
                        caching: CachePolicy = CachePolicy.UNCACHED,
                        cacheTime: Long = 300000L,
                        listener: ContentRetrievalListener<List<Content>>?): CancelableRequest {
    val cbWrapper = object : ContentRetrievalListener<SearchResults> {
        override fun onResponse(data: SearchResults?) {
            val assetIds = data?.assetIds?.mapNotNull { it.id }
            // A missing result or id list is reported as a 404 IOException through this wrapper's
            // onError, which forwards it to the listener on the main thread. An id list that is
            // empty after dropping nulls still goes to loadContentsList.
            assetIds?.also { loadContentsList(isProd, it, siteCode, CachePolicy.PREFER_FRESH, mainThreadCallback = true, includeSubassets = false, listener = listener) }
                    ?: invokeCallback(true) { onError(IOException("404 - not found")) }
        }

        override fun onError(e: Exception) {
            invokeCallback(true) { listener?.onError(e) }
        }
    }
    return loadContentApi(isProd, query, null, SearchResults::class.java, cbWrapper, caching = caching, cacheTime = cacheTime, siteCode = siteCode)
}

/**
 * Template-based search: assetSearchQuery is filled with the template and the escaped parameter
 * string, and SearchResultsAssembler turns the results into contents for the listener.
 */
@JvmOverloads
fun loadAssetSearchList(isProd: Boolean, siteCode: String = defaultSiteCode, template: String,
                        parameters: SearchParameters, caching: CachePolicy = CachePolicy.UNCACHED, cacheTime: Long = 300000L,
                        listener: ContentRetrievalListener<List<Content>>? = null): CancelableRequest {

    // paramsStr feeds both the query and the cache key. With caching other than UNCACHED, staging,
    // site "ABC" and template "Top" give "staging-ABC-top-" plus paramsStr.hashCode(). Only the
    // template is lowercased, and equal parameter strings share a key.
    val paramsStr = parameters.toEscapedString()
    return loadContentApi(isProd,
        String.format(assetSearchQuery, template, paramsStr),
        cachingUrl = if (caching == CachePolicy.UNCACHED) null else
            "${if (isProd) "" else "staging-"}$siteCode-${template.lowercase(Locale.ROOT)}-${paramsStr.hashCode()}",
        type = SearchResults::class.java, listener = SearchResultsAssembler(isProd, siteCode, listener), caching = caching, cacheTime = cacheTime, siteCode = siteCode)
}

/**
 * Array adapter over the template search; a null list becomes Exception("no data").
 */
@JvmOverloads
fun loadAssetSearch(isProd: Boolean, siteCode: String = defaultSiteCode, template: String,
                    parameters: SearchParameters, caching: CachePolicy = CachePolicy.UNCACHED, cacheTime: Long = 300000L,
                    listener: ContentRetrievalListener<Array<Content>>? = null): CancelableRequest {
    return loadAssetSearchList(isProd, siteCode, template, parameters, caching, cacheTime, object : ContentRetrievalListener<List<Content>> {
        override fun onResponse(data: List<Content>?) {
            data?.also { listener?.onResponse(it.toTypedArray()) } ?: onError(Exception("no data"))
        }

        override fun onError(e: Exception) {
            listener?.onError(e)
        }
    })
}

/**
 * The caller supplies the cache key. Contents assembled from the search results are wrapped in a
 * ContentFeedImpl with null as its second argument and delivered on the main thread; a null list
 * is wrapped as it is rather than reported as an error.
 */
@JvmOverloads
fun loadChartbeat30day(isProd: Boolean, cacheKey: String, template: String, parameters: SearchParameters,
                       listener: ContentRetrievalListener<ContentFeed>? = null,
                       caching: ContentRetriever.CachePolicy = ContentRetriever.CachePolicy.PREFER_FRESH,
                       cacheTime: Long = 300000L,
                       siteCode: String? = null): CancelableRequest {
    val site = determineSiteCode(siteCode)
    val paramsStr = parameters.toEscapedString()
    return loadContentApi(isProd,
            String.format(chartbeatMetricsQuery, template, paramsStr),
            cacheKey,
            SearchResults::class.java,
            SearchResultsAssembler(isProd, site, object: ContentRetrievalListener<List<Content>> {
                override fun onResponse(data: List<Content>?) {
                    invokeCallback(true) { listener?.onResponse(ContentFeedImpl(data, null)) }
                }

                override fun onError(e: Exception) {
                    invokeCallback(true) { listener?.onError(e) }
                }
            }), caching = caching, cacheTime = cacheTime, siteCode = site)
}

/**
 * Concatenates the given raw resources in argument order, trimming each line and ending it with a
 * newline. Indentation is therefore lost, and the result ends in a newline whenever any resource
 * had a line.
 */
private fun loadRawResourcesAsString(context: Context, vararg resIds: Int): String {
    val builder = StringBuilder()
    resIds.forEach { resId ->
        val resources = context.getResources()
        val rawResource = resources.openRawResource(resId)
        val reader = BufferedReader(InputStreamReader(rawResource))
        // readLine returns null at the end of the stream; that null is skipped by ?.apply and also
        // ends the loop.
        do {
            val line = reader.readLine()
            line?.apply {
                builder.append(line.trim())
                builder.append('\n')
            }
        } while (line != null)
        // Only the raw stream is closed; the reader wrapping it is not closed separately.
        rawResource.close()
    }
    return builder.toString()
}
