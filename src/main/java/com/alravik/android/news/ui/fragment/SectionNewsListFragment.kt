/*
 * Shows one navigation section's news front as a scrolling card list, with pull-to-refresh, an
 * error view and a local landing page that is inflated only when first needed. The fragment is the
 * view for SectionNewsListPresenter. It hands the presenter the nav module named in its arguments
 * or saved state, and the presenter answers through setData, showLoading, showErrorView and
 * showPublicatonSelection. setData builds a phone or tablet adapter from the column count,
 * installs it and reports analytics when the front is visible. The inner click listener turns taps
 * on front items into activity launches, and sends the user to a login roadblock when the front is
 * blocked. onCreate must run first, because it sets navModule, which almost every other method
 * reads.
 */
package com.alravik.android.news.ui.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub

import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.alravik.android.ads.AdUtility
import com.alravik.android.ads.ui.ParamountLayout
import com.alravik.android.content.nav.entities.NavModule
import com.alravik.android.content.nav.impl.NavModuleImpl
import com.alravik.android.content.news.articles.NewsContent
import com.alravik.android.content.news.articles.entities.Article
import com.alravik.android.content.news.articles.entities.AssetGallery
import com.alravik.android.content.news.articles.entities.BreakingNewsArticle
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.entities.ContentFeed
import com.alravik.android.content.news.articles.entities.Oembed
import com.alravik.android.content.news.articles.entities.Promo
import com.alravik.android.content.news.articles.entities.SectionType
import com.alravik.android.content.news.articles.impl.NewsletterSubscriptionRequest
import com.alravik.android.news.R
import com.alravik.android.news.adapter.PhoneSectionNewsListAdapter
import com.alravik.android.news.adapter.SectionNewsListAdapter
import com.alravik.android.news.adapter.TabletSectionNewsListAdapter
import com.alravik.android.news.entities.FrontAutoRefreshConfig
import com.alravik.android.news.entities.FrontElementType
import com.alravik.android.news.entities.FrontsAutoRefresh
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.ui.activity.ActivityArticle
import com.alravik.android.news.ui.activity.ActivityDeepLink
import com.alravik.android.news.ui.activity.ActivityGallery
import com.alravik.android.news.ui.activity.ActivityNavigation
import com.alravik.android.news.ui.activity.ActivityPromo
import com.alravik.android.news.ui.activity.ActivityPublicationSelection
import com.alravik.android.news.ui.activity.ActivitySam
import com.alravik.android.news.ui.activity.ActivityScores
import com.alravik.android.news.ui.activity.ActivityStandaloneNews
import com.alravik.android.news.ui.activity.ActivityVerticalGallery
import com.alravik.android.news.ui.activity.ActivityWeather
import com.alravik.android.news.ui.front.FrontItemAnimator
import com.alravik.android.news.ui.presenters.SectionNewsListPresenter
import com.alravik.android.news.ui.view.ErrorHandlingView
import com.alravik.android.news.ui.view.LocalPromoView
import com.alravik.android.news.ui.view.SavedArticleIcon
import com.alravik.android.news.ui.view.UserEd.OnBoardingView
import com.alravik.android.news.ui.view.VerticalSpaceItemDecoration
import com.alravik.android.news.utils.AccessibilityUtil
import com.alravik.android.news.utils.AnalyticsUtility
import com.alravik.android.news.utils.DeepLinkUtilities
import com.alravik.android.news.utils.FrontUtilities
import com.alravik.android.news.utils.NavModuleContentLoader
import com.alravik.android.news.utils.NavigationTransformer
import com.alravik.android.news.utils.PreferencesManager
import com.alravik.android.news.utils.Utils

import kotlin.jvm.JvmStatic

/**
 * Most lifecycle callbacks are forwarded to the presenter. presenter.setView(this) is called
 * before each load and cleared in onDestroy, so presenter callbacks land only while the fragment
 * exists.
 */
class SectionNewsListFragment: NewsListFragment() {

    /**
     * Set in onCreate from the module name in saved state or arguments. Reading it before then, or
     * after onCreate ran without a context, throws UninitializedPropertyAccessException.
     */
    private lateinit var navModule: NavModule

    /**
     * Created with the fragment and never replaced. It also serves as the swipe-refresh listener
     * and the landing page click listener, and it is passed to each adapter in several roles.
     */
    val presenter = SectionNewsListPresenter()

    /**
     * Stays null until setData installs an adapter or instantiateFromOldView adopts one.
     * isDataDisplayed and the tracking check in onResume test this null.
     */
    private var frontAdapter: SectionNewsListAdapter? = null

    override fun getFrontAdapter() = frontAdapter

    /**
     * One instance is shared by every adapter that setData builds, so clicks always reach this
     * fragment's launch logic.
     */
    private val newsListClickListener = SectionNewsListClickListener()
    override fun getNewsListClickListener(): SectionNewsListClickListener {
        return newsListClickListener
    }
    //fragment specific vars
    var localPropertyId: Int = -1

