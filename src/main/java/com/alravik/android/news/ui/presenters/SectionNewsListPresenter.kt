/*
 * Drives a section news list fragment by deciding whether to reuse the last feed, ask the user to
 * pick local publications, or fetch content, then routing the results back to the fragment.
 * Regular fronts load through a NavModuleContentLoader, and the popular front loads through a
 * separate most-popular request; in both cases listeners call back into the presenter or the view.
 * The presenter keeps the view, the module, the loader and the last feed, and lifecycle calls read
 * and replace that state. setView with a non-null fragment, or rebuildContentLoader, must run
 * before any call that reads contentLoader. Ad outcomes are recorded in a map shared by every
 * instance.
 */
package com.alravik.android.news.ui.presenters

import android.os.Parcelable
import android.util.Log
import android.util.SparseArray
import android.view.View
import com.alravik.android.ads.ui.ParamountLayout
import com.alravik.android.content.CancelableRequest
import com.alravik.android.content.ContentRetrievalListener
import com.alravik.android.content.ContentRetriever
import com.alravik.android.content.nav.entities.NavModule
import com.alravik.android.content.news.articles.NewsContent
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.entities.ContentFeed
import com.alravik.android.content.news.articles.entities.NewsletterPublicationResponse
import com.alravik.android.content.news.articles.impl.NewsletterSubscriptionRequest
import com.alravik.android.news.entities.FrontElementType
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.staticvalues.StringTags
import com.alravik.android.news.ui.activity.ActivityNavigation
import com.alravik.android.news.ui.fragment.SectionNewsListFragment
import com.alravik.android.news.ui.interfaces.SectionNewsListPresenterContract
import com.alravik.android.news.utils.AnalyticsUtility
import com.alravik.android.news.utils.ApiEnvironmentManager
import com.alravik.android.news.utils.FrontUtilities
import com.alravik.android.news.utils.MultiLoader
import com.alravik.android.news.utils.NavModuleContentLoader
import com.alravik.android.news.utils.PreferencesManager
import com.alravik.android.news.utils.Utils
import com.alravik.android.news.utils.loadMostPopular
import com.alravik.android.news.utils.popularFrontSearchParams
import java.lang.ref.WeakReference

class SectionNewsListPresenter : SectionNewsListPresenterContract {

    val TAG = SectionNewsListPresenter::class.java.simpleName

    private var view: SectionNewsListFragment? = null
    var navModule: NavModule = ActivityNavigation.getCurrentModule()
    /**
     * Reading this before setView (with a non-null view) or rebuildContentLoader throws
     * UninitializedPropertyAccessException, and most methods here read it.
     */
    lateinit var contentLoader: NavModuleContentLoader
    /**
     * Last feed handed to the view; while it is null, loadNavModule always loads.
     */
    private var data: ContentFeed? = null

    /**
     * Passed to setData in onFeedsComplete: refreshContent sets it to true and a module load sets
     * it to false.
     */
    private var refresh = false
    /**
     * Makes onFeedsComplete push the feed even when the loader reports no change; it comes from
     * the initial-launch extra and refreshContent clears it.
     */
    private var forceDataSet = false
    private var popularRequest: CancelableRequest? = null
    private var containsVideoInData: Boolean = false

    private var navModuleOnPause: NavModule? = null

    /**
     * Keeps the most recent paramount mode for each ad count.
     */
    companion object ParamountTracker {

        /**
         * Static, so every presenter instance shares one map. A later put for the same ad count
         * overwrites the earlier mode.
         */
        private val adCountToParamountModeMap = SparseArray<ParamountLayout.ParamountMode>()

        /**
         * Returns null when no mode has been recorded for that ad count.
         */
        @JvmStatic
        fun getMostRecentParamountState(adCount: Int): ParamountLayout.ParamountMode? = adCountToParamountModeMap.get(adCount)
    }

    /**
     * Passing null only detaches the view; the existing loader is left as it is.
     */
    fun setView(v: SectionNewsListFragment?) {
        view = v

        if (view != null) {
            contentLoader = NavModuleContentLoader.Builder(view!!.context?.applicationContext, navModule, view!!.localPropertyId).build()
        }
    }

    /**
     * Uses property id -1 when there is no view, and does not cancel a loader that is already
     * running.
     */
    fun rebuildContentLoader(navModule: NavModule) {
        contentLoader = NavModuleContentLoader.Builder(view?.context?.applicationContext, navModule, view?.localPropertyId ?: -1).build()
    }

    /**
     * Stays null until the first onPause, so onResume skips the publication-change check on the
     * first resume.
     */
    private var selectedPublictionsOnPause: List<Int>? = null

