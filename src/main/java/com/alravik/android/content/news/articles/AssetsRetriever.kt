/*
 * Starts one loadAsset request per id, with this object as the listener for each, and gathers the
 * replies into a list in assetIds order. load must run first, because it sets resultCountdown and
 * fills activeRequests. Each success, and each failure when requireAll is false, decrements the
 * countdown under a lock on this object; reaching zero delivers the list. With requireAll true, a
 * failure goes to listener.onError and is not counted, so no list follows.
 */
package com.alravik.android.content.news.articles

import com.alravik.android.content.CancelableRequest
import com.alravik.android.content.ContentRetrievalListener
import com.alravik.android.content.ContentRetriever.CachePolicy
import com.alravik.android.content.news.articles.impl.AssetImpl

/**
 * For a set of [assetIds], retrieve the assets.
 * An incoming [ContentRetrievalListener.onError]
 * may cause the parent callback [onError].
 */
internal class AssetsRetriever(
    val requireAll: Boolean,
    val isProd: Boolean,
    val assetIds: List<Long>,
    val siteCode: String,
    val caching: CachePolicy,
    val cacheTime: Long,
    val mainThreadCallback: Boolean,
    val includeGallerySlides: Boolean,
    val listener: ContentRetrievalListener<List<AssetImpl>>?
) : ContentRetrievalListener<AssetImpl>, CancelableRequest {
    val activeRequests = mutableListOf<CancelableRequest>()
    var resultCountdown = 0
    val resultMap = mutableMapOf<Long, AssetImpl>()

    private var canceled = false

    fun load(): CancelableRequest {
        // With an empty assetIds list no request starts and checkComplete never runs, so listener
        // gets no call from this object.
        resultCountdown = assetIds.size

        for (assetId in assetIds) {
            val request = loadAsset(
                isProd,
                assetId,
                siteCode,
                caching,
                cacheTime,
                false,
                includeGallerySlides,
                this
            )
            activeRequests.add(request)
        }

        return this
    }

    override fun cancel() {
        // The flag makes repeat calls do nothing.
        if (!canceled) {
            canceled = true
            activeRequests.forEach(CancelableRequest::cancel)
        }
    }

    override fun isCanceled(): Boolean {
        return canceled
    }

    override fun onResponse(data: AssetImpl?) {
        if (data != null) {
            synchronized(this) {
                resultMap[data.id] = data
                checkComplete()
            }
        } else {
            // A null reply is handled as a failure.
            onError(Exception("null data"))
        }
    }

    override fun onError(e: Exception) {
        if (requireAll) {
            invokeCallback(mainThreadCallback) { listener?.onError(e) }
        } else {
            synchronized(this) {
                checkComplete()
            }
        }
    }

    private fun checkComplete() {
        resultCountdown--
        if (resultCountdown == 0) {
            // Map to ordered list
            val ordered = mutableListOf<AssetImpl>()

            // Walking assetIds keeps request order and skips failed ids. For example, ids [5, 7,
            // 9] with 7 failing give [5, 9], and a duplicate id adds the same asset twice.
            for (assetId in assetIds) {
                resultMap[assetId]?.let { ordered.add(it) }
            }

            invokeCallback(mainThreadCallback) {
                listener?.onResponse(ordered)
            }
        }
    }
}
