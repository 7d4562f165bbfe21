package com.alravik.android.content.news.articles

import com.alravik.android.content.ContentRetrievalListener
import com.alravik.android.content.news.articles.impl.AssetImpl
import java.io.IOException

/**
 * Receives an asset's children, puts them into [data] and hands it to [listener] on the main
 * thread; a null list is reported as not found.
 */
internal class AssetHydrationListener(
    val data: AssetImpl,
    val listener: ContentRetrievalListener<AssetImpl>
) : ContentRetrievalListener<List<AssetImpl>> {
    override fun onResponse(assets: List<AssetImpl>?) {
        if (assets != null) {
            data.populateAssets(assets)
            invokeCallback(true, AssetHydrationCallback(data) { listener.onResponse(data) })
        } else {
            onError(IOException("404 - not found"))
        }
    }

    override fun onError(e: Exception) = invokeCallback(true) { listener.onError(e) }
}
