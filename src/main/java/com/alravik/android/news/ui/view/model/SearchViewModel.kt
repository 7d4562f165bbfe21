/*
 * Keeps a mutable list of search result rows that later calls append to or edit in place. An
 * optional section-search row sits at index 0, and a content header can follow it. addContent
 * appends content rows with an ad after every searchConfig.adInterval items, starting from
 * currentContentCount and currentAdCount so the spacing carries on across batches. setSections
 * adds, updates or removes the section row and returns a SectionSearchResultsCodes value that
 * names the change. Each position lookup scans the view types, so it takes time linear in the list
 * size.
 */
package com.alravik.android.news.ui.view.model

import android.content.Context

import com.alravik.android.content.nav.entities.NavModule
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.news.entities.SearchConfig
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.utils.AdFreeAccessUtility
import com.alravik.android.news.utils.FrontUtilities

class SearchViewModel(context: Context): SimpleNewsListViewModel(context) {
    class Constants {
        companion object {
            const val AD_SSTS = "search"
            const val AD_CST = "$AD_SSTS/main"
        }
    }

    class ViewTypes {
        companion object {
            const val VIEW_TYPE_SECTION_SEARCH = 100
            const val VIEW_TYPE_CONTENT_HEADER = 101
        }
    }

    class SectionSearchResultsCodes {
        companion object {
            const val REMOVED = 0
            const val CHANGED = 1
            const val INSERTED = 2
            const val NO_CHANGE = 3
        }
    }

    val searchConfig: SearchConfig = ApplicationConfiguration.getAppConfig(context).searchConfig
    override val newsListItems: MutableList<NewsListItem> = mutableListOf()

    fun addContent(contents: List<Content>) {
        // An empty batch changes nothing, and that includes the header.
        if(contents.isEmpty()) return

        val sectionSearchPos = sectionSearchPosition
        // The header is added only when a section row exists and no header is there yet, and it
        // goes directly below the section row.
        if (sectionSearchPos > -1 && contentHeaderPosition == -1) {
            newsListItems.add(sectionSearchPos + 1, NewsListItem(ViewTypes.VIEW_TYPE_CONTENT_HEADER))
        }

        val contentQueue = FrontUtilities.createContentQueue(
                contents, context, false)
        var contentCount = currentContentCount
        var adCount = currentAdCount
        // Treating an interval of zero as disabled also keeps the modulo below from dividing by
        // zero, because the checks short-circuit.
        val adsDisabled = (AdFreeAccessUtility.doesAdFreedomRing(context) ||
                searchConfig.adInterval == 0)

        while (contentQueue.size > 0) {
            // The last-item check stops a second ad from following an ad appended at the end of an
            // earlier batch.
            if (!adsDisabled && contentCount > 0 && contentCount % searchConfig.adInterval == 0 &&
                    newsListItems.lastOrNull() !is NewsListAdItem) {
                newsListItems.add(NewsListAdItem(
                        3, adCount, Constants.AD_CST, Constants.AD_SSTS))
                adCount++
            }

            val content = contentQueue.poll()
            newsListItems.add(NewsListContentItem(getContentViewType(content), content))
            contentCount++
        }

        if(!adsDisabled && contentCount > 0 && contentCount % searchConfig.adInterval == 0) {
            newsListItems.add(NewsListAdItem(
                    3, adCount, Constants.AD_CST, Constants.AD_SSTS))
        }
    }

    fun setSections(sections: List<NavModule>): Int {
        val sectionSearchPosition = sectionSearchPosition
        // There are four cases, set by whether sections is empty and whether a section row exists:
        // remove the row, leave the list alone, swap in the new sections, or insert a new row at
        // index 0.
        if (sections.isEmpty() && sectionSearchPosition > -1) {
            newsListItems.removeAt(sectionSearchPosition)
            return SectionSearchResultsCodes.REMOVED
        } else if (sections.isEmpty() && sectionSearchPosition == -1) {
            return SectionSearchResultsCodes.NO_CHANGE
        } else if (sections.isNotEmpty() && sectionSearchPosition > -1) {
            (newsListItems[sectionSearchPosition] as SectionSearchNewsListItem).sections =
                sections
            return SectionSearchResultsCodes.CHANGED
        } else {
            // add it as the very first item in the list
            newsListItems.add(0, SectionSearchNewsListItem(sections))
            return SectionSearchResultsCodes.INSERTED
        }
    }

    class SectionSearchNewsListItem(var sections: List<NavModule>) :
        NewsListItem(ViewTypes.VIEW_TYPE_SECTION_SEARCH)

    val sectionSearchPosition: Int
        get() = getPositionFromViewType(ViewTypes.VIEW_TYPE_SECTION_SEARCH)

    private val contentHeaderPosition: Int
        get() = getPositionFromViewType(ViewTypes.VIEW_TYPE_CONTENT_HEADER)

    /**
     * Returns the index of the first item with the given view type, or -1 when none matches.
     */
    private fun getPositionFromViewType(viewType: Int): Int {
        for (i in newsListItems.indices) {
            val thisItemViewType = newsListItems[i].viewType
            if (thisItemViewType == viewType) {
                return i
            }
        }
        return -1
    }
}
