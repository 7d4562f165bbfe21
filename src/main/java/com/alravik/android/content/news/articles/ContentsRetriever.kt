package com.alravik.android.content.news.articles

import com.alravik.android.content.CancelableRequest
import com.alravik.android.content.ContentRetrievalListener
import com.alravik.android.content.ContentRetriever
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.exceptions.EmptyFeedException

/**
 * Handle the asynchronous loading of multiple [Content] objects.
 *
 * @constructor Creates a content retriever that uses the passed-in parameters.
 *
 * @param isProd Determines whether to use the prod or stage host.
 * @param assetIds The list of IDs to retrieve.
 * @param siteCode Used for classifying the requests to the server.
 * @param caching Controls if and when to read/write cache entries.
 * @param cacheTime Controls how long a cache entry is valid for reads.
 * @param mainThreadCallback If `true`, guarantees that the listener is called on the UI thread
 * @param listener Listener called when errors or successful responses occur.
 */
internal class ContentsRetriever(
    val requireAll: Boolean,
    val isProd: Boolean,
    val assetIds: List<Long>,
    val siteCode: String,
    val caching: ContentRetriever.CachePolicy,
    val cacheTime: Long,
    val mainThreadCallback: Boolean,
    val includeSubassets: Boolean,
    val listener: ContentRetrievalListener<List<Content>>?
) : ContentRetrievalListener<Content>, CancelableRequest {

    /**
     * Number of per-asset requests still outstanding. Each response or dropped failure takes one
     * off, and reaching zero sends the single aggregate callback.
     */
    var resultCountdown: Int = 0

    /**
     * Keyed by content id, so results that arrive in any order can be put back in assetIds order.
     */
    val resultMap: MutableMap<Long, Content> = mutableMapOf()

    val activeRequests: MutableList<CancelableRequest> = mutableListOf()

    private var canceled = false

    /**
     * Executes the requests.
     */
    fun load(): CancelableRequest {
        // With no ids no load would ever answer, so the listener hears of the empty feed at once.
        if (assetIds.isEmpty()) {
            invokeCallback(mainThreadCallback) { listener?.onError(EmptyFeedException()) }
            return this
        }
        // The count is set before any request starts, so a response that arrives during this loop
        // counts down from the full total.
        resultCountdown = assetIds.size
        // Each single load reports back to this object with its own main-thread flag off. The
        // thread choice is applied once, to the aggregate callback.
        assetIds.forEach { assetId ->
            activeRequests.add(
                loadContent(
                    isProd,
                    assetId,
                    siteCode,
                    caching,
                    cacheTime,
                    false,
                    includeSubassets,
                    listener = this
                )
            )
        }
        return this
    }

    /**
     * Sets the entire group of requests to canceled, and attempts to stop any pending request.
     */
    override fun cancel() {
        if (!canceled) {
            canceled = true
            activeRequests.forEach { request -> request.cancel() }
        }
    }

    override fun isCanceled(): Boolean {
        return canceled
    }

    /**
     * Invoked by an individual [Content] load.
     */
    override fun onResponse(data: Content?) {
        if (data != null) {
            // Responses may arrive on different threads, so the map write and the countdown share
            // one lock.
            synchronized(this) {
                resultMap[data.id] = data
                checkComplete()
            }
        } else {
            // A null body counts as a failed load.
            onError(Exception("null data"))
        }
    }

    /**
     * Invoked by an individual [Content] load with errors.
     */
    override fun onError(e: Exception) {
        if (requireAll) {
            invokeCallback(mainThreadCallback) {
                listener?.onError(e)
            }
        } else {
            // Without requireAll, a failed asset is left out but still counts down, so the
            // aggregate response can still fire.
            synchronized(this) {
                checkComplete()
            }
        }
    }

    /**
     * Counts down one finished request and, once all are done, reports the loaded contents in request order.
     */
    private fun checkComplete() {
        resultCountdown--
        if (resultCountdown == 0) {
            // For example, ids [5, 9, 7] where 9 failed give [content 5, content 7].
            val finalResults = mutableListOf<Content>()
            assetIds.forEach { id ->
                resultMap[id]?.let { finalResults.add(it) }
            }
            invokeCallback(mainThreadCallback) {
                listener?.onResponse(finalResults)
            }
        }
    }
}
