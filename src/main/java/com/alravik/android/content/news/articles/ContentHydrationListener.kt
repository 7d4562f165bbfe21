package com.alravik.android.content.news.articles

import com.alravik.android.content.ContentRetrievalListener
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.impl.AssetImpl
import com.alravik.android.content.news.articles.impl.ContentImpl
import java.io.IOException

/**
 * Receives a content item's assets, puts them into [data] and hands it to [listener] on the main
 * thread; a null list is reported as not found.
 */
internal class ContentHydrationListener(
    val data: ContentImpl,
    val listener: ContentRetrievalListener<Content>
) : ContentRetrievalListener<List<AssetImpl>> {
    override fun onResponse(assets: List<AssetImpl>?) {
        if (assets != null) {
            data.populateAssets(assets)
            invokeCallback(true, ContentHydrationCallback(data) { listener.onResponse(data) })
        } else {
            onError(IOException("404 - not found"))
        }
    }

    override fun onError(e: Exception) = invokeCallback(true) { listener.onError(e) }
}
