/*
 * Supplies one personalized front module: at construction it requests content, either through a
 * configured search or a most-popular feed, and fills a PersonalizeContentView once both the data
 * and the view are available. Responses arrive through weakly held listeners and go to setContent.
 * setContent keeps at most five items that are neither in the feed nor marked viewed, records a
 * row type code for each, then shows or collapses the view. setView may come before or after the
 * data, since both paths end in updateViewContents, which renders whatever contents exist at that
 * moment. With no usable content, or an error before any content, the view collapses to zero
 * height.
 */
package com.alravik.android.news.ui.view.frontmodule

import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.alravik.android.content.ContentRetrievalListener
import com.alravik.android.content.ContentRetriever
import com.alravik.android.content.news.articles.getDefaultSiteCode
import com.alravik.android.content.news.articles.loadAssetSearch
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.entities.ContentFeed
import com.alravik.android.content.news.articles.impl.contentapi.SearchParameters
import com.alravik.android.news.entities.topics.FollowedTopic
import com.alravik.android.news.personalization.PersonalizeModuleConfig
import com.alravik.android.news.ui.fragment.NewsListFragment
import com.alravik.android.news.ui.view.Front
import com.alravik.android.news.ui.view.PersonalizeContentView
import com.alravik.android.news.usertracking.RealmDb
import com.alravik.android.news.utils.ApiEnvironmentManager
import com.alravik.android.news.utils.loadMostPopular
import com.alravik.android.news.utils.personalizedModuleSearchParams

import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

class PersonalizeModule(context: Context,
                        config: PersonalizeModuleConfig,
                        private val feedContentIds: MutableSet<Long?>,
                        val refresh: Boolean,
                        val moduleClickListener: NewsListFragment.NewsListClickListener) : Front.FrontModule(moduleClickListener) {
    private var personalizeView: PersonalizeContentView? = null

    private val maxContent: Int = 5
    private var contents = mutableListOf<Content>()
    /**
     * Row type codes sent alongside contents. After setContent they hold one code per content item
     * plus an optional trailing topic or location code, so this list can be one longer than
     * contents.
     */
    private var itemTypes = mutableListOf<Int>()

    // Title shown to the user.
    private val title: String = config.title

    private val contentType: Content.ContentType = config.contentType
    private val url: String? = config.url

    // Content API search parameters, used together with searchTemplate.
    private val searchParameters: SearchParameters? = config.searchParameters

    private val searchTemplate: String? = config.searchTemplate

    private var topic: FollowedTopic? = config.topic

    // Module analytics tracking name.
    val analyticsTag: String = config.analyticsTag


    override val type: Front.FrontModule.Type
        get() = Front.FrontModule.Type.PERSONALIZE

    /**
     * Loading starts as soon as the module is constructed, before any view is attached.
     */
    init {
        loadPopularContent(context, refresh)
    }

    override fun update(context: Context) {}

    /**
     * Returns null until setView has been given a PersonalizeContentView.
     */
    override fun getView(container: ViewGroup): View? {
        return personalizeView
    }

    /**
     * Views of any other type are ignored, leaving the module without a view.
     */
    fun setView(view: View) {
        if (view is PersonalizeContentView) {
            personalizeView = view

            personalizeView?.run {
                setTitle(this@PersonalizeModule.title)
                setAnalyticsTag(this@PersonalizeModule.analyticsTag)
            }

            updateViewContents()
        }
    }

    private fun loadPopularContent(context: Context, refresh: Boolean) {
        // Only the search path uses this policy; the most-popular path always asks for
        // PREFER_FRESH with a five-minute value (300,000 ms).
        val cachePolicy = if (refresh) ContentRetriever.CachePolicy.REFRESH else ContentRetriever.CachePolicy.PREFER_FRESH

        // Search-backed modules use the configured search template and parameters.
        if (searchTemplate != null && searchParameters != null) {
            loadAssetSearch(ApiEnvironmentManager.isProduction(context),
                    getDefaultSiteCode(), searchTemplate, searchParameters, cachePolicy,
                    listener = PersonalizeContentRetrievalListener(this))
        } else { // Otherwise load the most popular content for the module's content type.
            val defaultSiteCode = getDefaultSiteCode()
            loadMostPopular(ApiEnvironmentManager.isProduction(context),
                    PersonalizeContentFeedRetrievalListener(this),
                    ContentRetriever.CachePolicy.PREFER_FRESH,
                    TimeUnit.MINUTES.toMillis(5),
                    defaultSiteCode,
                    personalizedModuleSearchParams(defaultSiteCode, contentType))
        }
    }

    private fun updateViewContents() {
        personalizeView?.apply {
            if(contents.isNotEmpty()) {
                // Restores the height that hideLayout may have set to zero.
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                showContents(contents, itemTypes, this@PersonalizeModule.topic)
                setTitle(this@PersonalizeModule.title)
                this@PersonalizeModule.topic?.let {
                    setTopic(it)
                }
                requestLayout()
            } else {
                hideLayout()
            }
        }
    }

    private fun hideLayout() {
        personalizeView?.apply {
            setTitle("")
            layoutParams.height = 0
            requestLayout()
        }
    }

    /**
     * Appends items in data order, skipping those already in the feed or viewed. For example, with
     * eight items where only the second and fourth are in the feed and none are viewed, it takes
     * the first, third, fifth, sixth and seventh, then stops at five.
     */
    private fun setContent(data: Array<Content>) {
        for (content in data) {
            if (!feedContentIds.contains(content.id) && !RealmDb.isViewed(content.id)) {
                contents.add(content)
                itemTypes.add(0) //NEWS item

                if (contents.size == maxContent) {
                    break
                }
            }
        }

        if (contents.isNotEmpty()) {

            if (topic != null) {
                itemTypes.add(1) //TOPIC item
            } else {
                // The location row is added only when no topic is set and the title matches this
                // exact string.
                if (title == "News Near You") {
                    itemTypes.add(2) //LOCATION item
                }
            }

            updateViewContents()
        } else {
            contents.clear()
            hideLayout()
        }
    }

    /**
     * Content shown from an earlier response stays visible; the view collapses only if nothing has
     * been loaded.
     */
    private fun onError() {
        if (contents.isEmpty()) {
            hideLayout()
        }
    }

    // Listener classes for the data call
    private class PersonalizeContentRetrievalListener(module: PersonalizeModule) : ContentRetrievalListener<Array<Content>> {
        /**
         * Held weakly so a pending request does not keep the module alive; responses that arrive
         * after it is collected are dropped.
         */
        private val ref: WeakReference<PersonalizeModule> = WeakReference(module)

        override fun onResponse(data: Array<Content>) {
            ref.get()?.setContent(data)
        }

        override fun onError(e: Exception) {
            ref.get()?.onError()
        }
    }

    private class PersonalizeContentFeedRetrievalListener(module: PersonalizeModule) : ContentRetrievalListener<ContentFeed> {
        private val ref = WeakReference(module)
        override fun onResponse(data: ContentFeed) {
            // The feed's list is converted to an array so both request paths share setContent.
            ref.get()?.setContent(data.contents.toTypedArray())
        }

        override fun onError(e: Exception) {
            ref.get()?.onError()
        }
    }
}
