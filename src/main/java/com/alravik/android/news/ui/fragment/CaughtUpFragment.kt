package com.alravik.android.news.ui.fragment

import android.app.Activity
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.alravik.android.ads.AdParams
import com.alravik.android.ads.AdUtility
import com.alravik.android.ads.DfpAdRetriever
import com.alravik.android.content.ContentRetrievalListener
import com.alravik.android.content.ContentRetriever
import com.alravik.android.content.news.articles.getDefaultSiteCode
import com.alravik.android.content.news.articles.loadContents
import com.alravik.android.content.news.articles.entities.Article
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.entities.ContentFeed
import com.alravik.android.news.R
import com.alravik.android.news.adapter.CaughtUpPagerAdapter
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.ui.activity.ActivityNavigation
import com.alravik.android.news.ui.view.CaughtUpViewPager
import com.alravik.android.news.ui.view.CircularProgressBar
import com.alravik.android.news.ui.view.natives.CaughtUpView
import com.alravik.android.news.usertracking.RealmDb
import com.alravik.android.news.utils.AdFreeAccessUtility
import com.alravik.android.news.utils.AnalyticsUtility
import com.alravik.android.news.utils.ErrorMessageUtility
import com.alravik.android.news.utils.PreferencesManager
import com.google.android.gms.ads.doubleclick.PublisherAdView

import java.lang.ref.WeakReference
import java.util.Collections

class CaughtUpFragment : Fragment(), CaughtUpView.CaughtUpViewListener {

    companion object {
        const val CAUGHT_UP_INTRO_SCREEN = 100
        const val CAUGHT_UP_CONTENT = 101
        const val CAUGHT_UP_END_SCREEN = 102
        const val CAUGHT_UP_AD = 103
    }

    lateinit var pager: CaughtUpViewPager
    private var progressBar: CircularProgressBar? = null
    private var itemView: View? = null
    private var caughtUpCheck: ImageView? = null
    private var counter: TextView? = null
    private var loadingProgressBar: ProgressBar? = null
    private var errorView: LinearLayout? = null
    private var errorDescription: TextView? = null
    private var retry: Button? = null
    private var adapter: CaughtUpPagerAdapter? = null
    private val list = mutableListOf<CaughtUpViewModel>()
    private var assetList: List<Long>? = null
    private var ad: View? = null
    private var contentItems: List<Content> = ArrayList()
    private val CAUGHT_UP_AD_POSITION = "caught_up_transitional"
    private val cst = "homepage"
    private lateinit var dfpAdRetriever: DfpAdRetriever
    private lateinit var adRequestListener: AdUtility.AdRequestListener
    private lateinit var adInteractionListener: AdUtility.AdInteractionListener
    private var adSlot = 4

    /**
     * Fires once after 2.5 s. If the ad has not answered by then, the request is cancelled and
     * articles load without an ad. Both ad callbacks cancel this timer, so articles load from one
     * path only.
     */
    private var adTimeout: CountDownTimer = object : CountDownTimer(2500, 2500) {
        override fun onTick(millisUntilFinished: Long) {
            //no op
        }

        override fun onFinish() {
            dfpAdRetriever.cancelAdRequest()
            ad = null
            loadArticles()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_caught_up, container, false)
        pager = view.findViewById(R.id.pager)
        loadingProgressBar = view.findViewById(R.id.progress_bar)
        errorView = view.findViewById(R.id.error_view)
        errorDescription = view.findViewById(R.id.description)
        retry = view.findViewById(R.id.retry)
        setHasOptionsMenu(true)
        assetList = PreferencesManager.getCaughtUpFrozenAssetIds(context)
        // Ad-free users skip the ad request and its timeout.
        if (!AdFreeAccessUtility.doesAdFreedomRing(context))
            loadAd()
        else
            loadArticles()
        return view
    }

    private fun loadAd() {

        val mutableParams = AdParams.MutableBuilder(context)
                .setPageType(AdUtility.PageType.FRONT)
                .setAdCount(1)
                .setCst(cst)
                .build()

        adRequestListener = object : AdUtility.AdRequestListener {
            override fun onAdRetrieved(adPosition: String) {
                adTimeout.cancel()

                // Narrows ad to the PublisherAdView at index 0 of adViewContainer. If that child
                // is anything else, ad becomes null.
                ad = ad?.findViewById<ViewGroup>(R.id.adViewContainer)?.let {
                    if (it.getChildAt(0) is PublisherAdView)
                        it.getChildAt(0)
                    else
                        null
                }

                ad?.let {
                    it as PublisherAdView
                    // Only an ad whose size height is exactly 1 is kept. Any other size is dropped
                    // before articles load.
                    if (it.adSize.height != 1)
                        ad = null
                }

                loadArticles()
            }

            override fun onAdNotRetrieved(adPosition: String) {
                adTimeout.cancel()
                ad = null
                loadArticles()
            }
        }

        adInteractionListener = object : AdUtility.AdInteractionListener() {
            override fun collapseAd(adCount: Int) {
                ad = null
                // Assumes the ad entry sits at index adSlot, which is where getCaughtUpItems
                // inserted it.
                adapter?.contents?.remove(adapter!!.contents[adSlot])
                adapter?.notifyDataSetChanged()
            }
        }

        dfpAdRetriever = DfpAdRetriever(
                activity as Activity,
                ApplicationConfiguration.getAdConfig(context),
                CAUGHT_UP_AD_POSITION,
                cst,
                mutableParams,
                adRequestListener,
                adInteractionListener,
                "CaughtUp"
        )


        // The view is taken before the request completes. onAdRetrieved later narrows it to the
        // PublisherAdView or clears it.
        ad = dfpAdRetriever.ad
        adTimeout.start()
    }

