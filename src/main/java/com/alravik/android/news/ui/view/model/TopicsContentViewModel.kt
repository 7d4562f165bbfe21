/*
 * Builds a topic content list at construction and lets addContent append more batches to the same
 * mutable list, with an ad row after every followTopicsAdInterval content items. Ads are off when
 * the caller passes adsDisabled, when AdFreeAccessUtility reports ad-free access, or when the
 * interval is zero. Both paths drain a queue from FrontUtilities.createContentQueue in order.
 * addContent picks up its counts from currentContentCount and currentAdCount.
 */
package com.alravik.android.news.ui.view.model

import android.content.Context

import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.utils.AdFreeAccessUtility
import com.alravik.android.news.utils.FrontUtilities

class TopicsContentViewModel(context: Context,
                             content: List<Content>?,
                             adsDisabled: Boolean = false): SimpleNewsListViewModel(context) {
    class Constants {
        companion object {
            const val AD_SSTS = "topics"
            const val AD_CST = AD_SSTS
        }
    }

    private val adInterval: Int =
        ApplicationConfiguration.getAppConfig(context).followTopicsAdInterval

    override val newsListItems: MutableList<NewsListItem>

    /**
     * This is declared after adInterval and before init, so both values are set by the time init
     * builds the list. A zero interval counts as disabled, which keeps the modulo checks from
     * dividing by zero.
     */
    private val adsDisabled: Boolean = adsDisabled || AdFreeAccessUtility.doesAdFreedomRing(context) || adInterval == 0

    init {
        newsListItems = assembleNewsListItems(content)
    }

    private fun assembleNewsListItems(content: List<Content>?): MutableList<NewsListItem> {
        val newsListItems = mutableListOf<NewsListItem>()
        var contentCount = 0
        var adCount = 0

        val contentQueue = FrontUtilities.createContentQueue(content, context, false)

        while(contentQueue.size > 0) {
            if(!adsDisabled && contentCount > 0 && contentCount % adInterval == 0) {
                newsListItems.add(NewsListAdItem(3, adCount, Constants.AD_CST, Constants.AD_SSTS))
                adCount++
            }

            val item = contentQueue.poll()
            newsListItems.add(NewsListContentItem(getContentViewType(item), item))
            contentCount++
        }

        // With an interval of 4 and 8 items, the loop places an ad after item 4, and this adds the
        // one after item 8.
        if(!adsDisabled && contentCount > 0 && contentCount % adInterval == 0) {
            newsListItems.add(NewsListAdItem(3, adCount, Constants.AD_CST, Constants.AD_SSTS))
        }

        return newsListItems
    }

    /**
     * Unlike the first build, this starts from the counts already in the list rather than from
     * zero.
     */
    fun addContent(content: List<Content>) {
        val contentQueue = FrontUtilities.createContentQueue(content, context, false)
        var adCount = currentAdCount
        var contentCount = currentContentCount

        while(contentQueue.size > 0) {
            if(!adsDisabled && contentCount > 0 && contentCount % adInterval == 0) {
                newsListItems.add(NewsListAdItem(3, adCount, Constants.AD_CST, Constants.AD_SSTS))
                adCount++
            }

            val item = contentQueue.poll()
            newsListItems.add(NewsListContentItem(getContentViewType(item), item))
            contentCount++
        }

        if(!adsDisabled && contentCount > 0 && contentCount % adInterval == 0) {
            newsListItems.add(NewsListAdItem(3, adCount, Constants.AD_CST, Constants.AD_SSTS))
        }
    }
}
