/*
 * Every row is a FrontGlossArticle, whatever its view type. The card's layout is fixed when it is
 * created, and each bind fills it from DayGalleryListViewModel, which is built from the galleries.
 * Taps, shares and saves go to newsListClickListener. Because that property is a var read inside
 * each lambda, a replaced listener also receives taps on cards that were bound earlier. Binding
 * casts every item to a content item, so the model must hold nothing else.
 */
package com.alravik.android.news.adapter

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.alravik.android.content.news.articles.entities.AssetGallery
import com.alravik.android.news.ui.fragment.NewsListFragment
import com.alravik.android.news.ui.view.FrontContentViewModel
import com.alravik.android.news.ui.view.FrontGlossArticle
import com.alravik.android.news.ui.view.frontmodule.IconStatusUpdateRegistrationListener
import com.alravik.android.news.ui.view.model.DayGalleryListViewModel
import com.alravik.android.news.ui.view.model.NewsListViewModel

/**
 * The galleries of a day-in-pictures front, each as a gloss card.
 */
class DayInPicturesListAdapter(context: Context, galleries: List<AssetGallery>,
                               override var newsListClickListener: NewsListFragment.NewsListClickListener,
                               var iconStatusUpdateRegistrationListener: IconStatusUpdateRegistrationListener) : NewsListAdapter(context) {

    override val model = DayGalleryListViewModel(context, galleries)

    override fun getItemViewType(position: Int): Int = model.newsListItems[position].viewType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val card = FrontGlossArticle(parent.context)
        card.setStyle(0)
        // The column mode is read only when a card is created, so a later change to isTwoColumns
        // reaches only new holders.
        card.setCardType(if (model.isTwoColumns) -2 else -1)
        return NewsListAdapter.SimpleViewHolder(card)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val card = holder.itemView as FrontGlossArticle
        // A model item that is not a NewsListContentItem throws ClassCastException here.
        val item = model.newsListItems[position] as NewsListViewModel.NewsListContentItem
        // Null is passed where the media front passes the item's front headline. The theme is
        // always dark and the front type always media.
        card.setData(FrontContentViewModel.Mapper.map(item.content, null, card.context,
                FrontContentViewModel.Theme.THEME_DARK, FrontContentViewModel.FrontType.MEDIA), iconStatusUpdateRegistrationListener)
        // adapterPosition is read at tap time, so it is RecyclerView.NO_POSITION (-1) if the row
        // has been removed.
        card.setContentClickListener { newsListClickListener.onContentClicked(item.content, it, holder.adapterPosition) }
        card.setShareClickListener { newsListClickListener.onShareClicked(item.content, it) }
        card.setSaveClickListener { newsListClickListener.onSaveClicked(item.content, it) }
    }
}
