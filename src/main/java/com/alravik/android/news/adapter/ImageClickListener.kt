/*
 * A tap sends the item's image to the landing page click listener of the adapter that bound this
 * holder, which is looked up when the tap happens.
 */
package com.alravik.android.news.adapter

import android.view.View
import com.alravik.android.news.ui.view.model.AssetLandingPageViewModel.LandingPageImageItem

/**
 * A tap on a landing page's photo.
 */
class ImageClickListener(private val viewHolder: AssetLandingPageAdapter.ImageViewHolder,
                         private val item: LandingPageImageItem) : View.OnClickListener {
    /**
     * If the holder is not bound to an AssetLandingPageAdapter, or that adapter has no listener,
     * the as? chain gives null and the tap does nothing.
     */
    override fun onClick(v: View) {
        (viewHolder.bindingAdapter as? AssetLandingPageAdapter)?.landingPageClickListener
                ?.onLandingPageImageClicked(item.image)
    }
}
