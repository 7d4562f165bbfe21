/*
 * Builds the rows of an asset landing page in a RecyclerView from the items of an
 * AssetLandingPageViewModel, choosing a layout and a holder for each item by its numeric viewType.
 * Because getItemViewType returns the position, onCreateViewHolder receives the position and reads
 * the item itself. Gallery, ad, related-content and feedback holders are filled once when they are
 * created, while the other holders are filled in onBindViewHolder. The gallery holder fetches its
 * slides asynchronously and then builds an inline ViewPager with ads mixed in, and the ad holder
 * creates a DfpAdRetriever; both are stored in adapter fields so the host can forward onResume,
 * onPause and onDestroy to them.
 */
package com.alravik.android.news.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.alravik.android.ads.AdUtility
import com.alravik.android.ads.AdUtility.AdInteractionListener
import com.alravik.android.ads.DfpAdRetriever
import com.alravik.android.ads.TransitionalItemProvider
import com.alravik.android.content.ContentRetrievalListener
import com.alravik.android.content.ContentRetriever
import com.alravik.android.content.news.articles.populateContent
import com.alravik.android.content.news.articles.entities.Article
import com.alravik.android.content.news.articles.entities.Asset
import com.alravik.android.content.news.articles.entities.AssetGallery
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.entities.Image
import com.alravik.android.content.news.articles.entities.Promo
import com.alravik.android.content.news.articles.entities.Video
import com.alravik.android.content.news.articles.entities.VrVideo
import com.alravik.android.content.ui.FlexGlideImageView
import com.alravik.android.news.R
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.ui.view.BylineTimestampTextView
import com.alravik.android.news.ui.view.HideAdDialogView
import com.alravik.android.news.ui.view.IconButton
import com.alravik.android.news.ui.view.InlineViewPager
import com.alravik.android.news.ui.view.RelatedContentView
import com.alravik.android.news.ui.view.model.AssetLandingPageViewModel
import com.alravik.android.news.ui.view.model.AssetLandingPageViewModel.LandingPageAdItem
import com.alravik.android.news.ui.view.model.AssetLandingPageViewModel.LandingPageAugmentedRealityItem
import com.alravik.android.news.ui.view.model.AssetLandingPageViewModel.LandingPageBottomTimeItem
import com.alravik.android.news.ui.view.model.AssetLandingPageViewModel.LandingPageDescriptionItem
import com.alravik.android.news.ui.view.model.AssetLandingPageViewModel.LandingPageGalleryItem
import com.alravik.android.news.ui.view.model.AssetLandingPageViewModel.LandingPageImageItem
import com.alravik.android.news.ui.view.model.AssetLandingPageViewModel.LandingPageItem
import com.alravik.android.news.ui.view.model.AssetLandingPageViewModel.LandingPagePlaylistItem
import com.alravik.android.news.ui.view.model.AssetLandingPageViewModel.LandingPagePromoItem
import com.alravik.android.news.ui.view.model.AssetLandingPageViewModel.LandingPageRecircItem
import com.alravik.android.news.ui.view.model.AssetLandingPageViewModel.LandingPageTopicsItem
import com.alravik.android.news.ui.view.model.AssetLandingPageViewModel.LandingPageVideoItem
import com.alravik.android.news.ui.view.natives.ArticleBodyParagraphView
import com.alravik.android.news.ui.view.natives.AssetLandingPage
import com.alravik.android.news.ui.view.natives.RelatedTagsView
import com.alravik.android.news.utils.AdFreeAccessUtility
import com.alravik.android.news.utils.ApiEnvironmentManager
import com.alravik.android.news.utils.FrontUtils
import com.alravik.android.news.utils.UtilAsset
import com.alravik.android.news.utils.UtilGallery
import com.alravik.android.news.utils.Utils
import com.alravik.android.utils.MinimogrifierUtils

/**
 * landingPageClickListener may be null; the gallery click callback calls it with a safe call, so
 * gallery taps are then ignored.
 */