    override fun onResume() {
        super.onResume()
        // Read state may have changed while away, such as after opening an article, so the current
        // page is refreshed.
        adapter?.updateView(pager.currentItem)
    }

    private fun loadArticles() {
        // Once an adapter exists, later calls do nothing. These include retry and a late timeout
        // or ad callback.
        if (adapter == null) {
            pager.visibility = View.GONE
            errorView?.visibility = View.GONE
            loadingProgressBar?.visibility = View.VISIBLE
            // With no frozen asset ids, no request is made.
            assetList?.let {
                loadContents(true, it, getDefaultSiteCode(), ContentRetriever.CachePolicy.UNCACHED, 0, true, false,
                    CaughtUpContentsRetrievalListener(this))
            }
        }
    }
    fun setDataFeed(data: ContentFeed) {
        setData(data.contents)
    }
    fun setData(items: List<Content>) {
        pager.visibility = View.VISIBLE
        errorView?.visibility = View.GONE
        loadingProgressBar?.visibility = View.GONE
        // Copied into a mutable list because getCaughtUpItems sorts this list in place.
        contentItems = items.toMutableList()
        adapter = CaughtUpPagerAdapter(context, getCaughtUpItems(contentItems), this, ad)
        pager.adapter = adapter

        val onPageChangeListener: ViewPager.OnPageChangeListener = object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // empty
            }

            override fun onPageSelected(position: Int) {
                // do tracking here
                if (list.size > position && list[position].viewType == CAUGHT_UP_CONTENT) {
                    list[position].content?.let { content ->
                        updateViewState(position, content.id)
                        // The next page is refreshed too, because ViewPager keeps the neighbouring
                        // page built off-screen.
                        updateViewState(position + 1, getContentId(position + 1))
                        trackData(content, position)
                    }
                }
                // Makes onPrepareOptionsMenu run again, which refreshes the unread counter.
                activity?.invalidateOptionsMenu()
            }

