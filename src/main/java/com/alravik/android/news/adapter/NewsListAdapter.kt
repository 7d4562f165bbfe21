package com.alravik.android.news.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.alravik.android.news.ui.fragment.NewsListFragment
import com.alravik.android.news.ui.view.frontmodule.ad.FrontAdModule
import com.alravik.android.news.ui.view.model.NewsListViewModel

/**
 * Base of the news list adapters: the rows come from the model, and the ad modules of the list
 * (keyed by the view type or position that placed them) follow the fragment's lifecycle.
 */
abstract class NewsListAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    abstract val model: NewsListViewModel

    abstract val newsListClickListener: NewsListFragment.NewsListClickListener

    val frontAdModules: MutableMap<Int, FrontAdModule> = HashMap()

    override fun getItemCount(): Int = model.itemCount

    override fun getItemViewType(position: Int): Int = model.newsListItems[position].viewType

    /**
     * Drops the ads shown so far; the rows request new ones when they bind again.
     */
    open fun refreshAds() {
        if (frontAdModules.isEmpty()) return
        frontAdModules.values.forEach { it.refresh() }
        notifyDataSetChanged()
    }

    open fun resumeAds() {
        frontAdModules.values.forEach { it.resume() }
    }

    open fun pauseAds() {
        frontAdModules.values.forEach { it.pause() }
    }

    open fun stopAds() {
        frontAdModules.values.forEach { it.stop() }
    }

    /**
     * Holder of a row whose view needs no binding.
     */
    class SimpleViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Holder of an empty row, for items that have nothing to show.
     */
    class CollapseViewHolder(context: Context) : RecyclerView.ViewHolder(View(context).apply {
        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0)
    })
}