    /**
     * Recomputed on every setData and sent with each trackFront call.
     */
    var dataContainsVideo: Boolean = false

    /**
     * Holds the adapter most recently built by setData; frontAdapter is pointed at the same object
     * once it is attached.
     */
    private lateinit var adapter: SectionNewsListAdapter

    /**
     * Read from the app configuration in onCreate. When it is null, getSectionRefreshTime falls
     * back to FIVE_MINUTES.
     */
    private var autoRefreshConfig: FrontAutoRefreshConfig? = null

    /**
     * Fallback refresh value, returned when the auto-refresh config is missing or disabled.
     */
    private val FIVE_MINUTES = 5

    /**
     * Bound in both createNewView and instantiateFromOldView. showLoadingError and
     * hideLoadingError need it bound.
     */
    lateinit var errorHandlingView: ErrorHandlingView
    /**
     * Bound in the same two places. Its visibility doubles as the visibility of the list, and its
     * spinner shows loading.
     */
    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    /**
     * Stays null until it is found in a reused view or inflated from its ViewStub by
     * showLocalLandingPage. While null, hiding the landing page does nothing.
     */
    private var landingPageContainer: NestedScrollView? = null

    val NO_DECORATION_TAG = "NO_DECORATION_TAG"

    /**
     * Set in onAttach and cleared in onDetach. Every call goes through ?., so menu taps and clicks
     * after detach are dropped.
     */
    var listener: SectionNewsListFragmentInteractionListener? = null

    /**
     * Taken from a hosting ActivityNavigation. When present, setData scrolls to the first element
     * of that type.
     */
    private var frontTarget: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without this flag, the options menu callbacks below would not be called for this
        // fragment.
        setHasOptionsMenu(true)

        // With no context, nothing here runs and navModule stays uninitialised.
        context?.let { context: Context ->
            val appContext = context.applicationContext
            val config = ApplicationConfiguration.getAppConfig(appContext)

            autoRefreshConfig = config.frontAutoRefreshConfig

            frontTarget = (context as? ActivityNavigation)?.frontTarget

            // The saved name wins over the argument, so a recreated fragment reopens the module
            // stored by onSaveInstanceState.
            navModule = NewsContent.getNavigation(context, R.raw.nav_config, NavigationTransformer()).getModuleByName(savedInstanceState?.getString(NAV_MODULE_ARG) ?: arguments?.getString(NAV_MODULE_ARG))
            // Bundle.getInt returns 0 for a missing key. The -1 fallback applies only when
            // arguments is null; newInstance always writes the key.
            localPropertyId = arguments?.getInt(LOCAL_PROPERTY_ARG) ?: -1
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The base class builds or reuses the view. The result is registered under fragmentLabel
        // in ActivityNavigation's shared map.
        val view = super.onCreateView(inflater, container, savedInstanceState)
        if (view != null) {
            ActivityNavigation.labelToViewModelMap[fragmentLabel] = SectionFragmentViewModel(view)
        }
        return view
    }

    override fun onStart() {
        super.onStart()
        presenter.onStart()
    }

    override fun onResume() {
        super.onResume()

        // Skips tracking before the first setData and while a reload is pending. setData tracks on
        // its own once data arrives.
        if(frontAdapter != null && !presenter.isStale() && !presenter.isLoading() && isOnScreen) {
            // only track the front when it is on screen and its data is neither stale nor loading
            trackFront()
        }
        presenter.onResume()

        (frontAdapter as? PhoneSectionNewsListAdapter)?.updateCaughtUpCount()
        // Chartbeat is told on every resume, whatever the data state.
        AnalyticsUtility.chartbeatTrackFront(context)
    }

    override fun onPause() {
        // The presenter pauses before the fragment does; in onStop it stops after. The order
        // mirrors the start and resume path.
        presenter.onPause()
        super.onPause()
    }

    override fun onStop() {
        super.onStop()
        presenter.onStop()
    }

