/*
 * Shows a media section as a grid of cards fed by a presenter that this fragment picks from its
 * navigation module. The module name comes from the arguments set in newInstance and is resolved
 * in onCreate. loadContent then hands the module to a MediaPresenter or DayInPicturesPresenter,
 * which calls back into the view methods here: showProgressBar, setData or makeGalleryCalls,
 * hideProgressBar and showError. For day-in-pictures fronts, gallery ids go to a
 * DayInPicturesMultiLoader whose getGalleries callback builds a DayInPicturesListAdapter. Clicks
 * and saves on a blocked front are sent to ActivitySam instead of the default handling.
 */
package com.alravik.android.news.ui.fragment

import android.content.Context
import android.os.Bundle
import android.util.LongSparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.alravik.android.content.nav.entities.NavModule
import com.alravik.android.content.news.articles.NewsContent
import com.alravik.android.content.news.articles.entities.AssetGallery
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.entities.SectionType
import com.alravik.android.news.R
import com.alravik.android.news.adapter.DayInPicturesListAdapter
import com.alravik.android.news.adapter.NewsListAdapter
import com.alravik.android.news.adapter.weather.MediaNewsListAdapter
import com.alravik.android.news.ui.activity.ActivitySam
import com.alravik.android.news.ui.activity.DayInPicturesPresenter
import com.alravik.android.news.ui.activity.MediaPresenter
import com.alravik.android.news.ui.view.MediaSpaceItemDecoration
import com.alravik.android.news.ui.view.SavedArticleIcon
import com.alravik.android.news.ui.view.frontmodule.IconStatusUpdateRegistrationListener
import com.alravik.android.news.utils.AnalyticsUtility
import com.alravik.android.news.utils.DayInPicturesMultiLoader
import com.alravik.android.news.utils.ErrorMessageUtility
import com.alravik.android.news.utils.NavigationTransformer
import com.alravik.android.news.utils.Utils

class MediaNewsListFragment : NewsListFragment(), MediaPresenter.MediaListView, DayInPicturesMultiLoader.GalleriesLoaderListener {
    lateinit var layoutManager: GridLayoutManager
    lateinit var errorLayout: RelativeLayout
    lateinit var errorMessage: TextView
    lateinit var retryButton: Button
    lateinit var swipeContainer: SwipeRefreshLayout

    /**
     * Stays null until setData or setDayGalleryData builds an adapter, or instantiateFromOldView
     * reuses one; onResume and isDataDisplayed use that null to mean nothing is shown yet.
     */
    private var frontAdapter: NewsListAdapter? = null
    override fun getFrontAdapter() = frontAdapter
    private lateinit var navModule: NavModule
    private var listener: MediaNewsListFragmentInteractionListener? = null
    private var mediaPresenter: MediaPresenter? = null
    private var loader: DayInPicturesMultiLoader? = null
    /**
     * Holds the decoration added last, so the next data load can remove it before adding a new
     * one.
     */
    private var itemDecoration: RecyclerView.ItemDecoration? = null

    private val newsListClickListener: MediaNewsListClickListener = MediaNewsListClickListener()
    override fun getNewsListClickListener() = newsListClickListener

    override fun onResume() {
        super.onResume()
        // A null presenter counts as still loading, so nothing is tracked until loadContent has
        // run and the data has arrived; setData covers the case where the data arrives after
        // resume.
        if (frontAdapter != null && !(mediaPresenter?.isLoading() ?: true) && isOnScreen()) {
            trackFront()
        }

        // Report to chartbeat
        AnalyticsUtility.chartbeatTrackFront(context)
    }

    override fun findRecyclerView(view: View): RecyclerView {
        return view.findViewById(R.id.list)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context?.let { ctx ->
            val navigation = NewsContent.getNavigation(ctx, R.raw.nav_config, NavigationTransformer())
            // The key must match the one written in newInstance; navModule stays uninitialised if
            // there is no context here, and any later use of it would then throw.
            navModule = navigation.getModuleByName(arguments?.getString("NAV_MODULE_ARG"))
        }
    }

