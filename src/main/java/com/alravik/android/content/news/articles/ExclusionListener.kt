package com.alravik.android.content.news.articles

import com.alravik.android.content.ContentRetrievalListener
import com.alravik.android.content.news.articles.entities.Exclusion
import com.alravik.android.content.news.articles.impl.ContentImpl

/**
 * Gives [data] the ad exclusions loaded for it; without them it keeps none.
 */
internal class ExclusionListener(val data: ContentImpl) : ContentRetrievalListener<Exclusion> {
    override fun onResponse(exclusion: Exclusion?) = data.setExclusion(exclusion)

    override fun onError(e: Exception) {
        // the content is shown without exclusions
    }
}
