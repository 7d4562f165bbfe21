/*
 * Shows a gallery as a vertical RecyclerView list of slides. onCreateView inflates the layout and
 * installs a VerticalGalleryLayoutManager. setGallery must come after that, because it reads the
 * lateinit recyclerView and casts its layout manager. setGallery builds a VerticalGalleryAdapter
 * from the gallery, the ad configuration and the ad-free state, and registers a page-view listener
 * that reports slides as they come on screen. scrollToImageId relies on that adapter to find a
 * slide and center it.
 */
package com.alravik.android.news.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.alravik.android.ads.entities.AdConfiguration
import com.alravik.android.content.news.articles.entities.AssetGallery
import com.alravik.android.news.R
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.ui.activity.ActivityNavigation
import com.alravik.android.news.utils.AdFreeAccessUtility
import com.alravik.android.news.utils.UrlProducer
import com.alravik.android.news.utils.Utils

class VerticalGalleryFragment : Fragment() {
    private var isFrontGallery: Boolean = false
    private lateinit var recyclerView: RecyclerView
    private var galleryClickListener = GalleryClickListener()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.vertical_gallery_fragment, container, false)
        recyclerView = rootView.findViewById(R.id.vertical_gallery_recycler_view)
        recyclerView.layoutManager = VerticalGalleryLayoutManager(recyclerView.context)
        return rootView
    }

    /**
     * Nothing happens while the fragment has no context. Each call builds a new adapter and
     * page-view listener.
     */
    fun setGallery(assetGallery: AssetGallery, section: String = ActivityNavigation.getCurrentModule().analyticsTrackingName, isFromInlineGallery: Boolean = false, isFrontGallery: Boolean, frontPosition: Int = -1, deeplinkPrefix: String? = null, personalizationModulePosition: String? = null, publicationName: String? = null, contentUrl: String? = null) {
        this.isFrontGallery = isFrontGallery
        context?.let {
            // A supplied contentUrl wins over a URL produced from the gallery id.
            val assetUrl = contentUrl ?: UrlProducer.produceAssetUrl(it, assetGallery.id.toString())
            val adConfig: AdConfiguration = ApplicationConfiguration.getAdConfig(it)
            val isAdFree = AdFreeAccessUtility.doesAdFreedomRing(it)
            val adapter = VerticalGalleryAdapter(assetGallery, isFrontGallery, adConfig, assetUrl, isAdFree, galleryClickListener)
            val layoutManager = recyclerView.layoutManager
            layoutManager?.let {
                // The listener registers its own scroll listener as it is built, so constructing
                // it is enough to start scroll-based tracking.
                val pageViewListener = VerticalGalleryPageViewListener(recyclerView, layoutManager as VerticalGalleryLayoutManager, adapter, assetGallery, isFrontGallery, section, isFromInlineGallery, frontPosition, deeplinkPrefix, personalizationModulePosition, publicationName)
                recyclerView.addOnChildAttachStateChangeListener(pageViewListener)
            }
            // The adapter is set after the attach listener is added, so the attach events from the
            // first layout already reach the listener and the first visible slides get tracked.
            recyclerView.adapter = adapter
        }
    }

    fun scrollToImageId(id: Long) {
        // Returns quietly if setGallery has not installed an adapter yet.
        val adapter = recyclerView.adapter as? VerticalGalleryAdapter ?: return
        val layoutManager = recyclerView.layoutManager as VerticalGalleryLayoutManager
        // Only slide items can match. Title and ad items are skipped, but they still count toward
        // the index, which is then used as the adapter position.
        val imageIndex = adapter.model.items.indexOfFirst { it is VerticalGalleryViewModel.GallerySlideItem && it.image.id == id }
        if (imageIndex > -1) {
            // The offset centers the image vertically. For example, a 2000 px screen and an 800 px
            // image give 1000 - 400 = 600, so the image top lands 600 px below the top.
            val offset = (Utils.getScreenHeight(recyclerView.context) / 2) - (adapter.getImageHeightAtPosition(recyclerView.context, imageIndex) / 2)
            layoutManager.scrollToPositionWithOffset(imageIndex, offset)
        }
    }
}
