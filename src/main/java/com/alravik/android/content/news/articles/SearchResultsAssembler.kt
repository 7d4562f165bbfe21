/*
 * Turns search results into a list of full Content. The results' asset ids, with null ids dropped,
 * are passed to loadContentsList with PREFER_FRESH caching and a cache time of 300_000, and the
 * loaded list goes to the listener. The returned request handle is stored in cancelable so that
 * cancel and isCanceled act on the load in progress.
 */
package com.alravik.android.content.news.articles

import com.alravik.android.content.CancelableRequest
import com.alravik.android.content.ContentRetrievalListener
import com.alravik.android.content.ContentRetriever
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.impl.contentapi.SearchResults
import java.io.IOException

class SearchResultsAssembler(isProd: Boolean,
                             siteCode: String,
                             val listener: ContentRetrievalListener<List<Content>>?
) : ContentRetrievalListener<SearchResults>, CancelableRequest {
    /**
     * Until onResponse starts a load, cancelable is null, so cancel does nothing and isCanceled
     * returns false.
     */
    override fun cancel() = cancelable?.cancel() ?: Unit

    override fun isCanceled(): Boolean = cancelable?.isCanceled() ?: false

    val isProd: Boolean
    val siteCode: String

    var cancelable: CancelableRequest? = null
    init {
        this.isProd = isProd
        this.siteCode = siteCode
    }
    override fun onResponse(data: SearchResults?) {
        val ids = data?.assetIds?.mapNotNull { it.id }
        ids?.let {
            cancelable = loadContentsList(isProd, ids, siteCode, ContentRetriever.CachePolicy.PREFER_FRESH,
                    300_000L, true, false, listener)
        } ?: invokeCallback(mainThreadCallback = true) { onError(IOException("404 - not found")) }
    }

    override fun onError(e: Exception) = invokeCallback(mainThreadCallback = true) { listener?.onError(e) }

}
