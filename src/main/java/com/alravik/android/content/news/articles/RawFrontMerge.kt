package com.alravik.android.content.news.articles

import com.alravik.android.content.ContentRetrievalListener
import com.alravik.android.content.news.articles.impl.contentapi.RawAssetListWrapper
import com.alravik.android.content.news.articles.impl.contentapi.RawFrontWrapper

/**
 * Puts the loaded raw assets into the raw front's modules (as "realContents") and hands the front
 * to [listener] on the main thread.
 */
internal fun hydrateResponseList(front: Map<*, *>, assets: List<Map<*, *>>?, listener: ContentRetrievalListener<Map<*, *>>?) {
    RawFrontWrapper(front).mergeAssets(RawAssetListWrapper(assets ?: emptyList<Map<*, *>>()))
    invokeCallback(true) { listener?.onResponse(front) }
}
