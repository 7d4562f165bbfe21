/*
 * Renders a gallery as a vertical RecyclerView list of a headline, image slides and ad banners,
 * taken from the items of a VerticalGalleryViewModel. getItemViewType returns the position itself,
 * so onCreateViewHolder receives a position and looks up that item's viewType to choose a holder.
 * Because every position has its own view type, a recycled holder only comes back for the same
 * position, which is what lets the imageLoaded and adRequested flags skip repeated work. Ad
 * holders request a banner once, and AdRequestListener resizes the frame and notifies the adapter
 * when a result arrives.
 */
package com.alravik.android.news.ui.fragment

import android.app.Activity
import android.content.Context
import android.text.Spanned
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder

import com.alravik.android.ads.AdParams
import com.alravik.android.ads.AdUtility
import com.alravik.android.ads.DfpAdRetriever
import com.alravik.android.ads.entities.AdConfiguration
import com.alravik.android.content.news.articles.entities.AssetGallery
import com.alravik.android.content.news.articles.entities.Image
import com.alravik.android.content.ui.FlexGlideImageView
import com.alravik.android.news.R
import com.alravik.android.news.ui.activity.ActivityNavigation
import com.alravik.android.news.ui.fragment.VerticalGalleryViewModel.GalleryAdItem
import com.alravik.android.news.ui.fragment.VerticalGalleryViewModel.GalleryItem
import com.alravik.android.news.ui.fragment.VerticalGalleryViewModel.GallerySlideItem
import com.alravik.android.news.ui.fragment.VerticalGalleryViewModel.GalleryTitleItem
import com.alravik.android.news.ui.view.natives.ArticleHeadlineView
import com.alravik.android.news.ui.view.natives.AssetCaptionTextView
import com.alravik.android.news.utils.Utils
import com.google.android.gms.ads.doubleclick.PublisherAdView