    override fun createNewView(inflater: LayoutInflater, container: ViewGroup?): View {
        val view = inflater.inflate(R.layout.media_front_view, container, false)
        recyclerView = findRecyclerView(view)
        errorLayout = view.findViewById(R.id.error_layout)
        errorMessage = errorLayout.findViewById(R.id.front_error_message)
        retryButton = view.findViewById(R.id.retry_button)
        swipeContainer = view.findViewById(R.id.swipeContainer)

        // two columns on large tablets, one otherwise
        val spanCount = if (resources.getBoolean(R.bool.isTablet) && !resources.getBoolean(R.bool.isSmallTabletPortrait)) 2 else 1
        layoutManager = GridLayoutManager(context, spanCount)
        layoutManager.orientation = RecyclerView.VERTICAL
        recyclerView.layoutManager = layoutManager
        // The spinner's end offset is twice the action bar height, so it settles below the bar
        // instead of under it.
        swipeContainer.setProgressViewOffset(
            false, 0,
            resources.getDimension(R.dimen.abc_action_bar_default_height_material).toInt() * 2
        )
        retryButton.setOnClickListener { mediaPresenter?.onRetryClicked() }
        // Must run after swipeContainer is found, because loadContent attaches the presenter as
        // its refresh listener.
        loadContent()
        return view
    }

    override fun instantiateFromOldView(view: View) {
        super.instantiateFromOldView(view)
        errorLayout = view.findViewById(R.id.error_layout)
        errorMessage = errorLayout.findViewById(R.id.front_error_message)
        retryButton = view.findViewById(R.id.retry_button)
        swipeContainer = view.findViewById(R.id.swipeContainer)

        retryButton.setOnClickListener { mediaPresenter?.onRetryClicked() }
        // The old view's RecyclerView already has the grid manager set by createNewView, so it is
        // reused and not rebuilt.
        layoutManager = recyclerView.layoutManager as GridLayoutManager
        val currentAdapter = recyclerView.adapter  // will be null if not yet set
        // Only a MediaNewsListAdapter is reused; a DayInPicturesListAdapter left on the old view
        // is not picked up here and stays in place until loadContent delivers fresh data.
        if (currentAdapter != null && currentAdapter is MediaNewsListAdapter) {
            // reuse the existing adapter
            frontAdapter = currentAdapter
            (frontAdapter as MediaNewsListAdapter).setNewsListClickListener(newsListClickListener)
            (frontAdapter as MediaNewsListAdapter).setIconStatusUpdateRegistrationListener(this)
            currentAdapter.notifyDataSetChanged()
        }
        // Content is reloaded even when an adapter was reused, so the list refreshes when the
        // presenter answers.
        loadContent()
    }

