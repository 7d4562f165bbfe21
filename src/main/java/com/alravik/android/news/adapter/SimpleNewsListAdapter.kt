/*
 * Supplies the view holders a news-list adapter uses to show content cards and ad rows in a
 * RecyclerView, leaving the adapter itself abstract and requiring its model to be a
 * SimpleNewsListViewModel. Content holders map each item into a FrontContentViewModel and send
 * clicks, saves and shares to the shared NewsListClickListener. Ad holders store one FrontAdModule
 * per ad count in the adapter's frontAdModules, so a row that is bound again reuses its module.
 * When an ad request reports back, the holder sets the matching item's paramount flag and, if an
 * ad was retrieved, redraws the list; a collapsed ad is removed from the model's list by position.
 */
package com.alravik.android.news.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.alravik.android.ads.AdUtility
import com.alravik.android.content.news.articles.entities.Article
import com.alravik.android.content.news.articles.entities.AssetGallery
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.entities.Promo
import com.alravik.android.content.news.articles.entities.Video
import com.alravik.android.content.news.articles.entities.VideoPlaylist
import com.alravik.android.content.news.articles.entities.VrVideo
import com.alravik.android.news.R
import com.alravik.android.news.ui.fragment.NewsListFragment
import com.alravik.android.news.ui.view.FrontArticle
import com.alravik.android.news.ui.view.FrontContentViewModel
import com.alravik.android.news.ui.view.FrontGlossArticle
import com.alravik.android.news.ui.view.HideAdDialogView
import com.alravik.android.news.ui.view.frontmodule.IconStatusUpdateRegistrationListener
import com.alravik.android.news.ui.view.frontmodule.ad.FrontAdModule
import com.alravik.android.news.ui.view.model.NewsListViewModel
import com.alravik.android.news.ui.view.model.SimpleNewsListViewModel
import com.alravik.android.news.usertracking.RealmDb
import com.alravik.android.news.utils.AnalyticsUtility

/**
 * Composite adapter to display main content and news ads. Main content is shown via the [model].
 */

abstract class SimpleNewsListAdapter(context: Context, override var newsListClickListener: NewsListFragment.NewsListClickListener) : NewsListAdapter(context) {
    /**
     * Callbacks for each content kind and for the save, share and promo actions; onPromoClicked
     * accepts a null promo.
     */
    interface ContentClickListener {
        fun onArticleClicked(article: Article)
        fun onGalleryClicked(gallery: AssetGallery)
        fun onVideoClicked(video: Video)
        fun onVideoPlaylistClicked(videoPlaylist: VideoPlaylist)
        fun onVRVideoClicked(vrVideo: VrVideo)
        fun onSaveClicked(content: Content, view: View)
        fun onShareClicked(content: Content)
        fun onPromoClicked(promo: Promo?)
    }

    /**
     * On tablets rows get the fixed pixel height from simple_news_list_module_height, truncated by
     * toInt; on phones rows wrap their content.
     */
    val gridItemHeight: Int = if (context.resources.getBoolean(R.bool.isTablet))
        context.resources.getDimension(R.dimen.simple_news_list_module_height).toInt() else
        ViewGroup.LayoutParams.WRAP_CONTENT

    /**
     * Narrowed so the ad callbacks can call getPositionFromAdCount on the model.
     */
    override abstract val model: SimpleNewsListViewModel

    /**
     * The item view is a FrontArticle built in code, not inflated, and viewHeight becomes its
     * layout height, so WRAP_CONTENT lets the card size itself.
     */
    open class StandardContentViewHolder(context: Context, viewHeight: Int) : RecyclerView.ViewHolder(FrontArticle(context)) {
        protected val frontArticleView = itemView as FrontArticle

        init {
            frontArticleView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, viewHeight)
            frontArticleView.hideChatter()
        }

        fun bind(data: NewsListViewModel.NewsListContentItem, newsListClickListener: NewsListFragment.NewsListClickListener,
                 iconStatusUpdateRegistrationListener: IconStatusUpdateRegistrationListener) {
            // Light theme, TOPIC front and the crop from getCropToUse; the viewed state is read
            // from RealmDb at bind time, so a card viewed later shows as viewed only after it is
            // bound again.
            val model = FrontContentViewModel.Mapper.map(data.content, data.frontHeadline, itemView.context,
                    FrontContentViewModel.Theme.THEME_LIGHT, FrontContentViewModel.FrontType.TOPIC, getCropToUse(itemView.context))
            frontArticleView.setData(
                    model,
                    iconStatusUpdateRegistrationListener,
                    RealmDb.isViewed(data.content.id)
            )
            // On phones analytics records the originating front card context before the click is
            // forwarded. The first flag is false for TEXT and EXTERNAL_URL and true for any other
            // type. Tablets record nothing. adapterPosition is read when the click happens, so it
            // reflects later moves and can be NO_POSITION while the row is being removed.
            frontArticleView.setContentClickListener {
                if (data.content.contentType != Content.ContentType.TEXT &&
                        data.content.contentType != Content.ContentType.EXTERNAL_URL) {
                    if (! itemView.context.resources.getBoolean(R.bool.isTablet)) {
                        AnalyticsUtility.setOriginatingFrontCardContext(true, false, false)
                    }
                }
                else if (! itemView.context.resources.getBoolean(R.bool.isTablet)) {
                    AnalyticsUtility.setOriginatingFrontCardContext(false, false, false)
                }
                newsListClickListener.onContentClicked(data.content, itemView, adapterPosition)
            }
            frontArticleView.setSaveClickListener { view ->
                newsListClickListener.onSaveClicked(data.content, view)
            }
            frontArticleView.setShareClickListener {
                newsListClickListener.onShareClicked(data.content, it)
            }
        }