class VerticalGalleryAdapter(
    val assetGallery: AssetGallery,
    val isFrontGallery: Boolean,
    adConfig: AdConfiguration,
    contentUrl: String,
    isAdFree: Boolean,
    var galleryClickListener: GalleryClickListener
) : RecyclerView.Adapter<ViewHolder>() {
    /**
     * Built from the constructor arguments; items and size drive the list, and contentUrl is read
     * again when ad parameters are built.
     */
    val model: VerticalGalleryViewModel =
        VerticalGalleryViewModel(assetGallery, adConfig, contentUrl, isAdFree)

    /**
     * viewType here is a position, because getItemViewType returns positions, so it is turned back
     * into the item's real type below.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater: LayoutInflater = LayoutInflater.from(parent.context)
        // 0: title, 1: slide, 2: ad
        return when (getItemViewTypeFromPosition(viewType)) {
            0 -> TitleViewHolder(
                ArticleHeadlineView(ContextThemeWrapper(parent.context, R.style.ThemeOverlay_GalleryHeadline)).apply {
                    layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                }
            )
            1 -> SlideViewHolder(
                inflater.inflate(R.layout.vertical_gallery_slide, parent, false)
            )
            2 -> AdViewHolder(
                inflater.inflate(R.layout.vertical_gallery_ad, parent, false)
            )
            else -> object : ViewHolder(View(parent.context)) {}
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The casts rely on each item's class agreeing with its viewType; a mismatch throws
        // ClassCastException.
        val item = model.items[position] as GalleryItem
        // A holder of the fallback type matches no branch and is left unbound.
        when {
            holder is TitleViewHolder -> holder.bind(item as GalleryTitleItem)
            holder is SlideViewHolder -> holder.bind(item as GallerySlideItem)
            holder is AdViewHolder -> holder.bind(item as GalleryAdItem)
        }
    }

    override fun getItemCount(): Int {
        return model.size
    }

    override fun getItemViewType(position: Int): Int {
        // The view type is the position itself; onCreateViewHolder maps it back to the item's view type
        return position
    }

    /**
     * The parameter is an adapter position, which is also what onCreateViewHolder gets as its
     * viewType.
     */
    fun getItemViewTypeFromPosition(position: Int): Int {
        return (model.items[position] as GalleryItem).viewType
    }

    /**
     * Screen width times the ratio: on a 1080-pixel-wide screen a vertical image gives 1080 × 4/3
     * = 1440 and a horizontal one 1080 × 3/4 = 810; positions that hold no slide give 0.
     */
    fun getImageHeightAtPosition(context: Context, position: Int): Int {
        val item = model.items[position] as? GallerySlideItem
        return item?.let {
            val aspectRatio = if (it.image.orientation == Image.Orientation.VERTICAL) 4f / 3f else 3f / 4f
            (Utils.getScreenWidth(context) * aspectRatio).toInt()
        } ?: run { return 0 }
    }

    // Used to obtain the position of the image in the assetimages list
    fun getImageIndexFromAdapterPosition(adapterPosition: Int): Int {
        // Counts the slide items before the position. For items [title, slide, slide, ad, slide],
        // position 4 gives index 2.
        var index = 0
        for (i in 0 until adapterPosition) {
            if (model.items[i] is GallerySlideItem) {
                index += 1
            }
        }

        return index
    }

    private inner class TitleViewHolder(itemView: View) : ViewHolder(itemView) {
        /**
         * The cast holds because onCreateViewHolder builds this holder only around an
         * ArticleHeadlineView.
         */
        val headlineView: ArticleHeadlineView = itemView as ArticleHeadlineView

        fun bind(data: GalleryTitleItem) {
            headlineView.setAssetInfo(
                data.assetGallery.headline,
                data.assetGallery.dateCreated,
                data.assetGallery.dateModified,
                data.assetGallery
            )
        }
    }

    inner class SlideViewHolder(itemView: View) : ViewHolder(itemView) {
        val imageView: FlexGlideImageView = itemView.findViewById(R.id.slide_image_view)
        val caption: AssetCaptionTextView = itemView.findViewById(R.id.slide_caption_view)
        val credit: TextView = itemView.findViewById(R.id.slide_credit_view)
        /**
         * Set after the first bind so that later binds of this holder do not load the image again,
         * while the caption, credit and click listener are refreshed on every bind.
         */
        var imageLoaded: Boolean = false

        fun bind(data: GallerySlideItem) {
            if (!imageLoaded) {
                // The ratios are set before setImage, and the ratio string passed below matches
                // the same orientation.
                setImageDimensions(data.image)
                imageView.setImage(
                    data.image,
                    true,
                    if (data.image.orientation === Image.Orientation.VERTICAL) "3_4" else "4_3"
                )
                imageLoaded = true
            }
            // Replaced on each bind so the click reports the image this holder currently shows.
            imageView.setOnClickListener { view ->
                galleryClickListener.onImageClicked(view, data.image)
            }
            caption.setRichCaption(Utils.getTextFromHtml(data.image.caption) as Spanned)
            credit.text = data.image.credit
            // Asks for a new measure pass because the caption and credit may have changed the
            // row's height.
            itemView.requestLayout()
        }

        fun setImageDimensions(image: Image) {
            // An orientation other than these two leaves the ratios as they were.
            when (image.orientation) {
                Image.Orientation.VERTICAL -> {
                    imageView.setWidthRatio(3)
                    imageView.setHeightRatio(4)
                }
                Image.Orientation.HORIZONTAL -> {
                    imageView.setWidthRatio(4)
                    imageView.setHeightRatio(3)
                }
            }
        }
    }

    private inner class AdViewHolder(itemView: View) : ViewHolder(itemView) {
        val adFrame: FrameLayout
        /**
         * Guards against a second ad request when the holder is bound again, for example after
         * notifyItemChanged from AdRequestListener.
         */
        var adRequested: Boolean
        fun bind(data: GalleryAdItem) {
            if (!adRequested) {
                getAd(data.adCount, data.cst, data.categoryExclusions, data.adConfig)
            }
        }

        /**
         * itemView's context must be an Activity, or the cast below throws.
         */
        private fun getAd(adCount: Int, cst: String?, categoryExclusions: List<String>?, adConfig: AdConfiguration) {
            val listener = AdRequestListener(this)
            val activity = itemView.context as Activity
            val adId = getAdId(adCount)
            // A null cst is sent to the retriever as "no_cst".
            val cst = cst ?: "no_cst"
            val adParams = getAdParams(adCount)
            val retriever = DfpAdRetriever(activity, adConfig, adId, cst, adParams, listener, null, "Vertical Gallery")
            retriever.setCategoryExclusions(categoryExclusions)
            val ad = retriever.getAd()
            // The returned ad view goes into adFrame; the flag is set first, so any later bind
            // makes no new request.
            adRequested = true
            adFrame.addView(ad)
        }

        private fun getAdParams(adCount: Int): AdParams {
            // Every value except the ad count comes from the gallery, the model or the current
            // module, not from the item.
            return AdParams.MutableBuilder(itemView.context)
                .setContentId(assetGallery.id)
                .setAdCount(adCount)
                .setPageType(AdUtility.PageType.GALLERY)
                .setTopic(assetGallery.primaryTag?.name)
                .setContentUrl(model.contentUrl)
                .setCst(assetGallery.cst)
                .setSsts(assetGallery.ssts)
                .setFrontAssignment(ActivityNavigation.getCurrentModule()?.analyticsTrackingName)
                .build()
        }

        private fun getAdId(adCount: Int): String {
            // Ad count 0 gets the top slot ID; any other count gets the bottom one.
            return if (adCount == 0) TOP_AD_ID else BOTTOM_AD_ID
        }

        init {
            adFrame = itemView.findViewById(R.id.ad_frame) as FrameLayout
            adRequested = false
        }
    }

    /**
     * Each callback that changes the frame sets its height to WRAP_CONTENT and then notifies the
     * adapter, so the row is measured again.
     */
    private inner class AdRequestListener(val adViewHolder: AdViewHolder) : AdUtility.AdRequestListener {
        override fun onAdNotRetrieved(adPosition: String?) {
            adViewHolder.adFrame.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            // The rebind that follows does not request again, because adRequested is already true.
            notifyItemChanged(adViewHolder.adapterPosition)
        }

        override fun onAdRetrieved(adPosition: String?) {
            // Expects the first child of adViewContainer to be a PublisherAdView; any other child
            // makes the cast throw.
            val adContainer = adViewHolder.itemView.findViewById<View>(R.id.adViewContainer) as ViewGroup
            val ad = adContainer.getChildAt(0) as PublisherAdView
            // The frame is only resized when the loaded ad's height is not 250; for a height of
            // 250 the frame keeps the height it already has.
            val adRetrieved = ad.adSize.height != 250
            if (adRetrieved) {
                adViewHolder.adFrame.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                notifyItemChanged(adViewHolder.adapterPosition)
            }
        }
    }

    companion object {
        /**
         * Ad slot IDs picked by getAdId from the ad count.
         */
        private const val TOP_AD_ID = "gallery_banner_top"
        private const val BOTTOM_AD_ID = "gallery_banner_bottom"
    }
}
