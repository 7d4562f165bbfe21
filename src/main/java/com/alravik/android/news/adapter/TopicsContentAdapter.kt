/*
 * The adapter builds a TopicsContentViewModel from the content, which may be null, and the ads
 * flag. View types 1, 2 and 3 become the standard, gloss and ad holders inherited from
 * SimpleNewsListAdapter, and any other type becomes a zero-height collapse row. The topic-hat
 * choice is fixed for the adapter's life and applied once per gloss card at creation. Binding goes
 * by the holder's class, and every content click goes to the shared newsListClickListener.
 */
package com.alravik.android.news.adapter

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.news.ui.fragment.NewsListFragment
import com.alravik.android.news.ui.view.FrontGlossArticle
import com.alravik.android.news.ui.view.frontmodule.IconStatusUpdateRegistrationListener
import com.alravik.android.news.ui.view.model.NewsListViewModel
import com.alravik.android.news.ui.view.model.TopicsContentViewModel

/**
 * Stories of followed topics (My Topics, a topic page), with ads between them unless they are
 * disabled. Gloss cards show the story's topic above the headline when useTopicHat is on.
 */
class TopicsContentAdapter(context: Context, content: List<Content>?,
                           newsListClickListener: NewsListFragment.NewsListClickListener,
                           private val iconStatusUpdateRegistrationListener: IconStatusUpdateRegistrationListener,
                           private val useTopicHat: Boolean,
                           adsDisabled: Boolean) : SimpleNewsListAdapter(context, newsListClickListener) {

    /**
     * adsDisabled is used only here, so whether ad rows appear is decided by the model when it is
     * built.
     */
    override val model: TopicsContentViewModel = TopicsContentViewModel(context, content, adsDisabled)


    override fun getItemViewType(position: Int): Int = model.newsListItems[position].viewType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            when (viewType) {
                // gridItemHeight is read at creation, so holders keep the height current when they
                // were made.
                1 -> StandardContentViewHolder(parent.context, gridItemHeight)
                2 -> GlossContentViewHolder(parent.context, gridItemHeight).also {
                    (it.itemView as FrontGlossArticle).setUseTopicHat(useTopicHat)
                }
                // The ad holder is given the parent it will be laid out in.
                3 -> AdViewHolder(parent)
                else -> NewsListAdapter.CollapseViewHolder(parent.context)
            }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A collapse row matches no branch and stays empty. An item whose class disagrees with its
        // holder throws ClassCastException at the cast.
        val item = model.newsListItems[position]
        when (holder) {
            is StandardContentViewHolder -> holder.bind(item as NewsListViewModel.NewsListContentItem, newsListClickListener, iconStatusUpdateRegistrationListener)
            is GlossContentViewHolder -> holder.bind(item as NewsListViewModel.NewsListContentItem, newsListClickListener, iconStatusUpdateRegistrationListener)
            is AdViewHolder -> holder.bind(item as NewsListViewModel.NewsListAdItem, this, position)
        }
    }
}