        /**
         * Tablets get "4_3" and phones "1_1"; the string is passed to the mapper as the crop.
         */
        private fun getCropToUse(context: Context): String {
            return when(context.resources.getBoolean(R.bool.isTablet)) {
                true -> "4_3"
                false -> "1_1"
            }
        }
    }

    /**
     * Unlike the standard holder, this one uses the dark theme, passes no crop or viewed state and
     * records no analytics on click.
     */
    open class GlossContentViewHolder(context: Context, viewHeight: Int) : RecyclerView.ViewHolder(FrontGlossArticle(context)) {
        protected val frontGlossArticleView = itemView as FrontGlossArticle

        init {
            frontGlossArticleView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, viewHeight)
        }

        fun bind(data: NewsListViewModel.NewsListContentItem, newsListClickListener: NewsListFragment.NewsListClickListener,
                 iconStatusUpdateRegistrationListener: IconStatusUpdateRegistrationListener) {
            val model = FrontContentViewModel.Mapper.map(data.content, data.frontHeadline, itemView.context,
                    FrontContentViewModel.Theme.THEME_DARK, FrontContentViewModel.FrontType.TOPIC)
            frontGlossArticleView.setData(
                    model,
                    iconStatusUpdateRegistrationListener
            )
            frontGlossArticleView.setContentClickListener {
                newsListClickListener.onContentClicked(data.content, itemView, adapterPosition)
            }
            frontGlossArticleView.setSaveClickListener { view ->
                newsListClickListener.onSaveClicked(data.content, view)
            }
            frontGlossArticleView.setShareClickListener {
                newsListClickListener.onShareClicked(data.content, it)
            }
        }
    }

    /**
     * The ad layout is inflated without being attached to the parent, because RecyclerView
     * attaches holder views itself.
     */
    open class AdViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.search_results_ad_layout, parent, false)) {
        /**
         * Set in bind; bind must run before either listener below is invoked, because reading an
         * unset lateinit property throws.
         */
        protected lateinit var adapter: SimpleNewsListAdapter

        /**
         * Created once per holder with no item data; the listener finds its row through the
         * adapter only when it is called.
         */
        val adInteractionListener = object : AdUtility.AdInteractionListener() {
            override fun collapseAd(adCount: Int) {
                // While the holder has no adapter position this does nothing. Otherwise the ad row is removed
                // from the model and the adapter is told, so the rows after it shift up.
                val pos = adapterPosition
                if (pos != RecyclerView.NO_POSITION) {
                    (adapter.model.newsListItems as MutableList).removeAt(pos)
                    (adapter).notifyItemRemoved(pos)
                }
            }
        }

        /**
         * A retrieved ad, paramount or not, sets the item's flag and redraws every row, so the
         * next bind picks the matching hide-ad dialog; a failed request clears the flag without
         * redrawing.
         */
        val paramountAdRequestListener = object : AdUtility.ParamountAdRequestListener {
            override fun onParamountAdRetrieved(adCount: Int) {
                adapter.updateParamountMode(true, adCount)
                adapter.notifyDataSetChanged()
            }
            override fun onNonParamountAdRetrieved(adCount: Int) {
                adapter.updateParamountMode(false, adCount)
                adapter.notifyDataSetChanged()
            }
            override fun onAdNotRetrieved(adCount: Int) {
                adapter.updateParamountMode(false, adCount)
            }
        }

        fun bind(data: NewsListViewModel.NewsListAdItem, adapter: SimpleNewsListAdapter, position: Int) {
            this.adapter = adapter
            // Modules are cached by adCount, so a recycled or rebound holder reuses the existing
            // module instead of building a new one.
            if (adapter.frontAdModules.get(data.adCount) == null) {
                adapter.frontAdModules.put(data.adCount, getNewAdModule(data))
            }

            val adFrameView = itemView.findViewById<View>(R.id.ad_frame) as ViewGroup
            (adapter.frontAdModules.get(data.adCount) as FrontAdModule?)?.let {
                // A recycled frame may still hold the view of the module it showed before, so that
                // view is cleared before this module's view is added.
                adFrameView.removeAllViews()
                adFrameView.addView(it.getView(adFrameView))
            }

            // Only the standard dialog receives the tablet flag and the extra true argument.
            if (data.isParamount) {
                HideAdDialogView.configureParamount(itemView, getHideAdDialogString())
            }
            else {
                HideAdDialogView.configure(itemView, getHideAdDialogString(), itemView.context.resources.getBoolean(R.bool.isTablet), true)
            }
        }

        /**
         * Subclasses can override this to supply their own module, and getHideAdDialogString to
         * supply their own dialog text.
         */
        open fun getNewAdModule(data: NewsListViewModel.NewsListAdItem): FrontAdModule {
            return FrontAdModule(itemView.context, data.adCount, data.cst, data.ssts)
        }

        open fun getHideAdDialogString(): String = ""
    }

    /**
     * A position of -1 means no list item has that adCount, for example after the ad was
     * collapsed, so nothing changes. Otherwise, if adCount 2 sits at index 7, item 7 gets the
     * flag. The caller decides whether to redraw.
     */
    private fun updateParamountMode(paramount: Boolean, adCount: Int) {
        val position = model.getPositionFromAdCount(adCount)
        if (position == -1) return
        (model.newsListItems[position] as NewsListViewModel.NewsListItem).isParamount = paramount
    }
}
