/*
 * Provides an abstract base for a section front's news list, built on NewsListViewModel, along
 * with the item types that fill that list. Subclasses own the item list and report where special
 * elements sit, while this class finds ad items by their ad count. At construction it takes the
 * section cst from the feed and looks up the front configuration for the current navigation
 * module. It then sizes the personalized module list from that configuration. Property
 * initializers run in declaration order, so navModule is assigned before frontConfig reads it, and
 * frontConfig is set before personalizeModuleConfigs uses it.
 */
package com.alravik.android.news.adapter

import android.content.Context

import com.alravik.android.ads.ui.ParamountLayout
import com.alravik.android.content.nav.entities.NavModule
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.entities.ContentFeed
import com.alravik.android.content.news.articles.entities.SectionType
import com.alravik.android.news.R
import com.alravik.android.news.entities.FrontConfig
import com.alravik.android.news.entities.FrontElementType
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.entities.targeting.Template
import com.alravik.android.news.entities.topics.SuggestedTopic
import com.alravik.android.news.personalization.PersonalizeModuleConfig
import com.alravik.android.news.personalization.getCurrentPersonalizedModules
import com.alravik.android.news.ui.activity.ActivityNavigation
import com.alravik.android.news.ui.view.model.NewsListViewModel
import com.alravik.android.news.utils.NavModuleContentLoader

import java.util.HashMap

abstract class SectionNewsListViewModel(context: Context, contentFeed: ContentFeed, navModule: NavModule, navModuleContentLoader: NavModuleContentLoader) : NewsListViewModel(context) {
    val navModule: NavModule = navModule
    /**
     * Copied once from the feed at construction and may be null.
     */
    val cst: String? = contentFeed.sectionCst
    /**
     * paramountMode is a var, so an ad item's layout mode can change after the item is in the
     * list; adUrl stays fixed.
     */
    open class SectionNewsListAdItem(viewType: Int, count: Int, cstParent: String?, adUrl: String?, ssts: String?, paramountMode: ParamountLayout.ParamountMode) : NewsListViewModel.NewsListAdItem(viewType, count, cstParent, ssts) {
        val adUrl: String? = adUrl
        var paramountMode: ParamountLayout.ParamountMode =paramountMode
    }
        open class ConfigurableViewItem(viewType: Int, val template: Template.ConfigurableView) : NewsListViewModel.NewsListItem(viewType)
    /**
     * Subclasses supply the list, and getPositionFromAdCount reads it afresh on each call rather
     * than caching positions.
     */
    abstract override val newsListItems: MutableList<NewsListItem>
    abstract fun getEnhancedFeedbackPosition()  : Int
    abstract fun getPositionFromFrontEmelentType(type: FrontElementType) : Int
    abstract fun containsVideo() : Boolean
    abstract fun getBrandedContentTilePosition()  : Int
    abstract fun getScrollTopPosition() : Int
    /**
     * viewed starts false for every new item; the property initializer first sets caughtUpCount to
     * 0, then init replaces it with the constructor argument.
     */
    open class CaughtUpItem(viewType: Int, caughtUpCount: Int) : NewsListViewModel.NewsListItem(viewType){
        var viewed = false
        var caughtUpCount = 0

        init {
            this.caughtUpCount = caughtUpCount
        }
    }
    open class NewsListHeaderItem(viewType: Int, label: String) : NewsListViewModel.NewsListItem(viewType){
        val label: String = label
    }
    /**
     * Always passes a null front headline to the parent and keeps the given position alongside the
     * content.
     */
    open class NewsListPopularContentItem(viewType: Int, content: Content, sectionType: SectionType? = null, position: Int) : NewsListViewModel.NewsListContentItem(viewType, content, null, sectionType) {
        val position = position
    }
    open class NewsListHeroContentItem(viewType: Int, content: Content, frontHeadline: String?, useHeroNativeSpikes: Boolean, isTallHero: Boolean, isSingleColumn: Boolean) : NewsListViewModel.NewsListContentItem(viewType, content, frontHeadline){
        val heroSpikesEnabled: Boolean = useHeroNativeSpikes
        val isTallHero: Boolean = isTallHero
        val isSingleColumn: Boolean = isSingleColumn
    }
    /**
     * visible defaults to true and is mutable, so a local item can stay in the list while it is
     * hidden.
     */
    open class NewsListLocalContentItem(viewType: Int, content: Content, frontHeadline: String?, sectionType: SectionType? = null, visible: Boolean = true) : NewsListViewModel.NewsListContentItem(viewType, content, frontHeadline, sectionType){
        var visible: Boolean = visible
    }
    /**
     * The only constructor overwrites every default below, so the empty values are never seen by
     * callers.
     */
    open class NewsListTopicsItem : NewsListViewModel.NewsListItem{
        var title: String = ""
        var topics: List<SuggestedTopic> = emptyList()
        var useFeaturedTopicsList: Boolean = false
        var itemCount: Int = 0
        var featuredTopicsTag: String = ""
        constructor(viewType: Int, title: String, topics: List<SuggestedTopic>, useFeaturedList: Boolean, itemCount: Int, featuredTopicsTag: String) : super(viewType) {
            this.title = title
            this.topics = topics
            this.useFeaturedTopicsList = useFeaturedList
            this.itemCount = itemCount
            this.featuredTopicsTag = featuredTopicsTag
        }
    }
    /**
     * Every oembed field may be null; viewed starts false.
     */
    open class NewsListOembedItem(viewType: Int, oembedContentId: String?, oembedDeeplink : String?, oembedHeight : Int?, oembedHtmlUrl : String?) : NewsListViewModel.NewsListItem(viewType){
        val contentId: String? = oembedContentId
        val deeplinkUrl: String? = oembedDeeplink
        val oembedHeight: Int? = oembedHeight
        val htmlUrl: String? = oembedHtmlUrl
        var viewed: Boolean = false
    }

    /** Returns the list position of the ad item with the given ad count, or -1 if there is none. */
    fun getPositionFromAdCount(adCount: Int): Int {
        // Linear scan that returns the first match. For example, with items [content, ad count 1,
        // content, ad count 2] and adCount 2, the result is 3.
        for (i in 0 until newsListItems.size) {
            // Only SectionNewsListAdItem instances match; other item types are skipped even if
            // their ad count is the same.
            if (newsListItems.get(i) is SectionNewsListAdItem && (newsListItems.get(i) as SectionNewsListAdItem).adCount.equals(adCount)) {
                return i
            }
        }
        return -1
    }


    /**
     * Null when there is no current module. Otherwise configs are chosen by the front column count
     * resource and then keyed by navModule.name, and the lookup itself can also yield null.
     */
    val frontConfig: FrontConfig? = if (ActivityNavigation.getCurrentModule() != null) ApplicationConfiguration.getAppConfig(context).getFrontConfigsByColumnCount(context.resources.getInteger(R.integer.numberOfFrontCols)).get(this.navModule.name) else null
    /**
     * With no front config, a count of 0 is requested.
     */
    val personalizeModuleConfigs: List<PersonalizeModuleConfig> = getCurrentPersonalizedModules(context, if (frontConfig != null) frontConfig.personalizedModuleCount else 0)
    /**
     * Starts empty, and nothing in this class writes to it.
     */
    val secondaryFeedPositionsMap: HashMap<FrontElementType, Int> = HashMap()

}
