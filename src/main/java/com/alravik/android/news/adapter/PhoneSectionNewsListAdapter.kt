/*
 * Feeds a RecyclerView on phone section fronts from a PhoneSectionNewsListViewModel, whose
 * newsListItems list supplies both the row positions and the integer view types.
 * onCreateViewHolder turns each view type into a holder class, and onBindViewHolder casts the item
 * at the same position to the item class that holder expects, so an item's view type and its class
 * must stay in step. Methods that change the list edit newsListItems first and then send the
 * matching notify call, so RecyclerView positions keep following the list. Load more swaps the
 * trailing tile for a header, the new posts and interleaved ads, and registers each new ad view
 * type in adViewTypes before the rebind.
 */
package com.alravik.android.news.adapter

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.alravik.android.ads.AdUtility
import com.alravik.android.ads.ui.ParamountLayout
import com.alravik.android.content.ContentRetrievalListener
import com.alravik.android.content.ContentRetriever
import com.alravik.android.content.nav.entities.NavModule
import com.alravik.android.content.news.articles.populateContent
import com.alravik.android.content.news.articles.entities.AssetGallery
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.entities.ContentFeed
import com.alravik.android.news.R
import com.alravik.android.news.entities.FrontElementType
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.entities.targeting.TargetingConfiguration
import com.alravik.android.news.impl.targeting.TargetingConfigModuleImpl
import com.alravik.android.news.impl.targeting.TargetingConfigurationImpl
import com.alravik.android.news.impl.targeting.module_components.AnalyticsImpl
import com.alravik.android.news.ui.activity.ActivityNavigation
import com.alravik.android.news.ui.fragment.NewsListFragment
import com.alravik.android.news.ui.fragment.SectionNewsListFragment
import com.alravik.android.news.ui.presenters.SectionNewsListPresenter
import com.alravik.android.news.ui.view.ActionViewTemplate
import com.alravik.android.news.ui.view.AdFreeInlineView
import com.alravik.android.news.ui.view.EnhancedFeedbackViewModel
import com.alravik.android.news.ui.view.FeaturedTopicsFrontView
import com.alravik.android.news.ui.view.FrontArticle
import com.alravik.android.news.ui.view.FrontCaughtUpView
import com.alravik.android.news.ui.view.FrontContentViewModel
import com.alravik.android.news.ui.view.FrontGallery
import com.alravik.android.news.ui.view.FrontGlossArticle
import com.alravik.android.news.ui.view.FrontHeroArticle
import com.alravik.android.news.ui.view.LoadMoreView
import com.alravik.android.news.ui.view.PersonalizeContentView
import com.alravik.android.news.ui.view.SlateView
import com.alravik.android.news.ui.view.frontmodule.IconStatusUpdateRegistrationListener
import com.alravik.android.news.ui.view.frontmodule.PersonalizeModule
import com.alravik.android.news.ui.view.frontmodule.ScoresModule
import com.alravik.android.news.ui.view.frontmodule.WeatherModule
import com.alravik.android.news.ui.view.model.NewsListViewModel
import com.alravik.android.news.ui.view.model.PhoneSectionNewsListViewModel
import com.alravik.android.news.usertracking.RealmDb
import com.alravik.android.news.utils.AdFreeAccessUtility
import com.alravik.android.news.utils.AnalyticsUtility
import com.alravik.android.news.utils.ApiEnvironmentManager
import com.alravik.android.news.utils.FrontUtilities
import com.alravik.android.news.utils.FrontUtils
import com.alravik.android.news.utils.NavModuleContentLoader
import com.alravik.android.news.utils.Utils
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.doubleclick.PublisherAdView

import java.lang.ref.WeakReference

/**
 * Adapter for section news list view.
 */