    fun loadContent() {
        // Gallery index modules use the day-in-pictures presenter; every other navigation type
        // uses the plain media presenter.
        val presenter = if (navModule.getNavigationType() === NavModule.NavType.TAGGALLERYINDEX) {
            DayInPicturesPresenter()
        } else {
            MediaPresenter()
        }
        // The view is set before loading so the presenter's callbacks have a target.
        presenter.setView(this)

        // call the presenter
        presenter.loadNavModule(navModule, false)
        mediaPresenter = presenter
        // Pull-to-refresh is routed straight to the presenter.
        swipeContainer.setOnRefreshListener(mediaPresenter)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is MediaNewsListFragmentInteractionListener) {
            listener = context
        } else {
            // The hosting activity must implement the listener; any other host fails at attach
            // time.
            throw RuntimeException(context.toString() + " must implement MediaNewsListFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun setData(contents: List<Content>?, frontHeadlines: LongSparseArray<String>?) {
        // Null or empty content leaves the current adapter and layout as they are.
        if (contents != null && !contents.isEmpty()) {
            context?.let {
                if (resources.getBoolean(R.bool.isTablet) && !resources.getBoolean(R.bool.isSmallTabletPortrait)) {
                    // Handle Span Size difference
                    if (layoutManager.spanSizeLookup != null) {
                        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                            override fun getSpanSize(position: Int): Int {
                                // With an even count the first and last items span both columns;
                                // e.g. for 4 items, positions 0 and 3 span two and positions 1 and
                                // 2 span one each. With an odd count, position 0 and the position
                                // equal to the count span two.
                                return if (contents.size % 2 == 0) {
                                    val spanSize = if (position != 0 && position != contents.size - 1) 1 else 2
                                    spanSize
                                } else {
                                    val spanSize = if (position != 0 && position != contents.size) 1 else 2
                                    spanSize
                                }
                            }
                        }
                    }
                }
                val frontAdapter =
                    MediaNewsListAdapter(it, contents, frontHeadlines, newsListClickListener, this)

                // attach the adapter
                if (isResumed && isOnScreen()) {
                    // onResume has already run, so track here
                    trackFront()
                }
                this@MediaNewsListFragment.frontAdapter = frontAdapter
                // The layout manager is set again so the span lookup chosen above applies to the
                // new adapter.
                recyclerView.layoutManager = layoutManager
                recyclerView.adapter = frontAdapter

                // vertical spacing
                itemDecoration?.let { decoration ->
                    recyclerView.removeItemDecoration(decoration)
                }
                val spacing = if (resources.getBoolean(R.bool.isTablet)) {
                    resources.getDimensionPixelOffset(R.dimen.card_spacing)
                } else {
                    resources.getDimensionPixelOffset(R.dimen.glossy_card_spacing)
                }
                // The adapter's model tells the decoration whether this is a VR media front; the
                // gallery path always passes false.
                val isVrMedia = frontAdapter.model.isVRMediaFront
                itemDecoration = MediaSpaceItemDecoration(spacing, isVrMedia)
                recyclerView.addItemDecoration(itemDecoration!!)
            }
        }
    }

