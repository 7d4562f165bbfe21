/*
 * Hands a tap on a landing page promo's text row to the adapter's landing page click listener,
 * along with the row's promo.
 */
package com.alravik.android.news.adapter

import android.view.View
import com.alravik.android.news.ui.view.model.AssetLandingPageViewModel.LandingPagePromoItem

/**
 * A tap on a landing page's "Read Full Article" link.
 */
class TextClickListener(private val viewHolder: AssetLandingPageAdapter.TextViewHolder,
                        private val item: LandingPagePromoItem) : View.OnClickListener {
    /**
     * The tap does nothing when the holder has no AssetLandingPageAdapter bound, or that adapter
     * has no landingPageClickListener.
     */
    override fun onClick(v: View) {
        (viewHolder.bindingAdapter as? AssetLandingPageAdapter)?.landingPageClickListener
                ?.onLandingPagePromoClicked(item.promo)
    }
}
