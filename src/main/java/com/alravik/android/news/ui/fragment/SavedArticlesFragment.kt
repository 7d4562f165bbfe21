/*
 * Shows the user's saved articles, newest first from SavedContent's reversed list, in a
 * RecyclerView. When nothing is saved or no context is attached, it shows an empty-state
 * ErrorHandlingView instead. updateData is the single place that rebuilds the adapter, swaps which
 * of the two views is visible and refreshes the menu. createNewView, the "clear all" confirmation
 * and onResume call it, and onResume does so only when the adapter's item count no longer matches
 * what SavedContent implies. Saved content is written to disk in onStop. Taps go through the inner
 * click listener, and the host context must implement SavedArticlesFragmentInteractionListener or
 * onAttach throws.
 */
package com.alravik.android.news.ui.fragment

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.alravik.android.content.news.articles.entities.Article
import com.alravik.android.content.news.articles.entities.AssetGallery
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.entities.SectionType
import com.alravik.android.news.R
import com.alravik.android.news.adapter.SavedArticlesAdapter
import com.alravik.android.news.entities.SavedContent
import com.alravik.android.news.ui.activity.ActivityGallery
import com.alravik.android.news.ui.activity.ActivityStandaloneNews
import com.alravik.android.news.ui.activity.ActivityVerticalGallery
import com.alravik.android.news.ui.view.ErrorHandlingView
import com.alravik.android.news.utils.AdFreeAccessUtility
import com.alravik.android.news.utils.AnalyticsUtility
import com.alravik.android.news.utils.PreferencesManager
import com.alravik.android.news.utils.SavedArticlesManager

