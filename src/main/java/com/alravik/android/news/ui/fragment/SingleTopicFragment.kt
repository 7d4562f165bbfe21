/*
 * Lists content tagged with one topic. On each start the fragment asks its host for the topic id
 * and runs an asset search by that tag, showing a progress bar meanwhile. A retrieval listener,
 * holding the fragment weakly, reports a matching topic display name back to the host. It drops
 * branded content when ad freedom applies and installs a new TopicsContentAdapter. Failures switch
 * to the error view, whose callback reloads. The host must implement
 * SingleTopicFragmentInteractionListener, as checked in onAttach.
 */
package com.alravik.android.news.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.recyclerview.widget.RecyclerView

import com.alravik.android.content.ContentRetrievalListener
import com.alravik.android.content.ContentRetriever
import com.alravik.android.content.news.articles.defaultSiteCode
import com.alravik.android.content.news.articles.DEFAULT_CONTENT_TYPES
import com.alravik.android.content.news.articles.loadAssetSearch
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.impl.contentapi.SearchParameters
import com.alravik.android.exceptions.EmptyFeedException
import com.alravik.android.news.R
import com.alravik.android.news.adapter.TopicsContentAdapter
import com.alravik.android.news.ui.view.ErrorHandlingView
import com.alravik.android.news.utils.AdFreeAccessUtility
import com.alravik.android.news.utils.AnalyticsUtility
import com.alravik.android.news.utils.ApiEnvironmentManager
import com.alravik.android.news.utils.FrontUtils

import java.lang.ref.WeakReference

class SingleTopicFragment : SimpleNewsListFragment() {

    var siteId = -1
    /**
     * Refreshed from the host on every load, then compared case-insensitively with related topic
     * ids in the response.
     */
    var topicId: String? = null

    override fun getAnalyticsFrontName() = "mytopics"

    lateinit var progressBar: ProgressBar

    /**
     * Null until the first successful response, then replaced with a new adapter on every success.
     */
    private var frontAdapter: TopicsContentAdapter? = null
    /**
     * Set in onAttach and cleared in onDetach. loadContent does nothing while it is null.
     */
    private var listener: SingleTopicFragmentInteractionListener? = null

    override fun getFrontAdapter(): TopicsContentAdapter? {
        return frontAdapter
    }

    private lateinit var errorHandlingView: ErrorHandlingView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = createNewView(inflater, container)
        // On re-creation, the scroll state saved under SCROLL_POSITION_KEY is handed to
        // restoreScrollState. The list itself is refilled by the load in onStart.
        savedInstanceState?.also {
            restoreScrollState(it.getParcelable(SCROLL_POSITION_KEY))
        }

