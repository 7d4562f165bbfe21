/*
 * Adapter for a saved-articles list, built on SimpleNewsListAdapter, that picks a view holder per
 * view type and binds each row from the model's newsListItems. Content rows share one
 * adapter-owned set of content ids that save-button taps toggle. Each bind reads that set to
 * choose the saved or unsaved look, so marks survive view recycling. updateRemovedContentList
 * later prunes ids from the set.
 */
package com.alravik.android.news.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.news.R
import com.alravik.android.news.entities.SavedContent
import com.alravik.android.news.ui.fragment.NewsListFragment
import com.alravik.android.news.ui.view.FrontContentViewModel
import com.alravik.android.news.ui.view.SavedArticle
import com.alravik.android.news.ui.view.SavedGlossArticle
import com.alravik.android.news.ui.view.frontmodule.ad.FrontAdModule
import com.alravik.android.news.ui.view.model.NewsListViewModel
import com.alravik.android.news.ui.view.model.SavedArticlesViewModel
import com.alravik.android.news.usertracking.RealmDb
import com.alravik.android.news.utils.AnalyticsUtility
import com.alravik.android.news.utils.Utils

class SavedArticlesAdapter(context: Context, content: List<Content>, newsListClickListener: NewsListFragment.NewsListClickListener) : SimpleNewsListAdapter(context, newsListClickListener) {
    /**
     * Built from the passed content list; onBindViewHolder indexes its newsListItems directly by
     * adapter position.
     */
    override val model: SavedArticlesViewModel = SavedArticlesViewModel(context, content)
    /**
     * Content ids toggled by save taps. Both content holders receive this same instance by
     * reference. An id present here makes its card show the unsaved appearance on bind.
     */
    private val markedForDeletion: HashSet<Long> = HashSet()

    /**
     * View type 1 maps to a light standard card, 2 to a dark gloss card and 3 to an ad. Any other
     * value yields a collapse holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            when (viewType) {
                1 -> SavedStandardContentViewHolder(parent.context, gridItemHeight)
                2 -> SavedGlossContentViewHolder(parent.context, gridItemHeight)
                3 -> SavedAdViewHolder(parent)
                else -> NewsListAdapter.CollapseViewHolder(parent.context)
            }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = model.newsListItems[position]

        // The holder's class decides the cast of the item. A collapse holder falls through and is
        // not bound. An item whose class does not match its view type throws ClassCastException
        // here.
        when (holder) {
            is SavedStandardContentViewHolder -> holder.bind(item as NewsListViewModel.NewsListContentItem, newsListClickListener, markedForDeletion)
            is SavedGlossContentViewHolder -> holder.bind(item as NewsListViewModel.NewsListContentItem, newsListClickListener, markedForDeletion)
            is SavedAdViewHolder -> holder.bind(item as NewsListViewModel.NewsListAdItem, this, position)
        }
    }

    /**
     * Removes from the marked set every id that SavedContent.containsKey reports. For example,
     * with marks {5, 9} and only 9 found, the marks become {5}.
     */
    fun updateRemovedContentList() {
        // Matches are gathered first and removed afterwards, because removing from the HashSet
        // inside forEach would throw ConcurrentModificationException.
        val removeSet = HashSet<Long>()
        markedForDeletion.forEach { deletionId ->
            if (SavedContent.containsKey(deletionId)) {
                removeSet.add(deletionId)
            }
        }

        markedForDeletion.removeAll(removeSet)
    }

    /**
     * The item view is a SavedArticle sized to full width and the grid item height passed by the
     * adapter.
     */
    class SavedStandardContentViewHolder(context: Context, savedArticleHeight: Int) : RecyclerView.ViewHolder(SavedArticle(context)) {
        private val savedArticleView: SavedArticle = itemView as SavedArticle
        private val time2 = itemView.findViewById<View>(R.id.time2) as TextView

        init {
            savedArticleView?.let {
                it.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, savedArticleHeight)
                it.setBackgroundColor(context.resources.getColor(R.color.white))
            }
        }