    override fun setDayGalleryData(galleries: List<AssetGallery>?) {
        // Null or an empty list ends here without touching the current adapter or layout.
        if (galleries == null || galleries.isEmpty()) {
            return
        }
        if (resources.getBoolean(R.bool.isTablet) && !resources.getBoolean(R.bool.isSmallTabletPortrait)) {
            // Handle Span Size difference
            if (layoutManager.spanSizeLookup != null) {
                // Same span rule as setData, counted over the galleries: for 6 galleries,
                // positions 0 and 5 are full width.
                layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        return if (galleries.size % 2 == 0) {
                            val spanSize = if (position != 0 && position != galleries.size - 1) 1 else 2
                            spanSize
                        } else {
                            val spanSize = if (position != 0 && position != galleries.size) 1 else 2
                            spanSize
                        }
                    }
                }
            }
        }
        val ctx = context
        if (ctx != null) {
            val frontAdapter =
                DayInPicturesListAdapter(ctx, galleries, newsListClickListener, this)
            this@MediaNewsListFragment.frontAdapter = frontAdapter
            if (isResumed && isOnScreen()) {
                // onResume has already run, so track here
                trackFront()
            }
            recyclerView.layoutManager = layoutManager
            recyclerView.adapter = frontAdapter

            // vertical spacing
            itemDecoration?.let { decoration ->
                recyclerView.removeItemDecoration(decoration)
            }
            val spacing = if (resources.getBoolean(R.bool.isTablet)) {
                resources.getDimensionPixelOffset(R.dimen.card_spacing)
            } else {
                resources.getDimensionPixelOffset(R.dimen.glossy_card_spacing)
            }
            itemDecoration = MediaSpaceItemDecoration(spacing, false)
            recyclerView.addItemDecoration(itemDecoration!!)
        }
    }

    override fun hideProgressBar() {
        recyclerView.visibility = View.VISIBLE
        swipeContainer.isRefreshing = false
        swipeContainer.isEnabled = true
    }

    override fun showError(exception: Exception) {
        // The whole swipe container, list included, is hidden while the error layout is shown;
        // hideError reverses both.
        swipeContainer.visibility = View.GONE
        errorMessage.text = ErrorMessageUtility.getErrorMessageWithException(context, exception)
        errorLayout.visibility = View.VISIBLE
    }

    override fun hideError() {
        errorLayout.visibility = View.GONE
        swipeContainer.visibility = View.VISIBLE
    }

    override fun showProgressBar() {
        // The list is hidden while loading and only the refresh spinner shows; hideProgressBar
        // shows it again and re-enables swiping.
        recyclerView.visibility = View.GONE
        swipeContainer.setRefreshing(true)
    }

    override fun makeGalleryCalls(dayGalleryElements: Array<Content>) {
        // Only the content ids are passed to the loader, which fetches the full galleries itself.
        val ids: MutableList<Long> = ArrayList()
        for (pointer in dayGalleryElements) {
            ids.add(pointer.id)
        }
        // The loader is built with the application context, not the fragment's, and reports back
        // through getGalleries.
        loader = DayInPicturesMultiLoader.GalleryBuilder(context?.applicationContext)
            .withIds(ids)
            .build()
        loader?.load(this)
    }

    override fun getGalleries(assetGalleries: List<AssetGallery>?) {
        // The callback can arrive after the fragment has detached; with no context, the result is
        // dropped.
        if (context == null) return

        setDayGalleryData(assetGalleries)
        hideProgressBar()
    }

    /**
     * Whether this Fragment's ViewPager is on the screen and Fragment's content is visible
     */
    fun isOnScreen(): Boolean {
        // Inside a SectionPagerFragment the pager decides; inside a LocalSectionPagerFragment the
        // answer is always false; with any other parent, or none, it is true.
        val parentFrag = parentFragment
        return if (parentFrag is SectionPagerFragment) {
            parentFrag.isNavModuleOnScreen(navModule)
        } else {
            !(parentFrag is LocalSectionPagerFragment)
        }
    }

    /**
     * @return whether this Fragment has an adapter set
     */
    fun isDataDisplayed(): Boolean {
        return frontAdapter != null
    }

    /**
     * Report Analytics on this Media Front
     */
    fun trackFront() {
        // Front screen tracking is always sent; media index tracking is sent only when a context
        // is available.
        AnalyticsUtility.trackFrontScreen()
        context?.let {
            AnalyticsUtility.trackMediaIndex(navModule, it)
        }
    }

    /**
     * Navigate to Sam Activity when the front is blocked for the clicked content
     */
    fun navigateToActivitySam(
        pointer: Content, position: Int, requestCode: Int
    ) {
        // Both roadblock events are logged before the access intent is built.
        AnalyticsUtility.trackLoginRoadblockScreen()
        AnalyticsUtility.trackProtectedModule(navModule)

        val samIntent = ActivitySam.getFrontContentAccessIntent(
            context, pointer, position
        )
        // The request code tells the result handler whether a content click or a save caused the
        // detour.
        startActivityForResult(samIntent, requestCode)
    }

    override fun createFragmentLabel(): String {
        // Adding the module name gives each media front its own label.
        return super.createFragmentLabel() + "_" + navModule.getName()
    }

    interface MediaNewsListFragmentInteractionListener {
        fun onSettingsIconClicked()
    }

    inner class MediaNewsListClickListener : NewsListClickListener() {
        override fun onContentClicked(
            pointer: Content,
            view: View?,
            position: Int,
            sectionType: SectionType?,
            sectionName: String?
        ) {
            // A blocked front sends the click to ActivitySam with the item's position; otherwise
            // the base listener handles it.
            if (Utils.isFrontBlocked(context, navModule)) {
                navigateToActivitySam(pointer, position, SAM_ACTIVITY_REQUEST_CODE_CONTENT)
            } else {
                super.onContentClicked(pointer, view, position, sectionType, sectionName)
            }
        }

        override fun onSaveClicked(pointer: Content, view: View?) {
            if (Utils.isFrontBlocked(context, navModule)) {
                // Saves pass -1 as the position.
                navigateToActivitySam(pointer, -1, SAM_ACTIVITY_REQUEST_CODE_SAVE)
                // The tapped view is kept in iconToUpdate; the cast requires it to be a
                // SavedArticleIcon.
                iconToUpdate = view as SavedArticleIcon
            } else {
                super.onSaveClicked(pointer, view)
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(navModuleName: String): MediaNewsListFragment {
            val fragment = MediaNewsListFragment()
            val args = Bundle()
            // This key is read back in onCreate to find the navigation module.
            args.putString("NAV_MODULE_ARG", navModuleName)
            fragment.arguments = args
            return fragment
        }
    }
}
