/*
 * Drives a RecyclerView for a sectioned news front on tablets, backed by the newsListItems list of
 * a TabletSectionNewsListViewModel that every position, view type and bind reads from.
 * getItemViewType reports a fixed negative type for most items but the position itself for
 * grouping items, so onCreateViewHolder can read that item back and inflate its own grid layout.
 * loadMore swaps the trailing load-more item for a header and fixed-size story groups, and the
 * remove and update methods edit the list in place before notifying. Branded content state is
 * shared between the adapter and GroupingViewHolder through brandedContentAcquired and
 * brandedContentModule, both changed on the main looper.
 */
package com.alravik.android.news.adapter

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.alravik.android.ads.AdUtility
import com.alravik.android.ads.ui.ParamountLayout.ParamountMode
import com.alravik.android.content.nav.entities.NavModule
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.entities.Content.ContentType.PHOTOS
import com.alravik.android.content.news.articles.entities.Content.ContentType.TEXT
import com.alravik.android.content.news.articles.entities.Content.ContentType.VIDEO
import com.alravik.android.content.news.articles.entities.Content.ContentType.VIDEO_PLAYLIST
import com.alravik.android.content.news.articles.entities.ContentFeed
import com.alravik.android.news.R
import com.alravik.android.news.adapter.SectionNewsListViewModel.NewsListHeaderItem
import com.alravik.android.news.adapter.SectionNewsListViewModel.NewsListOembedItem
import com.alravik.android.news.adapter.SectionNewsListViewModel.NewsListTopicsItem
import com.alravik.android.news.adapter.SectionNewsListViewModel.SectionNewsListAdItem
import com.alravik.android.news.entities.FrontElementType
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.ui.fragment.NewsListFragment.NewsListClickListener
import com.alravik.android.news.ui.fragment.SectionNewsListFragment
import com.alravik.android.news.ui.view.ActionViewTemplate
import com.alravik.android.news.ui.view.AdFreeInlineView
import com.alravik.android.news.ui.view.EnhancedFeedbackViewModel
import com.alravik.android.news.ui.view.FeaturedTopicsFrontView
import com.alravik.android.news.ui.view.Front.FrontModule
import com.alravik.android.news.ui.view.LoadMoreView
import com.alravik.android.news.ui.view.ModuleGrouping
import com.alravik.android.news.ui.view.frontgrouping.FrontGroupingLayout
import com.alravik.android.news.ui.view.frontmodule.BrandedContentModule
import com.alravik.android.news.ui.view.frontmodule.CollapseModule
import com.alravik.android.news.ui.view.frontmodule.GlossyModule
import com.alravik.android.news.ui.view.frontmodule.GlossySquareModule
import com.alravik.android.news.ui.view.frontmodule.HeroModule
import com.alravik.android.news.ui.view.frontmodule.IconStatusUpdateRegistrationListener
import com.alravik.android.news.ui.view.frontmodule.PopularModule
import com.alravik.android.news.ui.view.frontmodule.ScoresModule
import com.alravik.android.news.ui.view.frontmodule.StandardModule
import com.alravik.android.news.ui.view.frontmodule.TallModule
import com.alravik.android.news.ui.view.frontmodule.WeatherModule
import com.alravik.android.news.ui.view.frontmodule.ad.FrontAdModule
import com.alravik.android.news.ui.view.model.NewsListViewModel.NewsListItem
import com.alravik.android.news.ui.view.model.TabletSectionNewsListViewModel
import com.alravik.android.news.ui.view.model.TabletSectionNewsListViewModel.GroupingNewsListItem
import com.alravik.android.news.ui.view.model.TabletSectionNewsListViewModel.GroupingViewModel
import com.alravik.android.news.ui.view.model.TabletSectionNewsListViewModel.LoadMoreGroupingViewModel
import com.alravik.android.news.ui.view.model.TabletSectionNewsListViewModel.LoadMoreNewsListItem
import com.alravik.android.news.utils.AdFreeAccessUtility
import com.alravik.android.news.utils.AnalyticsUtility
import com.alravik.android.news.utils.FrontUtilities
import com.alravik.android.news.utils.NavModuleContentLoader
import java.util.Queue