    /**
     * Compares the requested module with the current state and picks one of three paths: reuse,
     * local publication prompt, or fetch.
     */
    fun loadNavModule(navModule: NavModule, forceRefresh: Boolean) {
        val v = view ?: return

        val fromInitialLaunch = v.getActivityIntent()?.getBooleanExtra(StringTags.FROM_INITIAL_LAUNCH, false) ?: false

        val needsToSelectLocalPub = navModule.navigationType == NavModule.NavType.LOCAL && Utils.getCurrentlySelectedLocalProperty(v.context) == null
        // The module check uses identity, so an equal but distinct module instance still reloads;
        // a loader that is neither running nor complete also counts as not loaded.
        val needsToLoad = forceRefresh || data == null || this.navModule !== navModule || (!contentLoader.isInProgress && !contentLoader.isComplete)

        // Example: same module instance, data present, loader complete, no force: the cached feed
        // is pushed again and no request is made.
        if (!needsToSelectLocalPub && !needsToLoad) {
            //Nothing needs to be loaded, so reuse the current data
            view?.let { it.setData(data, contentLoader, forceRefresh) }
            view?.hideLoading()
        } else if (needsToSelectLocalPub) {
            //In this case local front hasn't selected a location yet so show choose Local display
            view?.showPublicatonSelection()
        } else {
            //Content needs to be fetched for this module

            //If we have a contentLoader in progress cancel it
            if (contentLoader.isInProgress) {
                // The running loader is cancelled before it is replaced, so it does not keep
                // loading for a module that is no longer shown.
                contentLoader.cancel()
            }

            //Reset the contentLoader for the new module
            contentLoader = NavModuleContentLoader.Builder(v.context?.applicationContext, navModule, v.localPropertyId).build()

            //Notify view that something is loading
            v.showLoading()
            forceDataSet = fromInitialLaunch
            if (FrontUtilities.isPopularFront(navModule)) {
                loadPopularFront()
            } else {
                // This is a module load rather than a user refresh, so setData later receives
                // false.
                refresh = false
                contentLoader.load(ContentRetriever.CachePolicy.PREFER_FRESH, ContentFeedsListener() as MultiLoader.MultiLoaderListener?)
            }
        }
        // Stored on every path, including the publication-prompt path, so a later call with the
        // same instance does not count as a module change.
        this.navModule = navModule
    }

    fun onResume() {
        if(view == null)
            return

        //Do a regular refresh if stale
        if(isStale())
            // A stale refresh can start here and then be cancelled by the refreshContent(true)
            // below if publications also changed.
            refreshContent(false)

        AnalyticsUtility.trackFrontScreen()

        //tell view to update weather
        view?.refreshWeather()

        var localFrontNeedsToShowView = false
        var localFrontNeedsToFetchList = false
        var regularFrontNeedsToFetchList = false

        // The !! throws if the preferences return null instead of a list.
        if (navModule.navigationType == NavModule.NavType.LOCAL &&
            PreferencesManager.getSelectedPublicationsList(view!!.getContext())!!.isNotEmpty()) {
            localFrontNeedsToShowView = true

        } else if (navModule.navigationType == NavModule.NavType.LOCAL &&
            PreferencesManager.getSelectedPublicationsList(view!!.getContext())!!.isEmpty()) {
            localFrontNeedsToFetchList = true

        }

        // At most one of the three flags ends up true, so the branch below picks a single action.
        if (navModule.navigationType != NavModule.NavType.LOCAL) {
            regularFrontNeedsToFetchList = true
        }

        if (localFrontNeedsToFetchList) {
            view!!.showPublicatonSelection()
        } else if (localFrontNeedsToShowView) {
            view!!.showContent()

            // Re-fetches the local front only when the selection differs from the snapshot taken
            // in onPause.
            if (selectedPublictionsOnPause != null
                    && Utils.hasPublicationsListChanged(selectedPublictionsOnPause, PreferencesManager.getSelectedPublicationsList(view!!.getContext()))) {
                view?.showLoading()
                onLocalFrontPublicationSelected()
            }

        } else if (regularFrontNeedsToFetchList) {

            if (selectedPublictionsOnPause != null
                    && Utils.hasPublicationsListChanged(selectedPublictionsOnPause,PreferencesManager.getSelectedPublicationsList(view!!.getContext()))) {
                // true keeps the user's scroll position after the refreshed feed arrives.
                refreshContent(true)
            }

        }
    }

    fun onStart() {

    }

    /**
     * Snapshots the selection so onResume can tell whether it changed while the screen was away.
     */
    fun onPause() {
        if(view == null)
            return

        selectedPublictionsOnPause = PreferencesManager.getSelectedPublicationsList(view!!.getContext())
        navModuleOnPause = ActivityNavigation.getCurrentModule()
    }

