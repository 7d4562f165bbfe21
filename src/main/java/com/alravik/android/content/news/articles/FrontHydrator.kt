/*
 * Receives a basic feed and, when it has content ids but no contents, loads those contents and
 * hands them out to its layout modules before reporting the feed. Ids are gathered from the
 * modules in module order and passed to a ContentsRetriever that drops failed loads. That
 * retriever returns the loaded items in request order, so one forward pass can match them back to
 * their modules. On both paths the optional transformer runs and the listener is called on the
 * main thread.
 */
package com.alravik.android.content.news.articles

import com.alravik.android.content.CancelableRequest
import com.alravik.android.content.ContentRetrievalListener
import com.alravik.android.content.ContentRetriever
import com.alravik.android.content.Transformer
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.entities.ContentFeed
import com.alravik.android.content.news.articles.impl.ContentFeedImpl

import java.io.IOException

/**
 * Loads a basic [ContentFeed] and inflates its contents.
 *
 * @constructor Creates a front hydrator that loads an initial list of contents for
 * a [ContentFeed].
 *
 * @param isProd Determines whether to use the prod or stage host.
 * @param siteCode Used for classifying the requests to the server.
 * @param listener Listener called when errors or successful responses occur.
 */
internal class FrontHydrator(
    val isProd: Boolean,
    val siteCode: String,
    val cacheKey: String?,
    val caching: ContentRetriever.CachePolicy,
    val cacheTime: Long,
    val transformer: Transformer<ContentFeed, ContentFeed>? = null,
    val listener: ContentRetrievalListener<ContentFeed>?
) : ContentRetrievalListener<ContentFeedImpl>, CancelableRequest {

    /**
     * The hydration request, set only when onResponse starts one; until then cancel does nothing
     * and isCanceled returns false.
     */
    var cancelable: CancelableRequest? = null

    var feed: ContentFeedImpl? = null

    override fun cancel() {
        cancelable?.cancel()
    }

    override fun isCanceled(): Boolean {
        val request = cancelable
        return request?.isCanceled() ?: false
    }

    /**
     * Invoked when the basic [ContentFeed] has been retrieved.
     */
    @Suppress("ReturnCount")
    override fun onResponse(data: ContentFeedImpl?) {
        if (data != null) {
            feed = data
            // If for some reason it requires hydration, hydrate it
            if (data.contents.isNullOrEmpty() && !data.contentsIds.isNullOrEmpty()) {
                // Ids are collected in module order so that the results can be matched back in one
                // pass. If no module lists ids, the retriever reports an empty-feed error, which
                // reaches the listener through the inner onError.
                val contentIds = mutableListOf<Long>()
                data.layoutModules?.forEach {
                    it.assetIds?.let { ids -> contentIds.addAll(ids) }
                }
                // With requireAll false, a failed item is left out instead of failing the whole
                // feed.
                cancelable = ContentsRetriever(
                    requireAll = false,
                    isProd = isProd,
                    assetIds = contentIds,
                    siteCode = siteCode,
                    caching = caching,
                    cacheTime = cacheTime,
                    mainThreadCallback = false,
                    includeSubassets = false,
                    listener = object : ContentRetrievalListener<List<Content>> {
                        override fun onResponse(items: List<Content>?) {
                            if (items != null) {
                                // linear algorithm to associate content with modules
                                var index = 0
                                // Matching example: modules A with ids [1, 2] and B with [3], and
                                // items [1, 3] because 2 failed. A takes 1, then 2 does not match
                                // items[1] = 3, so index stays at 1. B then takes 3, giving A [1]
                                // and B [3].
                                data.layoutModules?.forEach { module ->
                                    val moduleSize = module.assetIds?.size ?: 0
                                    if (moduleSize > 0) {
                                        val realContents = mutableListOf<Content>()
                                        module.assetIds?.forEach { id ->
                                            if (index < items.size && items[index].id == id) {
                                                realContents.add(items[index])
                                                index++
                                            }
                                        }
                                        module.realContents = realContents
                                    }
                                }

                                // reassigns the modules through the setter before transforming them
                                data.setLayoutModules(data.layoutModules)

                                data.transformModules()

                                // Here the transformer runs before the result is posted. On the
                                // unhydrated path below, it runs inside the posted callback.
                                transformer?.transform(data)

                                invokeCallback(mainThreadCallback = true) {
                                    listener?.onResponse(data)
                                }
                            } else {
                                // This calls the anonymous listener's own onError, which posts the
                                // failure to the outer listener.
                                onError(Exception("404 No Content"))
                            }
                        }

                        override fun onError(e: Exception) {
                            invokeCallback(mainThreadCallback = true) {
                                listener?.onError(e)
                            }
                        }
                    }
                ).load()
            } else {
                invokeCallback(mainThreadCallback = true) {
                    transformer?.transform(data)
                    listener?.onResponse(data)
                }
            }
            return
        }

        // A null feed is reported as a not-found error.
        onError(IOException("404 - not found"))
    }

    override fun onError(e: Exception) {
        invokeCallback(mainThreadCallback = true) {
            listener?.onError(e)
        }
    }
}