class PhoneSectionNewsListAdapter(
    context: Context,
    contentFeed: ContentFeed,
    navModule: NavModule,
    navModuleContentLoader: NavModuleContentLoader,
    sectionNewsListClickListener: SectionNewsListFragment.SectionNewsListClickListener,
    paramountAdRequestListener: AdUtility.ParamountAdRequestListener,
    adInteractionListener: AdUtility.AdInteractionListener,
    iconStatusUpdateRegistrationListener: IconStatusUpdateRegistrationListener,
    emailSubmissionListener: FrontUtilities.EmailSubmissionListener) :
    SectionNewsListAdapter(
        context,
        navModuleContentLoader,
        sectionNewsListClickListener,
        paramountAdRequestListener,
        adInteractionListener,
        iconStatusUpdateRegistrationListener,
        emailSubmissionListener){
    /**
     * One branded tile view shared by every BrandedContentViewHolder, built once in init; because
     * an Android view can have only one parent, setBrandedContentTile detaches it before it is
     * shown again.
     */
    override var brandedContentView: ViewGroup

    /**
     * Owns newsListItems; every position used by this adapter is an index into that list.
     */
    override val model: PhoneSectionNewsListViewModel = PhoneSectionNewsListViewModel(context, contentFeed, navModule, navModuleContentLoader)

    // view types that are rendered as ads
    private val adViewTypes = mutableListOf(9, 10, 11, 12, 34, 35)

    /**
     * Runs after model is set because both steps read it; the load-more tile is appended last,
     * which loadMore relies on when it drops the final item.
     */
    init {

        // Add Load More Posts tile if enabled
        if (isLoadMoreEnabled(context, model.navModule)) {
            // View type 32 is created as a LoadMoreViewHolder in onCreateViewHolder.
            model.newsListItems.add(NewsListViewModel.NewsListItem(32))
        }

        val url = model.navModule.url
        // Built from the section URL, the ad config and model.cst before any holder asks for view
        // type 24.
        brandedContentView = getBrandedContentTile(context, url, ApplicationConfiguration.getAdConfig(context), model.cst)
    }

    /**
     * Detaches the shared tile from its old parent so the holder that binds it can add it again,
     * and sets its ad to full width by 128. It then refreshes only the tile's row when the model
     * knows its position, or the whole list when the model returns -1.
     */
    override fun setBrandedContentTile() {
        if (brandedContentView.parent != null){
            (brandedContentView.parent as ViewGroup).removeView(brandedContentView)
        }

        val publishAdTileView = brandedContentView.findViewById<ViewGroup>(R.id.adViewContainer)
        // The ad container is optional; when present, its first child is cast to PublisherAdView.
        if (publishAdTileView != null){
            ((publishAdTileView as ViewGroup).getChildAt(0) as PublisherAdView).setAdSizes(com.google.android.gms.ads.AdSize(com.google.android.gms.ads.AdSize.FULL_WIDTH, 128))
        }
        val tilePos = model.getBrandedContentTilePosition()
        if (tilePos != -1) {
            notifyItemChanged(tilePos)
        } else {
            notifyDataSetChanged()
        }
    }

    /**
     * A position of -1 means no tile is in the list, so the list is left unchanged.
     */
    override fun removeBrandedContentTile() {
        val tilePos = model.getBrandedContentTilePosition()
        if (tilePos != -1) {
            model.newsListItems.removeAt(tilePos)
            notifyItemRemoved(tilePos)
        }
    }

    /**
     * Maps an ad's count to its list position, stores the new paramount mode on that item and
     * rebinds only that row. The cast expects that position to hold a SectionNewsListAdItem. The
     * mode also decides in onBindViewHolder whether the row is tagged to skip decoration.
     */
    override fun updateParamountAd(paramountMode : ParamountLayout.ParamountMode, adCount : Int){
        val posToFill = model.getPositionFromAdCount(adCount)
        if(posToFill != -1) {
            val newsListAdItem  = model.newsListItems.get(posToFill)
            (newsListAdItem as SectionNewsListViewModel.SectionNewsListAdItem).paramountMode = paramountMode
            notifyItemChanged(posToFill)
        }
    }

    /**
     * The returned position indexes newsListItems, which is also the adapter position.
     */
    override fun getElementTypePosition(type: FrontElementType): Int {
        return model.getPositionFromFrontEmelentType(type)
    }

    /**
     * Returns the index in newsListItems where local section content starts.
     */
    override fun getLocalSectionFirstItemAdapterPosition(): Int {
        return model.getFirstLocalSectionContentPosition()
    }

    /**
     * Paired with the first local position to give the local range used by fadeLocalItems and
     * updateLocalItems.
     */
    override fun getLocalSectionLength(): Int {
        return model.localSectionLength
    }

    /**
     * Removes the item at the first local section position and rebinds every later row, since each
     * of them moves up one place. Example: if model.itemCount is 19 after the removal and the
     * local start is 8, rows 8 through 18 are rebound (count 19 - 8 = 11).
     */
    override fun removeLocalPromo() {
        val tilePos = model.getFirstLocalSectionContentPosition()
        model.newsListItems.removeAt(tilePos)
        notifyItemRemoved(tilePos)
        notifyItemRangeChanged(tilePos, model.itemCount - tilePos)
    }

    /**
     * Same pattern as removeLocalPromo, applied at the enhanced feedback position reported by the
     * model.
     */
    override fun removeEnhancedFeedback() {
        val tilePos = model.getEnhancedFeedbackPosition()
        model.newsListItems.removeAt(tilePos)
        notifyItemRemoved(tilePos)
        notifyItemRangeChanged(tilePos, model.itemCount - tilePos)
    }

    /**
     * Hides local content items in place without removing them, so positions do not shift and the
     * rows keep their space; ContentViewHolder turns visible = false into INVISIBLE. Example:
     * start 5 and length 3 cover indexes 5, 6 and 7.
     */
    fun fadeLocalItems() {
        val range = intArrayOf(model.getFirstLocalSectionContentPosition(), model.getFirstLocalSectionContentPosition() + model.localSectionLength)
        val maxIndex = range[1]
        for (index in range[0] until maxIndex) {
            // Stops early if the computed range runs past the end of the list.
            if (index >= model.newsListItems.size) {
                break
            }
            val item = model.newsListItems[index]
            if (item is SectionNewsListViewModel.NewsListLocalContentItem) {
                item.visible = false
            }
        }

        // The refresh spans localSectionLength + 1 rows from the local start, one row more than
        // the loop touched.
        notifyItemRangeChanged(model.getFirstLocalSectionContentPosition(), model.localSectionLength + 1)
    }

    /**
     * Updates the items that currently represent the local section with the contents of the
     * secondary local feed.
     */
    override fun updateLocalItems() {
        // The secondary local feed can be null. In that case each local item keeps its old
        // content, but is still made visible and has its view type recomputed.
        val secondaryFeed = navModuleContentLoader.getSecondaryFeed(FrontElementType.SECTION_LOCAL.toSectionType())
        val contentList  = secondaryFeed?.contents
        val startPosition = model.getFirstLocalSectionContentPosition()
        val endPosition = startPosition + model.localSectionLength
        for (pos in startPosition until endPosition) {
            // localOffset maps the nth local row to the nth feed entry; rows past the end of the
            // feed's contents keep their current content.
            val localOffset = pos - startPosition
            val item = model.newsListItems[pos]
            if (item is SectionNewsListViewModel.NewsListLocalContentItem) {
                item.visible = true
                if (contentList != null && contentList.size > localOffset) {
                    item.content = contentList[localOffset]
                    // The headline is looked up in the same feed by the id of the content just
                    // assigned.
                    item.frontHeadline = secondaryFeed.contentsFrontHeadlines.get(item.content.id)
                }
                // The view type is recomputed from the front config, so a row whose content kind
                // changed can be rebound with a different holder.
                item.viewType = model.getContentItemViewType(model.frontConfig, item.content)
            }
        }

        // Same span as fadeLocalItems: the local section plus one row.
        notifyItemRangeChanged(model.getFirstLocalSectionContentPosition(), model.localSectionLength + 1)
    }

    /**
     * Maps each integer view type to a holder. Types 4 and 33 share the plain header, 7 and 25
     * share the gloss article, and 6 and 8 differ only in the layout given to FrontArticle. Any
     * type not matched here and not in adViewTypes falls through to a CollapseViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == 4) {
            return SectionHeaderViewHolder(FrontUtilities.getHeaderView(parent))
        } else if (viewType == 33) {
            return SectionHeaderViewHolder(FrontUtilities.getHeaderView(parent))
        } else if (viewType == 3){
            return SectionHeaderLocalViewHolder(FrontUtilities.getSectionHeaderLocalView(parent))
        } else if (viewType == 5) {
            val view = FrontHeroArticle(parent.context)
            return HeroContentViewHolder(view)
        } else if (viewType == 6) {
            val view = FrontArticle(parent.context)
            return ContentViewHolder(view)
        } else if (viewType == 8) {
           val view = FrontArticle(parent.context, R.layout.front_article_popular)
            return ContentViewHolder(view)
        } else if (viewType == 7){
            val view = FrontGlossArticle(parent.context)
            return GlossContentViewHolder(view)
        } else if (viewType == 25){
            val view = FrontGlossArticle(parent.context)
            return GlossContentViewHolder(view)
        } else if (viewType == 26){
            val view = FrontGallery(parent.context)
            return GalleryViewHolder(view, this)
        } else if (viewType == 24) {
            // Hands back the shared branded view rather than inflating a new one, which is why
            // setBrandedContentTile first detaches it from any old parent.
            val view = brandedContentView
            return BrandedContentViewHolder(view)
        } else if (viewType == 13) {
            // Weather and scores holders receive the adapter so they can create one module on it
            // and reuse it afterwards.
            return WeatherViewHolder(parent.context, this)
        } else if (viewType == 14) {
            return ScoresViewHolder(parent.context, this)
        } else if(viewType == 27){
            val personalizeContentView = PersonalizeContentView(parent.context)
            return PersonalizedViewHolder(personalizeContentView, this)
        } else if (viewType == 15) {
            // The newsletter view is wired to emailSubmissionListener and bound through a
            // SimpleViewHolder with no per-item data.
            val view = FrontUtilities.getNewsLetterView(parent.context, emailSubmissionListener)
            return NewsListAdapter.SimpleViewHolder(view)
        } else if (viewType == 16) {
            return DayGalleryViewHolder(parent.context, this)
        } else if (viewType == 18) {
            return LocalPromoViewHolder(FrontUtilities.getLocalPromoView(parent.context))
        } else if (viewType == 19) {
            return LocalErrorViewHolder(FrontUtilities.getLocalErrorView(parent))
        } else if (viewType == 20) {
            return LocalFooterViewHolder(FrontUtilities.getLocalFooterView(parent.context, parent))
        } else if (viewType == 17) {
            return NewsListAdapter.SimpleViewHolder(FrontUtilities.getFooterView(parent.context))
        } else if (viewType == 23) {
            return FrontOembedViewHolder(FrontUtilities.getOembedView(parent.context))
        } else if (viewType == 28) {
            val viewBinder = AdFreeInlineView(context)
            return SectionNewsViewHolder(viewBinder)
        } else if (viewType == 29) {
            // The enhanced feedback template takes its view model from
            // ActionViewTemplate.enhancedViewModel, not from the list item.
            val template = ActionViewTemplate<EnhancedFeedbackViewModel>(parent.context)
            template.viewModel = ActionViewTemplate.enhancedViewModel
            return SectionNewsViewHolder(template)
        } else if (viewType == 30) {
            val caughtUpView = FrontCaughtUpView(parent.context)
            return CaughtUpViewHolder(caughtUpView)
        } else if (viewType == 31) {
            val slate = SlateView(context)
            return ConfigurableViewHolder(slate)
        } else if (viewType == 32) {
            val loadMoreView = LoadMoreView(context)
            return LoadMoreViewHolder(loadMoreView)
        } else if (viewType == 36) {
            val featuredTopicsFrontView = FeaturedTopicsFrontView(context)
            return FeaturedTopicsViewHolder(featuredTopicsFrontView, this)
        } else if (adViewTypes.contains(viewType)) {
            return AdViewHolder(parent)
        } else {
            return NewsListAdapter.CollapseViewHolder(parent.context)
        }
    }

    /**
     * Dispatches on the holder class and casts the item at the same position to the class that
     * holder expects; an item whose view type does not match its class throws ClassCastException
     * here. After binding, it sets itemView.tag, which marks whether the row is decorated.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = model.newsListItems[position]
        if (holder is SectionHeaderViewHolder) {
            holder.bind(item as SectionNewsListViewModel.NewsListHeaderItem)
        } else if(holder is SectionHeaderLocalViewHolder){
            holder.bind(item as SectionNewsListViewModel.NewsListHeaderItem, newsListClickListener)
        } else if (holder is HeroContentViewHolder) {
            holder.bind(item as SectionNewsListViewModel.NewsListHeroContentItem, iconStatusUpdateRegistrationListener, newsListClickListener)
        } else if (holder is ContentViewHolder) {
            // Popular items are tested first: they are also NewsListContentItem, since
            // setClickListeners accepts them, and would otherwise get the general bind.
            if (item is SectionNewsListViewModel.NewsListPopularContentItem) {
                holder.bind(item, iconStatusUpdateRegistrationListener, newsListClickListener)
            } else if (item is NewsListViewModel.NewsListContentItem) {
                holder.bind(item, iconStatusUpdateRegistrationListener, newsListClickListener)
            }
        } else if (holder is GlossContentViewHolder) {
            holder.bind(item as NewsListViewModel.NewsListContentItem, iconStatusUpdateRegistrationListener, newsListClickListener)
        } else if(holder is GalleryViewHolder){
            holder.bind(item as NewsListViewModel.NewsListContentItem)
        } else if(holder is BrandedContentViewHolder){
            holder.bind()
        } else if (holder is AdViewHolder) {
            holder.bind(item as SectionNewsListViewModel.SectionNewsListAdItem, this)
        } else if (holder is WeatherViewHolder) {
            holder.bind()
        } else if (holder is PersonalizedViewHolder){
            holder.bind(item as NewsListViewModel.NewsListPersonalizedContentItem)
        } else if (holder is DayGalleryViewHolder) {
            holder.bind(newsListClickListener)
        } else if (holder is LocalPromoViewHolder) {
            holder.bind(newsListClickListener)
        } else if (holder is LocalFooterViewHolder) {
            holder.bind(newsListClickListener)
        } else if (holder is LocalErrorViewHolder) {
            holder.bind(newsListClickListener)
        } else if(holder is FrontOembedViewHolder){
            // The oembed and SectionNewsViewHolder rows also receive whether their position is
            // listed in the targeting response.
            holder.bind(item as SectionNewsListViewModel.NewsListOembedItem, newsListClickListener, isPositionTargetedContent(position), position)
        } else if(holder is SectionNewsViewHolder){
            holder.bind(isPositionTargetedContent(position), position)
        } else if(holder is ConfigurableViewHolder) {
            holder.bind(item as SectionNewsListViewModel.ConfigurableViewItem)
        } else if(holder is CaughtUpViewHolder) {
            holder.bind(item as SectionNewsListViewModel.CaughtUpItem, newsListClickListener)
        } else if(holder is LoadMoreViewHolder) {
            holder.bind()
        } else if (holder is FeaturedTopicsViewHolder) {
            holder.bind(item as SectionNewsListViewModel.NewsListTopicsItem)
        }

        // The tag is cleared, so the row is decorated, unless the item has view type 3 or 17, is
        // an ad collapsed by its paramount mode, or is the last row; those rows get
        // NO_DECORATION_TAG. The ad cast runs only after isAd returns true, because && stops at
        // the first false operand.
        if (item.viewType != 3 && item.viewType != 17 && !(model.isAd(item.viewType) &&
                    (item as SectionNewsListViewModel.SectionNewsListAdItem).paramountMode === ParamountLayout.ParamountMode.COLLAPSE) && position != itemCount - 1) {
            holder.itemView.tag = null
        } else {
            holder.itemView.tag = "NO_DECORATION_TAG"
        }
    }

    /**
     * True only when a targeting response exists and lists this adapter position; with no
     * response, no position counts as targeted.
     */
    private fun isPositionTargetedContent(pos: Int): Boolean{
        if(model.targetingConfigResponse != null){
            return model.targetingConfigResponse!!.positions.contains(pos)
        }
        return false
    }

    /**
     * Updates the caught-up count and refreshes the caught-up item.
     */
    fun updateCaughtUpCount() {
        // The model updates the stored count first. The first row with view type 30 is then
        // rebound so CaughtUpViewHolder reads the new value; if no such row exists, nothing is
        // notified.
        model.updateCaughtUpCount()

        var catchUpIndex = -1
        for (index in 0 until model.newsListItems.size) {
            if (model.newsListItems[index].viewType == 30) {
                catchUpIndex = index
                break
            }
        }

        if (catchUpIndex >= 0) {
            notifyItemChanged(catchUpIndex)
        }
    }

    /**
     * Drops posts that are already shown, removes the trailing load-more tile and appends a "more
     * stories" header (type 33) followed by the posts. Unless ad-free access is on, an ad goes
     * before every fifth post. Example: 9 new posts give posts 1 to 4, ad, posts 5 to 8, ad, post
     * 9, with the two ads on view types 109 and 110.
     */
    override fun loadMore(contentList: Array<Content>) {
        var posts = filterLoadMoreContent(contentList)
        // pos starts at the number of ad items already listed, so new ads continue that count. It
        // is also the key for the saved paramount state lookup, which falls back to the
        // single-column default.
        var pos = model.newsListItems.filter { it is SectionNewsListViewModel.SectionNewsListAdItem }.size
        // each load-more ad gets its own view type, starting at 109
        var adViewType = 109

        // The last item is taken to be the load-more tile that init appended, so the new content
        // replaces it at the end.
        model.newsListItems.removeAt(model.newsListItems.size-1)

        // Starts at the index where the header is about to go and rises by one per post only; ads
        // inserted between posts do not advance it.
        var loadMorePosition = model.newsListItems.size
        model.newsListItems.add(SectionNewsListViewModel.NewsListHeaderItem(33, context.getString(R.string.more_stories_header)))

        var postIndex = 0

        posts.forEach{
           postIndex++
            // append an ad after every 4 posts
            if(postIndex > 1 && (postIndex-1) % 4 == 0 && !AdFreeAccessUtility.doesAdFreedomRing(context)){
                model.newsListItems.add(SectionNewsListViewModel.SectionNewsListAdItem(
                    adViewType,
                    pos,
                    "homepage",
                    model.navModule.url,
                    "homepage",
                    SectionNewsListPresenter.ParamountTracker.getMostRecentParamountState(pos) ?: ParamountLayout.DEFAULT_PARAMOUNT_MODE_SINGLECOLUMN))

                // Registers the ad's own view type so onCreateViewHolder builds an AdViewHolder
                // for it instead of a CollapseViewHolder.
                adViewTypes.add(adViewType)
                pos++
                adViewType++
            }
            AnalyticsUtility.setLoadMorePosition(it.id, loadMorePosition)
            loadMorePosition++
            model.newsListItems.add(NewsListViewModel.LoadMoreNewsListContentItem(6, it))
        }

        // The full refresh is posted to the current thread's looper rather than run directly, so
        // it happens after this call returns.
        Handler().post({notifyDataSetChanged()})
    }

    /**
     * Keeps a post only when no content item already in the list shares its id, or shares its
     * non-null description. The surviving count is then sent to analytics. Example: an incoming
     * post with the id of a shown item is dropped even if its description differs.
     */
    private fun filterLoadMoreContent(data: Array<Content>): List<Content>{
        return data.filter { dataItem ->
            !model.newsListItems.any {
                // an item is a duplicate if it has the same id or the same description
                (((it as? NewsListViewModel.NewsListContentItem)?.content != null && (it as? NewsListViewModel.NewsListContentItem)?.content?.id == dataItem.id)
                        || (dataItem.description != null && dataItem.description == (it as? NewsListViewModel.NewsListContentItem)?.content?.description))
            }
        }.also {
            AnalyticsUtility.trackLoadMore(context, it.size)
        }
    }

    /**
     * Each bind replaces the hero view's data and every click listener with new ones that close
     * over the new item.
     */
    internal class HeroContentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var frontArticle: FrontHeroArticle = itemView as FrontHeroArticle

        fun bind(data: SectionNewsListViewModel.NewsListHeroContentItem, iconStatusUpdateRegistrationListener: IconStatusUpdateRegistrationListener, sectionNewsListClickListener: SectionNewsListFragment.SectionNewsListClickListener) {

            frontArticle.setHeroSpikesEnabled(data.heroSpikesEnabled)

            // The card type changes only in single-column mode (2 for tall heroes, 1 otherwise);
            // in other modes the recycled view keeps whatever card type it last had.
            if(data.isSingleColumn) {

                if(data.isTallHero) {
                    frontArticle.setCardType(2)
                } else {
                    frontArticle.setCardType(1)
                }
            }

            val viewModel = FrontContentViewModel.Mapper.map(data.content, data.frontHeadline, frontArticle.context,
                FrontContentViewModel.Theme.THEME_LIGHT, FrontContentViewModel.FrontType.HOME)
            // Viewed state comes from RealmDb by content id and is passed to the view for display.
            val isViewed = RealmDb.isViewed(data.content.id)
            frontArticle.setData(viewModel, iconStatusUpdateRegistrationListener, sectionNewsListClickListener, isViewed)
            frontArticle.setContentClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if(data.heroSpikesEnabled) {
                        val spikeArray = data.content.heroSpikes
                    }
                    if(data.isSingleColumn) {
                        // A single-column hero click records the card context as large and not
                        // boosted; the first flag is true for any content that is not TEXT.
                        AnalyticsUtility.setOriginatingFrontCardContext(data.content.contentType != Content.ContentType.TEXT, true, false)
                    }

                    // layoutPosition is read when the click happens, so it reflects the row's
                    // current place rather than its place at bind time.
                    sectionNewsListClickListener.onContentClicked(data.content, v, layoutPosition, data.sectionType)
                }
            })
            frontArticle.setShareClickListener(HeroShareClickListener(sectionNewsListClickListener,data))
            frontArticle.setSaveClickListener(HeroSaveClickListener(sectionNewsListClickListener,data))
            frontArticle.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(view: View) : Boolean {
                    sectionNewsListClickListener.onLongClicked(data.content, view, layoutPosition)
                    return true
                }
            })
        }
    }

    /**
     * Serves both regular and popular content rows; both bind paths finish with the same click
     * wiring.
     */
    internal class ContentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val frontArticle : FrontArticle = itemView as FrontArticle

        fun bind(data: NewsListViewModel.NewsListContentItem, iconStatusUpdateRegistrationListener: IconStatusUpdateRegistrationListener,sectionNewsListClickListener: SectionNewsListFragment.SectionNewsListClickListener) {
            // Layout params and the white background are reset on every bind, because a recycled
            // view may carry other settings.
            frontArticle.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            frontArticle.setBackgroundColor(ContextCompat.getColor(frontArticle.context, R.color.white))

            val viewModel = FrontContentViewModel.Mapper.map(data.content, data.frontHeadline, frontArticle.context,
                FrontContentViewModel.Theme.THEME_LIGHT, FrontContentViewModel.FrontType.HOME, "1_1")
            val isViewed = RealmDb.isViewed(data.content.id)
            frontArticle.setData(viewModel, iconStatusUpdateRegistrationListener, isViewed, "1_1")

            setClickListeners(data, sectionNewsListClickListener, false, false)

            // A hidden local row becomes INVISIBLE rather than GONE, so it keeps its height. Every
            // other item is forced visible, because the recycled view may come from a hidden local
            // row.
            if(data is SectionNewsListViewModel.NewsListLocalContentItem){
                frontArticle.visibility = if(data.visible) View.VISIBLE else View.INVISIBLE
            } else {
                frontArticle.visibility = View.VISIBLE
            }
        }

        fun bind(data: SectionNewsListViewModel.NewsListPopularContentItem, iconStatusUpdateRegistrationListener: IconStatusUpdateRegistrationListener,sectionNewsListClickListener: SectionNewsListFragment.SectionNewsListClickListener) {
            frontArticle.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            frontArticle.setBackgroundColor(ContextCompat.getColor(frontArticle.context, R.color.white))

            // Popular items are mapped with their own data.position instead of a front type.
            val viewModel = FrontContentViewModel.Mapper.map(data.content, data.frontHeadline, frontArticle.context,
                    FrontContentViewModel.Theme.THEME_LIGHT, data.position)
            val isViewed = RealmDb.isViewed(data.content.id)
            frontArticle.setData(viewModel, iconStatusUpdateRegistrationListener, isViewed)
            setClickListeners(data, sectionNewsListClickListener, false, false)
        }

        /**
         * Installs content, save, share and long-click listeners that close over this item;
         * isLarge and isBoosted affect only the analytics card context.
         */
        private fun setClickListeners(data: NewsListViewModel.NewsListContentItem, sectionNewsListClickListener: SectionNewsListFragment.SectionNewsListClickListener, isLarge : Boolean, isBoosted : Boolean) {
            frontArticle.contentClickListener = object : View.OnClickListener {
                override fun onClick(v: View) {
                    AnalyticsUtility.setOriginatingFrontCardContext(data.content.contentType != Content.ContentType.TEXT, isLarge, isBoosted)
                    // Load-more posts report -1 as their position to the click listener; all other
                    // items report adapterPosition at click time.
                    val pos = when (data) {
                        is NewsListViewModel.LoadMoreNewsListContentItem -> -1
                        else -> adapterPosition
                    }
                    sectionNewsListClickListener.onContentClicked(data.content, frontArticle, pos, data.sectionType)
                }
            }
            frontArticle.setSaveClickListener(ContentSaveClickListener(sectionNewsListClickListener,data))
            frontArticle.setShareClickListener(ContentShareClickListener(sectionNewsListClickListener, data))

            frontArticle.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(view: View) : Boolean {
                    sectionNewsListClickListener.onLongClicked(data.content, view, layoutPosition)
                    return true
                }
            })
        }
    }

    /**
     * Gloss rows (view types 7 and 25) share this holder.
     */
    internal class GlossContentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val frontGlossArticle: FrontGlossArticle = itemView as FrontGlossArticle

        fun bind(data: NewsListViewModel.NewsListContentItem,
                 iconStatusUpdateRegistrationListener: IconStatusUpdateRegistrationListener,
                 sectionNewsListClickListener: SectionNewsListFragment.SectionNewsListClickListener) {

            // Style 0 is set on every bind, so a recycled view never keeps another style.
            frontGlossArticle.setStyle(0)

            val viewModel = FrontContentViewModel.Mapper.map(data.content, data.frontHeadline, frontGlossArticle.context,
                FrontContentViewModel.Theme.THEME_LIGHT, FrontContentViewModel.FrontType.HOME)

            frontGlossArticle.setData(viewModel, iconStatusUpdateRegistrationListener)

            setClickListeners(data, sectionNewsListClickListener)
        }

        private fun setClickListeners(data: NewsListViewModel.NewsListContentItem, sectionNewsListClickListener: SectionNewsListFragment.SectionNewsListClickListener) {
            frontGlossArticle.setContentClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // A gloss click always counts as large, and counts as boosted only when the
                    // item's view type is 25.
                    AnalyticsUtility.setOriginatingFrontCardContext(data.content.contentType != Content.ContentType.TEXT, true, data.viewType == 25)
                    sectionNewsListClickListener.onContentClicked(data.content, frontGlossArticle, adapterPosition, data.sectionType)
                }
            })

            frontGlossArticle.setSaveClickListener(GlossSaveClickListener(sectionNewsListClickListener,data))
            frontGlossArticle.setShareClickListener(GlossShareClickListener(sectionNewsListClickListener,data))

            frontGlossArticle.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(view: View) : Boolean {
                    sectionNewsListClickListener.onLongClicked(data.content, view, layoutPosition)
                    return true
                }
            })
        }
    }

    /**
     * The adapter is passed in so the slide fetch can later reach its click listener and its list
     * of inline gallery adapters.
     */
    internal class GalleryViewHolder(itemView: View, private val phoneSectionNewsListAdapter : PhoneSectionNewsListAdapter): RecyclerView.ViewHolder(itemView) {

        private val frontGallery : FrontGallery = itemView as FrontGallery
        fun bind(data: NewsListViewModel.NewsListContentItem) {

            // Work happens only while frontGallery does not hold this item's gallery. A view that
            // already holds it is left as it is on rebind.
            if(frontGallery.data?.id != data.content.id) {

                // The view model is passed into getTopInfo, and its accentColor and topInfo are
                // read afterwards to pick the text colour.
                var viewModel = FrontContentViewModel()
                val topInfo = FrontContentViewModel.Mapper.getTopInfo(data.content.ssts, data.content, viewModel ,
                    Utils.usePremiumLabel(itemView.context, data.content))

                val topInfoTextView = frontGallery.findViewById<TextView>(R.id.top_info)
                // The top info row is updated only when both the text and the view exist;
                // otherwise it keeps whatever an earlier bind left.
                if (topInfo != null && topInfoTextView != null) {
                    topInfoTextView.text = topInfo
                    if(FrontUtils.showOpinionBackgroundColor(frontGallery.context, topInfo.toString())){
                        topInfoTextView.setBackgroundColor(ContextCompat.getColor(frontGallery.context, R.color.opinion_background))
                    } else {
                        topInfoTextView.setBackgroundColor(Color.TRANSPARENT)
                    }
                    val color = FrontContentViewModel.Mapper.getAccentColor(viewModel.accentColor, viewModel.topInfo, frontGallery.context)
                    topInfoTextView.setTextColor(color)
                    topInfoTextView.visibility = View.VISIBLE
                }

                // The cast requires gallery rows to carry AssetGallery content.
                frontGallery.title.text = (data.content as AssetGallery).title

                // Viewed galleries are greyed only when RealmDb's identify-viewed setting is on.
                if(RealmDb.isViewed(data.content.id) && RealmDb.identifyViewedContentEnabled) {
                    frontGallery.title.setTextColor(frontGallery.context.resources.getColor(R.color.viewed_content_grey))
                } else {
                    frontGallery.title.setTextColor(frontGallery.context.resources.getColor(R.color.standard_prominent_text_color))
                }

                val bottomSection = frontGallery.findViewById<View>(R.id.bottom_section)
                bottomSection.visibility = View.VISIBLE

                // Slides are fetched with fresh data preferred. The view is filled only when the
                // response arrives, through GallerySlidesRetriever, using the layoutPosition
                // captured at this moment.
                populateContent(ApiEnvironmentManager.isProduction(frontGallery.context), data.content,
                    caching = ContentRetriever.CachePolicy.PREFER_FRESH,
                    listener = GallerySlidesRetriever(data.content as AssetGallery, frontGallery, layoutPosition, phoneSectionNewsListAdapter))

            }
        }

        /**
         * Holds the adapter through a WeakReference, so a pending fetch does not keep it alive. On
         * a response, if the adapter still exists, it fills the gallery view from the AssetGallery
         * captured at bind and records the view's inner adapter. Errors leave the view as bound.
         */
        private class GallerySlidesRetriever(val assetGallery: AssetGallery, val frontGalleryView : FrontGallery, val pos : Int, phoneSectionNewsListAdapter: PhoneSectionNewsListAdapter): ContentRetrievalListener<Content> {
            val ref: WeakReference<PhoneSectionNewsListAdapter> = WeakReference(phoneSectionNewsListAdapter)

            override fun onResponse(data: Content?) {
                val phoneSectionNewsListAdapter = ref.get()
                if(phoneSectionNewsListAdapter != null){
                    frontGalleryView.setData(assetGallery, pos, frontGalleryView.context, phoneSectionNewsListAdapter.newsListClickListener)
                    phoneSectionNewsListAdapter.inlineGalleryAdapters.add(frontGalleryView.adapter)
                }
            }

            override fun onError(e: Exception?) {}
        }
    }

    /**
     * Wraps the shared branded tile passed in by onCreateViewHolder.
     */
    internal class BrandedContentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val brandedContentView: ViewGroup = itemView as ViewGroup

        /**
         * Fixes the tile at 129 dp high on the standard background and sets the ad inside it to
         * full width by 128, matching setBrandedContentTile.
         */
        fun bind() {
            val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrontUtils.dpToPx(brandedContentView.context, 129))
            brandedContentView.layoutParams = params
            brandedContentView.setBackgroundColor(brandedContentView.context.resources.getColor(R.color.standard_background_color))

            val publishAdTileView = brandedContentView.findViewById<ViewGroup>(R.id.adViewContainer)
            if (publishAdTileView != null) {
                (publishAdTileView.getChildAt(0) as PublisherAdView).setAdSizes(AdSize(AdSize.FULL_WIDTH, 128))
            }
        }

    }

    /**
     * Creates the adapter's weather module only if none exists, so every weather holder reuses the
     * same module; its view is added once to a fresh FrameLayout here, which leaves bind with
     * nothing to do.
     */
    internal class WeatherViewHolder(context : Context, adapter: SectionNewsListAdapter) : RecyclerView.ViewHolder(FrameLayout(context)) {

        private val weatherFrame: FrameLayout = itemView as FrameLayout
        init {
            if (adapter.weatherModule == null) {
                adapter.weatherModule = WeatherModule(weatherFrame.context, adapter.newsListClickListener)
            }
            weatherFrame.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            weatherFrame.addView(adapter.weatherModule?.getView(weatherFrame))
        }

        fun bind() {
        }
    }

    /**
     * Same pattern as WeatherViewHolder. The league comes from the model's front config, which may
     * be null, and is used only when the module is first created.
     */
    internal class ScoresViewHolder(context : Context, adapter: SectionNewsListAdapter) : RecyclerView.ViewHolder(FrameLayout(context)) {

        private val scoresFrame: FrameLayout = itemView as FrameLayout
        init {
            if (adapter.scoresModule == null) {
                adapter.scoresModule = ScoresModule(adapter.model.frontConfig?.scoresLeague, scoresFrame.context, adapter.newsListClickListener)
            }
            scoresFrame.addView(adapter.scoresModule?.getView(scoresFrame))
        }

        fun bind() {
        }
    }

    /**
     * Each bind builds a new PersonalizeModule for the item's config and visible content ids and
     * attaches it to the recycled view.
     */
    internal class PersonalizedViewHolder(itemView: View, val adapter: SectionNewsListAdapter):  RecyclerView.ViewHolder(itemView) {
        val personalizeContentView: PersonalizeContentView = itemView as PersonalizeContentView

        fun bind(data: NewsListViewModel.NewsListPersonalizedContentItem) {

            val context = personalizeContentView.context
            val personalizeModuleConfig = data.personalizeModuleConfig

            //Display PersonalizeContentView
            val personalizeModule = PersonalizeModule(context, personalizeModuleConfig, data.visibleContentIds.toMutableSet<Long?>(), false, adapter.newsListClickListener)
            personalizeModule.setView(personalizeContentView)

            //Set onClick Listener for close button
            personalizeContentView.closeButton.setOnClickListener( object: View.OnClickListener {
                override fun onClick(view: View) {
                    AnalyticsUtility.trackGenericEvent("module|${personalizeModule.analyticsTag}|x", personalizeContentView.context)
                    adapter.model.newsListItems.removeAt(adapterPosition)
                    personalizeContentView.visibility = View.GONE
                    adapter.notifyItemRemoved(adapterPosition)

                    val appConfig = ApplicationConfiguration.getAppConfig(itemView.context)
                    for (config in appConfig.personalizedModuleConfigs) {
                        if (config.title == personalizeContentView.title.text.toString()) {
                            config.enabled = false
                        }
                    }
                }
            })
        }
    }

    /**
     * A count of -1 hides the view. The in-view analytics event fires at most once per item,
     * because the item's viewed flag is set on the first bind.
     */
    internal class CaughtUpViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val caughtUpView: FrontCaughtUpView = itemView as FrontCaughtUpView

        fun bind(data: SectionNewsListViewModel.CaughtUpItem, sectionNewsListClickListener: SectionNewsListFragment.SectionNewsListClickListener) {

            // a count of -1 hides the view
            if(data.caughtUpCount != -1){
                caughtUpView.updateCatchUpCount(data.caughtUpCount)

                if (!data.viewed) {
                    data.viewed = true
                    // Example: count 0 logs "readagain" and count 3 logs "unread"; at tap time,
                    // only counts above 0 log "unread".
                    if (data.caughtUpCount != 0) {
                        AnalyticsUtility.trackGenericEvent("module|caughtup|inview|unread", caughtUpView.context)
                    }
                    else {
                        AnalyticsUtility.trackGenericEvent("module|caughtup|inview|readagain", caughtUpView.context)
                    }
                }

            } else {
                caughtUpView.visibility = View.GONE
            }

            // The click listener is replaced on every bind and always forwards to
            // onCaughtUpViewClicked, even when the count is -1.
            caughtUpView.setListener(View.OnClickListener {
                if (data.caughtUpCount != -1){
                    if (data.caughtUpCount > 0) {
                        AnalyticsUtility.trackGenericEvent("module|caughtup|tap|unread", caughtUpView.context)
                    }
                    else {
                        AnalyticsUtility.trackGenericEvent("module|caughtup|tap|readagain", caughtUpView.context)
                    }
                }
                sectionNewsListClickListener.onCaughtUpViewClicked()
            })
        }
    }

    /**
     * The item's template binds the view. The targeting module for this adapter position, if there
     * is one, then gets an inview event carrying its view analytics tag, the current module name
     * and the position.
     */
    internal class ConfigurableViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(data: SectionNewsListViewModel.ConfigurableViewItem) {
            data.template.onBind(itemView)
            val module = (TargetingConfiguration.getTargetingConfig(itemView.context) as TargetingConfigurationImpl)
                .getModuleByFrontPosition(adapterPosition) as? TargetingConfigModuleImpl
            if(module != null) {
                // Stays empty when no "view" analytics entry has a value; if several match, the
                // last one wins.
                var analyticTag = ""
                module.analytics.forEach {
                    val analytics = it as AnalyticsImpl
                    if(analytics.type.equals("view", false) && analytics.value != null ){
                        analyticTag = analytics.value!!
                    }
                }
                val currentModule = ActivityNavigation.getCurrentModule()
                AnalyticsUtility.trackGenericEvent("module|$analyticTag|inview|${currentModule.name}|${adapterPosition}", itemView.context)
            }

        }
    }



    /**
     * This and the listeners below forward a save or share tap, with the item's content and the
     * tapped view, to the section click listener; they differ only in the item class they hold.
     */
    private class ContentSaveClickListener(private val sectionNewsListClickListener: SectionNewsListFragment.SectionNewsListClickListener,
                                           private val data: NewsListViewModel.NewsListContentItem) : View.OnClickListener {
        override fun onClick(v: View) {
            sectionNewsListClickListener.onSaveClicked(data.content, v)
        }
    }

    private class ContentShareClickListener(private val sectionNewsListClickListener: SectionNewsListFragment.SectionNewsListClickListener,
                                            private val data: NewsListViewModel.NewsListContentItem) : View.OnClickListener {
        override fun onClick(v: View) {
            sectionNewsListClickListener.onShareClicked(data.content, v)
        }
    }

    /**
     * Hero variants take the hero item class used by HeroContentViewHolder.
     */
    private class HeroSaveClickListener(private val sectionNewsListClickListener: SectionNewsListFragment.SectionNewsListClickListener,
                                        private val data: SectionNewsListViewModel.NewsListHeroContentItem) : View.OnClickListener {
        override fun onClick(v: View) {
            sectionNewsListClickListener.onSaveClicked(data.content, v)
        }
    }

    private class HeroShareClickListener(private val sectionNewsListClickListener: SectionNewsListFragment.SectionNewsListClickListener,
                                         private val data: SectionNewsListViewModel.NewsListHeroContentItem) : View.OnClickListener {
        override fun onClick(v: View) {
            sectionNewsListClickListener.onShareClicked(data.content, v)
        }
    }

    /**
     * Gloss variants are wired in GlossContentViewHolder.setClickListeners.
     */
    private class GlossSaveClickListener(private val sectionNewsListClickListener: SectionNewsListFragment.SectionNewsListClickListener,
                                         private val data: NewsListViewModel.NewsListContentItem) : View.OnClickListener {
        override fun onClick(v: View) {
            sectionNewsListClickListener.onSaveClicked(data.content, v)
        }
    }

    private class GlossShareClickListener(private val sectionNewsListClickListener: SectionNewsListFragment.SectionNewsListClickListener,
                                          private val data: NewsListViewModel.NewsListContentItem) : View.OnClickListener {
        override fun onClick(v: View) {
            sectionNewsListClickListener.onShareClicked(data.content, v)
        }
    }
}