    fun onStop() {
        if(view == null)
            return
        view?.hideLoading()
        // Only the loader is cancelled here; a popular-front request is left running.
        if (contentLoader.isInProgress) {
            contentLoader.cancel()
        }

    }

    /**
     * Returns at the first video, VR video or playlist item; a null feed or null contents gives
     * false.
     */
    fun containsVideo(contentFeed: ContentFeed?): Boolean {
        if (contentFeed != null && contentFeed.contents != null) {
            for (content in contentFeed.contents) {
                if (content.contentType === Content.ContentType.VIDEO || content.contentType === Content.ContentType.VRVIDEO || content.contentType === Content.ContentType.VIDEO_PLAYLIST) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Returns true when the stored module equals the current navigation module.
     */
    fun navModuleChanged(): Boolean {
        return navModule == ActivityNavigation.getCurrentModule()
    }

    override fun onCloseButtonClicked(v: View?) {
        v?.visibility = View.GONE
    }

    override fun onChoosePublicationsClicked(v: View) {
        view?.launchActivityPublicationSelection()
    }

    override fun onRefresh() {
        if(view == null)
            return
        AnalyticsUtility.trackGenericEvent("Refresh Content", view?.context?.applicationContext)
        refreshContent(false)
    }

    /**
     * Builds the new loader from the current navigation module and the fragment context rather
     * than the stored module, then forces a refresh.
     */
    override fun onLocalFrontPublicationSelected() {
        if(contentLoader.isInProgress)
            contentLoader.cancel()

        contentLoader = NavModuleContentLoader.Builder(view?.context, ActivityNavigation.getCurrentModule(), view?.localPropertyId ?: -1).build()
        refreshContent(false)
    }

    override fun onLocalFrontEditPublicationsClicked() {
        view?.launchActivityPublicationSelection()
    }

    fun loadNewLocalNestedContent() {
        // The value returned by get() is discarded.
        contentLoader.get()
        // Only the local section's secondary feed is loaded; when it arrives, the view just
        // updates its local items.
        contentLoader.loadSecondaryFeed(FrontElementType.SECTION_LOCAL.toSectionType(), ContentRetriever.CachePolicy.PREFER_FRESH, LocalContentRetrievalListener(this) as MultiLoader.MultiLoaderListener)
    }

    private fun updateLocalItemsView() {
        view?.updateLocalItemsView()
    }

    override fun submitEmail(email:String, buCode:String, newsletterListCode: String, signupUrl:String) {
        // No result comes back to the view: the listener ignores responses and only prints errors.
        NewsContent.subscribeToNewsLetter(signupUrl, NewsletterSubscriptionRequest(email, buCode, NewsletterSubscriptionRequest.PublicationList(newsletterListCode, true)), NewsletterSubscriptionListener() as ContentRetrievalListener<NewsletterPublicationResponse>)
    }

    /**
     * Each ad callback updates the view and records the mode; without a view it returns before
     * recording.
     */
    override fun onParamountAdRetrieved(adCount: Int) {
        val view = view ?: return
        view.updateParamountMode(ParamountLayout.ParamountMode.PARAMOUNT, adCount)
        adCountToParamountModeMap.put(adCount, ParamountLayout.ParamountMode.PARAMOUNT)
    }

    override fun onNonParamountAdRetrieved(adCount: Int) {
        val view = view ?: return
        view.updateParamountMode(ParamountLayout.ParamountMode.POSTER, adCount)
        adCountToParamountModeMap.put(adCount, ParamountLayout.ParamountMode.POSTER)
    }

    override fun onAdNotRetrieved(adCount: Int) {
        val view = view ?: return
        view.updateParamountMode(ParamountLayout.ParamountMode.COLLAPSE, adCount)
        adCountToParamountModeMap.put(adCount, ParamountLayout.ParamountMode.COLLAPSE)
    }

    /**
     * Cancels both kinds of request, then reloads with a REFRESH cache policy; since forceDataSet
     * is false, the view only gets new data if the loader reports a change.
     */
    fun refreshContent(keepScrollPosition: Boolean) {

        if (contentLoader.isInProgress) {
            contentLoader.cancel()
        }

        if (popularRequest != null) {
            popularRequest!!.cancel()
        }

        view?.showLoading()
        forceDataSet = false
        if (FrontUtilities.isPopularFront(navModule)) {
            loadPopularFront()
        } else {
            refresh = true
            contentLoader.load(ContentRetriever.CachePolicy.REFRESH, ContentFeedsListener(keepScrollPosition) as MultiLoader.MultiLoaderListener?)
        }
    }

    /**
     * Holds the presenter weakly, so a response after the presenter is collected is dropped;
     * errors are ignored.
     */
    private class LocalContentRetrievalListener(presenter: SectionNewsListPresenter) : MultiLoader.MultiLoaderListener {
        private val ref: WeakReference<SectionNewsListPresenter> = WeakReference(presenter)

        override fun onResponse(data: MultiLoader) {
            ref?.get()?.updateLocalItemsView()
        }

        override fun onError(data: MultiLoader, e: Exception) {

        }

    }

    private inner class ContentFeedsListener(private val keepScrollPosition: Boolean = false) : MultiLoader.MultiLoaderListener {
        /**
         * Captured when the listener is created, which is when the load starts, and restored only
         * when keepScrollPosition is true.
         */
        val scrollState: Parcelable? = view?.saveScrollState()

        override fun onResponse(data: MultiLoader) {
            onFeedsComplete()
            if (keepScrollPosition) {
                view?.restoreScrollState(scrollState)
            }
        }

        override fun onError(data: MultiLoader, e: Exception) {
            onContentFeedError()
        }

    }

    /**
     * Holds the fragment weakly and passes setData the loader captured at creation, always with
     * refresh false.
     */
    private class PopularContentRetrievalListener(view: SectionNewsListFragment, private val contentLoader: NavModuleContentLoader) : ContentRetrievalListener<ContentFeed> {
        private val ref: WeakReference<SectionNewsListFragment> = WeakReference(view)

        override fun onResponse(data: ContentFeed) {
            val view = ref.get()
            if (view != null) {
                view.setData(data, contentLoader, false)
                view.hideLoading()
                view.showContent()
            }
        }

        override fun onError(e: Exception) {
            val view = ref.get()
            if (view != null) {
                view.hideLoading()
                view.showErrorView()
            }
        }
    }

    fun isStale(): Boolean {
        val view = view ?: return false

        // Example: a refresh time of 15 gives 15 × 60 × 1000 = 900000 ms.
        val refreshTimeThresholdInMillis = (view.getSectionRefreshTime() * 60 * 1000).toLong() //minutes

        val currTime = System.currentTimeMillis()
        // Reads the timestamp of the current navigation module, not the stored one.
        val lastTime = ActivityNavigation.getCurrentModule().lastUpdatedTime
        // A running loader is never considered stale.
        if (!contentLoader.isInProgress && currTime - lastTime > refreshTimeThresholdInMillis) {
            return true
        }
        return false
    }

    private fun loadPopularFront() {
        // Without a view nothing is requested, and popularRequest keeps its previous value.
        val view = view ?: return

        val listener = PopularContentRetrievalListener(view, contentLoader)
        val siteCode = ApplicationConfiguration.getAppConfig(view.context).siteCode
        popularRequest = loadMostPopular(ApiEnvironmentManager.isProduction(view.context), listener, ContentRetriever.CachePolicy.PREFER_FRESH, 300000L, siteCode, popularFrontSearchParams(siteCode))
    }

    /**
     * Reflects only the loader; a popular-front request in progress is not counted.
     */
    fun isLoading(): Boolean {
        return contentLoader.isInProgress
    }

    private fun onFeedsComplete() {
        Log.d(TAG, "onFeedsComplete")

        if(view == null)
            return

        val feed = contentLoader.mainFeed

        // A missing feed or missing contents takes the error path, which may still show older
        // cached data.
        if (feed == null || feed.contents == null) {
            onContentFeedError()
            return
        }

        if (contentLoader.isChanged || forceDataSet) {
            data = contentLoader.mainFeed
            containsVideoInData = containsVideo(data)
            view?.setData(data, contentLoader, refresh)
            view?.hideLoading()
            view?.showContent()
        } else {
            view?.hideLoading()
        }
    }

    private fun onContentFeedError() {
        if(view == null)
            return

        // Falls back to whatever main feed the loader holds, even after a failure.
        data = contentLoader.mainFeed
        view?.hideLoading()
        if (data == null) {
            // With no feed, a local front with no selected property shows the landing page; every
            // other case shows the error view.
            if (navModule.navigationType == NavModule.NavType.LOCAL &&
                    Utils.getCurrentlySelectedLocalProperty(view?.context) == null) {
                view?.showLocalLandingPage()
            } else {
                view?.showErrorView()
            }

        } else {
            view?.let {
                it.setData(data, contentLoader, false)
                it.showContent()
            }
        }
    }

    /**
     * Subscription responses are ignored; errors are only printed to the stack trace.
     */
    class NewsletterSubscriptionListener : ContentRetrievalListener<NewsletterPublicationResponse> {
        override fun onResponse(data: NewsletterPublicationResponse) {

        }

        override fun onError(e: Exception) {
            e.printStackTrace()
        }

    }
}