class TabletSectionNewsListAdapter(
    context: Context,
    val contentFeed: ContentFeed,
    navModule: NavModule,
    navModuleContentLoader: NavModuleContentLoader,
    sectionNewsListClickListener: SectionNewsListFragment.SectionNewsListClickListener,
    paramountAdRequestListener: AdUtility.ParamountAdRequestListener,
    adInteractionListener: AdUtility.AdInteractionListener,
    iconStatusUpdateRegistrationListener: IconStatusUpdateRegistrationListener,
    emailSubmissionListener: FrontUtilities.EmailSubmissionListener
) :
    SectionNewsListAdapter(
        context,
        navModuleContentLoader,
        sectionNewsListClickListener,
        paramountAdRequestListener,
        adInteractionListener,
        iconStatusUpdateRegistrationListener,
        emailSubmissionListener
    ) {

    /**
     * Owns newsListItems, whose indices are the adapter positions, so every insertion or removal
     * below is followed by a notify call covering the shifted range.
     */
    override var model: TabletSectionNewsListViewModel =
        TabletSectionNewsListViewModel(context, contentFeed, navModule, navModuleContentLoader)
    /**
     * Built once in init and handed to whichever BrandedContentModule is current, so the same view
     * instance is reused across rebinds.
     */
    override var brandedContentView: ViewGroup
    /**
     * Set only inside the block that setBrandedContentTile posts; getModuleAtPosition checks it so
     * that a BrandedContentModule created after the tile arrived still receives the view.
     */
    var brandedContentAcquired = false
    /**
     * Latest BrandedContentModule built by getModuleAtPosition; setBrandedContentTile and
     * removeBrandedContentTile act on it and do nothing while it is null.
     */
    var brandedContentModule: BrandedContentModule? = null

    init {
        // The load-more item is appended last, after the view model has built its items; loadMore
        // later removes the final element on the assumption that it is this item.
        if (isLoadMoreEnabled(context, model.navModule)) {
            model.newsListItems.add(NewsListItem(-19))
        }

        // Needs model to be initialised first, because it reads the nav module url and cst from
        // it.
        brandedContentView = getBrandedContentTile(
            context,
            model.navModule.url,
            ApplicationConfiguration.getAdConfig(context),
            model.cst
        )
    }

    /**
     * Maps a view type from getItemViewType to a holder. Fixed negative types pick a dedicated
     * view, non-negative types are positions of grouping items, and any other negative type falls
     * through to CollapseViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            -22 -> {
                val featuredTopicsView = FeaturedTopicsFrontView(context)
                FeaturedTopicsViewHolder(featuredTopicsView, this)
            }
            -21 -> {
                val headerView = FrontUtilities.getHeaderView(parent)
                SectionHeaderViewHolder(headerView)
            }
            -20 -> {
                // Picks the load-more grid from the numberOfFrontCols resource: a value of 3 gives
                // the three-column layout, and any other value gives the two-column one.
                val setLayoutId = if (context.resources.getInteger(R.integer.numberOfFrontCols) == 3) {
                    R.layout.front_three_col_8
                } else {
                    R.layout.front_two_col_8
                }
                val loadMoreGroupView = FrontGroupingLayout(parent.context, setLayoutId)
                LoadMoreGroupingViewHolder(loadMoreGroupView)
            }
            -19 -> {
                val loadMoreView = LoadMoreView(context)
                LoadMoreViewHolder(loadMoreView)
            }
            -18 -> {
                if (EnhancedFeedbackViewModel::class != EnhancedFeedbackViewModel::class) {
                    throw IllegalStateException()
                }
                // The template gets the shared enhanced feedback view model before it is wrapped
                // in the generic SectionNewsViewHolder.
                val templateView = ActionViewTemplate<EnhancedFeedbackViewModel>(context)
                templateView.setViewModel(ActionViewTemplate.getEnhancedViewModel())
                SectionNewsViewHolder(templateView)
            }
            -17 -> {
                SectionNewsViewHolder(AdFreeInlineView(context))
            }
            -16 -> {
                ParamountViewHolder(parent)
            }
            -15 -> {
                val oembedView = FrontUtilities.getOembedView(parent.context)
                FrontOembedViewHolder(oembedView)
            }
            -12 -> {
                val footerView = FrontUtilities.getLocalFooterView(parent.context, parent)
                LocalFooterViewHolder(footerView)
            }
            -11 -> {
                val errorView = FrontUtilities.getLocalErrorView(parent)
                LocalErrorViewHolder(errorView)
            }
            -10 -> {
                val promoView = FrontUtilities.getLocalPromoView(parent.context)
                LocalPromoViewHolder(promoView)
            }
            -8 -> {
                val pageFooterView = FrontUtilities.getFooterView(parent.context)
                SimpleViewHolder(pageFooterView)
            }
            -7 -> {
                DayGalleryViewHolder(parent.context, this@TabletSectionNewsListAdapter)
            }
            -6 -> {
                val newsletterView =
                    FrontUtilities.getNewsLetterView(parent.context, emailSubmissionListener)
                SimpleViewHolder(newsletterView)
            }
            -5 -> {
                val localHeaderView = FrontUtilities.getSectionHeaderLocalView(parent)
                SectionHeaderLocalViewHolder(localHeaderView)
            }
            -4 -> {
                val headerView = FrontUtilities.getHeaderView(parent)
                SectionHeaderViewHolder(headerView)
            }
            else -> { // Grouping View
                // A non-negative type is a position echoed by getItemViewType, so the item at that
                // index must be a GroupingNewsListItem or the cast throws ClassCastException. Its
                // groupingViewModel supplies the layout id, so each grouping gets a grid shaped
                // for its own modules.
                if (viewType >= 0) { // Stories modules
                    val groupingViewModel = model.newsListItems[viewType] as GroupingNewsListItem
                    val frontGroupingLayout = FrontGroupingLayout(
                        parent.context,
                        groupingViewModel.groupingViewModel.layoutId
                    )
                    GroupingViewHolder(frontGroupingLayout)
                } else {
                    // Every negative type without a branch above lands here; onBindViewHolder has
                    // no case for CollapseViewHolder, so it is never bound.
                    CollapseViewHolder(context)
                }
            }
        }
    }

    /**
     * Dispatches on the holder's class rather than the view type, and casts the item at the same
     * position to the type that holder expects. A holder class that is not listed is left unbound.
     * Afterwards the item view's decoration tag is set or cleared.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = model.newsListItems[position]
        when (holder) {
            is SectionHeaderViewHolder -> {
                holder.bind(item as NewsListHeaderItem)
            }
            is SectionHeaderLocalViewHolder -> {
                holder.bind(item as NewsListHeaderItem, newsListClickListener)
            }
            is GroupingViewHolder -> {
                holder.bind(item as GroupingNewsListItem, this)
            }
            is LocalPromoViewHolder -> {
                holder.bind(newsListClickListener)
            }
            is LocalFooterViewHolder -> {
                holder.bind(newsListClickListener)
            }
            is LocalErrorViewHolder -> {
                holder.bind(newsListClickListener)
            }
            is FrontOembedViewHolder -> {
                holder.bind(
                    item as NewsListOembedItem,
                    newsListClickListener,
                    false,
                    position
                )
            }
            is ParamountViewHolder -> {
                holder.bind(item as SectionNewsListAdItem, this)
            }
            is DayGalleryViewHolder -> {
                holder.bind(newsListClickListener)
            }
            is SectionNewsViewHolder -> {
                // Both the AdFreeInlineView and the enhanced feedback template arrive here, and
                // neither bind reads the item.
                holder.bind(false, position)
            }
            is LoadMoreViewHolder -> {
                holder.bind()
            }
            is LoadMoreGroupingViewHolder -> {
                // The item carries the stories of one load-more group and the ad count it captured
                // in loadMore.
                holder.bind(item as LoadMoreNewsListItem, this)
            }
            is FeaturedTopicsViewHolder -> {
                holder.bind(item as NewsListTopicsItem)
            }
        }
        // Holders are recycled, so every branch either sets the tag or resets it to null;
        // otherwise a view that was once last would keep its tag after moving. Types -5 and -8 are
        // always tagged, and so is a paramount ad in COLLAPSE mode. Anything else is tagged only
        // when it is the last item. For example, with itemCount 12 only position 11 is tagged.
        if (getItemViewType(position) == -5 ||
            getItemViewType(position) == -8) {
            holder.itemView.tag = "NO_DECORATION_TAG"
        } else if (getItemViewType(position) == -16) {
            val paramountItem = item as SectionNewsListAdItem
            if (paramountItem.paramountMode == ParamountMode.COLLAPSE) {
                holder.itemView.tag = "NO_DECORATION_TAG"
            } else if (position != itemCount - 1) {
                holder.itemView.tag = null
            } else {
                holder.itemView.tag = "NO_DECORATION_TAG"
            }
        } else if (position != itemCount - 1) {
            holder.itemView.tag = null
        } else {
            holder.itemView.tag = "NO_DECORATION_TAG"
        }
    }

    /**
     * Items whose stored type is -14, -9 or -2 report their position instead, so a grouping at
     * index 3 reports type 3. Each grouping therefore has its own RecyclerView view type, and a
     * holder inflated with one grouping's layout is not reused at another grouping's position.
     */
    override fun getItemViewType(position: Int): Int {
        val viewType = model.newsListItems[position].viewType
        // These items use their position as view type so onCreateViewHolder can look them up again
        return when (viewType) {
            -14, -9, -2 -> position
            else -> model.newsListItems[position].viewType
        }
    }

    /**
     * Precondition: the last element of newsListItems is the load-more item added in init. It is
     * removed unconditionally, so an empty list would throw. Filtered content is split into groups
     * of modSize and only full groups are kept. For example, 13 stories with modSize 5 yield
     * groups starting at 0 and 5, and the 3 stories left over are dropped. The "more stories"
     * header is added even when no group fits.
     */
    override fun loadMore(contentList: Array<Content>) {
        val filteredData = filterLoadMore(contentList).toMutableList()

        // remove load more button
        model.newsListItems.removeAt(model.newsListItems.size - 1)

        val isAdFree: Boolean = AdFreeAccessUtility.doesAdFreedomRing(context)
        // Stories per load more grouping
        val modSize: Int = if (isAdFree) 6
        else 5
        // Starts at the number of stories already on the front, so analytics positions continue
        // from there while model.contentCount advances in step.
        var loadMoreContentCount = model.contentCount
        model.newsListItems.add(NewsListHeaderItem(-4, context.getString(R.string.more_stories_header)))
        for (i in filteredData.indices step modSize) {
            if (i + modSize <= filteredData.size) {
                // Load more grouping view model
                val groupContent = filteredData.drop(i).take(modSize)
                val loadMoreGroupingViewModel = LoadMoreGroupingViewModel(groupContent)
                // Each group captures the current adCount. The count then advances by one per
                // group only when ads are shown, so each group's ad gets its own count.
                model.newsListItems.add(LoadMoreNewsListItem(loadMoreGroupingViewModel, model.adCount))
                if (!isAdFree) model.adCount += 1 // Load grouping viewModel will have an ad
                // Each story records its running position before both counters advance, so the
                // first new story gets the old contentCount.
                groupContent.forEach { content ->
                    AnalyticsUtility.setLoadMorePosition(content.id, loadMoreContentCount) // Set Load more position for content added
                    model.contentCount++
                    loadMoreContentCount++
                }
            }
        }
        // The full refresh is posted rather than run directly. Handler() without a looper binds to
        // the calling thread's looper, so this must run on a thread that has one.
        Handler().post {
            notifyDataSetChanged()
        }
    }

    /**
     * Keeps only content not already present in any GroupingNewsListItem. A match is an equal id,
     * or an equal description when the incoming description is non-null. The folds visit every
     * item, and || only skips comparisons once a match has been found. The number of stories kept
     * is reported to analytics.
     */
    private fun filterLoadMore(data: Array<Content>): List<Content> {
        return data.filter { content ->
            !model.newsListItems.fold(false) { higherAcc: Boolean, newsListItem: NewsListItem ->
                val groupingViewModel = (newsListItem as? GroupingNewsListItem)?.groupingViewModel
                higherAcc || (groupingViewModel?.content?.values?.fold(false) { lowerAcc: Boolean, contentInGrouping: Content? ->
                    lowerAcc || contentInGrouping?.id == content.id || (content.description != null && contentInGrouping?.description == content.description)
                } ?: false)
            }
        }.also {
            AnalyticsUtility.trackLoadMore(context, it.size)
        }
    }

    override fun getLocalSectionFirstItemAdapterPosition(): Int {
        return model.localPosition
    }

    /**
     * The local section is counted as the single item at model.localPosition.
     */
    override fun getLocalSectionLength(): Int {
        return 1
    }

    /**
     * Removing the item shifts every later item down by one, and grouping view types follow
     * position, so the range from localPosition onward is rebound too. For example, with
     * model.itemCount 20 and localPosition 4, the 16 items from position 4 are refreshed. A
     * localPosition of -1 means there is nothing to remove.
     */
    override fun removeLocalPromo() {
        val localPosition = model.localPosition
        if (localPosition != -1) {
            model.newsListItems.removeAt(localPosition)
            notifyItemRemoved(localPosition)
            notifyItemRangeChanged(
                localPosition,
                model.itemCount - localPosition
            )
        }
    }

    /**
     * Follows the same pattern as removeLocalPromo, with the position taken from the view model. A
     * value of -1 means there is no feedback item.
     */
    override fun removeEnhancedFeedback() {
        val enhancedFeedbackPosition = model.getEnhancedFeedbackPosition()
        if (enhancedFeedbackPosition != -1) {
            model.newsListItems.removeAt(enhancedFeedbackPosition)
            notifyItemRemoved(enhancedFeedbackPosition)
            notifyItemRangeChanged(
                enhancedFeedbackPosition,
                model.itemCount - enhancedFeedbackPosition
            )
        }
    }

    /**
     * Fetches the secondary feed for the local section type and builds a content queue from its
     * contents, which may be null when the loader has no such feed. The queue replaces the content
     * of the grouping at localPosition if that item is a GroupingNewsListItem, and then two items
     * from that position are rebound.
     */
    override fun updateLocalItems() {
        val localFeed: ContentFeed? = navModuleContentLoader.getSecondaryFeed(FrontElementType.SECTION_LOCAL.toSectionType())
        val contentQueue: Queue<Content> =
            FrontUtilities.createContentQueue(
                localFeed?.contents,
                context,
                AdUtility.isBcTileEnabled(context)
            )

        //update local items with the content queue.
        if (model.localPosition != -1) {
            (model.newsListItems[model.localPosition] as? GroupingNewsListItem)?.groupingViewModel?.setNewContentQueue(contentQueue, model)
            notifyItemRangeChanged(model.localPosition, 2)
        }
    }

    /**
     * Stores the new mode in the view model, then rebinds only the position holding the ad with
     * PARAMOUNT_AD_COUNT. onBindViewHolder reads the mode to choose the decoration tag, and
     * ParamountViewHolder reads it to show or hide the header and footer.
     */
    override fun updateParamountAd(paramountMode: ParamountMode, adCount: Int) {
        model.updateParamountMode(paramountMode)
        notifyItemChanged(model.getPositionFromAdCount(FrontAdModule.Constants.PARAMOUNT_AD_COUNT))
    }

    override fun getElementTypePosition(type: FrontElementType): Int {
        return model.getPositionFromFrontEmelentType(type)
    }

    /**
     * Posted to the main looper, so it can be called from any thread. The flag is set first so
     * that a BrandedContentModule built later in getModuleAtPosition also receives
     * brandedContentView. The current module gets the view now, and the tile position is rebound
     * when the view model reports one.
     */
    override fun setBrandedContentTile() {
        Handler(Looper.getMainLooper()).post {
            brandedContentAcquired = true
            brandedContentModule?.setBrandedContentView(brandedContentView)
            model.getBrandedContentTilePosition().let { position -> if (position != -1) notifyItemChanged(position) }
        }
    }

    /**
     * Only asks the current module to update itself on the main thread; brandedContentAcquired
     * keeps its value.
     */
    override fun removeBrandedContentTile() {
        Handler(Looper.getMainLooper()).post {
            brandedContentModule?.update(context)
        }
    }

    /**
     * Declared inner so that bind can read the adapter's model for the section url. Builds one
     * module per story of a load-more group and adds an ad module after the fifth story unless the
     * user is ad-free.
     */
    inner class LoadMoreGroupingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val frontGroupingLayout: FrontGroupingLayout = (itemView as FrontGroupingLayout)
        /**
         * Compared with index + 1, so the ad follows the story at index 4; with 5 stories per
         * group, it closes the group.
         */
        private val AdPosition = 5
        /**
         * Passed as both the third and fourth arguments of FrontAdModule, which the grouping path
         * fills with data.cst and data.ssts.
         */
        private val sst_cst = "homepage"

        fun bind(data: LoadMoreNewsListItem, adapter: TabletSectionNewsListAdapter) {
            val frontModules = mutableListOf<FrontModule>()
            // Photo, video and playlist stories become style-1 GlossyModules, and all others
            // become StandardModules. Only photo modules get a position, which is the holder's
            // adapterPosition; every other module gets -1.
            data.loadMoreGroupingViewModel.contentList.forEachIndexed { index, content ->
                if (listOf(PHOTOS, VIDEO, VIDEO_PLAYLIST).contains(content.contentType)) {
                    frontModules += GlossyModule(
                        itemView.context,
                        content,
                        null,
                        adapter.iconStatusUpdateRegistrationListener,
                        1,
                        null,
                        adapter.newsListClickListener as NewsListClickListener?
                    ).also { it.position = (if(content.contentType == PHOTOS) adapterPosition else -1) }
                } else {
                    frontModules += StandardModule(
                        itemView.context,
                        content,
                        null,
                        adapter.iconStatusUpdateRegistrationListener,
                        adapter.newsListClickListener as NewsListClickListener?
                    ).also {
                        it.position = -1
                    }
                }
                if (!AdFreeAccessUtility.doesAdFreedomRing(itemView.context) && index + 1 == AdPosition) {
                    frontModules += FrontAdModule(
                        itemView.context,
                        data.adCount,
                        sst_cst,
                        sst_cst,
                        model.navModule.url,
                        newsListClickListener = adapter.newsListClickListener as NewsListClickListener?
                    )
                }
            }
            // A new ModuleGrouping is built from freshly created modules on every bind, whereas
            // GroupingViewHolder keeps its modules in the view model.
            frontGroupingLayout.adapter = ModuleGrouping(frontModules)
        }
    }

    /**
     * Binds story groupings whose module list lives in the GroupingViewModel, so modules survive
     * holder recycling and each slot is created only once.
     */
    class GroupingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val frontGroupingLayout: FrontGroupingLayout = (itemView as FrontGroupingLayout)

        fun bind(data: GroupingNewsListItem, adapter: TabletSectionNewsListAdapter) {
            initModules(data.groupingViewModel, adapter)
            frontGroupingLayout.adapter = ModuleGrouping(data.groupingViewModel.modules)
        }

        /**
         * Produces one module per entry of frontModuleConfigList. Slots beyond the current modules
         * list are created by getModuleAtPosition and appended in index order. Existing modules
         * only receive the current click listener and an update call.
         */
        private fun initModules(data: GroupingViewModel, adapter: TabletSectionNewsListAdapter) {
            for (i in data.frontModuleConfigList.indices) {
                if (i >= data.modules.size) {
                    data.modules.add(getModuleAtPosition(data, i, adapter))
                } else {
                    data.modules[i].newsListClickListener = adapter.newsListClickListener as NewsListClickListener?
                    data.modules[i].update(itemView.context)
                }
            }
        }

        /**
         * Chooses the module class from the config type at positionInGrouping and reads content,
         * headline and count from the maps at the same index. A type with no branch keeps the
         * CollapseModule default. The section type is set on the result before returning, except
         * on the early branded-content return.
         */
        private fun getModuleAtPosition(
            data: GroupingViewModel,
            positionInGrouping: Int,
            adapter: TabletSectionNewsListAdapter
        ): FrontModule {
            var frontModule: FrontModule = CollapseModule()
            when (data.frontModuleConfigList[positionInGrouping].type) {
                FrontElementType.STANDARD -> {
                    // The popular layout takes precedence over gloss promotion, and a missing
                    // promotedToGloss entry counts as not promoted.
                    if (data.usePopularLayout) {
                        frontModule = PopularModule(
                            itemView.context,
                            data.content[positionInGrouping],
                            adapter.iconStatusUpdateRegistrationListener,
                            null,
                            adapter.newsListClickListener as NewsListClickListener?,
                            (data.contentCount[positionInGrouping] ?: -1)
                        )
                    } else if (data.promotedToGloss[positionInGrouping] == true) {
                        frontModule = GlossyModule(
                            itemView.context,
                            data.content[positionInGrouping],
                            data.frontHeadlines[data.content[positionInGrouping]?.id],
                            adapter.iconStatusUpdateRegistrationListener,
                            1,
                            data.brandLogoUrl,
                            adapter.newsListClickListener as NewsListClickListener?
                        )
                    } else {
                        frontModule = StandardModule(
                            itemView.context,
                            data.content[positionInGrouping],
                            data.frontHeadlines[data.content[positionInGrouping]?.id],
                            adapter.iconStatusUpdateRegistrationListener,
                            adapter.newsListClickListener as NewsListClickListener?
                        )
                    }
                    // A missing contentCount entry gives the module position -1.
                    frontModule.position = data.contentCount[positionInGrouping] ?: -1
                }
                FrontElementType.GLOSSY -> {
                    // The story that comes first on the front, with contentCount 0, gets gloss
                    // style 1. Any other count, or a missing one, gets style 2.
                    val glossStyle = if (data.contentCount[positionInGrouping] == 0) 1
                    else 2
                    frontModule = GlossyModule(
                        itemView.context,
                        data.content[positionInGrouping],
                        data.frontHeadlines[data.content[positionInGrouping]?.id],
                        adapter.iconStatusUpdateRegistrationListener,
                        glossStyle,
                        data.brandLogoUrl,
                        adapter.newsListClickListener as NewsListClickListener?
                    )
                    frontModule.position = data.contentCount[positionInGrouping] ?: -1
                }
                FrontElementType.SCORES -> {
                    frontModule = ScoresModule(
                        data.scoresLeague,
                        itemView.context,
                        adapter.newsListClickListener
                    )
                    adapter.scoresModule = frontModule
                }
                FrontElementType.WEATHER -> {
                    frontModule = WeatherModule(
                        itemView.context,
                        adapter.newsListClickListener
                    )
                    adapter.refreshWeather()
                    adapter.weatherModule = frontModule
                }
                FrontElementType.AD -> {
                    frontModule = FrontAdModule(
                        itemView.context,
                        data.adCount,
                        data.cst,
                        data.ssts,
                        data.sectionUrl,
                        newsListClickListener = adapter.newsListClickListener as NewsListClickListener?
                    )
                    // Registered in frontAdModules under this holder's adapterPosition, so a later
                    // module created at the same position replaces the entry.
                    adapter.frontAdModules[adapterPosition] = frontModule
                }
                FrontElementType.GLOSSY_SQUARE -> {
                    frontModule = GlossySquareModule(
                        itemView.context,
                        data.content[positionInGrouping],
                        data.frontHeadlines[data.content[positionInGrouping]?.id],
                        adapter.iconStatusUpdateRegistrationListener,
                        adapter.newsListClickListener as NewsListClickListener?
                    )
                    frontModule.position = data.contentCount[positionInGrouping] ?: -1
                }
                FrontElementType.HERO -> {

                    // A null frontConfig turns packaged content off. HeroModule is used when
                    // packaged content is enabled and the story has heroSpikes, or whenever the
                    // story is TEXT. Everything else falls back to a style-1 GlossyModule. The
                    // headline is looked up only for non-null content.
                    val isPackagedContentEnabled = adapter.model.frontConfig?.isPackagedContentEnabled ?: false
                    val content = data.content[positionInGrouping]
                    val headline = if (content != null) data.frontHeadlines[content.id] else null
                    frontModule = if ((isPackagedContentEnabled && content?.heroSpikes != null) || content?.contentType == TEXT)
                        HeroModule(
                            itemView.context,
                            content,
                            headline,
                            adapter.iconStatusUpdateRegistrationListener,
                            isPackagedContentEnabled,
                            false,
                            false,
                            adapter.newsListClickListener as NewsListClickListener?
                        )
                    else GlossyModule(
                        itemView.context,
                        data.content[positionInGrouping],
                        headline,
                        adapter.iconStatusUpdateRegistrationListener,
                        1,
                        data.brandLogoUrl,
                        adapter.newsListClickListener as NewsListClickListener?
                    )
                    frontModule.position = data.contentCount[positionInGrouping] ?: -1
                }
                FrontElementType.POPULAR -> {
                    frontModule = PopularModule(
                        itemView.context,
                        data.content[positionInGrouping],
                        adapter.iconStatusUpdateRegistrationListener,
                        null,
                        adapter.newsListClickListener as NewsListClickListener?,
                        (data.contentCount[positionInGrouping] ?: -1)
                    )
                    frontModule.position = data.contentCount[positionInGrouping] ?: -1
                }
                FrontElementType.TALL -> {
                    frontModule = TallModule(
                        itemView.context,
                        data.content[positionInGrouping],
                        data.frontHeadlines[data.content[positionInGrouping]?.id],
                        adapter.iconStatusUpdateRegistrationListener,
                        adapter.newsListClickListener as NewsListClickListener?
                    )
                    frontModule.position = data.contentCount[positionInGrouping] ?: -1
                }
                FrontElementType.BRANDED_CONTENT -> {

                    // When branded content is requested, the module becomes
                    // adapter.brandedContentModule. If setBrandedContentTile has already run, the
                    // view is attached now; otherwise it is attached when that method's posted
                    // block runs. This path returns directly, so sectionType is not set on the
                    // module.
                    if(data.requestBrandedContent) {
                        frontModule = BrandedContentModule(
                            itemView.context,
                            null,
                            data.content[positionInGrouping]
                        )
                        if (adapter.brandedContentAcquired) {
                            frontModule.setBrandedContentView(adapter.brandedContentView)
                        }
                        frontModule.position = data.contentCount[positionInGrouping] ?: -1
                        adapter.brandedContentModule = frontModule
                        return frontModule
                    } else {
                        // Without a branded request, the slot is filled the same way as a STANDARD
                        // slot: popular layout first, then gloss promotion, then a StandardModule.
                        frontModule = if (data.usePopularLayout) {
                            PopularModule(
                                itemView.context,
                                data.content[positionInGrouping],
                                adapter.iconStatusUpdateRegistrationListener,
                                null,
                                adapter.newsListClickListener as NewsListClickListener?,
                                (data.contentCount[positionInGrouping] ?: -1)
                            )
                        } else if (data.promotedToGloss[positionInGrouping] == true) {
                            GlossyModule(
                                itemView.context,
                                data.content[positionInGrouping],
                                data.frontHeadlines[data.content[positionInGrouping]?.id],
                                adapter.iconStatusUpdateRegistrationListener,
                                1,
                                data.brandLogoUrl,
                                adapter.newsListClickListener as NewsListClickListener?
                            )
                        } else {
                            StandardModule(
                                itemView.context,
                                data.content[positionInGrouping],
                                data.frontHeadlines[data.content[positionInGrouping]?.id],
                                adapter.iconStatusUpdateRegistrationListener,
                                adapter.newsListClickListener as NewsListClickListener?
                            )
                        }
                        frontModule.position = data.contentCount[positionInGrouping] ?: -1
                    }
                }
                else -> {
                }
            }
            frontModule.sectionType = data.sectionType
            return frontModule
        }
    }

    /**
     * Binds the shared ad content through AdViewHolder, then applies the standard background. The
     * header and footer are shown only in PARAMOUNT mode; any other mode, COLLAPSE included, hides
     * both.
     */
    class ParamountViewHolder(parent: ViewGroup) : AdViewHolder(parent) {
        override fun bind(
            data: SectionNewsListAdItem,
            adapter: SectionNewsListAdapter
        ) {
            super.bind(data, adapter)
            paramountLayout.setBackgroundColor(paramountLayout.resources.getColor(R.color.standard_background_color))
            if (data.paramountMode == ParamountMode.PARAMOUNT) {
                header.visibility = View.VISIBLE
                footer.visibility = View.VISIBLE
            } else {
                header.visibility = View.GONE
                footer.visibility = View.GONE
            }
        }
    }
}
