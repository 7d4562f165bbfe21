/*
 * Base RecyclerView adapter for a section front: it holds the state shared by the front's item
 * views and defines the view holders that bind model items, forward clicks to the section click
 * listener and send analytics events. Subclasses supply the model and the layout-specific work
 * (placing the branded tile, local items, load-more results); the holders and listeners here call
 * back into them. Long-lived pieces such as the day gallery module and the per-view-type ad
 * modules are created lazily by a holder, cached on the adapter and reused on every rebind. Ad
 * pause and resume reach the inline gallery adapters, and the branded content tile reports back to
 * the adapter through weakly held references.
 */
package com.alravik.android.news.adapter

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.alravik.android.ads.AdParams
import com.alravik.android.ads.AdUtility
import com.alravik.android.ads.DfpAdRetriever
import com.alravik.android.ads.entities.AdConfiguration
import com.alravik.android.ads.ui.ParamountLayout
import com.alravik.android.content.CancelableRequest
import com.alravik.android.content.ContentRetrievalListener
import com.alravik.android.content.ContentRetriever
import com.alravik.android.content.nav.entities.NavModule
import com.alravik.android.content.news.articles.DEFAULT_CONTENT_TYPES
import com.alravik.android.content.news.articles.defaultSiteCode
import com.alravik.android.content.news.articles.loadAssetSearch
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.entities.Oembed
import com.alravik.android.content.news.articles.impl.contentapi.SearchParameters
import com.alravik.android.news.R
import com.alravik.android.news.entities.FrontElementType
import com.alravik.android.news.entities.FrontModuleConfig
import com.alravik.android.news.entities.LoadMoreConfig
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.entities.targeting.TargetingConfiguration
import com.alravik.android.news.impl.targeting.TargetingConfigModuleImpl
import com.alravik.android.news.impl.targeting.TargetingConfigurationImpl
import com.alravik.android.news.impl.targeting.module_components.AnalyticsImpl
import com.alravik.android.news.ui.activity.ActivityNavigation
import com.alravik.android.news.ui.fragment.NewsListFragment
import com.alravik.android.news.ui.fragment.SectionNewsListFragment
import com.alravik.android.news.ui.presenters.SectionNewsListPresenter
import com.alravik.android.news.ui.view.ErrorHandlingView
import com.alravik.android.news.ui.view.FeaturedTopicsFrontView
import com.alravik.android.news.ui.view.FrontOembed
import com.alravik.android.news.ui.view.HideAdDialogView
import com.alravik.android.news.ui.view.LoadMoreView
import com.alravik.android.news.ui.view.LocalFrontRibbon
import com.alravik.android.news.ui.view.LocalPromoView
import com.alravik.android.news.ui.view.frontmodule.DayGalleryModule
import com.alravik.android.news.ui.view.frontmodule.IconStatusUpdateRegistrationListener
import com.alravik.android.news.ui.view.frontmodule.ScoresModule
import com.alravik.android.news.ui.view.frontmodule.WeatherModule
import com.alravik.android.news.ui.view.frontmodule.ad.FrontAdModule
import com.alravik.android.news.utils.AnalyticsUtility
import com.alravik.android.news.utils.ApiEnvironmentManager
import com.alravik.android.news.utils.FrontUtilities
import com.alravik.android.news.utils.NavModuleContentLoader
import com.alravik.android.news.utils.PreferencesManager
import com.alravik.android.news.utils.Utils

import java.lang.ref.WeakReference

