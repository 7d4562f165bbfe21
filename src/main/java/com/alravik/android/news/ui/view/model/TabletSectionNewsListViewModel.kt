/*
 * Builds the whole row list in the constructor through assemble. Stories are drawn from a content
 * queue into story groupings. Before each grouping, every config module whose position is at or
 * below the number of stories placed so far is inserted. Modules still left when the queue is
 * empty go at the end, followed by a footer row when the nav module qualifies. contentCount and
 * adCount run through the build and give each story and ad slot its running number.
 * elementPositions remembers the row of each module type for lookups.
 */
package com.alravik.android.news.ui.view.model

import android.content.Context
import com.alravik.android.ads.ui.ParamountLayout
import com.alravik.android.content.nav.entities.NavModule
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.entities.ContentFeed
import com.alravik.android.content.news.articles.entities.SectionType
import com.alravik.android.news.R
import com.alravik.android.news.adapter.SectionNewsListViewModel
import com.alravik.android.news.entities.FrontElementType
import com.alravik.android.news.entities.FrontModuleConfig
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.ui.presenters.SectionNewsListPresenter
import com.alravik.android.news.ui.view.EnhancedFeedbackViewModel
import com.alravik.android.news.ui.view.Front
import com.alravik.android.news.ui.view.frontmodule.ad.FrontAdModule
import com.alravik.android.news.utils.AdFreeAccessUtility
import com.alravik.android.news.utils.FrontUtilities
import com.alravik.android.news.utils.NavModuleContentLoader
import com.alravik.android.news.utils.UtilNews
import java.util.Queue

/**
 * Model of a multi-column (tablet) front. Stories come in groupings of up to five (plus an ad
 * slot unless ad-free), each one row laid out by a grouping layout: the first grouping leads with
 * a hero, later ones with a gloss card. The front config's other modules (local section, weather,
 * scores...) are placed between groupings at their positions. Row view types: -2 a story grouping,
 * -9 the local grouping, -14 a single-module grouping, the other negatives fixed rows (see
 * TabletSectionNewsListAdapter).
 */