        fun bind(data: NewsListViewModel.NewsListContentItem, newsListClickListener: NewsListFragment.NewsListClickListener, markedForDeletion: MutableSet<Long>) {
            val viewModel = FrontContentViewModel.Mapper.map(
                    data.content,
                    null,
                    itemView.context,
                    FrontContentViewModel.Theme.THEME_LIGHT,
                    FrontContentViewModel.FrontType.SAVED_CONTENT
            )

            // Passes the viewed flag from RealmDb so the card can reflect whether the story was
            // already read.
            savedArticleView.setData(viewModel, null, RealmDb.isViewed(data.content.id))
            // Replace the card's time with the saved-stories timestamp
            viewModel.time = Utils.getSavedStoriesTimestamp(data.content.dateModified)

            // A null timestamp leaves time2 with whatever text it already holds.
            if (viewModel.time != null) {
                time2.text = viewModel.time
            }
            savedArticleView?.setContentClickListener(View.OnClickListener {
                // Analytics origin is recorded only on non-tablet devices; the first argument is
                // true for any content type other than TEXT.
                if (!itemView.context.resources.getBoolean(R.bool.isTablet)) {
                    AnalyticsUtility.setOriginatingFrontCardContext(data.content.contentType != Content.ContentType.TEXT, false, false)
                }
                // adapterPosition is read when the click happens, not at bind time, so it reflects
                // the row's current position.
                newsListClickListener.onContentClicked(data.content, it, adapterPosition)
            })
            savedArticleView?.setShareClickListener(View.OnClickListener {
                newsListClickListener.onShareClicked(data.content, it)
            })

            savedArticleView?.setSaveClickListener(View.OnClickListener {
                newsListClickListener.onSaveClicked(data.content, it)
                savedArticleView.toggleSavedState(data.content.id)

                // Each tap flips membership: the first tap adds the id and a second tap removes it
                // again, matching toggleSavedState on the view.
                if (markedForDeletion.contains(data.content.id)) {
                    markedForDeletion.remove(data.content.id)
                } else {
                    markedForDeletion.add(data.content.id)
                }
            })
            // Reapplied on every bind from the shared set, so a recycled view shows the mark of
            // its new item rather than its old one.
            savedArticleView?.setSavedStateAppearance(!markedForDeletion.contains(data.content.id))
        }
    }

    /**
     * Same flow as the standard holder, but with the dark theme, no viewed flag, no analytics
     * call, and binding deferred.
     */
    class SavedGlossContentViewHolder(context: Context, savedArticleHeight: Int) : RecyclerView.ViewHolder(SavedGlossArticle(context)) {
        private val savedArticleView: SavedGlossArticle = itemView as SavedGlossArticle
        private val time2 = itemView.findViewById<View>(R.id.time2) as TextView

        init {
            savedArticleView?.let {
                it.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, savedArticleHeight)
                it.setBackgroundColor(context.resources.getColor(R.color.white))
            }
        }

        fun bind(data: NewsListViewModel.NewsListContentItem, newsListClickListener: NewsListFragment.NewsListClickListener, markedForDeletion: MutableSet<Long>) {
            data.content.let {
                // The card stays invisible while mapping, listeners and appearance are applied in
                // a runnable posted 8 ms later. It becomes visible only at the end of that
                // runnable.
                savedArticleView.visibility = View.INVISIBLE
                savedArticleView.postDelayed({
                    val viewModel = FrontContentViewModel.Mapper.map(
                            it,
                            null,
                            itemView.context,
                            FrontContentViewModel.Theme.THEME_DARK,
                            FrontContentViewModel.FrontType.SAVED_CONTENT
                    )

                    savedArticleView.setData(viewModel, null)
                    // Replace the card's time with the saved-stories timestamp
                    viewModel.time = Utils.getSavedStoriesTimestamp(data.content.dateModified)

                    if (viewModel.time != null) {
                        time2.text = viewModel.time
                    }
                    savedArticleView?.setContentClickListener(View.OnClickListener {
                        newsListClickListener.onContentClicked(data.content, it, adapterPosition)
                    })
                    savedArticleView?.setShareClickListener(View.OnClickListener {
                        newsListClickListener.onShareClicked(data.content, it)
                    })

                    savedArticleView?.setSaveClickListener(View.OnClickListener {
                    // Same toggle rule as the standard card: tapping adds the id if absent and
                    // removes it if present.
                    newsListClickListener.onSaveClicked(data.content, it)
                        savedArticleView.toggleSavedState(data.content.id)

                        if (markedForDeletion.contains(data.content.id)) {
                            markedForDeletion.remove(data.content.id)
                        } else {
                            markedForDeletion.add(data.content.id)
                        }
                    })
                    savedArticleView?.setSavedStateAppearance(!markedForDeletion.contains(data.content.id))
                    savedArticleView.visibility = View.VISIBLE
                }, 8)
            }
        }
    }

    /**
     * Ad row whose module is built from the item's adCount, cst and ssts plus the adapter's ad
     * listeners, with "SavedArticles" as its label.
     */
    class SavedAdViewHolder(parent: ViewGroup) : SimpleNewsListAdapter.AdViewHolder(parent) {
        override fun getNewAdModule(data: NewsListViewModel.NewsListAdItem): FrontAdModule =
                FrontAdModule(itemView.context,
                        data.adCount,
                        data.cst,
                        data.ssts,
                        null,
                        "SavedArticles",
                        null,
                        paramountAdRequestListener,
                        adInteractionListener)

        /**
         * Identifier this holder supplies to the base AdViewHolder for its hide-ad dialog.
         */
        override fun getHideAdDialogString(): String {
            return "savedArticles"
        }
    }
}
