/*
 * A tap sends the item's playlist to the landing page click listener of the adapter bound to this
 * video holder, which is looked up at the moment of the tap.
 */
package com.alravik.android.news.adapter

import android.view.View
import com.alravik.android.news.ui.view.model.AssetLandingPageViewModel.LandingPagePlaylistItem

/**
 * A tap on a landing page's playlist thumbnail.
 */
class PlaylistClickListener(private val viewHolder: AssetLandingPageAdapter.VideoViewHolder,
                            private val item: LandingPagePlaylistItem) : View.OnClickListener {
    /**
     * The as? cast and null checks mean that a holder not bound to an AssetLandingPageAdapter, or
     * bound to one with no listener, ignores the tap.
     */
    override fun onClick(v: View) {
        (viewHolder.bindingAdapter as? AssetLandingPageAdapter)?.landingPageClickListener
                ?.onLandingPageVideoPlaylistClicked(item.playlist)
    }
}
