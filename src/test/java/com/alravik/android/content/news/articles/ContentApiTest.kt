/*
 * Runs ContentApi.kt's loaders (front, raw front, article, search, breaking news and the generic
 * loadContentApi) against the content API that StandInServers serves. It checks both the parsed
 * entities and the cache policies. setUp initialises Retrofit first and then the content API
 * service, and every load depends on that order. Each load reports to a Result listener, which
 * await polls while pumping the main looper.
 */
package com.alravik.android.content.news.articles

import android.app.Application
import android.os.Looper
import com.alravik.android.content.ContentRetrievalListener
import com.alravik.android.content.ContentRetriever
import com.alravik.android.content.ContentRetriever.CachePolicy
import com.alravik.android.content.news.articles.entities.Article
import com.alravik.android.content.news.articles.entities.AssetGallery
import com.alravik.android.content.news.articles.entities.BodyElement.BodyElementType
import com.alravik.android.content.news.articles.entities.BreakingNewsFeed
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.entities.ContentFeed
import com.alravik.android.content.news.articles.entities.Image
import com.alravik.android.content.news.articles.entities.Video
import com.alravik.android.content.news.articles.impl.contentapi.SearchParameters
import com.alravik.android.exceptions.EmptyFeedException
import com.alravik.testsupport.StandInServers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.IOException

