/*
 * Sends one analytics page view for each gallery slide that scrolls into view. Child attach
 * callbacks add slide positions to positionsToTrack, and detach callbacks remove them. The scroll
 * listener built in init walks the visible positions. When a tracked slide's image midpoint is on
 * screen, it calls trackSlidePageView, which reports the slide and drops its position. A slide is
 * therefore reported again only after its view has detached and reattached. Setting enabled to
 * false pauses the checks.
 */
package com.alravik.android.news.ui.fragment

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.alravik.android.content.news.articles.entities.AssetGallery
import com.alravik.android.news.R
import com.alravik.android.news.ui.activity.ActivityNavigation
import com.alravik.android.news.utils.AnalyticsUtility
import com.alravik.android.news.utils.Utils

class VerticalGalleryPageViewListener(val recyclerView: RecyclerView, val layoutManager: VerticalGalleryLayoutManager, val adapter: VerticalGalleryAdapter, val assetGallery: AssetGallery, val isFrontGallery: Boolean, val section: String = "", val isFromInlineGallery: Boolean = false, val frontPosition: Int = -1, val deeplinkPrefix: String? = null, val personalizationModulePosition: String? = null, val publicationName: String? = null) : RecyclerView.OnChildAttachStateChangeListener {
    /**
     * Turning tracking back on runs a scroll check with zero deltas. Slides already on screen are
     * then counted without waiting for the user to scroll.
     */
    var enabled = true
        set(value) {
            field = value
            if (field) {
                scrollListener.onScrolled(recyclerView, 0 , 0)
            }
        }
    var scrollListener: RecyclerView.OnScrollListener

    /**
     * Adapter positions of attached slide views that have not been reported yet.
     */
    private val positionsToTrack = ArrayList<Int>()

    init {
        scrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (!enabled) {
                    return
                }
                val context = this@VerticalGalleryPageViewListener.recyclerView.context
                val firstVisibleChild = layoutManager.findFirstVisibleItemPosition()
                val lastVisibleChild = layoutManager.findLastVisibleItemPosition()
                for (childIndex in firstVisibleChild..lastVisibleChild) {
                    if (childIndex in positionsToTrack) {
                        val child = layoutManager.findViewByPosition(childIndex) ?: continue
                        val imageView = child.findViewById<View>(R.id.slide_image_view)
                        imageView?.let {
                            // The image top is expressed in RecyclerView coordinates by adding the
                            // child's top.
                            val imageTop = child.top + imageView.top
                            // it.bottom is relative to the child, so child.top + it.bottom is the
                            // image's absolute bottom. For example, child.top 100, image top 20
                            // and bottom 420 give (120 + 520) / 2 = 320.
                            val imageMidPoint = (imageTop + child.top + it.bottom) / 2
                            // With a 2000 px screen this is 1..1999, so a midpoint exactly at the
                            // top edge or at the screen height does not count.
                            val screenRange = 1..Utils.getScreenHeight(context) - 1
                            // Only count the slide as viewed once its image midpoint is on screen
                            if (imageMidPoint in screenRange) {
                                trackSlidePageView(context, childIndex)
                            }
                        }
                    }
                }
            }
        }
        recyclerView.addOnScrollListener(scrollListener)
    }

    override fun onChildViewDetachedFromWindow(view: View) {
        // The position of the view inside the adapter, which is also the key used in
        // positionsToTrack.
        val viewPosition = layoutManager.getPosition(view)
        positionsToTrack.remove(viewPosition)
    }

    override fun onChildViewAttachedToWindow(view: View) {
        val viewPosition = layoutManager.getPosition(view)
        // Title and ad rows are never tracked.
        if (adapter.getItemViewTypeFromPosition(viewPosition) == ViewTypes.SLIDE) {
            positionsToTrack.add(viewPosition)
        }
    }

    private fun trackSlidePageView(context: Context, position: Int) {
        // onScrolled fires repeatedly while a slide stays visible, so this guard limits it to one
        // report per attachment.
        if (position !in positionsToTrack) {
            return
        }
        positionsToTrack.remove(position)

        // Front galleries report the raw adapter position. Other galleries convert it to an image
        // index that leaves out the title and ad rows.
        if (isFrontGallery) {
            AnalyticsUtility.trackFrontGallery(assetGallery, ActivityNavigation.getCurrentModule()?.analyticsTrackingName ?: "", position, frontPosition, deeplinkPrefix, context)
        } else if (adapter.getItemViewTypeFromPosition(position) == ViewTypes.SLIDE) {
            val storedLoadMorePos = AnalyticsUtility.getLoadMorePosition(assetGallery.id)
            // A stored value of -1 means no load-more position was recorded, so frontPosition is
            // used instead. For example, stored -1 with frontPosition 3 sends 3.
            val loadMorePos = if (storedLoadMorePos == -1) frontPosition else storedLoadMorePos
            AnalyticsUtility.trackGallery(assetGallery, true, isFromInlineGallery, false, section, adapter.getImageIndexFromAdapterPosition(position), loadMorePos, deeplinkPrefix, publicationName, context, personalizeModuleAssetPosition = personalizationModulePosition)
        }
    }
}
