/*
 * On tap, passes the item's content to the click listener of the holder's current adapter, if that
 * adapter is an AssetLandingPageAdapter.
 */
package com.alravik.android.news.adapter

import android.view.View
import com.alravik.android.news.ui.view.model.AssetLandingPageViewModel.LandingPageAugmentedRealityItem

/**
 * A tap on a landing page's augmented-reality thumbnail.
 */
class ArClickListener(private val viewHolder: AssetLandingPageAdapter.AugmentedRealityViewHolder,
                      private val item: LandingPageAugmentedRealityItem) : View.OnClickListener {
    /**
     * bindingAdapter is null once the holder is unbound, so a late tap does nothing.
     */
    override fun onClick(v: View) {
        (viewHolder.bindingAdapter as? AssetLandingPageAdapter)?.landingPageClickListener
                ?.onLandingPageAugmentedRealityClicked(item.content)
    }
}
