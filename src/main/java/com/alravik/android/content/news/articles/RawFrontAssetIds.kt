package com.alravik.android.content.news.articles

import com.alravik.android.content.news.articles.impl.contentapi.RawFrontWrapper

/**
 * Utility method for extracting asset IDs from a front structure.
 */
internal object RawFrontAssetIds : (Map<*, *>) -> List<Long> {
    /**
     * A new wrapper is built on every call, and the extraction itself is left to RawFrontWrapper.
     */
    override fun invoke(data: Map<*, *>): List<Long> {
        return RawFrontWrapper(data).extractAssetIds()
    }
}
