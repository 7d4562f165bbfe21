package com.alravik.android.content.news.articles

import com.alravik.android.content.CancelableRequest
import com.alravik.android.content.ContentRetrievalListener
import com.alravik.android.content.ContentRetriever
import com.alravik.android.content.news.articles.impl.contentapi.RawContentWrapper

/**
 * Handle the asynchronous loading of multiple assets, returning raw maps.
 *
 * @constructor Creates a raw asset retriever that uses the passed-in parameters.
 *
 * @param requireAll If true, all assets must load successfully to receive a success.
 * @param isProd Determines whether to use the prod or stage host.
 * @param assetIds The list of IDs to retrieve.
 * @param listener Listener called when errors or successful responses occur.
 */
internal class RawAssetsRetriever(
    val requireAll: Boolean,
    val isProd: Boolean,
    val assetIds: List<Long>,
    val siteCode: String,
    val caching: ContentRetriever.CachePolicy,
    val cacheTime: Long,
    val listener: ContentRetrievalListener<List<Map<*, *>>>?
) : ContentRetrievalListener<Map<*, *>>, CancelableRequest {

    /**
     * Number of requests still outstanding. Reaching zero sends the aggregate response.
     */
    var resultCountdown: Int = 0

    val resultMap: MutableMap<Long, Map<*, *>> = mutableMapOf()

    val activeRequests: MutableList<CancelableRequest> = mutableListOf()

    private var canceled = false

    /**
     * Executes the requests.
     */
    fun load(): CancelableRequest {
        // Set before starting the loads, so early responses count down from the full total.
        resultCountdown = assetIds.size
        // With no ids there is nothing to count down, so the empty result goes out at once.
        if (assetIds.isEmpty()) listener?.onResponse(emptyList())
        assetIds.forEach { assetId ->
            activeRequests.add(
                loadRawContent(isProd, assetId, siteCode, caching, cacheTime, false, listener = this)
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
     * Invoked by an individual asset load.
     */
    override fun onResponse(data: Map<*, *>?) {
        if (data != null) {
            val wrappedData = RawContentWrapper(data)
            // An asset without an id still counts as finished but is left out of the results.
            wrappedData.getId()?.let { id ->
                resultMap[id] = data
            }
        }
        // Null data also counts down, so it is treated as a missing asset, not an error.
        checkComplete()
    }

    /**
     * Invoked by an individual asset load with errors.
     */
    override fun onError(e: Exception) {
        if (requireAll) {
            listener?.onError(e)
        } else {
            // Without requireAll, a failure only counts down.
            checkComplete()
        }
    }

    /**
     * Counts down one finished request and, once all are done, reports the loaded assets in request order.
     */
    private fun checkComplete() {
        resultCountdown--
        if (resultCountdown == 0) {
            // Results follow assetIds order. Ids with no stored map are left out.
            val finalResults = mutableListOf<Map<*, *>>()
            assetIds.forEach { id ->
                resultMap[id]?.let { finalResults.add(it) }
            }
            // Called on whichever thread delivered the last result. There is no main-thread switch
            // here.
            listener?.onResponse(finalResults)
        }
    }
}
