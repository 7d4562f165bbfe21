/*
 * Turns media content into list items: the first entry becomes a header gloss item and the rest
 * become regular gloss items, each with an optional headline override looked up by content id. The
 * constructor also flags the front as VR when the first entry is a VR video.
 */
package com.alravik.android.news.ui.view.model

import android.content.Context
import android.util.LongSparseArray
import com.alravik.android.content.news.articles.entities.Content

class MediaNewsListViewModel : NewsListViewModel {

  open class ViewTypes {
    companion object {
      const val VIEW_TYPE_HEADER_CONTENT_GLOSS = 0 // Gloss layout for media
      const val VIEW_TYPE_CONTENT_GLOSS = 1 // Gloss layout for media
      const val VIEW_TYPE_VR_FOOTER = 2
    }
  }

  /**
   * Set once in the constructor from the first content item, and later changeable through
   * isVRMediaFront.
   */
  private var vrMediaFront: Boolean = false

  override val newsListItems: MutableList<NewsListItem>

  var isVRMediaFront: Boolean
    get() = vrMediaFront
    set(value) { vrMediaFront = value }

  constructor(context: Context, content: List<Content>, frontHeadlines: LongSparseArray<String>?): super(context) {
    // Only the first item is checked, so a VR video anywhere else does not set the flag.
    vrMediaFront = content.isNotEmpty() && content[0].contentType == Content.ContentType.VRVIDEO
    newsListItems = assembleNewsListItems(content, frontHeadlines)
  }  

  private fun assembleNewsListItems(mediaList: List<Content>,
                                    headlineOverrides: LongSparseArray<String>?): MutableList<NewsListItem> {
    val list = mutableListOf<NewsListItem>()
    if (!mediaList.isEmpty()) {
      // Main media item in gloss view
      list.add(NewsListContentItem(ViewTypes.VIEW_TYPE_HEADER_CONTENT_GLOSS,
                mediaList[0], headlineOverrides?.get(mediaList[0].id))) // headline is optional
      // Footer items at the bottom in a list view
      for (i in 1..<mediaList.size) {
        list.add(NewsListContentItem(ViewTypes.VIEW_TYPE_CONTENT_GLOSS,
                  mediaList[i], headlineOverrides?.get(mediaList[i].id)))
      }
    }
    return list
  }
}
