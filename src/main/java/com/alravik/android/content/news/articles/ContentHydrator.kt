/*
 * Receives fetched content, always starts an exclusion lookup for its id, and then either forwards
 * the content or first loads its child assets. The child load goes through loadAssets with gallery
 * slides off, handing ContentHydrationListener the parent and the outer listener. cancel and
 * isCanceled act only on that child asset request; the exclusion request's handle is not kept.
 */
package com.alravik.android.content.news.articles

import com.alravik.android.content.CancelableRequest
import com.alravik.android.content.ContentRetrievalListener
import com.alravik.android.content.ContentRetriever.CachePolicy
import com.alravik.android.content.news.articles.entities.AssetGallery
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.impl.ArticleImpl
import com.alravik.android.content.news.articles.impl.ContentImpl
import com.alravik.android.content.news.articles.impl.PromoImpl
import java.io.IOException

/**
 * Optionally retrieves a [Content]'s children, if nested hydration is
 * requested, before passing the content to [listener].
 */
internal class ContentHydrator(
    val isProd: Boolean,
    val siteCode: String,
    val cacheKey: String?,
    val caching: CachePolicy,
    val cacheTime: Long,
    val mainThreadCallback: Boolean,
    val includeSubassets: Boolean,
    val requireComplete: Boolean,
    val listener: ContentRetrievalListener<Content>
) : ContentRetrievalListener<ContentImpl>, CancelableRequest {

    var content: Content? = null
    var cancelable: CancelableRequest? = null

    override fun cancel() {
        cancelable?.cancel()
    }

    override fun isCanceled(): Boolean {
        return if (cancelable != null) {
            cancelable!!.isCanceled
        } else false
    }

    override fun onResponse(data: ContentImpl?) {
        if (data != null) {
            // Articles whose url contains "/in-depth/" are stored in content wrapped as PromoImpl.
            // The listener and the child loads still receive the unwrapped data.
            content = if (data.url?.contains("/in-depth/") == true && data is ArticleImpl) {
                PromoImpl(data)
            } else {
                data
            }

            loadExclusion(isProd, data.id, ExclusionListener(data))

            // Unlike the asset path, gallery content is forwarded whatever the flags. Other
            // content is forwarded when includeSubassets is false, assets is non-empty, or
            // assetIds is empty. For example, includeSubassets true with assets null and assetIds
            // [12] leads to loadAssets.
            if (!includeSubassets || data is AssetGallery || data.assets?.isEmpty() == false ||
                data.assetIds.isEmpty()
            ) {
                invokeCallback(
                    mainThreadCallback,
                    ContentHydrationCallback(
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
                false,
                ContentHydrationListener(
                    data,
                    listener
                )
            )
            return
        }

        // Null content is reported as an IOException error.
        onError(IOException("404 - not found"))
    }

    override fun onError(e: Exception) {
        invokeCallback(mainThreadCallback) { listener.onError(e) }
    }
}