/**
 * The content jobs through ContentApi.kt against the content API stand-in, and the cache rules
 * that the screens rest on.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ContentApiTest {

    /**
     * Records whichever callback arrives and sets done last, so a reader that sees done also sees
     * data or error. The fields are volatile because the polling test reads what the callbacks
     * write.
     */
    private class Result<T> : ContentRetrievalListener<T> {
        @Volatile var data: T? = null
        @Volatile var error: Exception? = null
        @Volatile var done = false

        override fun onResponse(data: T) {
            this.data = data
            done = true
        }

        override fun onError(e: Exception) {
            error = e
            done = true
        }

        /**
         * Idles the main looper, then sleeps 10 ms, on each pass for up to 15 seconds. On timeout
         * it fails with "no answer" rather than returning an empty result.
         */
        fun await(): Result<T> {
            val end = System.currentTimeMillis() + 15000
            while (!done && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
            assertTrue("no answer", done)
            return this
        }
    }

    @Before
    fun setUp() {
        StandInServers.start()
        val context = RuntimeEnvironment.getApplication()
        ContentRetriever.initRetrofit(context)
        // The backslash keeps Kotlin from reading $s as a string template, so the service receives
        // the literal %1$s format slot.
        initContentApiService(context, StandInServers.base() + "/content-api/%1\$sassets?", "test-key", "PALI")
    }

    @Test
    fun frontComesWithItsModulesAndTheirContents() {
        val feed = Result<ContentFeed>().also { loadFront(true, "Home", it, caching = CachePolicy.UNCACHED) }.await().data!!
        // Ids in the order the front's modules yield them from the server's data; indexes 4 and 5
        // are the gallery and the video checked next.
        assertEquals(listOf(10002L, 10003L, 10004L, 10006L, 30001L, 40001L), feed.contents.map { it.id })
        assertTrue(feed.contents[4] is AssetGallery && feed.contents[5] is Video)
        assertEquals(listOf(10001L), feed.contents[0].heroSpikes.map { it.id })
        assertEquals("Solar ferry makes its first crossing", feed.contentsFrontHeadlines.get(10002L))
    }

    @Test
    fun articleComesWithItsBodyAndAssets() {
        val article = Result<Content>().also { loadContent(true, 10001, caching = CachePolicy.UNCACHED, listener = it) }
                .await().data as Article
        assertEquals(listOf(BodyElementType.TEXT, BodyElementType.ASSET_REFERENCE, BodyElementType.TEXT, BodyElementType.TEXT),
                article.bodyElements.map { it.type })
        // The second body element is an asset reference whose value is the asset id as text;
        // getAsset turns that id into the article's image.
        val image = article.getAsset(article.bodyElements[1].value.toLong()) as Image
        assertTrue(image.hasCaption() && image.getCrop("16_9").startsWith(StandInServers.base()))
        assertEquals("news", article.section)
        assertEquals("Transportation", article.primaryTag.displayName)
    }

    @Test
    fun rawFrontComesWithItsContentsAndTheirAssets() {
        val front = Result<Map<*, *>>().also { loadRawFront(true, "Home", it, CachePolicy.UNCACHED) }.await().data!!
        // Walks the raw map: the first layout module, its realContents, then the first story,
        // whose assets list carries each asset's id as a string.
        val story = (((front["layoutModules"] as List<*>)[0] as Map<*, *>)["realContents"] as List<*>)[0] as Map<*, *>
        assertEquals("10001", story["id"])
        assertEquals(listOf("20001"), (story["assets"] as List<*>).map { (it as Map<*, *>)["id"] })
    }

    @Test
    fun rawFrontWithoutAssetsIsAnsweredAsItCame() {
        val front = mapOf("layoutModules" to listOf(mapOf("assetIds" to emptyList<Any>())))
        val result = Result<Map<*, *>>()
        // Calls the hydrator's onResponse directly with a module that lists no asset ids, so there
        // is nothing to hydrate and the listener gets the same map back.
        RawFrontHydrator(true, "PALI", null, CachePolicy.UNCACHED, 0, result, RawFrontAssetIds).onResponse(front)
        assertEquals(front, result.await().data)
    }

    @Test
    fun searchFindsContentByKeywordAndType() {
        val parameters = SearchParameters(contentTypes = listOf("text"), query = "ferry", size = 5)
        val found = Result<Array<Content>>().also { loadAssetSearch(true, template = FREE_TEXT_SEARCH, parameters = parameters, listener = it) }
                .await().data!!
        assertEquals(listOf(10002L), found.map { it.id })
    }

    @Test
    fun searchWithoutResultsReportsAnEmptyFeed() {
        val parameters = SearchParameters(contentTypes = listOf("text"), query = "no such words")
        val result = Result<Array<Content>>().also { loadAssetSearch(true, template = FREE_TEXT_SEARCH, parameters = parameters, listener = it) }
                .await()
        // A search with no hits reaches onError with EmptyFeedException instead of an empty array.
        assertTrue(result.error is EmptyFeedException)
    }

    @Test
    fun breakingNewsListsTheSiteAlerts() {
        val feed = Result<BreakingNewsFeed>().also { loadBreakingNews(true, it) }.await().data!!
        val alert = feed.breakingNewsArticles.single()
        assertEquals(10003L, alert.associatedAssetId)
        assertTrue(alert.isBreakingNews && alert.title.startsWith("Storm warning"))
    }

    @Test
    fun unknownIdIsNotFound() {
        val result = Result<Content>().also { loadContent(true, 99999, caching = CachePolicy.UNCACHED, listener = it) }.await()
        // The error message starts with the HTTP status, here 404.
        assertTrue(result.error is IOException && result.error!!.message!!.startsWith("404"))
    }

    private fun headlineQuery(id: Long) = "{ response: asset(id: \"$id\") { id headline } }"

    /**
     * Each test passes its own cache key, so the cache tests never read each other's entries;
     * cacheTime defaults to 300000 ms, which is five minutes.
     */
    private fun load(key: String, query: String, caching: CachePolicy, cacheTime: Long = 300000L) =
            Result<Map<*, *>>().also { loadContentApi(true, query, key, Map::class.java, it, caching = caching, cacheTime = cacheTime) }.await()

    @Test
    fun cacheFirstReadIsServedWithoutTheNetwork() {
        load("test-cache-first", headlineQuery(10001), CachePolicy.PREFER_FRESH)
        // the broken query would fail on the network
        val cached = load("test-cache-first", "{ broken", CachePolicy.STRICT_FRESHNESS)
        // STRICT_FRESHNESS still serves the unexpired entry stored under the same key, so the
        // broken query's result is never seen.
        assertEquals("10001", cached.data!!["id"])
    }

    @Test
    fun expiredEntryIsReadAgainFromTheNetwork() {
        // A 1 ms lifetime plus the 20 ms sleep leaves the entry expired, so the next load under
        // this key fetches asset 10002 instead of the cached 10001.
        load("test-expiry", headlineQuery(10001), CachePolicy.PREFER_FRESH, cacheTime = 1)
        Thread.sleep(20)
        assertEquals("10002", load("test-expiry", headlineQuery(10002), CachePolicy.PREFER_FRESH).data!!["id"])
    }

    @Test
    fun freshOnlyReadGoesToTheNetworkAndServesNoStaleEntry() {
        load("test-fresh-only", headlineQuery(10001), CachePolicy.PREFER_FRESH, cacheTime = 1)
        Thread.sleep(20)
        // With the entry expired, STRICT_FRESHNESS sends the broken query and reports its error
        // instead of serving the stale entry.
        assertTrue(load("test-fresh-only", "{ broken", CachePolicy.STRICT_FRESHNESS).error != null)
        // a policy that allows stale reads falls back to the expired entry on the same error
        assertEquals("10001", load("test-fresh-only", "{ broken", CachePolicy.PREFER_FRESH).data!!["id"])
    }
}
