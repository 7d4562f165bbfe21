/*
 * A tap sends the item's video to the landing page click listener of the adapter bound to this
 * video holder, which is looked up at the moment of the tap.
 */
package com.alravik.android.news.adapter

import android.view.View
import com.alravik.android.news.ui.view.model.AssetLandingPageViewModel.LandingPageVideoItem

/**
 * A tap on a landing page's video thumbnail.
 */
class VideoClickListener(private val viewHolder: AssetLandingPageAdapter.VideoViewHolder,
                         private val item: LandingPageVideoItem) : View.OnClickListener {
    /**
     * When the holder's adapter is not an AssetLandingPageAdapter, or it has no listener, the as?
     * chain ends in null and nothing happens.
     */
    override fun onClick(v: View) {
        (viewHolder.bindingAdapter as? AssetLandingPageAdapter)?.landingPageClickListener
                ?.onLandingPageVideoClicked(item.video)
    }
}
