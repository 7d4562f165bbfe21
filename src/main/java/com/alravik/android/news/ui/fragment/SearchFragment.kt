/*
 * Runs a combined search: it matches navigation sections locally and requests keyword-matched
 * articles from the content API, showing both in one grid. A query can come from fragment
 * arguments, saved state, a typed submission, voice recognition or a tap on a recent search, and
 * each route ends in performSearch. performSearch saves the query, builds a fresh SearchAdapter
 * seeded with matching sections, then starts an asynchronous load whose weakly held callback hands
 * results to updateData or failures to showErrorView. The screen switches between the
 * recent-searches list, results, progress bar and error view by toggling their visibility. The
 * view fields must be bound by createNewView or instantiateFromOldView before onStart runs.
 */
package com.alravik.android.news.ui.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.speech.RecognizerIntent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alravik.android.content.ContentRetrievalListener
import com.alravik.android.content.ContentRetriever
import com.alravik.android.content.nav.entities.NavModule
import com.alravik.android.content.news.articles.DEFAULT_CONTENT_TYPES
import com.alravik.android.content.news.articles.defaultSiteCode
import com.alravik.android.content.news.articles.loadAssetSearch
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.impl.contentapi.SearchParameters
import com.alravik.android.news.R
import com.alravik.android.news.adapter.RecentSearchesAdapter
import com.alravik.android.news.adapter.SearchAdapter
import com.alravik.android.news.decorator.SimpleDividerItemDecorator
import com.alravik.android.news.entities.SearchConfig
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.ui.activity.ActivityNavigation
import com.alravik.android.news.ui.view.CustomSearchView
import com.alravik.android.news.ui.view.SearchErrorView
import com.alravik.android.news.ui.view.SearchItemDecorator
import com.alravik.android.news.ui.view.SectionSearchResultsView
import com.alravik.android.news.ui.view.model.SearchViewModel
import com.alravik.android.news.utils.AdFreeAccessUtility
import com.alravik.android.news.utils.AnalyticsUtility
import com.alravik.android.news.utils.ApiEnvironmentManager
import com.alravik.android.news.utils.ErrorMessageUtility
import com.alravik.android.news.utils.FrontUtils
import com.alravik.android.news.utils.PreferencesManager
import com.alravik.android.news.utils.SectionUtils
import com.alravik.android.utils.GeneralUtilities

import java.lang.ref.WeakReference
import java.util.Locale

