/*
 * Turns a list of galleries into one day-gallery item each, dropping the last item when a
 * two-column layout would otherwise show an even count.
 */
package com.alravik.android.news.ui.view.model

import android.content.Context
import com.alravik.android.content.news.articles.entities.AssetGallery
import com.alravik.android.news.R

class DayGalleryListViewModel(context: Context, galleries: List<AssetGallery>)
  : NewsListViewModel(context) {

  open class ViewTypes {
    companion object {
      const val VIEW_TYPE_DAY_GALLERY = 0
    }
  }

  /**
   * isTwoColumns
   * returns boolean flag representing is two column layout is applicable or not
   */
  val isTwoColumns = context.resources.getBoolean(R.bool.isTablet) &&
                    !context.resources.getBoolean(R.bool.isSmallTabletPortrait)

  override val newsListItems: List<NewsListItem> = assembleNewsListItems(galleries)

  private fun assembleNewsListItems(galleries: List<AssetGallery>): List<NewsListItem> {
    // Four galleries on a two-column tablet give three items; five galleries, or any count on a
    // phone, keep every item.
    val shouldRemoveLast = (galleries.size % 2) == 0 && isTwoColumns

    return mutableListOf<NewsListItem>().apply {
      for(gallery in galleries) {
        add(NewsListContentItem(ViewTypes.VIEW_TYPE_DAY_GALLERY, gallery))
      }
      if (shouldRemoveLast) removeAt(galleries.count() - 1)
    }
  }
  
}