class SavedArticlesFragment : SimpleNewsListFragment() {
    override fun getAnalyticsFrontName() = "saved articles"
    private var frontAdapter: SavedArticlesAdapter? = null
    override fun getFrontAdapter() = frontAdapter
    lateinit var errorHandlingView: ErrorHandlingView
    private val newsListClickListener = SavedArticlesClickListener()
    override fun getNewsListClickListener() = newsListClickListener
    private var listener: SavedArticlesFragmentInteractionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        AnalyticsUtility.chartbeatPause(context)
    }

    override fun onResume() {
        super.onResume()
        context?.let { context ->
            val containsVideo = containsVideo()
            AnalyticsUtility.trackFront(getAnalyticsFrontName(), containsVideo,
                    context.applicationContext)
        }
        val currentNumSavedArticles = SavedContent.toReverseArrayList().size
        // Without ad-free access, one ad slot is added for every five articles
        val expectedNumArticlesForViewport = if (
                AdFreeAccessUtility.doesAdFreedomRing(context)) {
            currentNumSavedArticles
        } else {
            // Integer division sets the expected count, for example 12 saved articles give 12 +
            // 12/5 = 14 items, while 4 articles give 4.
            currentNumSavedArticles + currentNumSavedArticles / 5
        }
        // The second condition stops a rebuild on every resume in the empty state: with no
        // adapter, itemCount is null, which never equals 0.
        if (frontAdapter?.itemCount != expectedNumArticlesForViewport &&
                (frontAdapter != null || expectedNumArticlesForViewport != 0)) {
            updateData()
        }
        // Runs whether or not the adapter was just rebuilt, so a reused adapter also redraws
        // fully.
        frontAdapter?.updateRemovedContentList()
        frontAdapter?.notifyDataSetChanged()
    }

    override fun onStop() {
        super.onStop()
        context?.let {
            // Persists the in-memory saved list each time the fragment stops, so changes made
            // while it was visible are kept.
            SavedContent.saveToDisk(it.applicationContext)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.saved_articles_fragment_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // updateData invalidates the options menu, so this visibility is re-evaluated whenever the
        // list is rebuilt or cleared.
        menu.findItem(R.id.clear_all)?.isVisible = SavedContent.size() != 0
        context?.let {
            val isNightMode = PreferencesManager.getNightModeEnabled(it)
            menu.findItem(R.id.settings_gear)?.setIcon(
                    if (isNightMode) ContextCompat.getDrawable(it, R.drawable.ic_settings_light)
                    else ContextCompat.getDrawable(it, R.drawable.ic_settings)
            )
        }
        super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.clear_all -> {
                AlertDialog.Builder(context)
                        .setMessage("Would you like to clear all your \n saved articles")
                        .setPositiveButton("CLEAR") { _, _ ->
                            SavedContent.clear()
                            // Rebuilding after clearing switches to the empty-state view and hides
                            // "clear all" through the menu refresh.
                            updateData()
                        }
                        .setNegativeButton("CANCEL") { dialog, _ ->
                            dialog.cancel()
                        }
                        .show()
            }
            R.id.settings_gear -> {
                listener?.onSettingsIconClicked()
            }
            else -> super.onOptionsItemSelected(item)
        }
        // The value of the when is discarded; for every item, including the two handled above, the
        // result comes from this superclass call.
        return super.onOptionsItemSelected(item)
    }

    override fun createNewView(inflater: LayoutInflater, container: ViewGroup?): View {
        val view = inflater.inflate(R.layout.saved_articles_view, container, false)
        // recyclerView and errorHandlingView must be assigned before updateData runs, because it
        // sets the visibility of both.
        recyclerView = findRecyclerView(view)
        errorHandlingView = view.findViewById(R.id.failure_view)
        recyclerView.layoutManager = layoutManager
        recyclerView.addItemDecoration(decorator)
        updateData()
        return view
    }

    /**
     * Called when an earlier view is reused: the adapter already on the RecyclerView is adopted,
     * and its click listener is re-pointed at this instance's inner listener, whose context calls
     * go through this fragment. If the attached adapter is not a SavedArticlesAdapter,
     * frontAdapter is left unchanged.
     */
    override fun instantiateFromOldView(view: View) {
        super.instantiateFromOldView(view)
        errorHandlingView = view.findViewById(R.id.failure_view)
        recyclerView.let { rv ->
            val oldAdapter = rv.adapter as? SavedArticlesAdapter
            oldAdapter?.let { fa ->
                frontAdapter = fa
                fa.newsListClickListener = newsListClickListener
                fa.notifyDataSetChanged()
            }
        }
    }

    override fun findRecyclerView(view: View) = view.findViewById<RecyclerView>(R.id.front)

    /**
     * Builds a new adapter from the current list on every call instead of updating the existing
     * one; an empty list or a missing context gives a null adapter and the empty-state message.
     */
    fun updateData() {
        val items = SavedContent.toReverseArrayList()
        if (context != null && items.isNotEmpty()) {
            frontAdapter = SavedArticlesAdapter(requireContext(), items, newsListClickListener)
            recyclerView.visibility = View.VISIBLE
            errorHandlingView.visibility = View.INVISIBLE
        } else {
            frontAdapter = null
            errorHandlingView.setData(resources.getString(R.string.no_saved_articles_title),
                    resources.getString(R.string.no_saved_articles_message), false, null)
            errorHandlingView.visibility = View.VISIBLE
            recyclerView.visibility = View.INVISIBLE
        }
        recyclerView.adapter = frontAdapter
        // Triggers onPrepareOptionsMenu so the "clear all" item tracks whether anything is saved.
        activity?.invalidateOptionsMenu()
    }

    /**
     * Returns true at the first saved item whose content type is VIDEO, VRVIDEO or VIDEO_PLAYLIST.
     * Items with a null content type are skipped, and an empty list gives false.
     */
    private fun containsVideo(): Boolean =
            SavedContent.toReverseArrayList()?.run {
                if (isEmpty()) return@run false
                forEach {
                    when (it.contentType ?: return@forEach) {
                        Content.ContentType.VIDEO,
                        Content.ContentType.VRVIDEO,
                        Content.ContentType.VIDEO_PLAYLIST -> return@run true
                        else -> {
                        }
                    }
                }
                return@run false
            }
                    ?: false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Keeps the host as the target for the settings icon; onDetach clears it again.
        if (context is SavedArticlesFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() +
                    " must implement SearchFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    interface SavedArticlesFragmentInteractionListener {
        fun onSettingsIconClicked()
    }

    inner class SavedArticlesClickListener : SimpleNewsListFragment.SimpleNewsListClickListener() {
        override fun launchArticle(article: Article, parentSectionType: SectionType?) {
            context?.let {
                // Saved articles open through a saved-article intent keyed by id and siteCode, and
                // each open is recorded with SavedArticlesManager.
                val articleIntent = ActivityStandaloneNews.getSavedArticleLaunchIntent(it,
                        article.id, article.siteCode)
                SavedArticlesManager.trackActionArticleOpened(it.applicationContext)
                it.startActivity(articleIntent)
            }
        }

        override fun launchGallery(gallery: AssetGallery, imageIndex: Int,
                                   parentSectionType: SectionType?) {
            context?.let {
                // The isTablet resource flag chooses between ActivityGallery and the vertical
                // gallery activity.
                var galleryIntent = if (it.resources.getBoolean(R.bool.isTablet)) {
                    ActivityGallery.getLaunchIntentForSavedAssetGallery(it, gallery)
                } else {
                    ActivityVerticalGallery.createSavedGalleryIntent(it, gallery)
                }
                it.startActivity(galleryIntent)
            }
        }
    }
}
