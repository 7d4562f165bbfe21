/*
 * Listens for a raw front request. A non-null front map has its asset ids pulled out by
 * assetExtractor, and those assets are fetched with RawAssetsRetriever. The front and the fetched
 * assets are then handed to hydrateResponseList together with the outer listener. Every failure,
 * including a null front, reaches the outer listener's onError through invokeCallback on the main
 * thread.
 */
package com.alravik.android.content.news.articles

import com.alravik.android.content.ContentRetrievalListener
import com.alravik.android.content.ContentRetriever
import java.io.IOException

internal class RawFrontHydrator(
        val isProd: Boolean,
        val siteCode: String,
        val cacheKey: String?,
        val caching: ContentRetriever.CachePolicy,
        val cacheTime: Long,
        val listener: ContentRetrievalListener<Map<*, *>>?,
        val assetExtractor: (Map<*, *>) -> List<Long>
) : ContentRetrievalListener<Map<*, *>> {

    override fun onResponse(data: Map<*, *>?) {
        data?.run {
            val assetList = assetExtractor(data)

            RawAssetsRetriever(
                    false,
                    isProd,
                    assetList,
                    siteCode,
                    caching,
                    cacheTime,
                    object : ContentRetrievalListener<List<Map<*, *>>> {
                        override fun onResponse(assets: List<Map<*, *>>?) {
                            hydrateResponseList(data, assets, listener)
                        }

                        override fun onError(e: Exception) {
                            this@RawFrontHydrator.onError(e)
                        }
                    }
            ).load()
            // Returns so that a front that started loading does not also fall through to the
            // not-found error below.
            return
        }
        // A null front is reported as not found.
        onError(IOException("404 - not found"))
    }

    override fun onError(e: Exception) = invokeCallback(mainThreadCallback = true) { listener?.onError(e) }
}
