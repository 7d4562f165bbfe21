package com.alravik.android.news.ui.view.model

import android.content.Context
import com.alravik.android.content.news.articles.entities.AssetGallery
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.entities.Video
import com.alravik.android.content.news.articles.entities.VideoPlaylist

/**
 * Model of the plain story lists (saved articles, search, topics): stories and ads. View types:
 * 1 a standard card, 2 a gloss card (galleries and videos), 3 an ad.
 */
abstract class SimpleNewsListViewModel(context: Context) : NewsListViewModel(context) {

    fun getContentViewType(content: Content): Int =
        if (content is AssetGallery || content is Video || content is VideoPlaylist) 2 else 1

    /** Stories in the list so far; added stories continue this count. */
    val currentContentCount: Int
        get() = newsListItems.count { it is NewsListContentItem }

    /** Ads in the list so far, which is the ad count of the next ad. */
    val currentAdCount: Int
        get() = newsListItems.count { it is NewsListAdItem }

    /**
     * Position of the ad item with this ad count, or -1.
     */
    fun getPositionFromAdCount(adCount: Int): Int =
        newsListItems.indexOfFirst { it is NewsListAdItem && it.adCount == adCount }
}