            override fun onPageScrollStateChanged(state: Int) {
                // empty
            }
        }

        pager.addOnPageChangeListener(onPageChangeListener)
        // onPageSelected is not called for the initial page, so it is run once the pager has laid
        // out. findViewWithTag needs the page views attached.
        pager.post { onPageChangeListener.onPageSelected(pager.currentItem) }
        context?.let {
            PreferencesManager.setCaughtUpUserEdFrontCardSeen(it, true)
        }
        activity?.invalidateOptionsMenu()
    }

    fun updateViewState(position: Int, contentId: Long?) {
        // Pages are found by their position tag. If the page is not built or the id is null,
        // nothing changes.
        val validView = pager.findViewWithTag<CaughtUpView>(position)
        if (validView != null && contentId != null) {
            if (RealmDb.isConsumed(contentId)) {
                validView.updateGreyState()
            } else {
                validView.unReadState()
            }
        }
    }

    fun getContentId(position: Int): Long? {
        if (list.size > position && list[position].viewType == CAUGHT_UP_CONTENT) {
            list[position].content?.let {
                return it.id
            }
        }
        return null
    }

    fun trackData(content: Content, position: Int) {
        val contentId = content.id
        val eventState = if (RealmDb.isConsumed(contentId)) "caughtup|read"
        else "caughtup|unread"
        context?.let {
            AnalyticsUtility.trackArticle(
                    content as Article, "", null,
                    "caughtup", -1, "caughtup|" + getAssetPosition(position), eventState, "caughtup", it
            )
        }
        // Marked as viewed only after eventState is read, so the first view reports
        // "caughtup|unread".
        RealmDb.trackViewedContent(contentId)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.caught_up_fragment_menu, menu)
        getMenuItems(menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    fun getMenuItems(menu: Menu?) {
        itemView = menu?.findItem(R.id.caught_up_count)?.actionView
        progressBar = itemView?.findViewById(R.id.progress_bar)
        counter = itemView?.findViewById(R.id.counter)
        caughtUpCheck = itemView?.findViewById(R.id.caught_up_check)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // refresh menu items on page scroll / item change
        if (progressBar == null || counter == null) {
            getMenuItems(menu)
        }
        // change menu icons based on content
        updateMenuItems()

        super.onPrepareOptionsMenu(menu)
    }

    fun updateMenuItems() {
        val unreadArticlesCount = getUnreadArticlesCount()
        // The check is shown only when there are items and all are read. An empty feed shows
        // neither check nor counter.
        if (unreadArticlesCount == 0) {
            if (contentItems.isNotEmpty()) {
                caughtUpCheck?.visibility = View.VISIBLE
            }
            counter?.visibility = View.GONE
            progressBar?.visibility = View.GONE
        } else {
            caughtUpCheck?.visibility = View.GONE
            counter?.visibility = View.VISIBLE
            progressBar?.visibility = View.VISIBLE
            counter?.text = unreadArticlesCount.toString()
            // Takes (read, total). For example, 10 items with 3 unread gives setData(7, 10).
            progressBar?.setData(contentItems.size - unreadArticlesCount, contentItems.size)
        }
    }

    fun getUnreadArticlesCount(): Int {
        var count = 0
        for (content in contentItems) {
            if (!RealmDb.isConsumed(content.id)) {
                count++
            }
        }
        return count
    }

    private fun showErrorView(e: java.lang.Exception?) {
        pager.visibility = View.GONE
        errorView?.visibility = View.VISIBLE
        loadingProgressBar?.visibility = View.GONE
        if (e != null && context != null) {
            errorDescription?.text = ErrorMessageUtility.getErrorMessageWithException(context, e)
        }
        retry?.setOnClickListener { loadArticles() }
    }

    private fun getCaughtUpItems(contents: List<Content>): List<CaughtUpViewModel> {
        if (list.isNotEmpty()) {
            list.clear()
        }
        // The intro card takes the first page, so the ad slot moves down by one.
        if (context != null && !PreferencesManager.hasCaughtUpFrontCardSeen(context)) {
            val model = CaughtUpViewModel(null, CAUGHT_UP_INTRO_SCREEN)
            list.add(model)
            adSlot++
        }
        // Sorting on false before true puts unread items first. The sort is stable, so feed order
        // holds within each group.
        if (getUnreadArticlesCount() > 0) {
            // unread articles first
            Collections.sort(contents, compareBy<Content> { RealmDb.isConsumed(it.id) })
        }
        // With 1 to 3 unread items, the ad goes right after them. For example, 2 unread gives
        // adSlot 2.
        if (getUnreadArticlesCount() < 4 && getUnreadArticlesCount() > 0) {
            adSlot = getUnreadArticlesCount()
        }
        // Feeds with fewer than 4 items never get an ad.
        if (contentItems.size < 4) {
            ad = null
        }
        for (content in contents) {
            // The ad entry is inserted when the list reaches adSlot, before the next content item.
            // If that size is not reached before the last content item, no ad is added.
            if (ad != null && ad is PublisherAdView && list.size == adSlot) {
                list.add(CaughtUpViewModel(null, CAUGHT_UP_AD))
            }
            list.add(CaughtUpViewModel(content, CAUGHT_UP_CONTENT))
        }

        val model = CaughtUpViewModel(null, CAUGHT_UP_END_SCREEN)
        list.add(model)

        return list
    }

    fun getAssetPosition(position: Int): String{
        // With the intro card at index 0, the page index already equals the 1-based article
        // number. Otherwise 1 is added. For example, page 2 of 10 without an intro gives "3of10".
        return if (list[0].viewType == CAUGHT_UP_INTRO_SCREEN)
            position.toString() + "of" + contentItems.size
        else
            (position + 1).toString() + "of" + contentItems.size
    }


    override fun onTopStoriesButtonClick() {
        (activity as ActivityNavigation).navigateToTopStories()
    }

    class CaughtUpViewModel (
        val content: Content?,
        val viewType: Int)

    private class CaughtUpContentRetrievalListener(view: CaughtUpFragment) :
        ContentRetrievalListener<com.alravik.android.content.news.articles.entities.ContentFeed> {

        /** This is only held as a WeakRef, so can be cleared as intended.  */
        private val ref: WeakReference<CaughtUpFragment> = WeakReference(view)

        override fun onResponse(data: ContentFeed) {
            val fragment = ref.get()
            if (fragment != null) {
                fragment.setDataFeed(data)
            }
        }

        override fun onError(e: Exception) {
            val fragment = ref.get()
            if (fragment != null) {

                fragment.showErrorView(e)
            }
        }
    }

    /**
     * Holds the fragment weakly so a pending load does not keep it alive. Results that arrive
     * after it is collected are dropped.
     */
    private class CaughtUpContentsRetrievalListener(view: CaughtUpFragment) :
        ContentRetrievalListener<Array<Content>> {

        /** This is only held as a WeakRef, so can be cleared as intended.  */
        private val ref: WeakReference<CaughtUpFragment> = WeakReference(view)

        override fun onResponse(data: Array<Content>) {
            val fragment = ref.get()
            if (fragment != null) {
                fragment.setData(data.toList())
            }
        }

        override fun onError(e: Exception) {
            val fragment = ref.get()
            if (fragment != null) {
                fragment.showErrorView(e)
            }
        }
    }
}