class AssetLandingPageAdapter(val viewModel: AssetLandingPageViewModel,
                              val landingPageClickListener: AssetLandingPage.AssetLandingPageClickListener?)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Set by the most recent GalleryViewHolder.setData, so only that gallery's adapter receives
     * the lifecycle calls forwarded by onResume, onPause and onDestroy.
     */
    var galleryAdapter: AdapterInlineGallery? = null
    /**
     * Assigned when an AdViewHolder with ad parameters is created; a later ad row replaces it, so
     * the lifecycle calls reach only the latest retriever.
     */
    var adRetriever: DfpAdRetriever? = null

    /**
     * Passed unchanged as the last argument of every AdapterInlineGallery built here, and stays
     * empty when the two-argument constructor is used.
     */
    private var frontAssignment = ""

    /**
     * Runs the primary constructor first, then records the front assignment for the inline
     * galleries.
     */
    constructor(viewModel: AssetLandingPageViewModel,
                landingPageClickListener: AssetLandingPage.AssetLandingPageClickListener?,
                frontAssignment: String) : this(viewModel, landingPageClickListener) {
        this.frontAssignment = frontAssignment
    }

    override
    /**
     * Returning the position makes every row its own view type, so RecyclerView never reuses a
     * holder across positions and the value handed to onCreateViewHolder is the position itself;
     * row 3, for example, yields type 3, which onCreateViewHolder then uses as an index into
     * viewModel.items.
     */
    fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * The parameter named position is really the view type from getItemViewType, which equals the
     * position, so indexing viewModel.items with it reaches the right item.
     */
    override fun onCreateViewHolder(parent: ViewGroup, position: Int)
            : RecyclerView.ViewHolder {
        // Fallback when the item's viewType matches no branch: an empty plain View with no layout
        // params, which setLayoutParams leaves alone and onBindViewHolder never binds.
        var holder: RecyclerView.ViewHolder = DefaultViewHolder(parent.context)
        val inflater = LayoutInflater.from(parent.context)

        // the view type of the item at this position selects the layout
        when (getViewTypeForPosition(position)) {
            // Gallery rows start their slide fetch here and return early, so setLayoutParams gives
            // them no tablet side margins.
            1 -> {
                val view = inflater.inflate(
                        R.layout.gallery_landing_page_view, parent, false)
                val galleryViewHolder = GalleryViewHolder(view)
                val galleryItem = viewModel.items[position] as LandingPageGalleryItem

                galleryViewHolder.onCreate(galleryItem)
                return galleryViewHolder
            }

            4 -> {
                val view = inflater.inflate(
                        R.layout.image_landing_page_view, parent, false)
                holder = ImageViewHolder(view)

            }

            // Types 5 and 10 both use the text layout; in onBindViewHolder the item's class
            // decides whether the row shows a promo link or a description.
            5 -> {
                val view = inflater.inflate(
                        R.layout.landing_page_text_view, parent, false)
                holder = TextViewHolder(view)

            }

            // Types 2 and 3 share the video layout; in onBindViewHolder the item's class decides
            // between a single video and a playlist.
            2 -> {
                val view = inflater.inflate(
                        R.layout.video_landing_page_view, parent, false)
                holder = VideoViewHolder(view)

            }

            3 -> {
                val view = inflater.inflate(
                        R.layout.video_landing_page_view, parent, false)
                holder = VideoViewHolder(view)

            }

            6 -> {
                val view = inflater.inflate(
                        R.layout.ar_landing_page_view, parent, false)
                holder = AugmentedRealityViewHolder(view)

            }

            // Ad rows build their retriever here and return early, so they skip the side margins;
            // onBindViewHolder has no branch for them.
            11 -> {
                val view = inflater.inflate(R.layout.nativearticle_ad, parent, false)
                val adViewHolder = AdViewHolder(view)
                val landingPageAdItem = viewModel.items[position] as LandingPageAdItem
                adViewHolder.onCreate(landingPageAdItem)
                return adViewHolder
            }

            10 -> {
                val textView = inflater.inflate(
                        R.layout.landing_page_text_view, parent, false)
                holder = TextViewHolder(textView)
            }

            13 -> {
                val view = inflater.inflate(
                        R.layout.topics_landing_page_view, parent, false)
                holder = TopicsViewHolder(view)
            }

            // The feedback row is filled once here and has no branch in onBindViewHolder, but
            // unlike the early returns it still gets margins.
            14 -> {
                val view = inflater.inflate(R.layout.feedback_text, parent, false)
                val feedbackViewHolder = FeedbackViewHolder(view)
                feedbackViewHolder.onCreate()
                holder = feedbackViewHolder
            }

            // Related content rows are filled when created and returned before setLayoutParams
            // runs.
            15 -> {
                val view = inflater.inflate(
                        R.layout.landing_page_related_content_layout, parent, false)
                val contentViewHolder = RelatedContentViewHolder(view)

                val recircItem = viewModel.items[position] as LandingPageRecircItem
                contentViewHolder.onCreate(recircItem)
                return contentViewHolder
            }

            12 -> {
                val bottomView = inflater.inflate(R.layout.landing_page_bottom_timestamp,
                        parent, false)
                holder = TimestampViewHolder(bottomView)
            }

            // A spacer row with no data; the margins are all it receives.
            16 -> {
                val view = inflater.inflate(R.layout.vertical_spacer, parent, false)
                holder = EmptyViewHolder(view)
            }
        }

        // Reached only by holders that did not return early above.
        setLayoutParams(parent, holder.itemView)

        return holder
    }

    override fun getItemCount(): Int {
        return viewModel.items.size
    }

    /**
     * Only video, text, AR, image, topics and timestamp holders are bound here; the others were
     * filled when created, and a DefaultViewHolder stays empty.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is VideoViewHolder -> {
                val videoHolder = holder as VideoViewHolder?
                val landingPageItem = viewModel.items[position] as LandingPageItem
                // An item of any other class under a video holder is left unbound.
                if (landingPageItem is LandingPageVideoItem) {
                    val videoItem = landingPageItem as LandingPageVideoItem?
                    videoHolder!!.onBind(videoItem!!)
                } else if (landingPageItem is LandingPagePlaylistItem) {
                    val playlistItem = landingPageItem
                    videoHolder!!.onBind(playlistItem)
                }
            }

            is TextViewHolder -> {
                val textViewHolder = holder as TextViewHolder?
                val landingPageItem = viewModel.items[position] as LandingPageItem
                if (landingPageItem is LandingPagePromoItem) {
                    val textToRender = landingPageItem as LandingPagePromoItem?
                    textViewHolder!!.onBind(textToRender!!)
                } else if (landingPageItem is LandingPageDescriptionItem) {
                    val descriptionToRender = landingPageItem
                    textViewHolder!!.onBind(descriptionToRender)
                }
            }

            is AugmentedRealityViewHolder -> {
                val arHolder = holder as AugmentedRealityViewHolder?
                val landingPageItem = viewModel.items[position] as LandingPageItem

                if (landingPageItem is LandingPageAugmentedRealityItem) {
                    val arItem = landingPageItem as LandingPageAugmentedRealityItem?
                    arHolder!!.onBind(arItem!!)
                }
            }

            is ImageViewHolder -> {
                val imageViewHolder = holder as ImageViewHolder?
                val imageToRender = viewModel.items[position] as LandingPageImageItem
                imageViewHolder!!.onBind(imageToRender)
            }

            is TopicsViewHolder -> {
                val topicsViewHolder = holder as TopicsViewHolder?
                val topicItem = viewModel.items[position] as LandingPageTopicsItem
                topicsViewHolder!!.onBind(topicItem)
            }

            is TimestampViewHolder -> {
                val timestampViewHolder = holder as TimestampViewHolder?
                val bottomTime = viewModel.items[position] as LandingPageBottomTimeItem

                timestampViewHolder!!.onBind(bottomTime)
            }
        }

    }

    /**
     * Each entry of viewModel.items is expected to be a LandingPageItem, whose viewType picks the
     * branch in onCreateViewHolder.
     */
    private fun getViewTypeForPosition(position: Int): Int {
        return (viewModel.items[position] as LandingPageItem).viewType
    }

    /**
     * Either target can still be null if no gallery has loaded or no ad row was created, and the
     * safe calls then do nothing.
     */
    fun onResume() {
        galleryAdapter?.onResume()
        adRetriever?.resume()
    }

    fun onPause() {
        galleryAdapter?.onPause()
        adRetriever?.pause()
    }

    /**
     * Cancels any pending ad request as well as tearing down the gallery adapter.
     */
    fun onDestroy() {
        galleryAdapter?.onDestroy()
        adRetriever?.cancelAdRequest()
    }

    /**
     * onCreate starts an asynchronous fetch of the full gallery, and setData builds the pager
     * adapter once the result arrives; adapter is lateinit and is set only in setData, so the
     * skipAdPage and page change callbacks that read it exist only after that point.
     */
    inner class GalleryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val pager: InlineViewPager = itemView.findViewById(R.id.inlineGallery)
        lateinit var gallery: AssetGallery
        lateinit var adapter: AdapterInlineGallery

        /**
         * Passes the fetch result back to the holder: a response that is not an AssetGallery
         * reaches setData as null and changes nothing, while an error hides the whole row.
         */
        private inner class GallerySlidesRetriever(val viewHolder: GalleryViewHolder) : ContentRetrievalListener<Content> {
            override fun onResponse(data: Content) {
                viewHolder.setData(data as? AssetGallery)
            }

            override fun onError(e: Exception) {
                viewHolder.itemView.visibility = GONE
            }
        }

        fun onCreate(galleryItem: LandingPageGalleryItem) {
            // The gallery property keeps the item's own gallery; the fetched copy arrives
            // separately as the argument of setData.
            gallery = galleryItem!!.assetGallery

            val isProduction = ApiEnvironmentManager.isProduction(itemView.context)
            val assetGallery = gallery as Content
            // The site code of the item's gallery is the identifier that populateContent receives.
            val uuid = gallery!!.siteCode

            // The listener is called back later, so the pager has no adapter until the response
            // arrives.
            populateContent(isProduction, assetGallery,
                    uuid,
                    ContentRetriever.CachePolicy.PREFER_FRESH,
                    listener = GallerySlidesRetriever(this))

        }

        /**
         * The parameter shadows the gallery property: ad enablement and the AdapterInlineGallery
         * use this.gallery from the item, while the saved tag, the screen event listener and the
         * page change listener use the fetched gallery.
         */
        fun setData(gallery: AssetGallery?) {
            if (gallery != null) {
                UtilGallery.setGalleryPeekWidth(pager)
                val config = ApplicationConfiguration.getAppConfig(itemView.context.applicationContext)
                val adConfig = config.adConfiguration

                // Ads are shown only when the transitional_gallery placement is configured
                // (otherwise a frequency of 0 is passed), the user has no ad-free access, and the
                // item's gallery allows ads.
                val shouldShowAd = AdUtility.isAdConfigured(itemView.context, adConfig, "transitional_gallery")
                val adsEnabled = !(AdFreeAccessUtility.doesAdFreedomRing(itemView.context)) && this.gallery.areAdsEnabled()

                val contentItems = gallery.slides
                val positionOfFirstAd = adConfig.inlineGalleryFirstAdAfterSlideNumber
                val adsFrequency = if (shouldShowAd) adConfig.inlineGalleryAdFrequency else 0

                // The provider gets the slides, a fixed 0, the configured first-ad slide number,
                // the frequency and the enable flag, and is handed to AdapterInlineGallery below.
                val adProvider = TransitionalItemProvider(contentItems, 0, positionOfFirstAd,
                        adsFrequency, adsEnabled)

                val inlineGalleryListener = object : AdapterInlineGallery.InlineGalleryListener {
                    override fun onInlineGalleryClick(gallery: AssetGallery, assetId: Long) {
                        landingPageClickListener?.onLandingPageGalleryClicked(gallery, assetId)
                    }

                    // Order matters here: the pager moves to adapter.nextPos before skipAdAt
                    // removes the old position, so the page on screen is not the one being
                    // dropped.
                    override fun skipAdPage() {
                        if (adapter.isAdPosition(adapter.currentPosition)) {
                            // current page is an ad: move on to the next page and drop the ad
                            val prevPosition = adapter.currentPosition
                            pager.currentItem = adapter.nextPos
                            adapter.skipAdAt(prevPosition)

                        } else {
                            // otherwise drop the next upcoming ad, if any
                            val nextAdPos = adapter.nextAdPosition

                            // A value of -1 from nextAdPosition means no ad remains ahead, so
                            // nothing is skipped.
                            if (nextAdPos != -1) adapter.skipAdAt(nextAdPos)
                        }
                    }
                }

                this.adapter = AdapterInlineGallery(itemView.context, inlineGalleryListener,
                        this.gallery, adProvider, null, false,
                        -1, null, frontAssignment)

                pager.adapter = adapter

                // The tag holds the id of the last selected slide, written by onPageSelected
                // below. If the fetched gallery carries a Long tag, the pager reopens on that
                // slide; a tag of 42, for example, goes through getPositionFromId(42) to find its
                // page index.
                val tag = gallery.tag as? Long
                if (tag != null) {
                    val adPos = adapter.getPositionFromId(tag)
                    pager.currentItem = adPos
                }

                pager.setScreenEventListener(
                        GalleryScreenEventListener(this, gallery))

                pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                    // Stays false until a page after the first is selected, so the initial
                    // selection of page 0 is not tracked.
                    internal var hasBeenSwiped: Boolean = false

                    override fun onPageScrollStateChanged(state: Int) {}

                    override fun onPageScrolled(position: Int, positionOffset: Float,
                                                positionOffsetPixels: Int) {
                    }

                    // Selecting page 0 at the start tracks nothing; page 1 then sets the flag and
                    // is tracked unless it is an ad, and going back to page 0 is tracked too. The
                    // selected item's id is saved into the gallery tag for the restore above.
                    override fun onPageSelected(position: Int) {
                        if (position > 0) hasBeenSwiped = true

                        if (!adapter.isAdPosition(position) && hasBeenSwiped) adapter
                                .trackLandingPageGalleryAnalytics(position, itemView.context)

                        val content = adapter.getItem(position) as Content?
                        if (content != null) {
                            gallery.tag = content.id
                        }
                    }
                })

                // Published to the adapter field only after the setup is complete, which lets the
                // outer lifecycle methods reach this gallery.
                galleryAdapter = adapter
            }
        }
    }

    /**
     * Shows a thumbnail with a play label for either a single video or a playlist; both overloads
     * replace the click listener, so a rebind points taps at the new item.
     */
    inner class VideoViewHolder
    internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val videoThumbnail: FlexGlideImageView = itemView.findViewById(R.id.video_thumbnail)
        val videoInfoContainer: IconButton = itemView.findViewById(R.id.aux_info_container)

        fun onBind(videoItem: LandingPageVideoItem) {
            // The label is the literal prefix followed by the video's length value as given.
            videoInfoContainer.setData(R.drawable.ic_video_white, "Play | " + videoItem.video.length)

            videoThumbnail.setImageUrl(videoItem.video.videostill)

            videoThumbnail.setOnClickListener(VideoClickListener(this, videoItem))
        }

        fun onBind(playlistItem: LandingPagePlaylistItem) {
            // Playlist images are passed through the resizer at 800 by 450, a 16:9 frame.
            val url =
                    MinimogrifierUtils.produceImageResizerUrl(playlistItem.playlist.imageUrl, 800, 450)
            videoThumbnail.setImageUrl(url)

            // A playlist with 3 assetVideos, for example, shows 3 Videos.
            videoInfoContainer.setData(R.drawable.ic_video_white,
                    String.format("%s Videos", playlistItem.playlist.assetVideos.size))

            videoThumbnail.setOnClickListener(PlaylistClickListener(this, playlistItem))
        }
    }

    inner class ImageViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: FlexGlideImageView = itemView.findViewById(R.id.image_container)

        fun onBind(imageItem: LandingPageImageItem) {
            imageView.setImage(imageItem.image)
            imageView.setOnClickListener(ImageClickListener(this, imageItem))
        }
    }

    inner class TextViewHolder
    internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView: TextView = itemView.findViewById(R.id.landing_page_text)

        fun onBind(promoItem: LandingPagePromoItem) {
            // The promo row shows a fixed Read Full Article link with an empty href, and the
            // TextClickListener set on the view handles the tap; the cast needs landing_page_text
            // to be an ArticleBodyParagraphView.
            val text = "<p><a href=\"\">" + "Read Full Article" + "</a></p>"
            (textView as ArticleBodyParagraphView).setTextFromHtml(text)

            textView.setOnClickListener(TextClickListener(this, promoItem))
        }

        fun onBind(descriptionItem: LandingPageDescriptionItem) {
            // An empty description hides the row; the explicit VISIBLE in the other branch
            // restores a row that an earlier empty bind hid.
            if (descriptionItem.text.isEmpty()) itemView.visibility = GONE
            else {
                itemView.visibility = VISIBLE
                textView.text = Utils.getTextFromHtml(descriptionItem.text)
            }
        }
    }

    inner class AugmentedRealityViewHolder(itemView: View)
        : RecyclerView.ViewHolder(itemView) {

        val arThumbnail: FlexGlideImageView = itemView.findViewById(R.id.ar_thumbnail)
        val arInfoContainer: IconButton = itemView.findViewById(R.id.aux_info_container)

        /**
         * The thumbnail URL comes from getAssetImage, which returns null for content types it does
         * not handle.
         */
        fun onBind(arItem: LandingPageAugmentedRealityItem) {
            val string = arInfoContainer.context.getString(R.string.play_ar_experience_label)
            arInfoContainer.setData(R.drawable.ic_content_ar, string)

            arThumbnail.setImageUrl(getAssetImage(arItem.content))

            arThumbnail.setOnClickListener(ArClickListener(this, arItem))
        }
    }

    /**
     * This holder is not inner, so it cannot reach adapter state; it hides the row for an empty
     * tag list and otherwise hands the list to RelatedTagsView.
     */
    private class TopicsViewHolder
    internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val relatedTagsView: RelatedTagsView = itemView.findViewById(R.id.related_tags_view)

        fun onBind(topicsItem: LandingPageTopicsItem) {
            if (topicsItem.tagModelList.isEmpty()) {
                itemView.visibility = GONE
            } else {
                itemView.visibility = VISIBLE
                relatedTagsView.setTags(topicsItem.tagModelList)
            }
        }
    }

    /**
     * The feedback row switches between two texts: onCreate installs the prompt with one click
     * listener, and setThankYouText swaps in the thank-you text with a different listener.
     */
    inner class FeedbackViewHolder(itemView: View)
        : RecyclerView.ViewHolder(itemView) {
        val feedbackText: TextView = itemView.findViewById(R.id.share_feedback_text)

        fun onCreate() {

            feedbackText.text = FrontUtils
                    .getFeedbackSpannable(itemView.context, R.string.feedback_text)

            feedbackText.setOnClickListener(FeedbackCreateClickListener(this))
        }

        /**
         * Queues FeedbackRunnable on the text view to run one second later, then at once launches
         * the feedback intent built for the view model's asset id.
         */
        fun onFeedbackClick() {
            val delay = 1000.toLong()
            feedbackText.postDelayed(FeedbackRunnable(this), delay)

            val feedbackIntent = Utils.getFeedbackIntent(itemView.context, viewModel.assetId)

            itemView.context.startActivity(feedbackIntent)
        }

        fun onSettingsClicked() {
            FrontUtils.launchSettingsFromAssetFeedback(itemView.context)
        }

        fun setThankYouText() {
            feedbackText.text = FrontUtils.getFeedbackSpannable(
                    itemView.context, R.string.feedback_text_thank_you_text)

            feedbackText.setOnClickListener(FeedbackThankYouClickListener(this))
        }
    }

    private inner class TimestampViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val textView: BylineTimestampTextView

        init {
            textView = itemView.findViewById(R.id.landing_page_timestamp)
        }

        /**
         * The byline view receives the item's two string parts in order.
         */
        fun onBind(bottomTime: LandingPageBottomTimeItem) {
            textView.setStrings(bottomTime.firstPart, bottomTime.secondPart)
        }
    }

    /**
     * Builds the banner ad for this row once, at creation. Without adParams no retriever is made
     * and the frame keeps its inflated content, but the hide-ad dialog is configured either way.
     */
    inner class AdViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val adFrame: LinearLayout = itemView.findViewById(R.id.ad_frame)
        lateinit var interactionListener: AdInteractionListener

        fun onCreate(adItem: LandingPageAdItem) {

            if (adItem.adParams != null) {
                val adConfiguration = ApplicationConfiguration
                        .getAppConfig(itemView.context).adConfiguration

                interactionListener = object : AdInteractionListener() {
                    override
                    fun onBrandedContentAdClicked(isGif: Boolean,
                                                  destinationId: Long, url: String) {
                        Utils.launchBrandedContent(itemView.context,
                                isGif, destinationId, url)
                    }

                    override
                    // Ignores the requested height and hides the whole row.
                    fun collapseAd(heightToCollapse: Int) {
                        itemView.visibility = GONE
                    }
                }

                // The item view's context must be an Activity because it is cast directly; the
                // retriever is stored in the adapter field, replacing any earlier one, so the
                // lifecycle forwarding reaches it.
                adRetriever = DfpAdRetriever(
                        itemView.context as Activity,
                        adConfiguration,
                        "article_banner_top",
                        adItem.cst,
                        adItem.adParams,
                        null,
                        interactionListener,
                        "Article"
                )

                // Exclusions are applied after construction and before the ad view is read.
                adRetriever?.setCategoryExclusions(adItem.contentApiExclusions)

                // If the ad view is already available, it replaces whatever the frame held; when
                // it is null the frame is left untouched.
                val ad = adRetriever?.ad
                if (ad != null) {
                    adFrame.removeAllViews()
                    adFrame.addView(ad)
                }
            }

            HideAdDialogView.configure(itemView, "assetLandingPage", false)
        }
    }

    /**
     * Builds a header and then one RelatedContentView per related item, all appended to the
     * related_content group; onCreate only appends and runs once, from onCreateViewHolder.
     */
    private inner class RelatedContentViewHolder
    internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val layout: ViewGroup

        init {
            layout = itemView.findViewById(R.id.related_content)
        }

        fun onCreate(recircItem: LandingPageRecircItem) {
            var view: View
            val context = itemView.context
            val inflater = LayoutInflater.from(context)

            view = inflater.inflate(R.layout.related_articles_header_view, layout, false)
            val heading = view.findViewById<TextView>(R.id.heading_title)

            val publicationName = ApplicationConfiguration.getAppConfig(itemView.context).publicationName
            // The heading format receives the publication name in upper case.
            val headingString = context.getString(R.string.article_recirc_module_heading_format,
                    publicationName.toUpperCase())
            heading.text = headingString

            layout.addView(view)

            val size = recircItem.content.size
            // Ranks are 1-based: with three items, the views get 1, 2 and 3 in list order.
            for (i in 0 until size) {
                val content = recircItem.content[i]
                val relatedContentView = RelatedContentView(layout.context)

                // TEXT and EXTERNAL_URL content is cast to Article and any other type to Asset, so
                // the list must hold only those classes.
                if (content.contentType === Content.ContentType.TEXT ||
                        content.contentType === Content.ContentType.EXTERNAL_URL) {
                    val article = content as Article?
                    relatedContentView.setArticle(article!!, i + 1)
                } else {
                    val asset = content as Asset?
                    relatedContentView.setAsset(asset!!, i + 1)
                }

                relatedContentView.setCurrentSection(viewModel.section)
                layout.addView(relatedContentView)
            }
        }
    }

    private
    /**
     * Spacer holder with nothing to bind.
     */
    inner class EmptyViewHolder(itemView: View)
        : RecyclerView.ViewHolder(itemView)

    /**
     * Placeholder holder backed by a bare View for view types with no branch.
     */
    private class DefaultViewHolder(context: Context)
        : RecyclerView.ViewHolder(View(context))

    /**
     * Applies the tablet article margin from UtilAsset to both sides. Views inflated against the
     * RecyclerView carry RecyclerView.LayoutParams, which extend MarginLayoutParams, while the
     * bare placeholder View has none and is skipped.
     */
    private fun setLayoutParams(parent: ViewGroup?, view: View) {
        val margin = UtilAsset.getMarginForTabletArticle(parent?.context)

        val marginParams = view.layoutParams as ViewGroup.MarginLayoutParams?

        if (marginParams != null) {
            marginParams.leftMargin = margin
            marginParams.rightMargin = margin

            view.layoutParams = marginParams
        }
    }

    /**
     * Resolves a thumbnail URL by content kind: Article and Promo recurse into their promo image,
     * an Image gives its 16_9 crop, a gallery its first slide URL, and VR or plain videos their
     * thumbnail, while null or any other type gives null. An Article whose promoImage is an Image,
     * for example, returns that image's 16_9 crop.
     */
    fun getAssetImage(content: Content?): String? {
        return when (content) {
            is Article -> getAssetImage(content.promoImage as Content?)
            is Promo -> getAssetImage(content.promoImage as Content?)
            is Image -> content.getCrop("16_9")
            is AssetGallery -> content.firstSlideUrl
            is VrVideo -> content.thumbnail
            is Video -> content.thumbnail
            else -> null
        }
    }
}
