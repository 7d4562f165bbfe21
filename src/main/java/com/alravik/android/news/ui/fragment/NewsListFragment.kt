/*
 * Serves as the base for screens that list news content in a RecyclerView, and keeps each screen's
 * view and scroll position across fragment recreation. onCreateView looks up a FragmentViewModel
 * in labelToViewModelMap by the navigation label. It reuses the stored view if there is one,
 * restores scroll, then stores a fresh entry for that label, which onStop later fills with the
 * latest scroll state. The lifecycle callbacks pass ad pause, resume and stop calls to the
 * subclass's adapter. The inner NewsListClickListener turns taps on content into activity launches
 * chosen by content type, toggles saved articles and writes them to disk.
 */
package com.alravik.android.news.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.alravik.android.content.nav.entities.NavModule.NavType
import com.alravik.android.content.news.articles.entities.Article
import com.alravik.android.content.news.articles.entities.AssetGallery
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.entities.Promo
import com.alravik.android.content.news.articles.entities.SectionType
import com.alravik.android.content.news.articles.entities.Video
import com.alravik.android.content.news.articles.entities.VideoPlaylist
import com.alravik.android.content.news.articles.entities.VrVideo
import com.alravik.android.news.R
import com.alravik.android.news.adapter.NewsListAdapter
import com.alravik.android.news.entities.SavedContent
import com.alravik.android.news.ui.activity.ActivityArticle
import com.alravik.android.news.ui.activity.ActivityGallery
import com.alravik.android.news.ui.activity.ActivityNavigation.FragmentViewModel
import com.alravik.android.news.ui.activity.ActivityNavigation.getCurrentModule
import com.alravik.android.news.ui.activity.ActivityNavigation.getCurrentSection
import com.alravik.android.news.ui.activity.ActivityNavigation.labelToViewModelMap
import com.alravik.android.news.ui.activity.ActivityPromo
import com.alravik.android.news.ui.activity.ActivityShare
import com.alravik.android.news.ui.activity.ActivityStandaloneNews
import com.alravik.android.news.ui.activity.ActivityVerticalGallery
import com.alravik.android.news.ui.activity.ActivityVideo
import com.alravik.android.news.ui.activity.ActivityVideoPlaylist
import com.alravik.android.news.ui.activity.getAugmentedRealityIntent
import com.alravik.android.news.ui.view.ContentDebugInfoView
import com.alravik.android.news.ui.view.SavedArticleIcon
import com.alravik.android.news.ui.view.frontmodule.IconStatusUpdateRegistrationListener
import com.alravik.android.news.utils.AnalyticsUtility
import com.alravik.android.news.utils.ContentAccessUtility
import com.alravik.android.news.utils.PreferencesManager
import com.alravik.android.news.utils.SharingUtility
import java.lang.ref.WeakReference
import java.util.Locale

/**
 * An abstract Fragment representing a list of news entities. Subclasses will implement representing
 * the news entity list with a RecyclerView.
 */