    override fun onDestroy() {
        // Detaches the presenter so a late load result does not call back into a destroyed
        // fragment.
        presenter.setView(null)
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable("Scroll State", saveScrollState())
        // The module name written here is read back first in onCreate.
        outState.putString(NAV_MODULE_ARG, navModule.name)
        super.onSaveInstanceState(outState)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.top_stories_fragment_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // The search item is shown only when the app configuration enables search.
        val config = ApplicationConfiguration.getAppConfig(context)
        val isSearchEnabled = config.searchConfig.searchEnabled()
        menu.findItem(R.id.search_the_app)?.isVisible = isSearchEnabled

        // Icons switch to their night variants when night mode is on. A missing menu item is
        // skipped through ?.let.
        context?.let { context ->
            val hasNightMode = PreferencesManager.getNightModeEnabled(context)
            menu.findItem(R.id.settings_gear)?.let {
                val id = if (hasNightMode) R.drawable.ic_settings_light else R.drawable.ic_settings
                val settingsDrawable = ContextCompat.getDrawable(context, id)
                it.icon = settingsDrawable
            }
            menu.findItem(R.id.search_the_app)?.let {
                val id = if (hasNightMode) R.drawable.ic_search_night else R.drawable.ic_search_day
                val settingsDrawable = ContextCompat.getDrawable(context, id)
                it.icon = settingsDrawable
            }
        }

        super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Settings and search are handled here and reported as consumed with true. Other items go
        // to the superclass.
        return when (item.itemId) {
            R.id.settings_gear -> {
                listener?.onSettingsIconClicked()
                true
            }
            R.id.search_the_app -> {
                listener?.onSearchIconClicked()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Builds a fresh view: it binds the list, refresh and error views, then wires pull-to-refresh
     * to the presenter. It gives the list a linear layout, FrontItemAnimator and card spacing, and
     * then starts the first load.
     */
    override fun createNewView(inflater: LayoutInflater, container: ViewGroup?): View {
        val rootView = inflater.inflate(R.layout.headlines_front_view, container, false)
        recyclerView = findRecyclerView(rootView)

        swipeRefreshLayout = rootView.findViewById(R.id.swipeContainer)

        errorHandlingView = rootView.findViewById(R.id.failure_view)

        swipeRefreshLayout.setOnRefreshListener(presenter)

        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.itemAnimator = FrontItemAnimator()
        recyclerView.addItemDecoration(VerticalSpaceItemDecoration(resources.getDimensionPixelOffset(R.dimen.card_spacing)))

        // loadContent registers this fragment with the presenter before loading, so the result can
        // reach setData.
        loadContent()
        return rootView
    }

    /**
     * Rebinds a view kept from an earlier instance. The views are looked up again and the
     * presenter is re-registered with a rebuilt content loader. Then one of two things happens: a
     * new load starts if the list has no adapter, or the existing adapter is adopted.
     */
    override fun instantiateFromOldView(rootView: View) {
        super.instantiateFromOldView(rootView)

        swipeRefreshLayout = rootView.findViewById(R.id.swipeContainer)

        errorHandlingView = rootView.findViewById(R.id.failure_view)

        swipeRefreshLayout.setOnRefreshListener(presenter)

        landingPageContainer = rootView.findViewById(R.id.local_front_landing_page_scroll_view)

        presenter.setView(this)
        // The loader must be rebuilt before the adopted adapter is given presenter.contentLoader
        // below.
        presenter.rebuildContentLoader(navModule)


        if (recyclerView.adapter == null) {
            loadContent()
        }

        recyclerView.let {
            val adapterReplacement = it?.adapter
            if (adapterReplacement is SectionNewsListAdapter) {
                // Points the kept adapter at this fragment's click listener, icon registration and
                // current loader, and lets it update its ad modules from the presenter.
                // notifyDataSetChanged then rebinds the visible rows against these.
                frontAdapter = (adapterReplacement as SectionNewsListAdapter).apply {
                    updateAdModules(presenter)
                    newsListClickListener = SectionNewsListClickListener()
                    iconStatusUpdateRegistrationListener = this@SectionNewsListFragment
                    navModuleContentLoader = presenter.contentLoader
                }
                adapterReplacement.notifyDataSetChanged()
            }
        }

        // Each rebind fades the nested local items and asks the presenter for fresh local content.
        loadNewLocalNestedContent()

        // A landing page found in the reused view gets its click listener from the presenter
        // again.
        landingPageContainer?.let {
            (it.findViewById<View>(R.id.local_front_landing_page) as LocalPromoView).setLocalPromoViewClickListener(presenter)
        }


    }

    override fun findRecyclerView(rootView: View): RecyclerView {
        return rootView.findViewById(R.id.list)
    }

    /**
     * Asks the parent pager whether this page is showing. A SectionPagerFragment is asked by
     * navModule and a LocalSectionPagerFragment by localPropertyId. With any other parent, or
     * none, the front counts as visible.
     */
    val isOnScreen: Boolean
        get() {
            val fragmentParent = parentFragment
            if (fragmentParent is SectionPagerFragment) {
                val pagerFragment = fragmentParent as SectionPagerFragment?
                return pagerFragment!!.isNavModuleOnScreen(navModule)
            } else if (fragmentParent is LocalSectionPagerFragment) {
                val localPagerFragment = fragmentParent as LocalSectionPagerFragment?
                return localPagerFragment!!.isPropertyOnScreen(localPropertyId)
            }
            return true
        }

    val isDataDisplayed: Boolean
        get() = frontAdapter != null

    /**
     * Installs a loaded feed. Nothing happens when data or context is null. Otherwise it records
     * video presence and tracks the front when visible. It then builds the adapter, stamps the
     * module's update time, shows the list and attaches the adapter. Last, it scrolls to
     * frontTarget, publishes frontAdapter and may show the alerts tooltip.
     */
    fun setData(data: ContentFeed?, contentLoader: NavModuleContentLoader, refresh: Boolean) {

        // Create a listener for if the paramount ad can not be retrieved
        val adInteractionListener = object:AdUtility.AdInteractionListener() {
            // An ad that cannot be retrieved is reported with its count, so the presenter can
            // collapse it.
            override fun collapseAd(adCount: Int) {
                presenter!!.onAdNotRetrieved(adCount)
            }
        }
        context?.let { context: Context ->
            if(data != null) {

                // Until onboarding is acknowledged, accessibility is re-enabled through the host,
                // which must be an Activity for the cast.
                if (!OnBoardingView.isOnBoardingAcknowledged(context)) {
                    AccessibilityUtil.enableAccessibilityPostOnboarding(context as Activity)
                }

                dataContainsVideo = dataContainsVideo(data)
                // Tracks here only when already resumed and visible. Otherwise onResume tracks the
                // front later, once the data is neither stale nor loading.
                if (isResumed && isOnScreen) {
                    trackFront()
                }


                // One front column selects the phone adapter; any other count, such as 2, selects
                // the tablet adapter. Both take the same arguments.
                this.adapter = if (FrontUtilities.getNumberOfFrontColumns(context) == 1) {
                    PhoneSectionNewsListAdapter(context, data, navModule, contentLoader, newsListClickListener, presenter, adInteractionListener, this, presenter)
                } else {
                    TabletSectionNewsListAdapter(context, data, navModule, contentLoader, newsListClickListener, presenter, adInteractionListener, this, presenter)
                }

                (navModule as NavModuleImpl).lastUpdatedTime = (System.currentTimeMillis())

                showContent()
                recyclerView.adapter = adapter
                // A negative index means the front has no element of that type, and no scroll
                // happens. An index of 3 scrolls to row 3.
                this.frontTarget?.let { frontTarget ->
                    val frontElementType: FrontElementType = FrontElementType.fromString(frontTarget)
                    val elementTypeIndex = adapter.getElementTypePosition(frontElementType)
                    if (elementTypeIndex >= 0) {
                        scrollToPosition(elementTypeIndex)
                    }
                }
                frontAdapter = adapter
                // The alerts tab tooltip is shown on each setData until the home coach mark has
                // been recorded as seen.
                if (context is ActivityNavigation && !PreferencesManager.hasCoachMarkInHomeSeen(context)) {
                    context.showAlertsTabToolTip()
                }
            }
        }
    }

    /**
     * Returns true at the first VIDEO, VRVIDEO or VIDEO_PLAYLIST item. A null feed or a feed with
     * no such item gives false.
     */
    private fun dataContainsVideo(data: ContentFeed?): Boolean {
        data?.let {
            for (content:Content in it.contents) {
                if (content.contentType == Content.ContentType.VIDEO ||
                        content.contentType == Content.ContentType.VRVIDEO ||
                        content.contentType == Content.ContentType.VIDEO_PLAYLIST) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Modules named "home" and "popular" are reported under fixed screen names. Any other module
     * is reported by the module itself, tagged "appindexing" when opened from a deep link.
     * trackFrontView is sent in every case.
     */
    fun trackFront() {
        context?.let { context: Context ->
            if (navModule.name == "home") {
                AnalyticsUtility.trackFront("top stories", (dataContainsVideo), context.applicationContext)
            } else {
                if (navModule.name == "popular") {
                    AnalyticsUtility.trackFront("discover", (dataContainsVideo), context.applicationContext)
                } else {
                    AnalyticsUtility.trackFront(navModule, (if (DeepLinkUtilities.isFromDeepLink()) "appindexing" else null), (dataContainsVideo), context.applicationContext)
                }
            }
            AnalyticsUtility.trackFrontView(navModule, context)

        }
    }

    fun loadContent() {
        presenter.setView(this)
        // The false flag is the only difference from loadNewLocalData, which passes true.
        presenter.loadNavModule(navModule, false)
    }

    /**
     * Makes the list visible and hides the landing page and the error view.
     */
    fun showContent() {
        showRecyclerView()
        hideLocalLandingPage()
        hideLoadingError()
    }

    /**
     * Hides the list and the error view and shows the local landing page, inflating it first if
     * needed.
     */
    fun showPublicatonSelection() {
        hideReyclerView()
        showLocalLandingPage()
        hideLoadingError()
    }

    /**
     * Shows the connectivity error in place of the list and the landing page.
     */
    fun showErrorView() {
        hideReyclerView()
        hideLocalLandingPage()
        showLoadingError()
    }

    fun showLoading() {
        // Makes the content visible first, so the refresh spinner drawn inside swipeRefreshLayout
        // can be seen.
        showContent()
        swipeRefreshLayout.isRefreshing = true
    }

    fun refreshContent(keepScrollPosition: Boolean) {
        // onFrontRefreshRequested passes true, asking the presenter to keep the scroll position.
        presenter.refreshContent (keepScrollPosition)
    }

    fun refreshWeather() {
        // Does nothing until an adapter is installed.
        frontAdapter?.refreshWeather()
    }

    fun hideLoading() {
        swipeRefreshLayout.isRefreshing = false
    }

    private fun showRecyclerView() {
        swipeRefreshLayout.visibility = View.VISIBLE
    }

    private fun hideReyclerView() {
        swipeRefreshLayout.visibility = View.GONE
    }

    /**
     * The first call inflates the ViewStub, makes the scroll view fill its viewport, and hides the
     * close button of the promo view. It also sends the promo's clicks to the presenter. Later
     * calls only change visibility. If the stub cannot be found, the container stays null and
     * nothing is shown.
     */
    fun showLocalLandingPage() {
        if (landingPageContainer == null) {
            landingPageContainer = (view?.findViewById<View>(R.id.local_front_landing_page_container) as? ViewStub)?.inflate() as NestedScrollView?

            landingPageContainer?.let {
                it.isFillViewport = true
                val localPromoView = it.findViewById<LocalPromoView>(R.id.local_front_landing_page)
                localPromoView.hideCloseButton()
                localPromoView.setLocalPromoViewClickListener(presenter)
            }

        }

        landingPageContainer?.visibility = View.VISIBLE
    }

    private fun hideLocalLandingPage() {
        landingPageContainer?.visibility = View.GONE
    }


    private fun showLoadingError() {
        // Skipped without a context, because the strings come from resources.
        context?.let {

            errorHandlingView.visibility = View.VISIBLE
            swipeRefreshLayout.visibility = View.GONE

            // The retry action calls presenter.onRefresh, the same entry point that
            // pull-to-refresh uses.
            errorHandlingView.setData(resources.getString(R.string.connectivity_title),
                    resources.getString(R.string.connectivity_error_message),
                    true,
                    object : View.OnClickListener {
                        override fun onClick(view: View) {
                            presenter.onRefresh()
                        }
                    })
        }

    }

    private fun hideLoadingError() {
        errorHandlingView.visibility = View.GONE
        swipeRefreshLayout.visibility = View.VISIBLE
    }



    /**
     * The phone adapter fades its own local items. For any other adapter, each view holder in the
     * local section range is run through FrontItemAnimator.animateFadeOut.
     */
    fun fadeOutLocalItems() {
        frontAdapter.let {
            if (frontAdapter is PhoneSectionNewsListAdapter) {
                (frontAdapter as PhoneSectionNewsListAdapter).fadeLocalItems()
            } else {
                recyclerView.adapter?.let {
                    it as SectionNewsListAdapter
                    val localSectionStart = it.getLocalSectionFirstItemAdapterPosition()
                    val localSectionEnd = localSectionStart + it.getLocalSectionLength()
                    // The range excludes its end. For example, a start of 4 and a length
                    // of 3 visits positions 4 through 6.
                    for (i in localSectionStart until localSectionEnd) {
                        // Positions in the range that are not laid out yield no view holder from
                        // the list.
                        val viewHolder = recyclerView.findViewHolderForAdapterPosition(i)
                        (recyclerView.itemAnimator as FrontItemAnimator).animateFadeOut(viewHolder)
                    }
                }
            }
        }
    }

    fun updateLocalItemsView() {
        // updateLocalItems, removeLocalPromo and updateParamountAd below are all skipped until an
        // adapter exists.
        frontAdapter?.updateLocalItems()
    }

    fun removeLocalNestedFront() {
        frontAdapter?.removeLocalPromo()
    }

    fun loadNewLocalNestedContent() {
        // Fades the current local items before the presenter fetches their replacements.
        fadeOutLocalItems()
        presenter.loadNewLocalNestedContent()
    }

    fun updateParamountMode(paramountMode: ParamountLayout.ParamountMode, adCount: Int) {
        frontAdapter?.updateParamountAd(paramountMode, adCount)
    }

    fun getActivityIntent(): Intent? {
        // Returns the hosting Activity's launch intent, or null when there is no Activity host.
        if (context is Activity && (context as Activity).intent != null) {
            return (context as Activity).intent
        }
        return null
    }

    fun getContentLoader(): NavModuleContentLoader {
        return presenter.contentLoader
    }

    fun loadNewLocalData() {
        // Same load as loadContent, but with the flag set to true.
        presenter.loadNavModule(navModule, true)
    }

    fun launchActivityPublicationSelection() {
        // Opens publication selection; with no context, startActivity is skipped.
        val publicationSelectionIntent = ActivityPublicationSelection.getActivityPublicationSelectionIntent(context)
        context?.startActivity(publicationSelectionIntent)
    }

    fun removeEnhancedFeedback() {
        frontAdapter?.removeEnhancedFeedback()
    }

    /**
     * Finds how often this section should auto-refresh. With no config, or a disabled one, the
     * answer is FIVE_MINUTES. Otherwise the first section entry whose name equals navModule.name
     * wins. For example, entries [("sports", 2)] give 2 for "sports", and defaultRefreshTime for
     * "home".
     */
    fun getSectionRefreshTime(): Int {
        autoRefreshConfig?.let { config ->
            if (!config.enabled) {
                return FIVE_MINUTES
            }
            val specialSections = config.sections as List<FrontsAutoRefresh>
            val navName = navModule.name
            specialSections?.forEach { section ->
                if (navName == section.section) {
                    return section.refreshTime
                }
            }
            return config.defaultRefreshTime
        }
        return FIVE_MINUTES
    }

    /**
     * Appends the module name, and the property id for LOCAL modules. A base label "<base>" with
     * module "local" and id 7 becomes "<base>_local_propertyId:7".
     */
    override fun createFragmentLabel(): String {
        var label = super.createFragmentLabel()
        label += "_" + navModule.name
        if (navModule.navigationType == NavModule.NavType.LOCAL) {
            label += "_propertyId:$localPropertyId"
        }
        return label
    }

    /**
     * Records the roadblock and the protected module, then opens the login screen for a result.
     * The request code tells a content tap from a save tap.
     */
    fun navigateToActivitySam(content: Content, position: Int, requestCode: Int) {
        AnalyticsUtility.trackLoginRoadblockScreen()
        AnalyticsUtility.trackProtectedModule(presenter.navModule)
        startActivityForResult(ActivitySam.getFrontContentAccessIntent(context, content, position), requestCode)
    }


    //region Fragment Interface

    interface SectionNewsListFragmentInteractionListener {
        /**
         * The host activity implements these callbacks; onAttach enforces that.
         */
        fun onSearchIconClicked()
        fun onSettingsIconClicked()
        fun onSectionClicked(navModule: NavModule)
        fun onCaughtUpViewClicked()
    }


    /**
     * Attaching to a context that does not implement the interface fails at once with a
     * RuntimeException.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is SectionNewsListFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement SearchFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    //endregion

    override fun scrollToTop() {
        // A missing adapter or model yields -1, and no scroll happens.
        val targetPosition = frontAdapter?.model?.getScrollTopPosition() ?: -1
        if (targetPosition != -1) {
            recyclerView.smoothScrollToPosition(targetPosition)
        }
    }

    /**
     * An inner class, so it reaches the fragment's context, presenter, navModule and launch
     * helpers. An instance is handed to every adapter.
     */
    inner class SectionNewsListClickListener : NewsListClickListener() {
        override fun onContentClicked(content: Content, view: View?, position: Int, sectionType: SectionType?, sectionName: String?) {
            // A blocked front routes the tap to the login roadblock. Otherwise the tap is handled
            // normally, but the section name passed in is replaced by the presenter's module name.
            if (Utils.isFrontBlocked(context, presenter.navModule)) {
                navigateToActivitySam(content, position, SAM_ACTIVITY_REQUEST_CODE_CONTENT)
            } else {
                super.onContentClicked(content, view, position,
                        sectionType, presenter.navModule.name)
            }
        }

        override fun onSaveClicked(content: Content, view: View?) {
            // A blocked save goes to the roadblock with position -1, and the tapped view is
            // remembered as the icon to update. The cast requires that view to be a
            // SavedArticleIcon.
            if (Utils.isFrontBlocked(context, navModule)) {
                navigateToActivitySam(content, -1, SAM_ACTIVITY_REQUEST_CODE_SAVE)
                iconToUpdate = view as SavedArticleIcon
            } else {
                super.onSaveClicked(content, view)
            }
        }

        fun onDayGalleryClicked(dayGallery: Content, position: Int) {
            // The cast requires day gallery content to be an AssetGallery.
            launchDayGallery(dayGallery as AssetGallery)
        }

        fun onWeatherClicked(view: View?) {
            launchWeather()
        }

        fun onScoresClicked(leagueName: String) {
            launchScores(leagueName)
        }

        fun onBoxScoreClicked(eventLink: String?, leagueName: String?) {
            launchBoxScore(eventLink, leagueName)
        }

        fun onLocalFooterClicked() {
            // Finds the LOCAL module in the navigation config and asks the host to open it.
            val localModule = NewsContent.getNavigation(context, R.raw.nav_config).getModuleByType(NavModule.NavType.LOCAL)
            listener?.onSectionClicked(localModule)
        }

        fun signUpForNewsLetter(emailAddress: String?, businessUnitCode: String?, newsletterListCode: String?, signupUrl: String?) {
            // Subscribes the address to the given list code, with the list flag set to true. The
            // result goes to the presenter's subscription listener.
            NewsContent.subscribeToNewsLetter(signupUrl,
                    NewsletterSubscriptionRequest(emailAddress, businessUnitCode, NewsletterSubscriptionRequest.PublicationList(newsletterListCode, true)),
                    SectionNewsListPresenter.NewsletterSubscriptionListener())
        }

        fun onNestedFrontPublicationSelected() {
            loadNewLocalNestedContent()
        }

        fun onNestedFrontEditPublicationsClicked() {
            launchActivityPublicationSelection()
        }

        fun onCloseLocalPromoClicked() {
            removeLocalNestedFront()
        }

        // The nested local header: a publication chosen in its ribbon reloads the local items,
        // and its title opens the local front.
        fun onLocalSubtitleClicked(subtitle: String) {
            onNestedFrontPublicationSelected()
        }

        fun onLocalFrontTitleClicked(title: String) {
            onLocalFooterClicked()
        }

        // The retry of the nested local section's error row loads its stories again.
        fun onErrorLocalClicked() {
            loadNewLocalNestedContent()
        }

        /**
         * With a deep link, the link opens in ActivityDeepLink through ACTION_VIEW. Otherwise the
         * oEmbed URL opens in the promo screen, tagged with the current section.
         */
        fun onFrontOembedClicked(oembed: Oembed, deepLinkUri: Uri?, position: Int) {
            if(deepLinkUri != null) {
                context?.startActivity(Intent(Intent.ACTION_VIEW, deepLinkUri, context, ActivityDeepLink::class.java))
            } else {
                val oembedIntent = ActivityPromo.getOembedIntent(context, oembed.url, ActivityNavigation.getCurrentSection().name)
                context?.startActivity(oembedIntent)
            }
        }

        fun onBreakingNewsClicked(breakingNewsArticle: BreakingNewsArticle) {
            launchBreakingNewsArticle(breakingNewsArticle)
        }

        fun onInineGalleryClicked(gallery: AssetGallery, assetId: Long) {
            launchInlineGallery(gallery, assetId)
        }

        override fun launchArticle(article: Article, sectionType: SectionType?) {
            // Besides the article id, the launch carries the current section and module and the
            // adapter's secondary feed positions, or null before an adapter exists.
            val launchIntent = ActivityArticle.getLaunchIntent(
                    requireContext(),
                    article.id,
                    ActivityNavigation.getCurrentSection().name,
                    navModule.name,
                    frontAdapter?.getSecondaryFeedPositionsMap(),
                    sectionType,
                    ActivityNavigation.getCurrentModule().analyticsTrackingName
            )
            context?.startActivity(launchIntent)
        }

        /**
         * Tablets open the gallery screen, with a publication name when the tapped position is
         * local. Phones open galleries in the article screen instead.
         */
        override fun launchGallery(gallery: AssetGallery, position: Int, sectionType: SectionType?) {
            context?.let {
                val launchIntent = if(it.resources.getBoolean(R.bool.isTablet)) {
                    ActivityGallery.getLaunchIntentForFrontAssetGallery(context,
                            gallery,
                            position,
                            getPublicationNameIfInLocalContext(position),
                            navModule.analyticsTrackingName)
                } else {
                    ActivityArticle.getLaunchIntent(
                            context,
                            gallery.id,
                            ActivityNavigation.getCurrentSection().name,
                            navModule.name,
                            frontAdapter?.getSecondaryFeedPositionsMap(),
                            sectionType,
                            ActivityNavigation.getCurrentModule().analyticsTrackingName
                    )
                }

                it.startActivity(launchIntent)
            }
        }

        /**
         * Tablets use the paged gallery screen and phones the vertical gallery.
         */
        private fun launchDayGallery(gallery: AssetGallery) {
            context?.let {
                val intent = if (it.resources.getBoolean(R.bool.isTablet)) {
                    ActivityGallery.getLaunchIntentForDayGallery(it, gallery)
                } else {
                    ActivityVerticalGallery.createIntent(it, gallery)
                }
                it.startActivity(intent)
            }
        }

        override fun launchPromo(promo: Promo, sectionType: SectionType?) {
            // Same launch as launchArticle, using the promo id, without the module's tracking
            // name.
            val launchIntent = ActivityArticle.getLaunchIntent(
                    context,
                    promo.id,
                    ActivityNavigation.getCurrentSection().name,
                    navModule.name,
                    frontAdapter?.getSecondaryFeedPositionsMap(),
                    sectionType
            )
            context?.startActivity(launchIntent)
        }

        override fun getPublicationNameIfInLocalContext(position: Int): String? {
            // A publication name applies to LOCAL modules and to positions inside the nested local
            // section; all other positions get null.
            return if (navModule.navigationType == NavModule.NavType.LOCAL || isInLocalNestedFront(position)) {
                Utils.getCurrentlySelectedPublicationName(context)
            } else {
                null
            }
        }

        /**
         * Checks whether a position falls inside the nested local section. A start of 10 and a
         * feed size of 4 give an end of 13, so positions 10 to 13 return true. With no adapter, or
         * no local entry in the map, the result is false.
         */
        private fun isInLocalNestedFront(assetPosition: Int): Boolean {
            val secondaryFeedMap = frontAdapter?.getSecondaryFeedPositionsMap()
            val localContentLoader = getContentLoader()

            if (secondaryFeedMap != null && localContentLoader != null && secondaryFeedMap.containsKey(FrontElementType.SECTION_LOCAL)) {
                secondaryFeedMap.get(FrontElementType.SECTION_LOCAL)?.let { startIndex ->
                    val endIndex = startIndex + localContentLoader.getSecondaryFeedSize(FrontElementType.SECTION_LOCAL.toSectionType()) - 1
                    return startIndex <= assetPosition && endIndex >= assetPosition
                }
            }
            return false
        }

        fun onFrontRefreshRequested() {
            // Keeps the scroll position while reloading.
            refreshContent(true)
        }

        fun onCaughtUpViewClicked() {
            listener?.onCaughtUpViewClicked()
        }

        private fun launchWeather() {
            val weatherIntent = Intent(context, ActivityWeather::class.java)
            context?.startActivity(weatherIntent)
        }

        private fun launchScores(leageName: String?) {
            // Needs an attached activity to start from. The intent carries the league name and
            // FLAG_ACTIVITY_NEW_TASK.
            activity?.let {
                val applicationContext = it.getApplicationContext()
                val scoreIntent = Intent(applicationContext, ActivityScores::class.java)
                scoreIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                scoreIntent.putExtra("CURRENT_LEAGUE_NAME", leageName)
                it.startActivity(scoreIntent)
            }
        }

        private fun launchBoxScore(eventLink: String?, leagueName: String?) {
            // Same launch as launchScores, plus the event link under BOX_SCORE. It is started from
            // the fragment's context rather than the activity.
            val applicationContext = context?.applicationContext
            val scoreIntent = Intent(applicationContext, ActivityScores::class.java)
            scoreIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            scoreIntent.putExtra("CURRENT_LEAGUE_NAME", leagueName)
            scoreIntent.putExtra("BOX_SCORE", eventLink)
            context?.startActivity(scoreIntent)
        }


        private fun launchBreakingNewsArticle(breakingNewsArticle: BreakingNewsArticle) {
            // Opens the story by its associated asset id, tagged with the current section's
            // tracking name.
            val intent = ActivityStandaloneNews.getBreakingNewsIntent(context, breakingNewsArticle.associatedAssetId, ActivityNavigation.getCurrentSection().analyticsTrackingName)
            context?.startActivity(intent)
        }

        /**
         * Launches an inline gallery: a vertical gallery on phones, a paged gallery on tablets.
         */
        private fun launchInlineGallery(gallery: AssetGallery, assetId: Long) {
            context?.let {
                val intent = if (!it.resources.getBoolean(R.bool.isTablet)) {
                    ActivityVerticalGallery.createInlineGalleryIntent(it, gallery, assetId)
                } else {
                    val currentSection = ActivityNavigation.getCurrentSection().name
                    // Tablets also pass the current section name to the gallery screen.
                    ActivityGallery.getLaunchIntentForInlineGallery(context, gallery, assetId, currentSection, null)
                }
                context?.startActivity(intent)
            }
        }
    }


    //region Class Interface

    class SectionFragmentViewModel(view: View) : ActivityNavigation.FragmentViewModel(view) {
        /**
         * Registration in onCreateView leaves this null.
         */
        var navModule: NavModule? = null
    }

    //endregion


    companion object {

        /**
         * Argument keys. NAV_MODULE_ARG is also the key used for the module name in saved state.
         */
        const val NAV_MODULE_ARG = "NAV_MODULE_ARG"
        const val LOCAL_PROPERTY_ARG = "LOCAL_PROPERTY_ARG"

        /**
         * Stores the module name and local property id as arguments, for onCreate to read.
         */
        @JvmStatic
        fun newInstance(navModuleName: String, localPropertyId: Int = -1, letPagerTrackPV: Boolean = true) =
                SectionNewsListFragment().apply {
                    arguments = Bundle().apply {
                        putString(NAV_MODULE_ARG, navModuleName)
                        putInt(LOCAL_PROPERTY_ARG, localPropertyId)
                    }
                }
    }

}
