package com.alravik.android.news.adapter

import com.alravik.android.content.news.articles.entities.AssetGallery
import com.alravik.android.news.ui.view.InlineViewPager

/**
 * Tracks a landing page's gallery the first time it shows, on the slide it opened at (the one
 * last viewed, kept in the gallery's tag).
 */
class GalleryScreenEventListener(private val viewHolder: AssetLandingPageAdapter.GalleryViewHolder,
                                 private val gallery: AssetGallery) : InlineViewPager.ScreenEventListener {
    override fun onFirstTimeVisible() {
        val position = (gallery.tag as? Long)?.let { viewHolder.adapter.getPositionFromId(it) } ?: 0
        viewHolder.adapter.trackLandingPageGalleryAnalytics(position, viewHolder.itemView.context)
    }
}