        return rootView
    }

    override fun onStart() {
        super.onStart()

        // Runs on every start, so returning to the fragment repeats the search and rebuilds the
        // adapter.
        loadContent()
    }

    /**
     * getTopicId supplies the tag to search. onNewTopicNameFound receives the display name found
     * in the results.
     */
    interface SingleTopicFragmentInteractionListener {
        fun onNewTopicNameFound(topicName: String)
        fun getTopicId(): String
    }

    override fun onResume() {
        super.onResume()
        context?.also {
            AnalyticsUtility.trackTopicLandingPage(it)
        }

        frontAdapter?.also {
            it.notifyDataSetChanged()
        }

        // The view is reported to chartbeat only while a host is attached. onPause pauses that
        // tracking again.
        if (listener != null) {
            AnalyticsUtility.chartbeatTrackView(context, "https://www.news.example/mytopics", "My Topics", "", Content.ContentType.UNKNOWN)
        }
    }

    override fun onPause() {
        super.onPause()
        AnalyticsUtility.chartbeatPause(context)
    }

    fun setFrontAdapter(frontAdapter: TopicsContentAdapter?) {
        this.frontAdapter = frontAdapter
    }

    override fun findRecyclerView(view: View): RecyclerView {
        return view.findViewById(R.id.front)
    }

    override fun createNewView(inflater: LayoutInflater, container: ViewGroup?): View {
        val view = inflater.inflate(R.layout.single_topic_fragment, container, false)
        recyclerView = findRecyclerView(view)
        errorHandlingView = view.findViewById(R.id.failure_view)
        progressBar = view.findViewById(R.id.progress_bar)
        // recyclerView is set just above. The show methods and setData rely on it being non-null,
        // so this view must exist before any load response arrives.
        recyclerView!!.addItemDecoration(decorator)
        recyclerView!!.layoutManager = layoutManager

        // The callback reruns loadContent, so the error view offers a retry after a failure.
        errorHandlingView.setData(resources.getString(R.string.connectivity_title), resources.getString(R.string.connectivity_error_message), true) {
            loadContent()
        }
        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is SingleTopicFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement SearchFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * onError passes -1 as messageResId for an empty feed.
     */
    fun showErrorView(titleResId: Int, messageResId: Int) {
        recyclerView!!.visibility = View.GONE
        errorHandlingView.updateData(titleResId, messageResId)
        errorHandlingView.visibility = View.VISIBLE
        progressBar.visibility = View.GONE
    }

    fun showProgressBar() {
        recyclerView!!.visibility = View.GONE
        errorHandlingView.visibility = View.GONE
        progressBar.visibility = View.VISIBLE
    }

    fun showData() {
        recyclerView!!.visibility = View.VISIBLE
        errorHandlingView.visibility = View.GONE
        progressBar.visibility = View.GONE
    }

    /**
     * With no listener attached nothing happens, not even the progress bar. The search asks for up
     * to 20 items from the default site only, preferring fresh data over cache.
     */
    private fun loadContent() {
        listener?.also {
            topicId = it.getTopicId()

            showProgressBar()
            // Here it is the topic id, which shadows the listener, and it becomes the only tag id
            // searched.
            topicId?.also {
                val sites = listOf(defaultSiteCode)
                val pageSize = 20

                val parameters = SearchParameters(
                        contentTypes = DEFAULT_CONTENT_TYPES,
                        tagIds = listOf(it),
                        size = pageSize,
                        siteCodes = sites
                )
                loadAssetSearch(
                        isProd = ApiEnvironmentManager.isProduction(
                                context
                        ),
                        template = "asset_by_tag_id",
                        parameters = parameters,
                        caching = ContentRetriever.CachePolicy.PREFER_FRESH,
                        listener = TopicContentRetrievalListener(this)
                )
            }
        }
    }

    /**
     * The WeakReference lets a pending request outlive the fragment without keeping it reachable.
     * A response that arrives after the fragment is collected is ignored.
     */
    private class TopicContentRetrievalListener(fragment: SingleTopicFragment) : ContentRetrievalListener<Array<Content>> {
        private val ref = WeakReference<SingleTopicFragment>(fragment)

        override fun onResponse(data: Array<Content>) {
            ref.get()?.also { singleTopicFragment->
                // update title with the real pretty display name
                if (data.isNotEmpty()) {
                    // Only the first result's related topics are checked, and every match calls
                    // the host. For example, topicId "Weather" matches a related id "weather" and
                    // passes on that topic's displayName.
                    data[0].relatedTopics.forEach {
                        if (it.id.equals(singleTopicFragment.topicId, ignoreCase = true)) {
                            singleTopicFragment.listener?.onNewTopicNameFound(it.displayName)
                        }
                    }
                }

                // The array is copied into a list so the branded-content filter can replace it.
                var contentList = mutableListOf<Content>()
                data.forEach {
                    contentList.add(it)
                }

                singleTopicFragment.context?.also {
                    // Remove "sponsored" if ad is off
                    contentList = if (AdFreeAccessUtility.doesAdFreedomRing(it))
                        FrontUtils.filterBrandedContent(contentList)
                    else
                        contentList
                }

                // The list is made visible first and then given its new adapter.
                singleTopicFragment.showData()
                singleTopicFragment.setData(contentList)
            }
        }

        override fun onError(e: Exception) {
            ref.get()?.also { singleTopicFragment->
                if (e is EmptyFeedException) {
                    singleTopicFragment.showErrorView(R.string.search_error_title, -1)
                } else {
                    singleTopicFragment.showErrorView(R.string.connectivity_title, R.string.connectivity_error_message)
                }
            }
        }
    }

    /**
     * Each call builds a new adapter instead of updating the old one. onResume's
     * notifyDataSetChanged acts on whichever adapter was set last.
     */
    private fun setData(content: List<Content>) {
        context?.also {
            setFrontAdapter(TopicsContentAdapter(it, content, getNewsListClickListener(), this, true, false))
            recyclerView?.adapter = frontAdapter
        }
    }
}
