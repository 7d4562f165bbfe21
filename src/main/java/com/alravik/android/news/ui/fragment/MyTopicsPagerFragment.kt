/*
 * Shows topic stories in a SimpleNewsListFragment layout driven by MyTopicsPresenter, which calls
 * setTopicsContent and the show methods here. The presenter is attached in onStart and detached in
 * onStop, after its request is cancelled, so it drives the views only while the fragment is
 * started. Each start asks for an update, forcing a refresh only when FORCE_REFRESH is set.
 * Pull-to-refresh goes straight to the presenter, while the new-stories button and the error retry
 * call updateTopics here.
 */
package com.alravik.android.news.ui.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.news.R
import com.alravik.android.news.adapter.TopicsContentAdapter
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.entities.appconfig.FeaturedTopicsConfig
import com.alravik.android.news.ui.activity.ActivitySuggestedTopics
import com.alravik.android.news.ui.presenters.MyTopicsPresenter
import com.alravik.android.news.ui.view.ErrorHandlingView

/**
 * A page of My Topics: the newest stories of the followed topics (of the featured topics only on
 * the featured page), pulled to refresh, with a button when new stories have come in.
 */
class MyTopicsPagerFragment : SimpleNewsListFragment() {

    /**
     * This is loaded only for the featured page, from the first configured featured topic set. It
     * stays null on other pages or when none is configured.
     */
    @JvmField
    var featuredTopicsConfig: FeaturedTopicsConfig? = null

    /**
     * It stays null until createNewView runs, hence the safe calls in the show methods.
     */
    @JvmField
    var swipeRefreshLayout: SwipeRefreshLayout? = null

    private val presenter = MyTopicsPresenter()
    /**
     * This main-thread handler is only handed out through getHandler; nothing in this class posts
     * to it.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * It is null until content arrives and again after showEmptyView, and showProgressBar uses
     * that to tell whether a list is on screen.
     */
    private var frontAdapter: TopicsContentAdapter? = null
    /**
     * These are set in createNewView. The show methods that use them throw if called before the
     * view exists; only the new-stories methods check.
     */
    private lateinit var progressBar: ProgressBar
    private lateinit var errorHandlingView: ErrorHandlingView
    private lateinit var newStoriesButton: View

    override fun getAnalyticsFrontName(): String = "mytopics"

    override fun getFrontAdapter(): TopicsContentAdapter? = frontAdapter

    fun isFeaturedTopicsPage(): Boolean = arguments?.getBoolean(FEATURED_PAGE) ?: false

    fun getHandler(): Handler = handler

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isFeaturedTopicsPage()) {
            // firstOrNull gives null when the config has no featured topic sets.
            featuredTopicsConfig = ApplicationConfiguration.getAppConfig(requireContext())
                    .suggestedTopicsConfig?.featuredTopicsConfigs?.firstOrNull()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            createNewView(inflater, container)

    override fun findRecyclerView(view: View): RecyclerView = view.findViewById(R.id.front)

    override fun createNewView(inflater: LayoutInflater, container: ViewGroup?): View {
        val view = inflater.inflate(R.layout.my_topics_pager_fragment, container, false)
        // recyclerView, decorator and layoutManager come from SimpleNewsListFragment; this layout
        // supplies the views they attach to.
        recyclerView = findRecyclerView(view)
        recyclerView.addItemDecoration(decorator)
        recyclerView.layoutManager = layoutManager
        progressBar = view.findViewById(R.id.progress_bar)
        errorHandlingView = view.findViewById(R.id.failure_view)
        newStoriesButton = view.findViewById(R.id.new_stories_button)
        // The button hides itself, then asks for an update whose second argument is the flag
        // onStart takes from FORCE_REFRESH, here true, and returns the list to the top.
        newStoriesButton.setOnClickListener {
            hideNewStoriesButton()
            presenter.updateTopics(false, true)
            recyclerView.scrollToPosition(0)
        }
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh)
        // The presenter is the refresh listener itself, and the spinner is stopped again in
        // showTopics and showErrorView.
        swipeRefreshLayout?.setOnRefreshListener(presenter)
        return view
    }

    override fun onStart() {
        super.onStart()
        presenter.setView(this)
        val forceRefresh = arguments?.getBoolean(FORCE_REFRESH) ?: false
        // Clearing the flag makes only the first start after creation force a refresh; later
        // starts, such as returning from another screen, do not.
        arguments?.putBoolean(FORCE_REFRESH, false)
        presenter.updateTopics(true, forceRefresh)
    }

    override fun onStop() {
        // The request is cancelled before the view is detached, and no view is held while the
        // fragment is stopped.
        presenter.cancelRequest()
        presenter.setView(null)
        super.onStop()
    }

    fun setTopicsContent(contents: List<Content>) {
        // Content arriving after the fragment is detached is dropped.
        val context = context ?: return
        // Each delivery builds a new adapter, replacing the whole list rather than merging with
        // it.
        frontAdapter = TopicsContentAdapter(context, contents, getNewsListClickListener(), this, true, false)
        recyclerView.adapter = frontAdapter
    }

    fun showTopics() {
        swipeRefreshLayout?.isRefreshing = false
        swipeRefreshLayout?.visibility = View.VISIBLE
        progressBar.visibility = View.GONE
        errorHandlingView.visibility = View.GONE
    }

    fun showProgressBar() {
        errorHandlingView.visibility = View.GONE
        // A list already on screen stays while it refreshes.
        if (frontAdapter == null) {
            progressBar.visibility = View.VISIBLE
        }
    }

    fun showEmptyView() {
        progressBar.visibility = View.GONE
        swipeRefreshLayout?.visibility = View.GONE
        // Dropping the adapter makes the next showProgressBar show the spinner again.
        frontAdapter = null
        recyclerView.adapter = null
        errorHandlingView.setData(getString(R.string.no_topics_title), getString(R.string.no_topics_message), true) {
            // The empty state's action opens suggested topics so the reader can follow some.
            startActivity(ActivitySuggestedTopics.getLaunchIntent(requireContext()))
        }
        errorHandlingView.visibility = View.VISIBLE
    }

    fun showErrorView(message: String, retry: Boolean) {
        progressBar.visibility = View.GONE
        swipeRefreshLayout?.isRefreshing = false
        swipeRefreshLayout?.visibility = View.GONE
        errorHandlingView.setData(getString(R.string.connectivity_title), message, retry) {
            // Retry asks for an update with both flags false, unlike the forced request from the
            // new-stories button.
            presenter.updateTopics(false, false)
        }
        errorHandlingView.visibility = View.VISIBLE
    }

    fun showNewStoriesButton() {
        // This guards against calls made before createNewView, such as from MyTopicsFragment
        // during its onResume.
        if (::newStoriesButton.isInitialized) {
            newStoriesButton.visibility = View.VISIBLE
        }
    }

    fun hideNewStoriesButton() {
        if (::newStoriesButton.isInitialized) {
            newStoriesButton.visibility = View.GONE
        }
    }

    companion object {
        private const val FEATURED_PAGE = "FEATURED_PAGE"
        private const val FORCE_REFRESH = "FORCE_REFRESH"

        @JvmStatic
        fun newInstance(featuredPage: Boolean, forceRefresh: Boolean): MyTopicsPagerFragment {
            val fragment = MyTopicsPagerFragment()
            fragment.arguments = Bundle().apply {
                putBoolean(FEATURED_PAGE, featuredPage)
                putBoolean(FORCE_REFRESH, forceRefresh)
            }
            return fragment
        }
    }
}
