/*
 * Base class for list view models, where subclasses supply newsListItems and itemCount counts
 * them. The nested item classes share an integer viewType for the list adapter and carry different
 * payloads: content with an optional headline and section type, personalized-module settings, ad
 * parameters, or a load-more content entry.
 */
package com.alravik.android.news.ui.view.model

import android.content.Context
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.entities.SectionType
import com.alravik.android.news.personalization.PersonalizeModuleConfig

/**
 * itemCount reads newsListItems on each access, so subclasses must initialize newsListItems before
 * it is used.
 */
abstract class NewsListViewModel(val context: Context) {
  abstract val newsListItems: List<NewsListItem>

  val itemCount: Int
      get() = newsListItems.count()

  /**
   * isParamount starts false on every item and is mutable.
   */
  open class NewsListItem(var viewType: Int) {
    var isParamount: Boolean = false
  }

  open class NewsListContentItem : NewsListItem {
    var content: Content
    var frontHeadline: String? = null
    var sectionType: SectionType? = null

    constructor(viewType: Int,
                content: Content,
                frontHeadline: String? = null,
                sectionType: SectionType? = null): super(viewType) {    
        this.content = content
        this.frontHeadline = frontHeadline
        this.sectionType = sectionType          
    }
    
  }

  open class NewsListPersonalizedContentItem(
    viewType : Int,
    val personalizeModuleConfig : PersonalizeModuleConfig,
    val visibleContentIds : Set<Long>
  ) : NewsListItem(viewType)

  open class NewsListAdItem (
    viewType: Int,
    val adCount: Int,
    val cst: String?, val ssts: String?
  ) : NewsListItem(viewType)

  open class LoadMoreNewsListContentItem : NewsListContentItem {
    
    /**
     * A load-more item never carries a front headline, because null is always passed for it.
     */
    constructor(viewType: Int,
                content: Content,
                sectionType: SectionType? = null): super(viewType, content, null, sectionType)
  }

}
