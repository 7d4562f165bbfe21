/*
 * Builds a fixed list of saved-article rows once, at construction, and inserts an ad row after
 * every fifth content item unless AdFreeAccessUtility reports ad-free access. The contents pass
 * through FrontUtilities.createContentQueue and are drained in order, each one wrapped as a
 * NewsListContentItem.
 */
package com.alravik.android.news.ui.view.model

import android.content.Context

import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.news.utils.AdFreeAccessUtility
import com.alravik.android.news.utils.FrontUtilities

class SavedArticlesViewModel(context: Context, contents: List<Content>): SimpleNewsListViewModel(context) {
    class Constants {
        companion object {
            const val AD_FREQUENCY = 5
            const val AD_SSTS = "saved"
            const val AD_CST = "$AD_SSTS/main"
        }
    }

    override val newsListItems: List<NewsListItem> = assembleNewsItemsList(contents)

    private fun assembleNewsItemsList(contents: List<Content>): List<NewsListItem> {
        val newsListItems = mutableListOf<NewsListItem>()
        var contentCount = 0
        var adCount = 0
        val contentQueue = FrontUtilities.createContentQueue(
                contents, context, false)
        val isAdFree = AdFreeAccessUtility.doesAdFreedomRing(context)

        while(contentQueue.size > 0) {
            // An ad goes in before the next item once a multiple of AD_FREQUENCY items has been
            // placed, so with 12 contents ads land after items 5 and 10.
            if(!isAdFree && contentCount > 0 && contentCount % Constants.AD_FREQUENCY == 0) {
                newsListItems.add(NewsListAdItem(
                        3, adCount, Constants.AD_CST, Constants.AD_SSTS))
                adCount++
            }
            val content = contentQueue.poll()
            val contentItem = NewsListContentItem(getContentViewType(content), content)
            newsListItems.add(contentItem)
            contentCount++
        }

        // Adds the final ad that the loop can't place: with exactly 10 contents the loop ends at
        // count 10, and this adds the trailing ad.
        if(!isAdFree && contentCount > 0 && contentCount % Constants.AD_FREQUENCY == 0) {
            newsListItems.add(NewsListAdItem(
                    3, adCount, Constants.AD_CST, Constants.AD_SSTS))
        }

        return newsListItems
    }
}
