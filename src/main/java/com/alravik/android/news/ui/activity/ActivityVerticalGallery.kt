/*
 * Opens a gallery by id taken from the launch intent and shows its slides in a vertical fragment.
 * onCreate reads the extras into fields, finds the fragment, sets up the toolbar, and then starts
 * loadContent. GalleryRetrievalListener stores the returned AssetGallery and starts
 * populateContent. Its GallerySlidesRetrievalListener then hands the gallery and the launch fields
 * to the fragment and may scroll to a starting image. Both listeners hold the activity through
 * weak references, and the companion builders put the extras that readIntentValues reads back.
 */
package com.alravik.android.news.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.alravik.android.content.ContentRetrievalListener
import com.alravik.android.content.ContentRetriever
import com.alravik.android.content.nav.entities.NavModule
import com.alravik.android.content.news.articles.entities.AssetGallery
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.loadContent
import com.alravik.android.content.news.articles.populateContent
import com.alravik.android.news.R
import com.alravik.android.news.staticvalues.ActivityUpBehavior
import com.alravik.android.news.ui.fragment.VerticalGalleryFragment
import com.alravik.android.news.utils.AnalyticsUtility
import com.alravik.android.news.utils.ApiEnvironmentManager
import com.alravik.android.news.utils.SharingUtility
import java.lang.ref.WeakReference

class ActivityVerticalGallery : AdFreeContentActivity() {
    /**
     * -1 means no gallery id was passed; readIntentValues uses it as the default and it is sent to
     * loadContent unchanged.
     */
    private var galleryId: Long = -1
    /**
     * -1 means open at the top; the slides listener scrolls only when this holds a real id.
     */
    private var startingImageId: Long = -1
    lateinit var galleryFragment: VerticalGalleryFragment
    var isInlineGallery: Boolean = false
    var section = ""
    var frontPosition: Int = -1
    var contentUrl = ""
    /**
     * Stays null until GalleryRetrievalListener receives an AssetGallery, so getContent and
     * shareGallery can see null before then.
     */
    private var assetGallery: AssetGallery? = null
    private var isFrontGallery: Boolean = false
    var publication: String? = null
    var personalizedModulePosition: String? = null

    lateinit var toolbar: Toolbar