abstract class NewsListFragment
    : Fragment(),
        IconStatusUpdateRegistrationListener {

    /**
     * Subclasses will need to implement a means to find the fragment's RecyclerView instance
     *
     * @param view view containing the RecyclerView
     * @return the RecyclerView used by this fragment
     */
    abstract fun findRecyclerView(view: View): RecyclerView

    /**
     * Extending classes can use this function to return the fragment View.
     *
     * @param inflater  inflater
     * @param container container
     * @return View
     */
    abstract fun createNewView(
        inflater: LayoutInflater, container: ViewGroup?): View

    /**
     * Subclasses will need to provide their RecyclerView adapter for accessing standard News features
     *
     * @return NewsListAdapter for this fragment's RecyclerView
     */
    abstract fun getFrontAdapter(): NewsListAdapter?

    /**
     * Extending classes need to implement this method and
     * return their own implementation of [NewsListClickListener]
     *
     * @return [NewsListClickListener]
     */
    abstract fun getNewsListClickListener(): NewsListClickListener

    // Bound by instantiateFromOldView when a cached view is reused; the shown code assigns it
    // nowhere else, so on the new-view path it must be set before restoreScrollState, scrollToTop
    // or scrollToPosition run, since only saveScrollState checks isInitialized.
    lateinit var recyclerView: RecyclerView
    // Holds the entry found for this label when the view was created, so it carries the previous
    // view and scroll, not the entry that onCreateView stores afterwards.
    var fragmentViewModel: FragmentViewModel? = null
    // Key into labelToViewModelMap; fragments that produce the same label share one cached view
    // and scroll entry.
    var fragmentLabel: String? = null

    // Bundle key for the layout manager's scroll state, written in onSaveInstanceState and read
    // back in onCreateView.
    val SCROLL_POSITION_KEY: String = "SCROLL_POSITION_KEY"

    // Request codes matched in onActivityResult: 1 reopens the returned content and 2 toggles its
    // saved state.
    val SAM_ACTIVITY_REQUEST_CODE_CONTENT = 1
    val SAM_ACTIVITY_REQUEST_CODE_SAVE = 2

    // Parent given to onCreateView; displayDebugInfo searches the parent of this container for the
    // debug overlay.
    private var container: ViewGroup? = null
    // Weak references let registered icons be collected with their views; WeakReference keeps
    // identity equality, so registering the same icon twice stores two entries.
    private val savedArticleIcons = HashSet<WeakReference<SavedArticleIcon>>()

    // Reuse comes first, scroll restore second, and caching last, so a reused view is re-bound
    // before its scroll is restored.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        this.container = container
        fragmentLabel = createFragmentLabel()
        // A miss, such as the first visit to this label, leaves fragmentViewModel null, and a new
        // view is built.
        fragmentViewModel = labelToViewModelMap[fragmentLabel]
        val existingView = fragmentViewModel?.view

        val returnView: View
        // The cached view still holds its RecyclerView, so instantiateFromOldView only has to find
        // it again.
        if (existingView != null) {
            instantiateFromOldView(existingView)
            returnView = existingView
        } else {
            returnView = createNewView(inflater, container)
        }

        // Scroll is only restored when the system recreates the fragment; the cached model's
        // scroll wins because onStop writes it after the bundle was saved.
        if (savedInstanceState != null) {
            // If our ViewModel contains a scroll instance use that,
            // otherwise try the savedInstance state.
            val scroll = fragmentViewModel?.scroll ?: savedInstanceState.getParcelable(SCROLL_POSITION_KEY)

            // A null scroll (no entry and no bundle value) makes restoreScrollState do nothing.
            restoreScrollState(scroll)
        }

        // A reused view may still be attached to its old parent
        if (returnView.parent != null) (returnView.parent as ViewGroup).removeView(returnView)

        // Saving this view to the ActivityNavigation's view model map
        // Since this is a singleton this should save the view
        // Even if the activity is re-created
        // Saving here saves both recreate and first creation cases
        labelToViewModelMap[fragmentLabel] = FragmentViewModel(returnView)

        // Return our view
        return returnView
    }

    // Ads are refreshed before being resumed, and registered save icons are brought up to date
    // with SavedContent in case it changed while this screen was hidden.
    override fun onResume() {
        super.onResume()

        // refresh our ads
        getFrontAdapter()?.refreshAds()
        getFrontAdapter()?.resumeAds()

        SavedContent.refreshIconSet(savedArticleIcons)
    }

    // Ads pause before the base class handles the pause.
    override fun onPause() {
        getFrontAdapter()?.pauseAds()
        super.onPause()
    }

    // Writes the scroll into the entry stored by onCreateView and keeps its view, so the next
    // onCreateView for this label can read both.
    override fun onStop() {
        getFrontAdapter()?.stopAds()
        // Save our scroll. If we stay in memory this will be
        // ignored.
        labelToViewModelMap[fragmentLabel]?.let {
            // Save the latest scroll but keep the stored view
            it.scroll = saveScrollState()
        }
        // The base onStop runs only after ads are stopped and scroll is saved.
        super.onStop()
    }

    // resultCode is ignored: whether to act is decided only by ContentAccessUtility.hasAccess and
    // the presence of extras, so a result from either request code is acted on whenever access is
    // now granted.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            SAM_ACTIVITY_REQUEST_CODE_CONTENT -> {
                if (ContentAccessUtility.hasAccess(context) && data != null && data.extras != null) {
                    val extras = data.extras
                    if (extras != null) {
                        // The extras must carry a Content under "CONTENT"; the non-null cast fails
                        // if the value is missing or of another type.
                        val content = extras.get("CONTENT") as Content
                        // getInt returns 0 when "CONTENT_POSITION" is absent, so the content opens
                        // as a list item, not through the standalone path chosen by -1.
                        val position = extras.getInt("CONTENT_POSITION")
                        // Passing a null view reopens the content as if it were tapped, with no
                        // section type or section name.
                        getNewsListClickListener().onContentClicked(content, null, position)
                    }
                }
            }
            // Toggles the saved state of the returned content and refreshes the pending
            // iconToUpdate.
            SAM_ACTIVITY_REQUEST_CODE_SAVE -> {
                if (ContentAccessUtility.hasAccess(context) && data != null && data.extras != null) {
                    val extras = data.extras
                    if (extras != null) {
                        val content = extras.get("CONTENT") as Content
                        getNewsListClickListener().updateSaveIconAfterSubscribe(content)
                    }
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Save current RecyclerView scroll state for instance state restore after rotation
     *
     * @param outState outState
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores null when recyclerView is not bound yet or has no layout manager.
        outState.putParcelable(SCROLL_POSITION_KEY, saveScrollState())
    }

    /**
     * Save current scroll position for rotation
     *
     * @return Parcelable
     */
    fun saveScrollState(): Parcelable? {
        // The isInitialized check lets this run from onStop or onSaveInstanceState before any
        // RecyclerView has been bound.
        return if (::recyclerView.isInitialized) {
            recyclerView.layoutManager?.onSaveInstanceState()
        } else {
            null
        }
    }

    /**
     * Restore scroll position after rotation
     *
     * @param scrollState scrollState
     */
    fun restoreScrollState(scrollState: Parcelable?) {
        // A null state is ignored, so callers can pass lookup results straight in.
        scrollState?.let {
            // No attached children means nothing is laid out yet, so the restore is deferred; with
            // no layout manager the test is false and the restore call does nothing.
            if (recyclerView.layoutManager?.childCount == 0) {
                // Need to wait for the scroll state to be ready
                restoreScrollStateWhenReady(scrollState)

            } else {

                // Can restore immediately
                recyclerView.layoutManager?.onRestoreInstanceState(scrollState)
            }
        }
    }

    /**
     * Need to wait for the scroll state to be ready
     *
     * @param scrollState scrollState
     */
    private fun restoreScrollStateWhenReady(scrollState: Parcelable?) {
        scrollState?.let {
            // A one-shot listener: the first child attached means layout has begun, so it removes
            // itself and applies the saved state exactly once.
            recyclerView.addOnChildAttachStateChangeListener(object : androidx.recyclerview.widget.RecyclerView.OnChildAttachStateChangeListener {
                override fun onChildViewAttachedToWindow(view: View) {
                    recyclerView.removeOnChildAttachStateChangeListener(this)
                    recyclerView.layoutManager?.onRestoreInstanceState(scrollState)
                }

                // Detach events don't matter for a one-time restore.
                override fun onChildViewDetachedFromWindow(view: View) {
                }
            })
        }
    }

    /**
     * Scroll recycler view to the top
     */
    open fun scrollToTop() {
        // Animates instead of jumping; the distance scrolled depends on how far down the list is.
        recyclerView.smoothScrollToPosition(0)
    }

    /**
     * Subclasses should use this method to de-reference the Recyclerview
     * instead of using findViewById
     *
     * @param view view
     */
    open fun instantiateFromOldView(view: View) {
        // Default binding for a reused view; overrides should still set recyclerView, because the
        // scroll methods read it.
        recyclerView = findRecyclerView(view)
    }

    /**
     * Scroll recycler view to a given position
     *
     * @param position position
     */
    fun scrollToPosition(position: Int) {
        // Same readiness test as restoreScrollState: with no children yet the jump is deferred
        // until the first child attaches.
        if (recyclerView.layoutManager?.childCount == 0) {
            // Need to wait for the scroll state to be ready
            scrollToPositionWhenReady(position)

        } else {
            // Can restore immediately
            recyclerView.scrollToPosition(position)
        }
    }

    /**
     * Need to wait for the scroll state to be ready
     *
     * @param position position
     */
    private fun scrollToPositionWhenReady(position: Int) {
        // Each deferred call adds its own one-shot listener, which removes itself before scrolling
        // so later attaches don't move the list again.
        recyclerView.addOnChildAttachStateChangeListener(object : androidx.recyclerview.widget.RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {
                recyclerView.removeOnChildAttachStateChangeListener(this)
                recyclerView.scrollToPosition(position)
            }

            override fun onChildViewDetachedFromWindow(view: View) {
            }
        })
    }

    // Called by icons that want updates; onResume passes the set to SavedContent.refreshIconSet.
    override fun registerForSavedArticleUpdates(view: SavedArticleIcon) {
        val weakReference = WeakReference(view)
        savedArticleIcons.add(weakReference)
    }

    /**
     * The default implementation is to find the navigation controller
     *
     * @return fragment label as String
     */
    open fun createFragmentLabel(): String {
        // Needs this fragment to be hosted under a NavHostFragment; subclasses outside navigation
        // should override this method.
        val navController = NavHostFragment.findNavController(this)
        // A destination with no label gives the string "null", which then acts as an ordinary
        // cache key.
        return navController.currentDestination?.label.toString()
    }

    /**
     * Extending classes can use this method to return
     * a custom implementation of [NewsListClickListener].
     *
     * The default implementation will handle parsing
     * and launching the correct activity
     * based on the [Content] passed in the callback.
     */
    open inner class NewsListClickListener {

        /**
         * Set before a subscribe flow; updateSaveIconAfterSubscribe refreshes it once and then
         * clears it.
         */
        open var iconToUpdate: SavedArticleIcon? = null

        /**
         * JvmOverloads gives Java callers overloads for the defaulted sectionType and sectionName.
         */
        @JvmOverloads
        open fun onContentClicked(
                content: Content,
                view: View?,
                position: Int,
                sectionType: SectionType? = null,
                sectionName: String? = null
        ) {
            // An augmented reality intent takes priority over every content type below.
            val augmentedRealityIntent = getAugmentedRealityIntent(context, content)
            if (augmentedRealityIntent != null) {
                // Launch AR activity
                context?.let {
                    // For example, section "Sports", id 42 and position 3 give
                    // "Sports|view|42|3|experienceId=" followed by the AR id; a null sectionName
                    // appears as "null".
                    val analyticsString = sectionName + "|view|" + content.id + "|" + position +
                            "|experienceId=" + content.augmentedRealityId
                    AnalyticsUtility.trackGenericEvent(analyticsString, it.applicationContext)
                    startActivity(augmentedRealityIntent)
                }
            } else {
                // If not AR, launch the content's activity
                if (content is VrVideo) {
                    // VrVideo is tested before Video, so content that is both goes to
                    // launchVrVideo, which does nothing by default.
                    launchVrVideo(content as Video, position)
                } else if (content is Video) {
                    launchVideo(content as Video, position)
                } else if (content is AssetGallery) {
                    // A position of -1 marks a standalone open: galleries use the vertical inline
                    // gallery, while list positions go through launchGallery with the position.
                    if (position == -1) {
                        launchGallery(content as AssetGallery)
                    } else {
                        launchGallery(content as AssetGallery, position, sectionType)
                    }
                } else if (content is Promo) {
                    // -1 opens ActivityPromo; any other position opens the promo through
                    // ActivityArticle.
                    if (position == -1) {
                        launchStandalonePromo(content as Promo)
                    } else {
                        launchPromo(content as Promo, sectionType)
                    }
                } else if (content is VideoPlaylist) {
                    launchVideoPlaylist(content as VideoPlaylist, position)
                } else if (content is Article) {
                    // -1 opens ActivityStandaloneNews; other positions use ActivityArticle.
                    // Content matching none of these types launches nothing.
                    if (position == -1) {
                        launchStandaloneArticle(content as Article)
                    } else {
                        launchArticle(content as Article, sectionType)
                    }
                }
            }
        }

        /**
         * Native ad clicks are accepted and ignored here.
         */
        fun onNativeAdClicked(useNative: Boolean, contentId: Long, url: String?) {}

        /**
         * Toggles saved state by id: a saved item is removed, otherwise it is added and the save
         * is tracked for analytics.
         */
        open fun onSaveClicked(content: Content, view: View?) {
            if (SavedContent.containsKey(content.id)) {
                SavedContent.remove(content.id)
            } else {
                AnalyticsUtility.trackGenericEvent("Saved Article | Section Front", context)
                SavedContent.put(content.id, content)
            }

            (view as? SavedArticleIcon)?.updateImage()

            // The whole saved set is written to disk after every toggle, whether the item was
            // added or removed.
            saveContentToDisk()
        }

        /**
         * A null intent from SharingUtility, for example from null content, means nothing is
         * started.
         */
        fun onShareClicked(content: Content?, view: View?) {
            val intent = SharingUtility
                    .createShareContentIntent(
                            context?.applicationContext,
                            content,
                            ActivityShare.ShareFrom.FRONT)

            intent?.let { context?.startActivity(intent) }
        }

        fun onLongClicked(content: Content?, view: View?, position: Int) {
            // Debug info shows only when the debug preference is on and both content and view are
            // present.
            if (content != null && view != null && PreferencesManager.getContentDebugInfoEnabled(view.context)) {
                displayDebugInfo(content)
            }
        }

        /**
         * Override to support VR videos; by default the tap is dropped.
         */
        open fun launchVrVideo(vrVideo: Video, position: Int) {
            // empty
        }

        open fun launchVideo(video: Video, position: Int) {
            val navModule = getCurrentModule()
            val navigationType = navModule.navigationType
            // Gallery and video index screens open the media index intent; every other navigation
            // type uses the front intent, which also gets the publication name and the tracking
            // name twice.
            val launchIntent =
                    if (navigationType == NavType.PHOTOGALLERYINDEX
                            || navigationType == NavType.TAGGALLERYINDEX
                            || navigationType == NavType.VIDEOINDEX) {
                        ActivityVideo.getExternalIntentForMediaIndex(
                                context,
                                video,
                                navModule.analyticsTrackingName,
                                position)
                    } else {
                        ActivityVideo.getExternalIntentForFront(
                                context,
                                video,
                                navModule.analyticsTrackingName,
                                position,
                                getPublicationNameIfInLocalContext(position),
                                navModule.analyticsTrackingName)
                    }

            context?.startActivity(launchIntent)
        }

        open fun launchVideoPlaylist(videoPlaylist: VideoPlaylist, position: Int) {
            // Context is read once, so the intent and the launch use the same value; a null
            // context leaves the launch skipped.
            val itemCtx = context
            val launchIntent = ActivityVideoPlaylist.getExternalIntentForFront(
                    itemCtx,
                    videoPlaylist,
                    getCurrentModule().analyticsTrackingName,
                    position,
                    getPublicationNameIfInLocalContext(position),
                    getCurrentModule().analyticsTrackingName)

            itemCtx?.startActivity(launchIntent)
        }

        /**
         * Returns null by default, so no publication name is passed to the video and gallery
         * intents unless a subclass supplies one for the position.
         */
        open fun getPublicationNameIfInLocalContext(position: Int): String? {
            // empty
            return null
        }

        /**
         * Tablets open ActivityGallery at the tapped position; phones open the gallery by id in
         * ActivityArticle. The article intent is built either way.
         */
        open fun launchGallery(gallery: AssetGallery, position: Int, sectionType: SectionType? = null) {
            val itemCtx = context
            if (itemCtx != null) {
                val launchIntent =
                        ActivityArticle.getLaunchIntent(
                                itemCtx,
                                gallery.id,
                                getCurrentSection().name,
                                getCurrentModule().name,
                                null,
                                sectionType,
                                getCurrentModule().analyticsTrackingName)

                // Reads the isTablet resource, so the choice follows the device's resource
                // configuration.
                val isTablet = itemCtx.resources.getBoolean(R.bool.isTablet)
                val galleryIntent = if (isTablet) {
                    ActivityGallery.getLaunchIntentForFrontAssetGallery(
                            itemCtx,
                            gallery,
                            position,
                            getPublicationNameIfInLocalContext(position),
                            getCurrentModule().analyticsTrackingName)
                } else {
                    launchIntent
                }
                itemCtx.startActivity(galleryIntent)
            }
        }

        /**
         * Standalone gallery open, used when the position is -1.
         */
        open fun launchGallery(gallery: AssetGallery) {
            val itemCtx = context
            if (itemCtx != null) {
                val launchIntent = ActivityVerticalGallery.createInlineGalleryIntent(itemCtx, gallery)
                itemCtx.startActivity(launchIntent)
            }
        }

        /**
         * Opens in ActivityArticle with the current section and module names; a null context skips
         * the launch.
         */
        open fun launchArticle(article: Article, sectionType: SectionType? = null) {
            val itemCtx = context
            val launchIntent =
                    ActivityArticle.getLaunchIntent(
                            itemCtx,
                            article.id,
                            getCurrentSection().name,
                            getCurrentModule().name,
                            null,
                            sectionType,
                            getCurrentModule().analyticsTrackingName)
            itemCtx?.startActivity(launchIntent)
        }

        /**
         * Section name is uppercased with Locale.US, so the result is the same whatever the
         * device's language.
         */
        private fun launchStandaloneArticle(article: Article) {
            val itemCtx = context
            val launchIntent = ActivityStandaloneNews.getFrontClickLaunchIntent(
                    itemCtx,
                    article.id,
                    article.siteCode,
                    getCurrentSection().name.uppercase(Locale.US))
            itemCtx?.startActivity(launchIntent)
        }

        /**
         * Unlike launchArticle, no analytics tracking name is passed to ActivityArticle here.
         */
        open fun launchPromo(promo: Promo, sectionType: SectionType?) {
            val itemCtx = context
            val launchIntent =
                    ActivityArticle.getLaunchIntent(
                            itemCtx,
                            promo.id,
                            getCurrentSection().name,
                            getCurrentModule().name,
                            null,
                            sectionType)

            itemCtx?.startActivity(launchIntent)
        }

        /**
         * Opens a promo with no list context, carrying only the current section name.
         */
        private fun launchStandalonePromo(promo: Promo) {
            val itemCtx = context
            val launchIntent =
                    ActivityPromo.getPromoArticleIntent(itemCtx, promo, getCurrentSection().name)

            itemCtx?.startActivity(launchIntent)
        }

        /**
         * Persists the whole saved-content set using the fragment's context.
         */
        private fun saveContentToDisk() {
            SavedContent.saveToDisk(context)
        }

        /**
         * Same toggle as onSaveClicked, but it refreshes the stored iconToUpdate, since no view is
         * available after an activity result.
         */
        fun updateSaveIconAfterSubscribe(content: Content) {
            if (SavedContent.containsKey(content.id)) {
                SavedContent.remove(content.id)
            } else {
                AnalyticsUtility.trackGenericEvent("Saved Article | Section Front", context)
                SavedContent.put(content.id, content)
            }
            // The icon is used once and cleared, so a later result cannot refresh a stale view.
            if (iconToUpdate != null) {
                iconToUpdate?.let {
                    it.updateImage()
                }
                iconToUpdate = null
            }

            saveContentToDisk()
        }

        /**
         * The local container shadows the fragment's field; the overlay is searched for in that
         * field's parent, and nothing is shown if it is not found.
         */
        private fun displayDebugInfo(content: Content) {
            val container = (container?.parent as? ViewGroup)
            val debugInfoView =
                    (container?.findViewById(R.id.view_debug_info) as? ContentDebugInfoView)

            debugInfoView?.let {
                it.visibility = View.VISIBLE
                it.displayDebugInfo(content)
            }
        }
    }
}