abstract class SectionNewsListAdapter(
    context: Context,
    var navModuleContentLoader: NavModuleContentLoader,
    sectionNewsListClickListener: SectionNewsListFragment.SectionNewsListClickListener,
    val paramountAdRequestListener: AdUtility.ParamountAdRequestListener,
    val adInteractionListener: AdUtility.AdInteractionListener,
    var iconStatusUpdateRegistrationListener: IconStatusUpdateRegistrationListener,
    val emailSubmissionListener: FrontUtilities.EmailSubmissionListener
) : NewsListAdapter(context) {
    /**
     * Set lazily by DayGalleryViewHolder on its first bind with a front config, then shared by
     * every later bind.
     */
    var dayGalleryModule: DayGalleryModule? = null
    var scoresModule: ScoresModule? = null
    /**
     * refreshWeather does nothing while this is null.
     */
    var weatherModule: WeatherModule? = null
    protected var recyclerView: RecyclerView? = null
    /**
     * Once assigned by LoadMoreViewHolder.bind, nothing in this class clears it, so each adapter
     * instance starts at most one load-more search.
     */
    private var loadMoreCancelableRequest: CancelableRequest? = null
    /**
     * Holds the latest tile listener strongly; each getBrandedContentTile call replaces it.
     */
    private var brandedContentTileInteractionListener: BrandedContentTileInteractionListener? = null
    /**
     * Each entry is resumed and paused together with the adapter's own ads.
     */
    internal var inlineGalleryAdapters: MutableList<AdapterInlineGallery> = ArrayList()
    override var newsListClickListener: SectionNewsListFragment.SectionNewsListClickListener = sectionNewsListClickListener

    /**
     * Subclasses own the model and the layout-specific edits below; for example, the branded tile
     * listener calls removeBrandedContentTile when the tile collapses and setBrandedContentTile
     * when it loads.
     */
    abstract override val model: SectionNewsListViewModel
    abstract fun removeBrandedContentTile()
    abstract fun updateParamountAd(paramountMode: ParamountLayout.ParamountMode, adCount: Int)
    abstract fun setBrandedContentTile()
    abstract var brandedContentView: ViewGroup
    abstract fun removeLocalPromo()
    abstract fun removeEnhancedFeedback()
    abstract fun updateLocalItems()
    abstract fun getLocalSectionFirstItemAdapterPosition(): Int
    abstract fun getLocalSectionLength(): Int
    abstract fun getElementTypePosition(type: FrontElementType): Int
    abstract fun loadMore(contentList: Array<Content>)

    fun refreshWeather() {
        weatherModule?.updateWeather()
    }

    /**
     * Resumes the base adapter's ads first, then each inline gallery adapter.
     */
    override fun resumeAds() {
        super.resumeAds()

        for (inlineGalleryAdapter in inlineGalleryAdapters) {
            inlineGalleryAdapter.onResume()
        }
    }

    /**
     * Same order as resumeAds: base ads first, then each inline gallery adapter.
     */
    override fun pauseAds() {
        super.pauseAds()

        for (inlineGalleryAdapter in inlineGalleryAdapters) {
            inlineGalleryAdapter.onPause()
        }
    }

    fun getSecondaryFeedPositionsMap(): Map<FrontElementType, Int> {
        return model.secondaryFeedPositionsMap
    }

    /**
     * Hosts the adapter's single shared DayGalleryModule view inside an empty FrameLayout that
     * each holder creates for itself.
     */
    class DayGalleryViewHolder(context: Context, val adapter: SectionNewsListAdapter) :
            RecyclerView.ViewHolder(FrameLayout(context)) {
        val galleryFrame = itemView as FrameLayout

        fun bind(newsListClickListener: SectionNewsListFragment.SectionNewsListClickListener) {
            // If the model has no front config yet, nothing is bound and the frame stays empty.
            adapter.model.frontConfig?.let { frontConfig ->

                if (adapter.dayGalleryModule == null) {
                    // The first bind builds the module from the front config's gallery tags and
                    // day count; later binds reuse it and only swap in the current click listener.
                    adapter.dayGalleryModule = DayGalleryModule(
                            galleryFrame.context,
                            frontConfig.dayGalleryTags,
                            frontConfig.dayGalleryDays,
                            adapter.iconStatusUpdateRegistrationListener,
                            newsListClickListener)
                } else {
                    adapter.dayGalleryModule?.setNewsListClickListener(newsListClickListener)
                }

                // The gallery view is shared, so detach it from any previous parent before adding it here
                val galleryView = adapter.dayGalleryModule?.getView(galleryFrame)
                // The view is re-parented only when it is not already in this frame, so rebinding
                // the same holder leaves it in place.
                if (galleryView?.parent != galleryFrame) {
                    galleryView?.parent?.let { parent ->
                        (parent as ViewGroup).removeView(galleryView)
                    }
                    galleryFrame.addView(adapter.dayGalleryModule?.getView(galleryFrame))
                }
            }
        }
    }

    /**
     * Requests the native front tile ad for a section and returns the ad retriever's view, cast to
     * ViewGroup. The context must be an Activity, because it is cast to one for DfpAdRetriever.
     */
    protected fun getBrandedContentTile(context: Context, sectionUrl: String?, adConfig: AdConfiguration, sectionCst: String?): ViewGroup {
        val adParams = AdParams.MutableBuilder(context)
            .setPageType(AdUtility.PageType.FRONT)
            .setContentUrl(sectionUrl)
            .setIsNightMode(PreferencesManager.getNightModeEnabled(context))
            .build()
        // The interaction listener keeps only weak references back to this adapter and the
        // context.
        brandedContentTileInteractionListener = BrandedContentTileInteractionListener(this, context)
        val listener: AdUtility.AdRequestListener = object : AdUtility.AdRequestListener {
            override fun onAdRetrieved(adPosition: String) {
            }

            // A tile that fails to load is removed only by the phone subclass; other subclasses
            // keep it.
            override fun onAdNotRetrieved(adPosition: String) {
                if (this@SectionNewsListAdapter is PhoneSectionNewsListAdapter) {
                    this@SectionNewsListAdapter.removeBrandedContentTile()
                }
            }
        }
        val dfpAdRetriever = DfpAdRetriever(context as Activity, adConfig, "native-front_tile", sectionCst, adParams, listener, brandedContentTileInteractionListener, "Front")
        return dfpAdRetriever.ad as ViewGroup
    }

    /**
     * True only when load-more is switched on in the app config and the front's name is in its
     * fronts list. For example, with enabled true and fronts ["news"], a nav module named "news"
     * gives true and one named "sports" gives false.
     */
    protected fun isLoadMoreEnabled(context: Context, navModule: NavModule): Boolean {
        val applicationConfig = ApplicationConfiguration.getAppConfig(context)
        val loadMoreConfig: LoadMoreConfig = applicationConfig.loadMoreConfig
        return loadMoreConfig.enabled && loadMoreConfig.fronts.contains(navModule.name)
    }

    /**
     * Routes ad request callbacks from every ad module cached so far to the presenter; modules
     * created after this call keep the listener given at creation.
     */
    fun updateAdModules(presenter: SectionNewsListPresenter) {
        for (entry in frontAdModules.entries) {
            entry.value.setAdRequestListener(presenter)
        }
    }

    /**
     * Binds the local promo's close and choose-publications buttons to the section click listener;
     * the item view must be a LocalPromoView.
     */
    class LocalPromoViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val localPromoView: LocalPromoView = itemView as LocalPromoView

        fun bind(sectionNewsListClickListener: SectionNewsListFragment.SectionNewsListClickListener) {
            localPromoView.setLocalPromoViewClickListener(object : LocalPromoView.LocalPromoViewClickListener {
                override fun onCloseButtonClicked(v: View) {
                    sectionNewsListClickListener.onCloseLocalPromoClicked()
                }

                override fun onChoosePublicationsClicked(v: View) {
                    sectionNewsListClickListener.onNestedFrontEditPublicationsClicked()
                }
            })
        }
    }

    class SectionHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var sectionHeaderTitle: TextView = itemView.findViewById<View>(R.id.header_section_title) as TextView

        fun bind(data: SectionNewsListViewModel.NewsListHeaderItem) {
            sectionHeaderTitle.text = data.label
        }
    }

    /**
     * Only wires the ribbon's title and subtitle clicks; the header item passed in is not read
     * here.
     */
    class SectionHeaderLocalViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var localFrontRibbon: LocalFrontRibbon = itemView.findViewById<View>(R.id.sticky_header_local) as LocalFrontRibbon

        fun bind(data: SectionNewsListViewModel.NewsListHeaderItem, sectionNewsListClickListener: SectionNewsListFragment.SectionNewsListClickListener) {
            localFrontRibbon.setClickListener(object : LocalFrontRibbon.ClickListener {
                override fun onSubtitleClicked(subtitle: String) {
                    sectionNewsListClickListener.onLocalSubtitleClicked(subtitle)
                }

                override fun onTitleClicked(title: String) {
                    sectionNewsListClickListener.onLocalFrontTitleClicked(title)
                }
            })
        }
    }

    /**
     * Wraps a front ad module in a ParamountLayout. The holder is recycled between ad slots, so
     * every bind re-attaches the right module and resets the mode, footer and hide-ad dialog.
     */
    open class AdViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.ad_wrapper, parent, false)) {
        var paramountLayout: ParamountLayout = itemView.findViewById(R.id.ad_view_parent)

        val header: View = itemView.findViewById(R.id.paramount_header_layout)
        val footer: View = itemView.findViewById(R.id.paramount_footer_layout)

        open fun bind(data: SectionNewsListViewModel.SectionNewsListAdItem, adapter: SectionNewsListAdapter) {
            // Ad modules are cached on the adapter by view type, so the first bind for a type
            // creates it and later binds reuse the same module and its loaded ad. The adapter's
            // click listener must also implement NewsListFragment.NewsListClickListener, because
            // it is cast to one here.
            if (adapter.frontAdModules[data.viewType] == null) {
                adapter.frontAdModules[data.viewType] = FrontAdModule(itemView.context, data.adCount, data.cst, data.ssts, data.adUrl,
                    newsListClickListener = adapter.newsListClickListener as NewsListFragment.NewsListClickListener,
                    paramountAdRequestListener = adapter.paramountAdRequestListener,
                    adInteractionListener = adapter.adInteractionListener)
            }

            // Clears whatever module view a previous bind of this recycled holder left behind
            // before adding the current one.
            if (paramountLayout.childCount > 0) {
                paramountLayout.removeAllViews()
            }
            paramountLayout.addView(adapter.frontAdModules[data.viewType]?.getView(paramountLayout))

            // The mode is set only when it differs from the layout's current mode.
            if (paramountLayout.paramountMode != data.paramountMode) {
                paramountLayout.setParamountMode(data.paramountMode)
            }
            // Paramount mode shows the footer and uses the paramount hide-ad setup; any other mode
            // hides the footer and uses the standard front setup.
            val isParamount = paramountLayout.paramountMode == ParamountLayout.ParamountMode.PARAMOUNT
            if (isParamount) {
                footer.visibility = View.VISIBLE
            } else {
                footer.visibility = View.GONE
            }

            if (isParamount) {
                HideAdDialogView.configureParamount(itemView, "front")
            } else {
                HideAdDialogView.configure(itemView, "front", false, true)
            }
        }
    }

    interface ViewBinder {
        fun onBind(targetedContent: Boolean = false, position: Int)
    }

    /**
     * Binding is delegated to the item view itself, which must implement ViewBinder; the
     * constructor casts it to View.
     */
    class SectionNewsViewHolder(itemView: ViewBinder) : RecyclerView.ViewHolder(itemView as View) {

        fun bind(targetedContent: Boolean = false, position: Int) {
            (itemView as ViewBinder).onBind(targetedContent, position)
        }
    }

    /**
     * Binds a web-view card, builds its tap and view analytics strings, and loads the card from an
     * asset id or an HTML URL.
     */
    class FrontOembedViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val frontOembed: FrontOembed = itemView as FrontOembed
        var analyticsTapString = ""
        var analyticsViewString = ""

        fun bind(data: SectionNewsListViewModel.NewsListOembedItem, sectionNewsListClickListener: SectionNewsListFragment.SectionNewsListClickListener, targetedContent: Boolean, position: Int) {
            // With a content id the strings carry id, position and deep link, e.g. contentId "123"
            // at position 4 gives "webviewcard|tap|123|4|<deeplink>"; without one the id segment
            // is left out.
            analyticsTapString = if (data.contentId != null) {
                "webviewcard|tap|${data.contentId}|${position}|${data.deeplinkUrl}"
            } else {
                "webviewcard|tap|${position}|${data.deeplinkUrl}"
            }
            analyticsViewString = if (data.contentId != null) {
                "webviewcard|view|${data.contentId}|${position}|${data.deeplinkUrl}"
            } else {
                "webviewcard|view|${position}|${data.deeplinkUrl}"
            }
            // Targeted modules report with the targeting module's id and analytics value instead
            if (targetedContent) {
                // Targeted content needs TargetingConfigurationImpl, because the module is looked
                // up by front position; if the result is not a TargetingConfigModuleImpl, the
                // webviewcard strings are kept.
                val targetingConfiguration = TargetingConfiguration.targetingConfiguration as TargetingConfigurationImpl
                val targetingConfigModule = targetingConfiguration.getModuleByFrontPosition(position)
                if (targetingConfigModule is TargetingConfigModuleImpl) {
                    var analyticsValue = ""
                    // Whichever qualifying entry comes last wins: any entry of type "view" or
                    // "tap" with a non-null value overwrites analyticsValue.
                    for (a in targetingConfigModule.analytics) {
                        val analytics = a as AnalyticsImpl
                        if (analytics.type.equals("view") && analytics.value != null) {
                            analyticsValue = analytics.value!!
                        }
                        if (analytics.type.equals("tap") && analytics.value != null) {
                            analyticsValue = analytics.value!!
                        }
                    }
                    analyticsViewString = "module|view|${ActivityNavigation.getCurrentModule().name}|$position|${targetingConfigModule.id}|$analyticsValue"
                    analyticsTapString = "module|tap|${ActivityNavigation.getCurrentModule().name}|$position|${targetingConfigModule.id}|"
                }
            }
            // The viewed flag lives on the model item, so the view event fires once per item even
            // when the holder is rebound or recycled.
            if (!data.viewed) {
                AnalyticsUtility.trackGenericEvent(analyticsViewString, itemView.context)
                data.viewed = true
            }
            frontOembed.setFrontOembedClickListener(object : FrontOembed.FrontOembedClickListener {
                override fun onFrontOembedClicked(oembed: Oembed, deepLinkUrl: Uri?) {
                    // A click that arrives while the holder has no adapter position (for example,
                    // during removal) is dropped with no callback and no tap event.
                    if (adapterPosition != RecyclerView.NO_POSITION) {
                        sectionNewsListClickListener.onFrontOembedClicked(oembed, deepLinkUrl, adapterPosition)
                        AnalyticsUtility.trackGenericEvent(analyticsTapString, itemView.context)
                    }
                }
            })
            frontOembed.setDeepLinkUrl(data.deeplinkUrl)
            // The height is applied only when the item carries one.
            data.oembedHeight?.let {
                frontOembed.setOembedHeight(data.oembedHeight)
            }
            // An asset id takes precedence over an HTML URL; if both are null or empty, nothing is
            // loaded into the card.
            if (!data.contentId.isNullOrEmpty()) {
                frontOembed.loadAssetId(data.contentId)
            } else if (!data.htmlUrl.isNullOrEmpty()) {
                frontOembed.loadHtml(data.htmlUrl)
            }
        }
    }

    /**
     * Shows the local footer text and sends its button clicks to the edit-publications handler.
     */
    class LocalFooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val footerText: Button = itemView.findViewById(R.id.grouping_footer_text)

        fun bind(sectionNewsListClickListener: SectionNewsListFragment.SectionNewsListClickListener) {
            footerText.text = FrontUtilities.getLocalFooterText(itemView.context)
            footerText.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    sectionNewsListClickListener.onNestedFrontEditPublicationsClicked()
                }
            })
        }
    }

    /**
     * Sends the local error view's retry button clicks to the section click listener.
     */
    class LocalErrorViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val errorView: ErrorHandlingView = itemView.findViewById(R.id.error_view)

        fun bind(sectionNewsListClickListener: SectionNewsListFragment.SectionNewsListClickListener) {
            errorView.setButtonClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    sectionNewsListClickListener.onErrorLocalClicked()
                }
            })
        }
    }

    /**
     * Shows a featured topics module and removes it from the list when the user closes it, or when
     * it has no topics to show.
     */
    class FeaturedTopicsViewHolder(itemView: View, val adapter: SectionNewsListAdapter) : RecyclerView.ViewHolder(itemView) {
        val featuredTopicsView: FeaturedTopicsFrontView = itemView as FeaturedTopicsFrontView

        fun bind(data: SectionNewsListViewModel.NewsListTopicsItem) {
            // On close, the item is removed from the model list at the holder's position and the
            // adapter is notified. The module config of type TOPICS with the same tag is also
            // dropped from the front config, so it is not rebuilt later. If no config matches,
            // moduleToRemove stays null and null is passed to remove.
            featuredTopicsView.close.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    close()
                    adapter.notifyItemRemoved(adapterPosition)
                    var moduleToRemove: FrontModuleConfig? = null
                    val moduleConfigs = adapter.model.frontConfig?.moduleConfigs
                    if (moduleConfigs != null) {
                        for (moduleConfig in moduleConfigs) {
                            if (moduleConfig.type === FrontElementType.TOPICS && data.featuredTopicsTag.equals(moduleConfig.featuredTopicsTag)) {
                                moduleToRemove = moduleConfig
                                break
                            }
                        }
                        (moduleConfigs as MutableCollection<FrontModuleConfig?>).remove(moduleToRemove)
                    }
                    AnalyticsUtility.trackGenericEvent("module|" + data.featuredTopicsTag + "|x", view.context)
                }
            })
            // The holder may be recycled from a hidden empty item, so visibility is reset before
            // the new data is set.
            itemView.visibility = View.VISIBLE
            featuredTopicsView.setData(data)
            // A topics item with no topics is hidden during bind, and dropped from the model list
            // and the adapter once the layout pass is over.
            if (featuredTopicsView.topicList.size == 0) {
                itemView.visibility = View.GONE
                itemView.post {
                    // The removal runs only if the same item object still sits at this position
                    // when the posted task runs; if the list changed in the meantime, it is
                    // skipped.
                    if (adapter.model.newsListItems.getOrNull(adapterPosition) === data) {
                        close()
                        adapter.notifyItemRemoved(adapterPosition)
                    }
                }
            }
        }

        /**
         * Must run while adapterPosition is valid and before the removal is announced, because it
         * indexes the model list by that position; callers then notify the adapter with the same
         * position.
         */
        fun close() {
            adapter.model.newsListItems.removeAt(adapterPosition)
            itemView.visibility = View.GONE
        }
    }

    /**
     * Inner class, so it can reach the adapter's context, its single load-more request and the
     * subclass's loadMore.
     */
    inner class LoadMoreViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val loadMoreView = itemView as LoadMoreView
        fun bind() {
            if (loadMoreCancelableRequest == null) {
                val applicationConfig = ApplicationConfiguration.getAppConfig(context)
                val loadMoreConfig = applicationConfig.loadMoreConfig
                val siteCode = defaultSiteCode
                val searchCount = loadMoreConfig.searchCount
                val types = DEFAULT_CONTENT_TYPES
                // The search uses the default site code and content types, with the page size
                // taken from the app's load-more config.
                val searchParameters = SearchParameters(
                        contentTypes = types,
                        size = searchCount,
                        siteCode = siteCode
                )
                // Fetches reverse-chronological assets, preferring fresh data over cache, and
                // hands the results to ExtraContentRetrievalListener.
                loadMoreCancelableRequest = loadAssetSearch(
                        ApiEnvironmentManager.isProduction(context),
                        template = "asset_reverse_chron",
                        parameters = searchParameters,
                        caching = ContentRetriever.CachePolicy.PREFER_FRESH,
                        listener = ExtraContentRetrievalListener()
                )
            }
        }


        inner class ExtraContentRetrievalListener : ContentRetrievalListener<Array<Content>> {
            /**
             * A null response is ignored, so the load-more view stays as it is; non-null results
             * go to the subclass's loadMore.
             */
            override fun onResponse(data: Array<Content>?) {
                if (data != null) {
                    loadMore(data)
                }
            }

            /**
             * On error, hiding the load-more view is posted to the view's message queue rather
             * than done inside the callback.
             */
            override fun onError(e: Exception?) {
                itemView.post { loadMoreView.visibility = View.GONE }
            }
        }
    }


    /**
     * Weak references let the ad machinery hold this listener without keeping the adapter or
     * context alive; each callback does nothing once its referent has been collected.
     */
    protected class BrandedContentTileInteractionListener(adapter: SectionNewsListAdapter, context: Context) : AdUtility.AdInteractionListener() {
        private val adapterRef: WeakReference<SectionNewsListAdapter> = WeakReference(adapter)
        private val contextRef: WeakReference<Context> = WeakReference(context)

        override fun collapseAd(adCount: Int) {
            val adapter = adapterRef.get() ?: return
            adapter.removeBrandedContentTile()
        }

        /**
         * The tile is set only while both the adapter and the context are still reachable, even
         * though only the adapter is used.
         */
        override fun onBrandedContentAdLoaded() {
            val adapter = adapterRef.get()
            val context = contextRef.get()
            if (adapter != null && context != null) {
                adapter.setBrandedContentTile()
            }
        }

        /**
         * Opening branded content needs only the context, so this still works after the adapter
         * has been collected.
         */
        override fun onBrandedContentAdClicked(useNative: Boolean, contentId: Long, url: String) {
            val context = contextRef.get()
            if (context != null) {
                Utils.launchBrandedContent(context, useNative, contentId, url)
            }
        }
    }
}
