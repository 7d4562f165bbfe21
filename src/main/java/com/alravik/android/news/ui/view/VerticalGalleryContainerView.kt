/*
 * Hosts a vertical gallery in a full-size frame whose RecyclerView gets an adapter and a page-view
 * analytics listener only after the gallery's slides load asynchronously. setAssetGallery stores
 * the gallery and its analytics context, then requests the content. The response reaches
 * gallerySlidesRetrieved through a weakly held listener, which builds the adapter and replaces any
 * earlier analytics listener. notifyViewOnScreen may arrive before or after that response, so a
 * flag holds the on-screen signal until a listener exists, and analytics is enabled only once both
 * have happened.
 */
package com.alravik.android.news.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.RecyclerView

import com.alravik.android.content.ContentRetrievalListener
import com.alravik.android.content.ContentRetriever
import com.alravik.android.content.news.articles.populateContent
import com.alravik.android.content.news.articles.entities.AssetGallery
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.news.R
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.ui.activity.ActivityNavigation
import com.alravik.android.news.ui.fragment.GalleryClickListener
import com.alravik.android.news.ui.fragment.VerticalGalleryAdapter
import com.alravik.android.news.ui.fragment.VerticalGalleryLayoutManager
import com.alravik.android.news.ui.fragment.VerticalGalleryPageViewListener
import com.alravik.android.news.utils.AdFreeAccessUtility
import com.alravik.android.news.utils.ApiEnvironmentManager
import com.alravik.android.news.utils.UrlProducer

import java.lang.ref.WeakReference

/**
 * A FrameLayout that contains Vertical Gallery experiences.  Includes the fragment plus the
 * logic to determine what data to use in the experience plus any additional back-end work that
 * needs to be done for the experience to function properly.
 */
class VerticalGalleryContainerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    private var assetGallery: AssetGallery? = null
    private var analyticsListener: VerticalGalleryPageViewListener? = null
    /**
     * Set when the view is reported on screen before any analytics listener exists, or when a
     * replaced listener was enabled; the next listener created consumes it.
     */
    private var enableAnalyticsAfterDataLoad: Boolean = false

    private val recyclerView: RecyclerView

    var section = ActivityNavigation.getCurrentModule()?.analyticsTrackingName ?: ""
    var frontPosition = -1
    var publication: String? = null

    init {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        FrameLayout.inflate(getContext(), R.layout.vertical_gallery_fragment, this)

        recyclerView = this.findViewById(R.id.vertical_gallery_recycler_view)
        // gallerySlidesRetrieved casts this layout manager to VerticalGalleryLayoutManager, so it
        // must stay of that type.
        recyclerView.layoutManager = VerticalGalleryLayoutManager(recyclerView.context)
    }

    /**
     * Turns page-view analytics on at once if a listener exists; otherwise records the request so
     * the listener built after loading starts enabled.
     */
    fun notifyViewOnScreen() {
        val listener = analyticsListener
        if (listener != null) {
            listener.enabled = true
        } else {
            enableAnalyticsAfterDataLoad = true
        }
    }

    /**
     * The fields are written before the request, so gallerySlidesRetrieved reads the latest values
     * when the response arrives.
     */
    fun setAssetGallery(assetGallery: AssetGallery, section: String = ActivityNavigation.getCurrentModule()?.analyticsTrackingName ?: "", frontPosition: Int = -1, publicationName: String? = null) {

        this.assetGallery = assetGallery
        this.section = section
        this.frontPosition = frontPosition
        this.publication = publicationName

        populateContent(ApiEnvironmentManager.isProduction(context), assetGallery as Content,
                assetGallery.siteCode, ContentRetriever.CachePolicy.PREFER_FRESH, listener = GallerySlidesRetrievalListener(this))
    }

    private fun gallerySlidesRetrieved() {
        val assetGallery = this.assetGallery
        if (assetGallery != null) {
            val adConfig = ApplicationConfiguration.getAdConfig(context)
            val assetUrl = UrlProducer.produceAssetUrl(context, assetGallery.id.toString())

            val isZeroAdsRinging = AdFreeAccessUtility.doesAdFreedomRing(context)

            val clickListener = GalleryClickListener()
            val adapter = VerticalGalleryAdapter(assetGallery, false, adConfig, assetUrl,
                    isZeroAdsRinging, clickListener)

            recyclerView.adapter = adapter
            // With no layout manager set, the adapter is still shown but no analytics listener is
            // attached.
            recyclerView.layoutManager?.let { layoutManager ->
                analyticsListener?.let { oldListener ->
                    recyclerView.removeOnChildAttachStateChangeListener(oldListener)
                    // An enabled listener passes its state on through the flag, so replacing it
                    // does not switch analytics off.
                    if (oldListener.enabled) {
                        enableAnalyticsAfterDataLoad = true
                    }
                    oldListener.enabled = false
                }
                VerticalGalleryPageViewListener(recyclerView, layoutManager as VerticalGalleryLayoutManager, adapter, assetGallery, false, section,
                        false, frontPosition, null, null, publication).apply {
                    analyticsListener = this
                    // The new listener starts disabled and is enabled only if the view was already
                    // reported on screen.
                    this.enabled = false
                    recyclerView.addOnChildAttachStateChangeListener(this)
                    if (enableAnalyticsAfterDataLoad) {
                        this.enabled = true
                        enableAnalyticsAfterDataLoad = false
                    }
                }
            }
        }
    }

    // Listener classes
    private class GallerySlidesRetrievalListener(view: VerticalGalleryContainerView) : ContentRetrievalListener<Content> {
        /**
         * A weak reference lets the view be collected while the request is pending; any response
         * after that is dropped.
         */
        val ref = WeakReference(view)
        override fun onResponse(content: Content) {
            ref.get()?.gallerySlidesRetrieved()
        }

        /**
         * Errors are ignored, leaving the list without a new adapter.
         */
        override fun onError(e: Exception?) {
        }
    }
}
