/*
 * Receives a fetched asset and either forwards it at once or first loads its child assets by id
 * through loadAssets. For the child load it hands AssetHydrationListener the parent and the outer
 * listener. onResponse is the entry point; cancel and isCanceled act on the child request kept in
 * cancelable once one has started.
 */
package com.alravik.android.content.news.articles

import com.alravik.android.content.CancelableRequest
import com.alravik.android.content.ContentRetrievalListener
import com.alravik.android.content.ContentRetriever.CachePolicy
import com.alravik.android.content.news.articles.entities.Asset
import com.alravik.android.content.news.articles.entities.AssetGallery
import com.alravik.android.content.news.articles.impl.AssetImpl
import java.io.IOException

/**
 * Optionally retrieves an [Asset]'s children before passing the asset to
 * [listener].
 */
internal class AssetHydrator(
    val isProd: Boolean,
    val siteCode: String,
    val caching: CachePolicy,
    val cacheTime: Long,
    val mainThreadCallback: Boolean,
    val includeGallerySlides: Boolean,
    val listener: ContentRetrievalListener<AssetImpl>
) : ContentRetrievalListener<AssetImpl>, CancelableRequest {

    /**
     * Set to each non-null response before any branching.
     */
    var asset: Asset? = null
    var cancelable: CancelableRequest? = null

    override fun cancel() {
        cancelable?.cancel()
    }

    override fun isCanceled(): Boolean {
        // Reports false while no child request has started, such as before a response or when the
        // asset was forwarded directly.
        return if (cancelable != null) {
            cancelable!!.isCanceled
        } else false
    }

    override fun onResponse(data: AssetImpl?) {
        if (data != null) {
            asset = data

            // && binds tighter than ||, so the asset is forwarded in three cases: it is a gallery
            // and slides are excluded, its assets list is already non-empty, or assetIds is empty.
            // For example, a non-gallery with assets null and assetIds [3, 8] goes on to
            // loadAssets.
            if (!includeGallerySlides && data is AssetGallery ||
                data.assets?.isEmpty() == false || data.assetIds.isEmpty()
            ) {
                invokeCallback(
                    mainThreadCallback,
                    AssetHydrationCallback(
                        data
                    ) { listener.onResponse(data) })
                return
            }

            cancelable = loadAssets(
                isProd,
                data.assetIds,
                siteCode,
                caching,
                cacheTime,
                false,
                includeGallerySlides,
                AssetHydrationListener(data, listener)
            )
            return
        }

        // A null response is reported as an IOException error.
        onError(IOException("404 - not found"))
    }

    override fun onError(e: Exception) {
        invokeCallback(mainThreadCallback) { listener.onError(e) }
    }
}