class TabletSectionNewsListViewModel(
    context: Context,
    contentFeed: ContentFeed,
    navModule: NavModule,
    navModuleContentLoader: NavModuleContentLoader
) : SectionNewsListViewModel(context, contentFeed, navModule, navModuleContentLoader) {

    /**
     * One slot of a grouping, filled by a module of this type.
     */
    class ModuleSlot(val type: FrontElementType)

    /**
     * One row of stories or modules: its layout, slot types and ad number, plus section data
     * carried for the modules built from it. The slot maps below are keyed by slot index.
     */
    class GroupingViewModel(
        val layoutId: Int,
        val frontModuleConfigList: List<ModuleSlot>,
        val adCount: Int,
        val cst: String?,
        val ssts: String?,
        val sectionUrl: String?,
        val sectionType: SectionType?,
        val usePopularLayout: Boolean,
        val scoresLeague: String?
    ) {
        /**
         * Modules for the slots; setNewContentQueue clears them when the stories change.
         */
        val modules: MutableList<Front.FrontModule> = mutableListOf()
        /**
         * Only story slots have a key here, so an ad slot has none.
         */
        val content: MutableMap<Int, Content?> = HashMap()
        /**
         * Slot index mapped to the story's running number on the front.
         */
        val contentCount: MutableMap<Int, Int> = HashMap()
        /**
         * Story id mapped to the feed's front headline for it, or null when the feed has none.
         */
        val frontHeadlines: MutableMap<Long?, String?> = HashMap()
        val promotedToGloss: MutableMap<Int, Boolean> = HashMap()
        val brandLogoUrl: String? = null
        val requestBrandedContent = false

        /**
         * Gives the story slots the next stories of the queue; the modules are built again.
         */
        fun setNewContentQueue(queue: Queue<Content>, model: TabletSectionNewsListViewModel) {
            // Only slots that already hold a story take a new one, in slot order. Once the queue
            // runs dry, the remaining slots keep their old story.
            frontModuleConfigList.indices.filter { content.containsKey(it) }.forEach { slot ->
                queue.poll()?.let { content[slot] = it }
            }
            modules.clear()
        }
    }

    class GroupingNewsListItem(viewType: Int, val groupingViewModel: GroupingViewModel) : NewsListItem(viewType)

    class LoadMoreGroupingViewModel(val contentList: List<Content>)

    /**
     * Row with view type -20 that carries its own ad number.
     */
    class LoadMoreNewsListItem(val loadMoreGroupingViewModel: LoadMoreGroupingViewModel, val adCount: Int) : NewsListItem(-20)

    override val newsListItems: MutableList<NewsListItem> = mutableListOf()

    /** Stories placed so far (their count continues through load-more). */
    var contentCount = 0
    /** Ad slots numbered so far. */
    var adCount = 0
    /** Row of the local grouping, -1 when there is none. */
    var localPosition = -1

    /**
     * Column count from resources; 3 selects the three-column layouts and any other value the
     * two-column ones.
     */
    private val columns = context.resources.getInteger(R.integer.numberOfFrontCols)
    /**
     * Read once, when the model is built. It fixes the grouping size and whether ad slots and the
     * paramount ad are added.
     */
    private val isAdFree = AdFreeAccessUtility.doesAdFreedomRing(context)
    private val ssts: String? = contentFeed.ssts
    /**
     * Row index of each module type that added rows, used by getPositionFromFrontEmelentType.
     */
    private val elementPositions = HashMap<FrontElementType, Int>()

    /**
     * Kotlin runs property initializers and init blocks in order, so this block must stay below
     * columns, isAdFree and elementPositions, which assemble reads.
     */
    init {
        assemble(contentFeed, navModuleContentLoader)
    }

    private fun assemble(contentFeed: ContentFeed, loader: NavModuleContentLoader) {
        // A missing or non-positive content length falls back to 23.
        val contentLength = frontConfig?.contentLength?.takeIf { it > 0 } ?: 23
        val queue = FrontUtilities.createContentQueue(contentFeed.contents, contentLength, context, false)
        val moduleConfigs = ArrayList<FrontModuleConfig>(frontConfig?.moduleConfigs ?: emptyList())
        // Sorted so that modules can be placed by position in a single pass.
        FrontUtilities.sortByPosition(moduleConfigs)
        var moduleIndex = 0
        while (queue.isNotEmpty()) {
            // A module at position p goes before the grouping whose stories start at or after p.
            // For example, with five stories per grouping, position 0 lands before the first
            // grouping, and position 3 lands before the second because contentCount jumps from 0
            // to 5.
            while (moduleIndex < moduleConfigs.size && moduleConfigs[moduleIndex].position <= contentCount) {
                addModule(moduleConfigs[moduleIndex++], contentFeed, loader)
            }
            addStoryGrouping(queue, contentFeed)
        }
        // Positions beyond the last story placed are added after all groupings, in order.
        while (moduleIndex < moduleConfigs.size) {
            addModule(moduleConfigs[moduleIndex++], contentFeed, loader)
        }
        if (FrontUtilities.isEligibleForFooter(navModule)) {
            // Footer row with view type -8.
            newsListItems.add(NewsListItem(-8))
        }
    }

    private fun addStoryGrouping(queue: Queue<Content>, contentFeed: ContentFeed) {
        // Takes up to 6 stories when ad-free and 5 otherwise, leaving the rest in the queue for
        // the next grouping.
        val stories = generateSequence { if (queue.isEmpty()) null else queue.poll() }.take(if (isAdFree) 6 else 5).toList()
        // An ad slot is added only with at least two stories, so a single leftover story gets
        // none.
        val hasAd = !isAdFree && stories.size > 1
        val fullLayout = if (columns == 3) R.layout.front_three_col_8 else R.layout.front_two_col_8
        // Five or more stories use the full layout. Fewer get a truncated layout chosen by the
        // column count, the story count and the ad slot.
        val layoutId = if (stories.size >= 5) fullLayout else UtilNews.getTruncatedLayoutId(columns, stories.size, hasAd, fullLayout)
        val slots = stories.indices.map { index ->
            ModuleSlot(when {
                index > 0 -> FrontElementType.STANDARD
                // Only the first slot of the very first grouping is a hero, and not on popular
                // fronts. Every other grouping's first slot is glossy, and the remaining slots are
                // standard.
                contentCount == 0 && !FrontUtilities.isPopularFront(navModule) -> FrontElementType.HERO
                else -> FrontElementType.GLOSSY
            })
        }.toMutableList()
        if (hasAd) slots.add(ModuleSlot(FrontElementType.AD))
        // The ad number is read and then incremented, so the first grouping with an ad gets 0. A
        // grouping without an ad gets -1 and leaves the counter unchanged.
        val grouping = GroupingViewModel(layoutId, slots, if (hasAd) adCount++ else -1, cst, ssts, navModule.url,
            null, FrontUtilities.isPopularFront(navModule), frontConfig?.scoresLeague)
        stories.forEachIndexed { index, story ->
            grouping.content[index] = story
            // Running story number across the front. For example, when the first grouping held
            // five stories, the second grouping's first story gets 5.
            grouping.contentCount[index] = contentCount++
            grouping.frontHeadlines[story.id] = contentFeed.contentsFrontHeadlines?.get(story.id)
        }
        // Story grouping rows use view type -2.
        newsListItems.add(GroupingNewsListItem(-2, grouping))
    }

    /**
     * One-slot grouping with the truncated one-item layout, used for the weather and scores rows.
     */
    private fun singleModuleGrouping(type: FrontElementType) =
        GroupingViewModel(R.layout.front_two_col_truncated_1, listOf(ModuleSlot(type)), -1, cst, ssts, navModule.url,
            null, false, frontConfig?.scoresLeague)

    private fun addModule(config: FrontModuleConfig, contentFeed: ContentFeed, loader: NavModuleContentLoader) {
        val type = config.type
        // Row count before the module, compared afterwards to see whether any row was added.
        val position = newsListItems.size
        when (type) {
            FrontElementType.WEATHER, FrontElementType.SCORES ->
                newsListItems.add(GroupingNewsListItem(-14, singleModuleGrouping(type)))
            FrontElementType.SECTION_LOCAL -> addLocalSection(config, loader)
            FrontElementType.NEWSLETTER -> newsListItems.add(NewsListItem(-6))
            // The day gallery row is added only when the front config has gallery tags.
            FrontElementType.DAY_GALLERY -> if (frontConfig?.dayGalleryTags != null) newsListItems.add(NewsListItem(-7))
            FrontElementType.ENHANCED_FEEDBACK ->
                if (EnhancedFeedbackViewModel.show(context, ApplicationConfiguration.getAppConfig(context).enhancedFeedbackConfig)) {
                    newsListItems.add(NewsListItem(-18))
                }
            FrontElementType.PARAMOUNT -> if (!isAdFree) {
                val adCount = FrontAdModule.Constants.PARAMOUNT_AD_COUNT
                // Reuses the last paramount mode the presenter knows for this ad number, or the
                // single-column default when there is none.
                val mode = SectionNewsListPresenter.getMostRecentParamountState(adCount) ?: ParamountLayout.DEFAULT_PARAMOUNT_MODE_SINGLECOLUMN
                newsListItems.add(SectionNewsListAdItem(-16, adCount, cst, navModule.url, contentFeed.ssts, mode))
            }
            FrontElementType.OEMBED ->
                newsListItems.add(NewsListOembedItem(-15, config.contentId, config.deepLinkUrl, config.height, config.htmlUrl))
            else -> elementPositions.remove(type)
        }
        // Records the first row the module added; a local section in the LOCAL state adds a header
        // first, so its header row is recorded. A later config of the same type overwrites the
        // row.
        if (newsListItems.size > position) elementPositions[type] = position
    }

    private fun addLocalSection(config: FrontModuleConfig, loader: NavModuleContentLoader) {
        // Each local state adds its own rows, and any other state adds none, so no position is
        // recorded for it.
        when (FrontUtilities.getLocalSectionState(context, loader)) {
            FrontUtilities.LocalSectionState.PROMO -> newsListItems.add(NewsListItem(-10))
            FrontUtilities.LocalSectionState.ERROR -> {
                newsListItems.add(NewsListHeaderItem(-5, config.displayName))
                newsListItems.add(NewsListItem(-11))
            }
            FrontUtilities.LocalSectionState.LOCAL -> {
                newsListItems.add(NewsListHeaderItem(-5, config.displayName))
                val feed = loader.getSecondaryFeed(FrontElementType.SECTION_LOCAL.toSectionType())
                val queue = FrontUtilities.createContentQueue(feed?.contents, context, false)
                // The grouping size is the smaller of the configured count and the stories
                // available.
                val count = minOf(config.itemCount, queue.size)
                val grouping = GroupingViewModel(UtilNews.getTruncatedLayoutId(columns, count, false, R.layout.front_two_col_3),
                    List(count) { ModuleSlot(FrontElementType.STANDARD) }, -1, cst, ssts, navModule.url,
                    SectionType.LOCAL, false, null)
                for (slot in 0 until count) {
                    val story = queue.poll()
                    grouping.content[slot] = story
                    // Local stories are numbered from 0 within this grouping, not from the front's
                    // running contentCount.
                    grouping.contentCount[slot] = slot
                    grouping.frontHeadlines[story?.id] = feed?.contentsFrontHeadlines?.get(story?.id ?: 0)
                }
                // Stores how many main stories were placed before the local section.
                secondaryFeedPositionsMap[FrontElementType.SECTION_LOCAL] = contentCount
                // Taken before the add, so it points at the local grouping row itself.
                localPosition = newsListItems.size
                newsListItems.add(GroupingNewsListItem(-9, grouping))
                // Row with view type -12, following the local grouping.
                newsListItems.add(NewsListItem(-12))
            }
            else -> {}
        }
    }

    /**
     * Changes every paramount ad item in place; no rows are added or removed.
     */
    fun updateParamountMode(paramountMode: ParamountLayout.ParamountMode) {
        newsListItems.filterIsInstance<SectionNewsListAdItem>()
            .filter { it.adCount == FrontAdModule.Constants.PARAMOUNT_AD_COUNT }
            .forEach { it.paramountMode = paramountMode }
    }

    /**
     * Row of the first item with view type -18, or -1 when there is none.
     */
    override fun getEnhancedFeedbackPosition(): Int = newsListItems.indexOfFirst { it.viewType == -18 }

    override fun getPositionFromFrontEmelentType(type: FrontElementType): Int = elementPositions[type] ?: -1

    /**
     * True when any story in any grouping, the local grouping included, is a video or a VR video.
     */
    override fun containsVideo(): Boolean = newsListItems.any { item ->
        (item as? GroupingNewsListItem)?.groupingViewModel?.content?.values?.any {
            it?.contentType == Content.ContentType.VIDEO || it?.contentType == Content.ContentType.VRVIDEO
        } ?: false
    }

    override fun getBrandedContentTilePosition(): Int = -1

    /**
     * Row 0 whenever the list has rows, otherwise -1.
     */
    override fun getScrollTopPosition(): Int = if (newsListItems.isEmpty()) -1 else 0
}
