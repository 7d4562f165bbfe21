/*
 * Reads the type, id and linked asset ids from an untyped content map. Missing or mistyped fields
 * give null, or an empty list for asset ids.
 */
package com.alravik.android.content.news.articles.impl.contentapi

import com.alravik.android.content.news.articles.entities.Content

class RawContentWrapper(private val rawContent: Any) {

    private val contentMap = rawContent as? MutableMap<String, Any?>

    private val assetContainers = (contentMap?.get("links") as? MutableMap<String, Any?>)
            ?.get("assetIds") as? List<Map<String, Any?>>

    /**
     * An asset without a string id becomes 0L, and a non-numeric id string throws
     * NumberFormatException.
     */
    private val assetIds = assetContainers?.map {
        (it["id"] as? String)?.toLong() ?: 0L
    }

    fun extractAssetIds() = assetIds ?: emptyList()

    fun getType() = (contentMap?.get("type") as? String)?.let{ Content.ContentType.fromString(it) }

    fun getId() = (contentMap?.get("id") as? String)?.toLong()
}
