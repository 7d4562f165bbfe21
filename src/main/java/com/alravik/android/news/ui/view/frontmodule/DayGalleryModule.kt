/*
 * A front module whose view is a horizontal strip of gallery cards. The first getView builds the
 * strip and starts the asset search, and later calls return that same strip. GalleriesListener
 * receives the answer, stores the galleries and fills the strip, or hides the strip on error.
 * update refills from the stored list without searching again. The listener holds the module only
 * weakly.
 */
package com.alravik.android.news.ui.view.frontmodule

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import com.alravik.android.content.ContentRetrievalListener
import com.alravik.android.content.ContentRetriever
import com.alravik.android.content.news.articles.TAG_SEARCH
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.getDefaultSiteCode
import com.alravik.android.content.news.articles.impl.contentapi.SearchParameters
import com.alravik.android.content.news.articles.loadAssetSearch
import com.alravik.android.news.R
import com.alravik.android.news.ui.fragment.NewsListFragment
import com.alravik.android.news.ui.view.Front
import com.alravik.android.news.ui.view.FrontContentViewModel
import com.alravik.android.news.ui.view.FrontGlossArticle
import com.alravik.android.news.utils.ApiEnvironmentManager
import java.lang.ref.WeakReference

/**
 * "Day in pictures" strip of a front: the photo galleries tagged with one of the front's day
 * gallery tags in the last `days` days, side by side. The galleries are searched once, when the
 * view is first built.
 */
class DayGalleryModule(
    context: Context,
    private val tags: List<String>?,
    private val days: Int,
    private val iconStatusUpdateRegistrationListener: IconStatusUpdateRegistrationListener?,
    newsListClickListener: NewsListFragment.NewsListClickListener?
) : Front.FrontModule(newsListClickListener) {

    /**
     * Only the application context is kept, so the module holds no reference to the context passed
     * in.
     */
    private val appContext = context.applicationContext
    /**
     * Null until the first getView, so update does nothing before then.
     */
    private var view: HorizontalScrollView? = null
    /**
     * Result of the last search; empty before the response and after a null response.
     */
    private var galleries: List<Content> = emptyList()

    override val type: Type
        get() = Type.MULTICONTENT

    fun setNewsListClickListener(listener: NewsListFragment.NewsListClickListener?) {
        newsListClickListener = listener
    }

    override fun getView(container: ViewGroup): View {
        // Returns the cached strip, so a second container gets the same view; FrontGroupingLayout
        // detaches it from its old parent before adding it.
        view?.let { return it }
        val strip = HorizontalScrollView(container.context)
        // The strip's single child is the row that fill reads back with getChildAt(0).
        strip.addView(LinearLayout(container.context))
        view = strip
        // Reached only on the first call, since later calls return above, so the search runs once.
        load()
        return strip
    }

    override fun update(context: Context) {
        view?.let { fill(it) }
    }

    private fun load() {
        // Without tags no search runs, so fill never runs and the strip stays empty but visible.
        if (tags.isNullOrEmpty()) return
        // The age limit is built from days. For example, days = 3 gives "now-3d".
        val parameters = SearchParameters(contentType = Content.PHOTOS, tagIds = tags, noOlderThan = "now-${days}d")
        loadAssetSearch(ApiEnvironmentManager.isProduction(appContext), getDefaultSiteCode(), TAG_SEARCH, parameters,
            ContentRetriever.CachePolicy.PREFER_FRESH, listener = GalleriesListener(this))
    }

    private fun fill(strip: HorizontalScrollView) {
        val row = strip.getChildAt(0) as LinearLayout
        // Cleared so that a refill from update or from a response replaces the cards instead of
        // adding to them.
        row.removeAllViews()
        val width = strip.resources.getDimensionPixelSize(R.dimen.day_gallery_item_width)
        // index is the card's position in the strip and is passed on with each click.
        galleries.forEachIndexed { index, gallery ->
            val card = FrontGlossArticle(strip.context)
            card.setData(FrontContentViewModel.Mapper.map(gallery, null, strip.context,
                FrontContentViewModel.Theme.THEME_DARK, FrontContentViewModel.FrontType.HOME), iconStatusUpdateRegistrationListener)
            // The listener property is read at click time, so a setNewsListClickListener call made
            // after fill still takes effect.
            card.setContentClickListener { v -> newsListClickListener?.onContentClicked(gallery, v, index, sectionType) }
            row.addView(card, LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        // An empty result hides the strip.
        strip.visibility = if (galleries.isEmpty()) View.GONE else View.VISIBLE
    }

    private class GalleriesListener(module: DayGalleryModule) : ContentRetrievalListener<Array<Content>> {
        /**
         * If the module is gone by the time the answer arrives, the answer is dropped.
         */
        private val ref = WeakReference(module)

        override fun onResponse(data: Array<Content>?) {
            val module = ref.get() ?: return
            // Null data counts as no galleries, which hides the strip in fill.
            module.galleries = data?.toList() ?: emptyList()
            module.view?.let { module.fill(it) }
        }

        override fun onError(e: Exception?) {
            // On error the strip is hidden and any stored galleries are left as they are.
            ref.get()?.view?.visibility = View.GONE
        }
    }
}