    init {
        // Runs at construction, before onCreate; readIntentValues later reassigns section with the
        // same module fallback.
        section = ActivityNavigation.getCurrentModule()?.analyticsTrackingName.orEmpty()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.vertical_gallery_activity)
        // Must run before loadContent below, because galleryId comes from the extras.
        readIntentValues()
        toolbar = findViewById<Toolbar>(R.id.toolbar)
        // galleryFragment is lateinit and is assigned before loading starts, so the slides
        // listener can use it. The cast throws if the layout holds another fragment type.
        galleryFragment = supportFragmentManager.findFragmentById(R.id.vertical_gallery_fragment) as VerticalGalleryFragment
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar!!.setDisplayHomeAsUpEnabled(true)
            actionBar!!.setDisplayShowTitleEnabled(false)
        }
        // The response goes to GalleryRetrievalListener, which starts the second populateContent
        // step.
        loadContent(ApiEnvironmentManager.isProduction(this), galleryId,
                caching = ContentRetriever.CachePolicy.PREFER_FRESH,
                listener = GalleryRetrievalListener(this))
    }

    override fun getActivityNavType(): ActivityUpBehavior = ActivityUpBehavior.BACK

    private fun readIntentValues() {
        val intent = intent
        isFrontGallery = intent.getBooleanExtra(IS_FRONT_GALLERY, false)
        galleryId = intent.getLongExtra(GALLERY_ID, -1)
        startingImageId = intent.getLongExtra(IMAGE_ID, -1)
        isInlineGallery = intent.getBooleanExtra(INLINE_GALLERY, false)
        // Fallback order is the SECTION extra, then the current navigation module's tracking name,
        // then an empty string. For example, createSavedGalleryIntent yields "saved articles",
        // while createIntent alone falls through to the module name.
        section = intent.getStringExtra(SECTION) ?: ActivityNavigation.getCurrentModule()?.analyticsTrackingName
                ?: ""
        frontPosition = intent.getIntExtra(FRONT_POSITION, -1)
        publication = intent.getStringExtra(PUBLICATION)
        personalizedModulePosition = intent.getStringExtra(PERSONALIZED_MODULE_ASSET_POSITION)
    }

    override fun getContent(): Content? {
        return assetGallery
    }

    override fun getContentId(): Long {
        return galleryId
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.activity_gallery_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        val shareButton = menu?.findItem(R.id.buttonShare)

        // Picks the black icon on a white action bar and the white icon otherwise, so the share
        // icon stays visible.
        shareButton?.setIcon(ContextCompat.getDrawable(this, if (isActionBarWhite()) R.drawable.ic_share_black else R.drawable.ic_share_white))

        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Sharing is triggered here, but the call still falls through to super, whose result
            // is returned.
            R.id.buttonShare -> shareGallery()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun shareGallery() {
        // When the share builder returns null, the elvis return leaves without starting any
        // activity.
        startActivity(SharingUtility.createShareContentIntent(applicationContext, assetGallery, ActivityShare.ShareFrom.ARTICLE_TOP) ?: return)
    }

    /**
     * Holds the activity weakly, so a pending load does not keep a closed activity alive; a
     * cleared reference makes the response a no-op.
     */
    private class GalleryRetrievalListener(act: ActivityVerticalGallery) : ContentRetrievalListener<Content> {
        private var ref: WeakReference<ActivityVerticalGallery>

        init {
            ref = WeakReference(act)
        }

        override fun onResponse(data: Content?) {
            val activity = ref.get()
            // Responses that are not an AssetGallery are ignored, and so is a response that
            // arrives after the activity is gone.
            if (activity != null && data is AssetGallery) {
                val gallery = data
                activity.assetGallery = gallery
                // The second load uses the gallery's siteCode, and the new listener carries the
                // gallery so it can reach the fragment.
                populateContent(ApiEnvironmentManager.isProduction(activity), data, gallery.siteCode, ContentRetriever.CachePolicy.PREFER_FRESH,
                        listener = GallerySlidesRetrievalListener(activity, gallery))
            }
        }

        /**
         * Failures are only logged; the screen stays without a gallery.
         */
        override fun onError(e: java.lang.Exception) {
            Log.d("ActivityVerticalGallery", "failed to retrieve gallery", e)
        }
    }

    private class GallerySlidesRetrievalListener(activity: ActivityVerticalGallery, val gallery: AssetGallery) : ContentRetrievalListener<Content> {
        val ref: WeakReference<ActivityVerticalGallery>

        init {
            ref = WeakReference(activity)
        }

        override fun onResponse(content: Content) {
            val activity = ref.get()
            if (activity != null) {
                // A view is tracked here only while AnalyticsUtility.chartbeatPaused is set.
                if (AnalyticsUtility.chartbeatPaused && activity.contentUrl != null) {
                    AnalyticsUtility.chartbeatTrackView(activity, activity.contentUrl, gallery.title, "", Content.ContentType.PHOTOS)
                }
                // Passes "appindexing" as the source when the activity was opened from a deep
                // link, and null otherwise.
                activity.galleryFragment.setGallery(gallery, activity.section, activity.isInlineGallery,
                        activity.isFrontGallery, activity.frontPosition,
                        if (activity.isFromDeepLink()) "appindexing" else null,
                        activity.personalizedModulePosition, activity.publication, activity.contentUrl)
                // Scrolls only if a start id was given, slides exist, and the id is not the first
                // slide. For example, with start id 42: if the first slide is 42 there is no
                // scroll, and if the first slide is 7 it scrolls. A start id of -1 never scrolls.
                if (activity.startingImageId != -1.toLong() && gallery.slides.isNotEmpty() && activity.startingImageId != gallery.slides[0].id) {
                    activity.galleryFragment.scrollToImageId(activity.startingImageId)
                }
            }
        }

        override fun onError(e: java.lang.Exception?) {
            Log.d("ActivityVerticalGallery", " populateContent onError: ", e)
        }
    }

    companion object {
        /**
         * Extra keys shared by the builders below and readIntentValues.
         */
        private val GALLERY_ID = "GALLERY_ID"
        private val DAY_GALLERY = "DAY_GALLERY"
        private val IMAGE_ID = "IMAGE_ID"
        private val INLINE_GALLERY = "INLINE_GALLERY"
        private val SECTION = "SECTION"
        private val FRONT_POSITION = "FRONT_POSITION"
        private val PUBLICATION = "PUBLICATION"
        private val PERSONALIZED_MODULE_ASSET_POSITION = "PERSONALIZED_MODULE_ASSET_POSITION"
        private val IS_FRONT_GALLERY = "IS_FRONT_GALLERY"

        @JvmStatic
        fun createIntent(context: Context, assetGallery: AssetGallery): Intent {
            val startIntent = Intent(context, ActivityVerticalGallery::class.java)
            startIntent!!.putExtra(GALLERY_ID, assetGallery.id)
            return startIntent
        }

        @JvmStatic
        @JvmOverloads
        fun createInlineGalleryIntent(context: Context, assetGallery: AssetGallery, startingImageId: Long = -1): Intent {
            val startIntent = createIntent(context, assetGallery)
            startIntent.putExtra(INLINE_GALLERY, true)
            startIntent.putExtra(IMAGE_ID, startingImageId)
            return startIntent
        }

        @JvmStatic
        fun createFrontAssetGalleryIntent(context: Context, assetGallery: AssetGallery, frontPosition: Int, publication: String?): Intent {
            val startIntent = createIntent(context, assetGallery)
            // Writes INLINE_GALLERY as false explicitly, which matches the default
            // readIntentValues uses.
            startIntent.putExtra(INLINE_GALLERY, false)
            startIntent.putExtra(FRONT_POSITION, frontPosition)
            startIntent.putExtra(PUBLICATION, publication)
            return startIntent
        }

        @JvmStatic
        fun createPersonalizedModuleGalleryIntent(context: Context, assetGallery: AssetGallery, frontPosition: Int,
                                                  publication: String?, assetPositionData: String): Intent {
            val startIntent = createIntent(context, assetGallery)
            startIntent.putExtra(INLINE_GALLERY, false)
            startIntent.putExtra(FRONT_POSITION, frontPosition)
            startIntent.putExtra(PUBLICATION, publication)
            startIntent.putExtra(PERSONALIZED_MODULE_ASSET_POSITION, assetPositionData)
            return startIntent
        }

        @JvmStatic
        fun createSavedGalleryIntent(context: Context, assetGallery: AssetGallery): Intent {
            val startIntent = createIntent(context, assetGallery)
            startIntent.putExtra(INLINE_GALLERY, false)
            // This label overrides the module-name fallback for section.
            startIntent.putExtra(SECTION, "saved articles")
            return startIntent
        }

        @JvmStatic
        fun createNavModuleIntent(context: Context, navModule: NavModule): Intent {
            val startIntent = Intent(context, ActivityVerticalGallery::class.java)
            // Converted to Long because readIntentValues reads the id with getLongExtra, which
            // only finds a long extra.
            startIntent.putExtra(GALLERY_ID, navModule.galleryId.toLong())
            startIntent.putExtra(INLINE_GALLERY, true)

            return startIntent
        }
    }
}
