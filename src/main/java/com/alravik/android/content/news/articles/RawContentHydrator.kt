package com.alravik.android.content.news.articles

import com.alravik.android.content.CancelableRequest
import com.alravik.android.content.ContentRetrievalListener
import com.alravik.android.content.ContentRetriever
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.impl.contentapi.RawContentWrapper

import java.io.IOException

/**
 * Retrieve raw content, hydrate it, then return it as a map.
 */
internal class RawContentHydrator(
    val isProd: Boolean,
    val siteCode: String,
    val caching: ContentRetriever.CachePolicy,
    val cacheTime: Long,
    val mainThreadCallback: Boolean,
    val listener: ContentRetrievalListener<Map<*, *>>
) : ContentRetrievalListener<Map<*, *>>, CancelableRequest {

    /**
     * Holds the asset retriever only once one has been started.
     */
    var cancelable: CancelableRequest? = null

    override fun cancel() {
        cancelable?.cancel()
    }

    override fun isCanceled(): Boolean {
        return cancelable?.isCanceled() ?: false
    }

    /**
     * Invoked when the raw content has been retrieved.
     */
    @Suppress("ReturnCount")
    override fun onResponse(data: Map<*, *>?) {
        data?.let {
            val content = RawContentWrapper(it)
            val ids = content.extractAssetIds()

            // Photo content and content with no asset references are returned at once, without
            // loading assets.
            if (content.getType() == Content.ContentType.PHOTOS || ids.isEmpty()) {
                invokeCallback(mainThreadCallback) {
                    listener.onResponse(it)
                }
            } else {
                // requireAll is false, so single asset failures do not fail the hydration.
                cancelable = RawAssetsRetriever(
                    false,
                    isProd,
                    ids,
                    siteCode,
                    caching,
                    cacheTime,
                    object : ContentRetrievalListener<List<Map<*, *>>> {
                        // Fires once every referenced asset load has finished or been dropped.
                        // The loaded assets go into the raw content under "assets", the key that
                        // parsed content reads its hydrated assets from.
                        override fun onResponse(assets: List<Map<*, *>>?) {
                            @Suppress("UNCHECKED_CAST")
                            (it as MutableMap<String, Any?>)["assets"] = assets
                            invokeCallback(mainThreadCallback) {
                                listener.onResponse(it)
                            }
                        }

                        override fun onError(e: Exception) {
                            // Routed through this hydrator's onError, so the main-thread choice is
                            // applied the same way.
                            this@RawContentHydrator.onError(e)
                        }
                    }
                ).load()
            }
            return
        }

        // Null raw content is reported as not found.
        onError(IOException("404 - not found"))
    }

    override fun onError(e: Exception) {
        invokeCallback(mainThreadCallback) {
            listener.onError(e)
        }
    }
}