class SearchFragment : SimpleNewsListFragment(), CustomSearchView.SearchViewListener,
    RecentSearchesAdapter.onItemCLickListener,
    SectionSearchResultsView.SectionSearchClickListener {

    // Search query.
    private var searchedQuery: String? = null

    // Container for search results.
    lateinit var searchResultsLayout: LinearLayout

    // Search toolbar view.
    lateinit var searchView: CustomSearchView

    // Progress bar.
    lateinit var progressBar: ProgressBar

    // Recent searches layout.
    lateinit var recentSearchesLayout: LinearLayout

    // Recent searches list view.
    lateinit var recentSearchesList: RecyclerView

    // Error handling view.
    lateinit var errorHandlingView: SearchErrorView

    // Keep track of the call that goes to search to be used for analytics.
    private var firstRun: Boolean = false

    // Listen for search related interactions. Implemented by container activity.
    private var listener: SearchFragmentInteractionListener? = null

    /**
     * Sections matched by the latest performSearch; its size is reported with each analytics event
     * from updateData.
     */
    private var sectionSearch: List<NavModule> = ArrayList()

    /**
     * One-shot flag set in onCreate when a query arrives through arguments or saved state; onStart
     * consumes it.
     */
    private var loadQueryOnStartup: Boolean = false

    /** Object of the search config that contains config data for Search */
    lateinit var searchConfig: SearchConfig

    /**
     * Kept so the same instance added to the RecyclerView can later be told whether section rows
     * are present.
     */
    lateinit var searchItemDecorator: SearchItemDecorator

    /**
     * Replaced on every search and set to null on error; SearchSpanSizeLookup reads it to size
     * rows.
     */
    private var frontAdapter: SearchAdapter? = null

    /**
     * Saved state is read after the arguments, so a restored query overrides the one passed in
     * when the fragment was created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AnalyticsUtility.chartbeatPause(context)
        val bundle = arguments
        if (bundle != null) {
            // The empty default covers a missing key, and the trim means a blank query such as "
            // " does not trigger a startup search.
            val query = bundle.getString("SEARCH_QUERY", "")
            if (query.trim().isNotEmpty()) {
                loadQueryOnStartup = true
                searchedQuery = query
            }
        }
        if (savedInstanceState != null) {
            searchedQuery = savedInstanceState.getString(QUERY)
            loadQueryOnStartup = true
        }
    }

    /**
     * Runs a pending startup query once; otherwise it shows the keyboard unless results are
     * already on screen.
     */
    override fun onStart() {
        super.onStart()
        if (!GeneralUtilities.isNull(searchedQuery) && loadQueryOnStartup) {
            // Cleared before searching so that a later onStart, for example after returning from
            // an article, does not repeat the search.
            loadQueryOnStartup = false
            searchView.setText(searchedQuery)
            performSearch()
        } else {
            if (searchResultsLayout.visibility != VISIBLE) {
                searchView.showKeyboard()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Hides the soft keyboard when the fragment pauses, using the window token of the
        // fragment's own view.
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(view?.windowToken, 0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Other request codes go to super; onVoiceClicked asks for at most one result, so only the
        // first entry is used.
        if (requestCode == REQUEST_VOICE && resultCode == Activity.RESULT_OK) {
            val results = data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
            if (results != null && results.size > 0) {
                val result = results[0]
                if (!TextUtils.isEmpty(result)) {
                    searchedQuery = result
                    if (!GeneralUtilities.isNull(searchedQuery)) {
                        searchView.setText(searchedQuery)
                        performSearch()
                    }
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(QUERY, searchedQuery)
    }

    override fun findRecyclerView(view: View): RecyclerView =
        view.findViewById(R.id.search_results)

    /**
     * Inflates and binds the layout, installs the grid span lookup and item decorator, wires the
     * clear button and shows recent searches before any query runs.
     */
    override fun createNewView(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): View {
        val view = inflater.inflate(R.layout.search_front, container, false)
        recyclerView = findRecyclerView(view)

        progressBar = view.findViewById(R.id.progress_bar)
        recentSearchesList = view.findViewById(R.id.recent_searches)
        recentSearchesLayout = view.findViewById(R.id.recent_searches_layout)
        searchResultsLayout = view.findViewById(R.id.search_results_layout)
        searchView = view.findViewById(R.id.search_toolbar)
        errorHandlingView = view.findViewById(R.id.failure_view)
        searchConfig = ApplicationConfiguration.getAppConfig(requireContext().applicationContext).searchConfig
        searchView.setSearchViewListener(this)

        // Span sizing needs a GridLayoutManager, so the layoutManager supplied by the base class
        // is cast and given the lookup.
        val layoutManager = layoutManager as GridLayoutManager
        layoutManager.spanSizeLookup = SearchSpanSizeLookup()
        recyclerView.layoutManager = layoutManager

        // The decorator getter builds a new object on each read, so the instance is stored here,
        // and that same object is both added and later updated.
        searchItemDecorator = decorator as SearchItemDecorator
        recyclerView.addItemDecoration(searchItemDecorator)

        val clearButton = view.findViewById<Button>(R.id.clear)

        // The clear button only gets a listener when a context is available; clearing the
        // preferences then hides the recent-searches panel.
        context?.let { baseContext ->
            clearButton.setOnClickListener {
                PreferencesManager.clearRecentSearchPreference(baseContext)
                setRecentSearchesViewVisibility()
            }
        }

        setRecentSearchesViewVisibility()
        setRecentSearchesView()
        firstRun = true
        return view
    }

    /**
     * Rebinds fields to a view that already exists instead of inflating a new one, and reattaches
     * the existing SearchAdapter with a fresh click listener.
     */
    override fun instantiateFromOldView(oldView: View) {
        super.instantiateFromOldView(oldView)

        progressBar = oldView.findViewById(R.id.progress_bar)
        recentSearchesList = oldView.findViewById(R.id.recent_searches)
        recentSearchesLayout = oldView.findViewById(R.id.recent_searches_layout)
        searchResultsLayout = oldView.findViewById(R.id.search_results_layout)
        searchView = oldView.findViewById(R.id.search_toolbar)
        errorHandlingView = oldView.findViewById(R.id.failure_view)
        searchConfig = ApplicationConfiguration.getAppConfig(requireContext().applicationContext).searchConfig
        searchView.setSearchViewListener(this)

        val layoutManager = recyclerView.layoutManager as GridLayoutManager
        // A new lookup is installed so span sizing reads this fragment's frontAdapter.
        layoutManager.spanSizeLookup = SearchSpanSizeLookup()

        // The decorator is taken from index 0 rather than added again, so it relies on the
        // SearchItemDecorator being the first decoration.
        searchItemDecorator = recyclerView.getItemDecorationAt(0) as SearchItemDecorator

        setRecentSearchesViewVisibility()
        setRecentSearchesView()
        firstRun = true
        val currentAdapter = recyclerView.adapter
        if (currentAdapter != null && currentAdapter is SearchAdapter) {
            frontAdapter = currentAdapter
            currentAdapter.setNewsListClickListener(getNewsListClickListener())
            currentAdapter.notifyDataSetChanged()
        }
    }

    override fun getAnalyticsFrontName(): String = analyticsFrontName

    /**
     * Offset is half the card spacing, so a 16px spacing gives 8px on each side of a cell and 16px
     * between neighbouring cells.
     */
    override val decorator: RecyclerView.ItemDecoration
        get() = SearchItemDecorator(resources.getDimensionPixelOffset(R.dimen.card_spacing) / 2)

    /**
     * Hides the keyboard, records the query, swaps in a new adapter holding the section matches,
     * shows the progress bar and starts the article request.
     */
    private fun performSearch() {

        searchView.hideKeyboard()
        searchView.setCursorVisibility(false)

        // The query is stored lowercased, so "Weather" and "weather" are saved as the same text.
        if (!GeneralUtilities.isNull(searchedQuery)) {
            val context = context
            searchedQuery?.let { query ->
                PreferencesManager.setRecentSearch(
                    context,
                    query.lowercase(Locale.getDefault())
                )
            }
        }

        // A new adapter per search discards earlier results; sections are set at once, while
        // articles arrive later through updateData.
        val adapter = SearchAdapter(requireContext(), getNewsListClickListener(), this, this)

        sectionSearch = performSectionSearch()
        adapter.setSections(sectionSearch)
        frontAdapter = adapter

        recyclerView.adapter = frontAdapter
        progressBar.visibility = VISIBLE
        recentSearchesLayout.visibility = GONE

        // The configured result count is passed as the row limit of the request.
        val rows = searchConfig.numSearchResultsToDisplay
        val searchParams = SearchParameters(
            null,
            DEFAULT_CONTENT_TYPES,
            null,
            null,
            rows,
            null,
            listOf(defaultSiteCode),
            null,
            null,
            null,
            searchedQuery
        )
        // The callback holds only a weak reference, so a pending request does not keep a destroyed
        // fragment alive, and results for a fragment that has been collected are dropped.
        loadAssetSearch(
            ApiEnvironmentManager.isProduction(context),
            defaultSiteCode,
            "asset_keyword_by_types",
            searchParams,
            ContentRetriever.CachePolicy.PREFER_FRESH,
            listener = SearchNewsContentRetrievalListener(this)
        )
    }

    /**
     * Does a case-insensitive substring match of the query against display names of top-level
     * modules and of folder children, skipping any module whose URL is already in the results. For
     * the query "sport", a folder named "Sports" is added, its first child is skipped, and a child
     * "Sports Video" is added if its URL is new. The host context must be an ActivityNavigation,
     * or the cast fails.
     */
    private fun performSectionSearch(): List<NavModule> {
        val mainNavStructure = (context as ActivityNavigation).mainNavStructure
        val modules: List<NavModule> = SectionUtils.rearrangeModuleList(
            mainNavStructure.allModules,
            resources.getBoolean(R.bool.isTablet)
        )
        val results: MutableList<NavModule> = ArrayList()
        val searchParam = searchedQuery
        if (searchParam != null) {
            for (eachNavModule in modules) {
                // Despite its name, this is true when the module matched and is about to be added.
                val duplicateFirstModule =
                    eachNavModule.displayName.lowercase(Locale.getDefault())
                        .contains(searchParam.lowercase(Locale.getDefault())) &&
                            !isDuplicateUrl(results, eachNavModule)
                if (duplicateFirstModule) {
                    results.add(eachNavModule)
                }

                // Folder children are searched whether or not the folder itself matched.
                if (eachNavModule.navigationType == NavModule.NavType.FOLDER) {
                    for (child in eachNavModule.children) {
                        // The first child of an already matched folder is skipped.
                        val isDuplicateChild = duplicateFirstModule &&
                                child === eachNavModule.children[0]

                        if (child.displayName.lowercase(Locale.getDefault())
                                .contains(searchParam.lowercase(Locale.getDefault()))
                            && !isDuplicateChild && !isDuplicateUrl(results, child)
                        ) {
                            results.add(child)
                        }
                    }
                }
            }
        }
        // The decorator is told whether section rows head the list, so it can space them.
        searchItemDecorator.setSectionSearchIncluded(!results.isEmpty())
        return results
    }

    /**
     * With ad-free access, branded content is removed first; if nothing remains, the empty result
     * is shown as a no-results error rather than an empty grid.
     */
    private fun updateData(data: Array<Content>) {
        progressBar.visibility = GONE
        var items = data.toList()
        items = if (AdFreeAccessUtility.doesAdFreedomRing(context)) {
            FrontUtils.filterBrandedContent(items)
        } else {
            items
        }
        recentSearchesLayout.visibility = GONE
        if (items.isNotEmpty()) {
            context?.let {
                if (firstRun) {
                    AnalyticsUtility.trackSearchScreen(
                        it,
                        searchedQuery,
                        items.size,
                        sectionSearch.size
                    )
                    firstRun = false
                } else {
                    AnalyticsUtility.trackSearchScreen(
                        it,
                        "secondary|$searchedQuery",
                        items.size,
                        sectionSearch.size
                    )
                }
            }
            // Articles are appended to the adapter that performSearch created, after its section
            // rows.
            frontAdapter?.addContent(items)
            showResultsView()
        } else {
            showErrorView(null)
        }
    }

    private fun showResultsView() {
        searchResultsLayout.visibility = VISIBLE
        errorHandlingView.visibility = GONE
        recentSearchesLayout.visibility = GONE
        progressBar.visibility = GONE
    }

    /**
     * A null exception means the search returned nothing, so the message quotes the typed text and
     * offers no retry; an exception gives its own message and a retry that reruns performSearch
     * with the same query. Either way the adapter is detached, and analytics records zero counts.
     */
    private fun showErrorView(e: Exception?) {

        context?.let {
            AnalyticsUtility.trackSearchScreen(
                it,
                searchedQuery,
                0,
                0
            )
        }

        progressBar.visibility = GONE
        e?.let {
            errorHandlingView.setData(
                ErrorMessageUtility.getErrorMessageWithException(context, it),
                View.OnClickListener {
                    performSearch()
                }
            )
        } ?: run {
            errorHandlingView.setData(
                resources.getString(R.string.search_error_title),
                resources.getString(R.string.search_error_description, searchView.text.trim())
            )
        }
        errorHandlingView.visibility = VISIBLE
        frontAdapter = null
        recyclerView.adapter = null
        searchResultsLayout.visibility = GONE
    }

    /**
     * Rebuilds the adapter from stored preferences on each call; the divider is added only when
     * none exists, because this runs repeatedly.
     */
    private fun setRecentSearchesView() {
        val adapter = RecentSearchesAdapter(PreferencesManager.getRecentSearchesList(context))
        adapter.setClickListener(this)
        recentSearchesList.layoutManager = LinearLayoutManager(context)
        if (recentSearchesList.itemDecorationCount == 0) {
            recentSearchesList.addItemDecoration(SimpleDividerItemDecorator(context))
        }
        recentSearchesList.adapter = adapter
    }

    /**
     * When stored searches exist they take over the screen and hide results, error and progress;
     * when there are none, only the recent panel is hidden and the other views keep their state.
     */
    internal fun setRecentSearchesViewVisibility() {
        val recentSearches = PreferencesManager.getRecentSearchesList(context)
        if (recentSearches == null || recentSearches.size <= 0) {
            recentSearchesLayout.visibility = GONE
        } else {
            recentSearchesLayout.visibility = VISIBLE
            searchResultsLayout.visibility = GONE
            errorHandlingView.visibility = GONE
            progressBar.visibility = GONE
        }
    }

    /**
     * Modules with a null URL never count as duplicates, so any number of them can be added.
     */
    private fun isDuplicateUrl(results: List<NavModule>, newModule: NavModule): Boolean {
        for (module in results) {
            if (module.url != null && module.url == newModule.url) {
                return true
            }
        }
        return false
    }

    /**
     * Fails fast with a RuntimeException when the host activity does not implement
     * SearchFragmentInteractionListener.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is SearchFragment.SearchFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement SearchFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * Launches speech recognition; the spoken text comes back through onActivityResult under
     * REQUEST_VOICE.
     */
    override fun onVoiceClicked() {
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, resources.getString(R.string.search_view_hint))
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1)
        startActivityForResult(intent, REQUEST_VOICE)
    }

    /**
     * Logs a generic "search" event before running the search for the submitted text.
     */
    override fun onSubmitSearchQuery(searchQuery: String?) {
        searchedQuery = searchQuery
        val analyticsInfo = "search"
        AnalyticsUtility.trackGenericEvent(analyticsInfo, context)
        performSearch()
    }

    /**
     * The first press clears an active query and returns to recent searches; a press with no query
     * lets the host handle navigation.
     */
    override fun onUpNavigationClicked() {

        if (searchedQuery != null) {
            clearQuery()
        } else {
            listener?.onSearchUpClicked()
        }
    }

    override fun showRecentSearches() {
        setRecentSearchesView()
        setRecentSearchesViewVisibility()
    }

    /**
     * A tapped recent search fills the search box and runs immediately.
     */
    override fun onClick(recentSearchQuery: String?) {
        searchView.setText(recentSearchQuery)
        searchedQuery = recentSearchQuery
        performSearch()
    }

    override fun onSectionClicked(section: NavModule) {
        listener?.onSectionClicked(section)
    }

    // Custom class for handling span size in search results grid.
    inner class SearchSpanSizeLookup : GridLayoutManager.SpanSizeLookup() {
        /**
         * Section and content-header rows take numberOfFrontCols spans and other items take one,
         * so with 3 columns a header fills the row and three articles share the next. With no
         * adapter both checks fail and every position gets 1.
         */
        override fun getSpanSize(position: Int): Int {
            // The section search and content header rows span the full row.
            return if (frontAdapter?.getItemViewType(position) == SearchViewModel.ViewTypes.VIEW_TYPE_SECTION_SEARCH ||
                frontAdapter?.getItemViewType(position) == SearchViewModel.ViewTypes.VIEW_TYPE_CONTENT_HEADER
            ) {
                resources.getInteger(R.integer.numberOfFrontCols)
            } else {
                1
            }
        }
    }

    interface SearchFragmentInteractionListener {
        fun onSearchUpClicked()
        fun onSectionClicked(navModule: NavModule)
    }

    // Content callback holding the fragment by weak reference.
    private class SearchNewsContentRetrievalListener(view: SearchFragment) :
        ContentRetrievalListener<Array<Content>> {
        private val ref: WeakReference<SearchFragment> = WeakReference(view)
        override fun onResponse(data: Array<Content>) {
            ref.get()?.let { fragment ->
                fragment.updateData(data)
            }
        }

        override fun onError(e: Exception) {
            ref.get()?.let { fragment ->
                fragment.showErrorView(e)
            }
        }
    }

    /**
     * Resets the query and the text field, then shows the stored recent searches again.
     */
    fun clearQuery() {
        searchedQuery = null
        searchView.setText("")
        showRecentSearches()
    }

    fun isQueryClear(): Boolean {
        return searchedQuery == null

    }

    private val analyticsFrontName = "search"

    override fun getFrontAdapter(): SearchAdapter? = frontAdapter

    /**
     * Only replaces the field; it does not attach the adapter to recyclerView, though span sizing
     * will read it.
     */
    fun setFrontAdapter(frontAdapter: SearchAdapter?) {
        this.frontAdapter = frontAdapter
    }

    companion object {
        /**
         * REQUEST_VOICE tags the speech result in onActivityResult, and QUERY is the saved-state
         * key for searchedQuery.
         */
        private const val REQUEST_VOICE = 7
        private const val QUERY = "query"
    }
}
