/*
 * Builds the ordered row list for a phone news front and answers position lookups on it. In init,
 * app and front config are read first, then assembleNewsListItems interleaves articles polled from
 * a content queue with module configs sorted by position. Those modules are section blocks, ads,
 * branded tiles, embeds, personalization, topics and feedback rows, and the list ends with an
 * optional footer and a targeting mapping. If caught-up is configured, init then fills caughtUpIds
 * from a fresh secondary feed or from frozen ids in preferences, and pushes the unconsumed count
 * into the caught-up row. The lookup methods scan newsListItems linearly by integer view type from
 * ViewTypes and return an index or -1.
 */
package com.alravik.android.news.ui.view.model

import android.content.Context
import android.util.SparseIntArray

import com.alravik.android.ads.AdUtility
import com.alravik.android.ads.ui.ParamountLayout
import com.alravik.android.content.nav.entities.NavModule
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.entities.ContentFeed
import com.alravik.android.content.news.articles.entities.SectionType
import com.alravik.android.news.adapter.SectionNewsListViewModel
import com.alravik.android.news.entities.FrontConfig
import com.alravik.android.news.entities.FrontElementType
import com.alravik.android.news.entities.FrontModuleConfig
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.entities.targeting.TargetingConfiguration
import com.alravik.android.news.personalization.isAdFreeInlineModuleActive
import com.alravik.android.news.staticvalues.FrontLayout
import com.alravik.android.news.ui.presenters.SectionNewsListPresenter
import com.alravik.android.news.ui.view.EnhancedFeedbackViewModel
import com.alravik.android.news.usertracking.RealmDb
import com.alravik.android.news.utils.AdFreeAccessUtility
import com.alravik.android.news.utils.FrontUtilities
import com.alravik.android.news.utils.NavModuleContentLoader
import com.alravik.android.news.utils.PreferencesManager
import com.alravik.android.news.utils.SectionFeedRetriever
import com.alravik.android.news.utils.supports

import java.util.GregorianCalendar

/**
 * Phone list model whose newsListItems is assembled during construction from the feed and loader
 * passed in, so the rows reflect config and preferences as they stood at that moment.
 */
class PhoneSectionNewsListViewModel(
        context: Context,
        contentFeed: ContentFeed,
        navModule: NavModule,
        navModuleContentLoader: NavModuleContentLoader)
    : SectionNewsListViewModel(context, contentFeed, navModule, navModuleContentLoader) {
    /**
     * Read once from app config in init; getContentItemViewType only returns
     * VIEW_TYPE_INLINE_GALLERY while this is true.
     */
    private val inlineGalleryEnabled: Boolean
    /**
     * Set to the local module's configured item count whenever a local header row is added (LOCAL
     * or ERROR state); stays 0 if the front never adds one.
     */
    var localSectionLength: Int = 0

    /**
     * Adapter-facing rows; every position returned by the lookup methods below is an index into
     * this list.
     */
    override var newsListItems: MutableList<NewsListViewModel.NewsListItem>
    /**
     * Asset ids counted by updateCaughtUpCount; filled only in init, and only when caught-up is
     * configured and a caught-up retriever exists.
     */
    val caughtUpIds: MutableList<Long>

    /**
     * Result of mapInlineModules for the assembled list; null when there is no targeting config,
     * and left unchanged when assembly returns early at an ad guard.
     */
    internal var targetingConfigResponse: TargetingConfiguration.IncludeInlinesResponse? = null

    /**
     * Defaults to true when there is no front config; its value is handed to the hero row.
     */
    private var isPackagedContentEnabled: Boolean = false

    //map to track the type that the ad count should have with respect to pattern
    var adCountToViewTypeMap = SparseIntArray()

    /**
     * Order matters here: inlineGalleryEnabled and isPackagedContentEnabled are read during
     * assembly, so both are set before assembleNewsListItems runs.
     */
    init {
        val appConfig = ApplicationConfiguration.getAppConfig(context)
        inlineGalleryEnabled = appConfig.isInlineGalleryEnabled

        val frontConfig = frontConfig
        isPackagedContentEnabled = if (frontConfig == null)
            true
        else
            frontConfig.isPackagedContentEnabled

        caughtUpIds = mutableListOf()

        // The list must exist before the caught-up block below, because updateCaughtUpCount
        // searches it for the CaughtUpItem.
        newsListItems = assembleNewsListItems(contentFeed, navModuleContentLoader)
        if (frontConfig != null && frontConfig.getIsCaughtUpConfigured()) {
            // The caught-up ids are computed only when the front config enables caught-up and the
            // loader supplies a retriever for SectionType.CAUGHTUP.
            val retriever = navModuleContentLoader.getSecondaryFeedRetriever(SectionType.CAUGHTUP) as SectionFeedRetriever.CaughtUpContentRetriever?
            if (retriever != null) {
                // Caps how many fresh items become caught-up ids; with a size of 5 and 8 fetched
                // items, only the first 5 ids are kept.
                val minimumItemCount = retriever.getSize()

                // collects the ids of the freshly fetched caught up items
                val updateCaughtUpIds: (items: List<Content>) -> Unit = { items ->
                    caughtUpIds.addAll(items.take(minimumItemCount).map { it.getId() })
                    // Frozen for the caught-up digest, which shows exactly these stories.
                    PreferencesManager.setCaughtUpFrozenAssetIds(context, caughtUpIds)
                }

                // Fallback path that reuses the frozen ids from preferences, dropping any that
                // RealmDb reports as consumed.
                val refreshCaughtUpIds: () -> Unit = {
                    caughtUpIds.addAll(
                            PreferencesManager.getCaughtUpFrozenAssetIds(context)
                                    .filter { id -> !RealmDb.isConsumed(id) }
                    )
                }

                // Starts from an empty list so that exactly one of the paths below decides the
                // ids.
                caughtUpIds.clear()

                val lastFetchTime = PreferencesManager.getCaughtUpFrozenTime(context)
                // Minutes converted to milliseconds; 30 frozen minutes gives 30 * 60 * 1000 =
                // 1,800,000 ms.
                val frozenTimePeriod = (retriever.getFrozenMinutes() * 60 * 1000)

                val currentTime = GregorianCalendar().getTimeInMillis()
                // Fresh ids are taken only after the freeze window has passed. With lastFetchTime
                // 1,000,000 and a 1,800,000 ms window, the fresh feed is used once the current
                // time exceeds 2,800,000; before that the frozen ids are reused.
                if (currentTime > lastFetchTime + frozenTimePeriod) {
                    // A missing feed or missing contents falls back to the frozen ids rather than
                    // leaving the list empty.
                    val frontFeed = navModuleContentLoader.getSecondaryFeed(SectionType.CAUGHTUP)
                    if (frontFeed != null) {
                        val items = frontFeed.getContents()
                        if (items != null) {
                            updateCaughtUpIds(items)
                        } else {
                            refreshCaughtUpIds()
                        }
                    } else {
                        refreshCaughtUpIds()
                    }
                } else {
                    refreshCaughtUpIds()
                }
                // Fills in the real count on the CaughtUpItem, which assembly created with -1.
                updateCaughtUpCount()
            }
        }
    }

    /**
     * Builds the rows by walking sorted module configs against a queue of articles. On each pass
     * nextContentPosition is compared with the next module's position: on a match, or once the
     * queue is empty, that module is placed; otherwise one article is polled. The loop ends when
     * every module has been consumed, so articles still queued after the last module are not
     * added. As side effects it writes localSectionLength, adCountToViewTypeMap,
     * secondaryFeedPositionsMap and targetingConfigResponse.
     */
    fun assembleNewsListItems(contentFeed: ContentFeed, navModuleContentLoader: NavModuleContentLoader): MutableList<NewsListViewModel.NewsListItem> {
        val newsItems = mutableListOf<NewsListViewModel.NewsListItem>()

        var contentLength = 0

        // 23 is the default front content length
        val frontConfig = frontConfig
        // A missing front config and a configured length of 0 both end up at the default of 23.
        if (frontConfig != null) {
            contentLength = frontConfig.getContentLength()
        } else {
            contentLength = 23
        }

        if (contentLength == 0) {
            contentLength = 23
        }

        // getBrandedContentTilePosition returns -1 when no tile is configured; the resulting flag
        // is passed into createContentQueue.
        val hasBrandedContentTile = FrontUtilities.getBrandedContentTilePosition(frontConfig) != -1

        // Articles leave this queue head first via poll, so its order is the order they appear
        // between modules.
        val contentQueue = FrontUtilities.createContentQueue(contentFeed.getContents(), contentLength, context, hasBrandedContentTile)
        val moduleConfigs = frontConfig?.getModuleConfigs() ?: ArrayList<FrontModuleConfig>()

        // The loop only ever compares against the next module's position, so the configs must be
        // in ascending position order.
        FrontUtilities.sortByPosition(moduleConfigs)
        // Count of article slots filled (hero, queued articles, section items); also the start
        // index recorded for secondary sections.
        var itemsFilled = 0
        var moduleIndex = 0
        // Number of ads placed so far; it selects the next AD_* view type and the tracker state
        // for each ad.
        var adCount = 0
        // Modules dropped for this user that should still hold their position, so later modules
        // land where configured.
        var skippedModulesCount = 0
        // Rows such as section headers and the local footer that take list space but are excluded
        // from position counting.
        var sectionHeaders = 0
        var inlinePersonalizeIndex = 0

        // Popular fronts get no hero. Otherwise the first queued article becomes the hero,
        // provided the queue holds at least one.
        if (!FrontUtilities.isPopularFront(navModule) && contentQueue.size > 0) {
            //Front layout for hero consideration
            val frontLayout = FrontLayout.FrontLayoutType.getByNameInRemoteConfigForOneColumn(contentFeed.getLayout())

            // The queue was just checked to be non-empty, so poll returns the head article here.
            val newsItem = contentQueue.poll()
            val headline = contentFeed.getContentsFrontHeadlines().get(newsItem!!.getId())
            val isPackageContentEnabled = isPackagedContentEnabled
            // The hero is tall only when the feed's layout name resolves to TALL_HERO.
            val tallHero = frontLayout == FrontLayout.FrontLayoutType.TALL_HERO
            newsItems.add(
                    SectionNewsListViewModel.NewsListHeroContentItem(
                            ViewTypes.VIEW_TYPE_CONTENT_HERO,
                            newsItem,
                            headline,
                            isPackageContentEnabled,
                            tallHero,
                            true)
            )
            itemsFilled++
        }

        while (moduleIndex < moduleConfigs.size) {
            // Position counting goes by list size, plus skipped modules, minus header rows. For
            // example, after a hero, a skipped ad and two articles, the list has 3 rows and
            // skippedModulesCount is 1, so the next position is 4. A module configured at 4 is
            // placed now, just as if the ad row had been added.
            val nextContentPosition = newsItems.size + skippedModulesCount - sectionHeaders
            val config = moduleConfigs.get(moduleIndex)
            val type = config.getType()
            // A day gallery module with no day gallery tags is dropped without consuming a
            // position, because skippedModulesCount is not incremented.
            if (type == FrontElementType.DAY_GALLERY) {
                val frontConfig = this.frontConfig
                if (frontConfig?.getDayGalleryTags() == null) {
                    moduleIndex++
                    continue
                }
            }

            // Once the queue runs dry, every remaining module is appended back to back whatever
            // its configured position.
            if ((nextContentPosition == config.getPosition() || contentQueue.isEmpty())) {
                if (type.isSectionType()) {
                    if (type == FrontElementType.SECTION_LOCAL) {
                        //SECTION LOCAL
                        val localSectionState = FrontUtilities.getLocalSectionState(context, navModuleContentLoader)
                        if (localSectionState == FrontUtilities.LocalSectionState.PROMO) {
                            newsItems.add(
                                    NewsListViewModel.NewsListItem(
                                            ViewTypes.VIEW_TYPE_LOCAL_PROMO
                                    )
                            )
                        } else if (localSectionState == FrontUtilities.LocalSectionState.LOCAL || localSectionState == FrontUtilities.LocalSectionState.ERROR) {
                            newsItems.add(
                                    SectionNewsListViewModel.NewsListHeaderItem(
                                            ViewTypes.VIEW_TYPE_HEADER_LOCAL,
                                            config.getDisplayName()))
                            sectionHeaders++

                            localSectionLength = config.getItemCount()

                            if (localSectionState == FrontUtilities.LocalSectionState.LOCAL) {
                                // Records the article index where this section's content starts.
                                secondaryFeedPositionsMap.put(type, itemsFilled)
                                newsItems.addAll(fillSection(config, navModuleContentLoader))
                                itemsFilled = itemsFilled + config.getItemCount()

                                newsItems.add(
                                        NewsListViewModel.NewsListItem(ViewTypes.VIEW_TYPE_LOCAL_FOOTER
                                        )
                                )
                                // The footer is counted with the headers so that it does not shift
                                // the positions of later modules.
                                sectionHeaders++
                                if (!AdFreeAccessUtility.doesAdFreedomRing(context)) {
                                    val cst = this.cst
                                    val navModuleUrl = this.navModule.getUrl()
                                    val ssts = contentFeed.getSsts()
                                    var mode = SectionNewsListPresenter.ParamountTracker.getMostRecentParamountState(adCount)
                                    // With no tracked state for this ad index, the single-column
                                    // default mode is used.
                                    if (mode == null) mode = ParamountLayout.DEFAULT_PARAMOUNT_MODE_SINGLECOLUMN
                                    newsItems.add(
                                            SectionNewsListViewModel.SectionNewsListAdItem(
                                                    ViewTypes.VIEW_TYPE_AD_LOCAL,
                                                    adCount, cst, navModuleUrl, ssts, mode))
                                    adCount++
                                }
                            } else {
                                newsItems.add(
                                        NewsListViewModel.NewsListItem(
                                                ViewTypes.VIEW_TYPE_LOCAL_ERROR
                                        )
                                )
                            }
                        }
                    } else if (type == FrontElementType.SECTION_EDITORS_PICKS) {
                        //EDITORS PICKS
                        val frontFeed = navModuleContentLoader.getSecondaryFeed(type.toSectionType())
                        // Editors' picks are added only when the secondary feed has contents.
                        // Otherwise nothing is added and the module consumes no position.
                        val contents = if (frontFeed == null) null else frontFeed.getContents()
                        if (contents != null && !contents.isEmpty()) {
                            newsItems.add(
                                    SectionNewsListViewModel.NewsListHeaderItem(
                                            ViewTypes.VIEW_TYPE_HEADER_EDITORS_PICKS,
                                            config.getDisplayName()))
                            sectionHeaders++
                            secondaryFeedPositionsMap.put(type, itemsFilled)
                            newsItems.addAll(fillSection(config, navModuleContentLoader))
                            itemsFilled = itemsFilled + config.getItemCount()
                        }
                    } else if (type == FrontElementType.SECTION_CAUGHT_UP) {
                        //CAUGHT UP
                        newsItems.add(
                                SectionNewsListViewModel.CaughtUpItem(
                                        ViewTypes.VIEW_TYPE_CAUGHT_UP, -1)
                        )
                    }
                    // Section modules always advance, even when they added nothing.
                    moduleIndex++
                } else {
                    //NON-SECTION MODULE
                    val elementType = getViewType(type, adCount)
                    if (isAd(elementType)) {
                        if (!AdFreeAccessUtility.doesAdFreedomRing(context)) {
                            // The early returns below skip the footer and the targeting mapping,
                            // and leave targetingConfigResponse as it was.
                            if ((adCount == 0 && newsItems.size + contentQueue.size - adCount == 0)) {
                                //no items to show around the first ad, stop assembling here
                                return newsItems
                            }

                            //stop before the second or third ad when too few items remain
                            if (adCount == 1 && newsItems.size + contentQueue.size - adCount <= 7) {
                                return newsItems
                            } else if (adCount == 2 && newsItems.size + contentQueue.size - adCount <= 21) {
                                return newsItems
                            }

                            //map the ad index to its ad view type
                            adCountToViewTypeMap.put(adCount, elementType)

                            val cst = this.cst
                            val navModuleUrl = this.navModule.getUrl()
                            val ssts = contentFeed.getSsts()
                            var mode = SectionNewsListPresenter.ParamountTracker.getMostRecentParamountState(adCount)
                            if (mode == null) mode = ParamountLayout.DEFAULT_PARAMOUNT_MODE_SINGLECOLUMN
                            newsItems.add(SectionNewsListViewModel.SectionNewsListAdItem(
                                    elementType, adCount, cst, navModuleUrl, ssts, mode)
                            )

                            // The counter advances only when an ad row is actually added.
                            adCount++
                        } else {
                            // Ad-free users get no ad row, but the slot still counts toward
                            // positions.
                            skippedModulesCount++
                        }
                    } else if (elementType == ViewTypes.VIEW_TYPE_BRANDED_CONTENT) {
                        // The branded tile needs both a user who is not ad-free and the tile
                        // enabled; otherwise it is skipped but keeps its slot.
                        if (!AdFreeAccessUtility.doesAdFreedomRing(context) &&
                                AdUtility.isBcTileEnabled(context)
                        ) {
                            newsItems.add(
                                    NewsListViewModel.NewsListItem(
                                            elementType
                                    )
                            )
                        } else {
                            skippedModulesCount++
                        }
                        //Add an oembed item
                    } else if (elementType == ViewTypes.VIEW_TYPE_OEMBED) {
                        // An unsupported embed adds nothing and does not increment
                        // skippedModulesCount, so it consumes no position.
                        val supports = supports(config.requirements)
                        if (supports) {
                            newsItems.add(
                                    SectionNewsListViewModel.NewsListOembedItem(
                                            elementType,
                                            config.contentId,
                                            config.deepLinkUrl,
                                            config.height,
                                            config.htmlUrl))
                        }
                    } else if (elementType == ViewTypes.VIEW_TYPE_PERSONALIZATION) {
                        // PERSONALIZE modules take personalizeModuleConfigs in order, one each.
                        // Once those run out, further PERSONALIZE modules add nothing.
                        if (inlinePersonalizeIndex < personalizeModuleConfigs.size) {
                            val config = personalizeModuleConfigs.get(inlinePersonalizeIndex)
                            // The ids are gathered from the main and secondary feeds, not from the
                            // rows built so far.
                            val visibleContentIds = getVisibleContentIds(navModuleContentLoader)
                            newsItems.add(
                                    NewsListViewModel.NewsListPersonalizedContentItem(
                                            elementType,
                                            config,
                                            visibleContentIds
                                    )
                            )
                            inlinePersonalizeIndex++
                        }
                    } else if (elementType == ViewTypes.VIEW_TYPE_AD_FREE_INLINE) {
                        if (isAdFreeInlineModuleActive(context)) {
                            newsItems.add(
                                    NewsListViewModel.NewsListItem(
                                            elementType
                                    )
                            )
                        } else {
                            skippedModulesCount++
                        }
                    } else if (elementType == ViewTypes.VIEW_TYPE_TOPICS) {
                        newsItems.add(
                                SectionNewsListViewModel.NewsListTopicsItem(
                                        elementType,
                                        config.displayName,
                                        config.topics,
                                        config.useFeaturedTopicsList(),
                                        config.itemCount,
                                        config.featuredTopicsTag
                                )
                        )
                    } else if (elementType == ViewTypes.VIEW_TYPE_ENHANCED_FEEDBACK_INLINE) {
                        if (EnhancedFeedbackViewModel.Companion.show(context, ApplicationConfiguration.getAppConfig(context).enhancedFeedbackConfig)) {
                            newsItems.add(
                                    NewsListViewModel.NewsListItem(
                                            elementType
                                    )
                            )
                        } else {
                            skippedModulesCount++
                        }
                    } else {
                        newsItems.add(
                                NewsListViewModel.NewsListItem(
                                        elementType
                                )
                        )
                    }
                    moduleIndex++
                }

            } else {
                //ADD ARTICLE

                val content = contentQueue.poll()
                // Popular rows are numbered by itemsFilled, their index among filled articles.
                if (FrontUtilities.isPopularFront(navModule)) {
                    val type = SectionType.POPULAR
                    newsItems.add(
                            SectionNewsListViewModel.NewsListPopularContentItem(
                                    ViewTypes.VIEW_TYPE_CONTENT_POPULAR,
                                    content,
                                    type,
                                    itemsFilled
                            )
                    )
                } else if (FrontUtilities.isLocalFront(navModule)) {
                    // On local fronts, article rows carry SectionType.LOCAL.
                    val viewType = getContentItemViewType(frontConfig, content!!)
                    val headline = contentFeed.getContentsFrontHeadlines().get(content.getId())
                    val type = SectionType.LOCAL
                    newsItems.add(
                            NewsListViewModel.NewsListContentItem(
                                    viewType, content, headline, type))
                } else {
                    val viewType = getContentItemViewType(frontConfig, content!!)
                    val headline = contentFeed.getContentsFrontHeadlines().get(content.getId())
                    newsItems.add(
                            NewsListViewModel.NewsListContentItem(
                                    viewType, content, headline))
                }

                // Only article rows advance itemsFilled; module rows affect positions through the
                // list size alone.
                itemsFilled++
            }
        }

        // The footer is reached only when no ad guard returned early.
        if (FrontUtilities.isEligibleForFooter(navModule)) {
            newsItems.add(NewsListViewModel.NewsListItem(ViewTypes.VIEW_TYPE_FOOTER))
        }

        val audienceTargetingModel = TargetingConfiguration.getTargetingConfig(context)
        // The finished list and the nav module are handed to the targeting config, and its inline
        // module mapping is kept in targetingConfigResponse.
        val moduleDataMapping = if (audienceTargetingModel != null) {
            val inlineModulesRequest = TargetingConfiguration.IncludeInlinesRequest()
            inlineModulesRequest.listItems = newsItems
            inlineModulesRequest.module = navModule
            audienceTargetingModel.mapInlineModules(context, inlineModulesRequest)
        } else {
            null
        }
        targetingConfigResponse = moduleDataMapping
        return newsItems
    }

    // Return the NewsListItem view type that corresponds to the passed in FrontElementType
    // or VIEW_TYPE_NONE if no match is found.
    fun getViewType(type: FrontElementType, adCount: Int): Int {
        return when (type) {
            // The ad type depends on how many ads are already placed, not on the module itself.
            FrontElementType.AD -> getAdViewType(adCount)
            FrontElementType.WEATHER -> ViewTypes.VIEW_TYPE_WEATHER
            FrontElementType.SCORES -> ViewTypes.VIEW_TYPE_SCORES
            FrontElementType.PERSONALIZE -> ViewTypes.VIEW_TYPE_PERSONALIZATION
            FrontElementType.NEWSLETTER -> ViewTypes.VIEW_TYPE_NEWSLETTER
            FrontElementType.DAY_GALLERY -> ViewTypes.VIEW_TYPE_DAY_GALLERY
            FrontElementType.PROMO_MODULE -> ViewTypes.VIEW_TYPE_LOCAL_PROMO
            FrontElementType.SECTION_POPULAR -> ViewTypes.VIEW_TYPE_POPULAR
            FrontElementType.OEMBED -> ViewTypes.VIEW_TYPE_OEMBED
            FrontElementType.BRANDED_CONTENT -> ViewTypes.VIEW_TYPE_BRANDED_CONTENT
            FrontElementType.AD_FREE_INLINE -> ViewTypes.VIEW_TYPE_AD_FREE_INLINE
            FrontElementType.ENHANCED_FEEDBACK -> ViewTypes.VIEW_TYPE_ENHANCED_FEEDBACK_INLINE
            FrontElementType.SECTION_CAUGHT_UP -> ViewTypes.VIEW_TYPE_CAUGHT_UP
            FrontElementType.TOPICS -> ViewTypes.VIEW_TYPE_TOPICS
            else -> ViewTypes.VIEW_TYPE_NONE

        }
    }

    /**
     * Turns the first getItemCount() entries of the module's secondary feed into rows; a shorter
     * feed yields fewer rows and a null feed yields none. Popular modules get numbered popular
     * rows, local modules get NewsListLocalContentItem, and others get content rows tagged with
     * the section type. Headlines come from the secondary feed's headline map.
     */
    private fun fillSection(frontModuleConfig: FrontModuleConfig, contentLoader: NavModuleContentLoader): List<NewsListViewModel.NewsListItem> {
        val items = mutableListOf<NewsListViewModel.NewsListItem>()
        val frontFeed = contentLoader.getSecondaryFeed(frontModuleConfig.getType().toSectionType())
        if (frontFeed != null) {
            val contents = frontFeed.getContents()
            var i = 0
            while (i < frontModuleConfig.getItemCount() && i < contents.size) {
                val content = contents.get(i)
                if (frontModuleConfig.getType() == FrontElementType.SECTION_POPULAR) {
                    items.add(
                            SectionNewsListViewModel.NewsListPopularContentItem(
                                    ViewTypes.VIEW_TYPE_CONTENT_POPULAR,
                                    content,
                                    frontModuleConfig.getType().toSectionType(),
                                    i)
                    )
                } else if (frontModuleConfig.getType() == FrontElementType.SECTION_LOCAL) {
                    val viewType = getContentItemViewType(frontConfig, content)
                    val headline = frontFeed.getContentsFrontHeadlines().get(content.getId())
                    items.add(
                            SectionNewsListViewModel.NewsListLocalContentItem(
                                    viewType,
                                    content,
                                    headline,
                                    frontModuleConfig.getType().toSectionType()))
                } else {
                    val viewType = getContentItemViewType(frontConfig, content)
                    val headline = frontFeed.getContentsFrontHeadlines().get(content.getId())
                    items.add(
                            NewsListViewModel.NewsListContentItem(
                                    viewType,
                                    content,
                                    headline,
                                    frontModuleConfig.getType().toSectionType()))
                }
                i++
            }
        }

        return items
    }

    /**
     * Starts at VIEW_TYPE_CONTENT and upgrades to the gloss-promoted type when isPromotedToGloss
     * is true. A photos item whose primary tag matches one fixed tag id, while inline galleries
     * are enabled, becomes an inline gallery, which takes precedence over gloss.
     */
    fun getContentItemViewType(frontConfig: FrontConfig?, content: Content): Int {
        var viewType = ViewTypes.VIEW_TYPE_CONTENT
        if (FrontUtilities.isPromotedToGloss(frontConfig, content, false)) {
            viewType = ViewTypes.VIEW_TYPE_CONTENT_GLOSS_PROMOTED
        }
        if (content.getContentType() == Content.ContentType.PHOTOS && inlineGalleryEnabled) {
            val primaryTag = content.getPrimaryTag()
            if (primaryTag != null && primaryTag.getId() == "9f8721ed-77eb-480d-ae88-411150b73400") {
                viewType = ViewTypes.VIEW_TYPE_INLINE_GALLERY
            }
        }
        return viewType
    }

    /**
     * Union of every main feed id and the first itemCount ids of each section module's secondary
     * feed. The local section is included only in LOCAL state. The set drops duplicates, and the
     * main feed must not be null here.
     */
    private fun getVisibleContentIds(navModuleContentLoader: NavModuleContentLoader): Set<Long> {
        val contentIds = HashSet<Long>()

        val frontFeed = navModuleContentLoader.getMainFeed()
        val contents = frontFeed!!.getContents()
        for (content in contents) {
            contentIds.add(content.getId())
        }

        val frontConfig = frontConfig
        if (frontConfig != null) {
            val moduleConfigs = frontConfig.getModuleConfigs()
            for (moduleConfig in moduleConfigs) {
                val type = moduleConfig.getType()
                if (type.isSectionType()) {
                    if (type == FrontElementType.SECTION_LOCAL) {
                        val localSectionState = FrontUtilities.getLocalSectionState(context, navModuleContentLoader)
                        if (localSectionState == FrontUtilities.LocalSectionState.LOCAL) {
                            addSectionContentIds(contentIds, navModuleContentLoader, moduleConfig)
                        }
                    } else {
                        addSectionContentIds(contentIds, navModuleContentLoader, moduleConfig)
                    }
                } else if (type == FrontElementType.DAY_GALLERY) {

                }
            }
        }

        return contentIds
    }

    /**
     * Adds at most getItemCount() ids from the section's secondary feed; a missing feed or missing
     * contents adds nothing.
     */
    private fun addSectionContentIds(contentIds: MutableSet<Long>, contentLoader: NavModuleContentLoader, frontModuleConfig: FrontModuleConfig) {
        val sectionType = frontModuleConfig.getType().toSectionType()
        if (contentLoader.getSecondaryFeed(sectionType) != null) {
            val contentFeed = contentLoader.getSecondaryFeed(sectionType)
            if (contentFeed != null) {
                val contents = contentFeed.getContents()
                if (contents != null) {
                    var i = 0
                    while (i < frontModuleConfig.getItemCount() && i < contents.size) {
                        contentIds.add(contents.get(i).getId())
                        i++
                    }
                }
            }
        }
    }

    /**
     * Index of the first branded content row, or -1; the loop stops once the position is set.
     */
    override fun getBrandedContentTilePosition(): Int {
        var position = -1

        val listSize = newsListItems.size
        var i = 0
        while (position == -1 && i < listSize) {
            val item = newsListItems[i]
            if (item.viewType == ViewTypes.VIEW_TYPE_BRANDED_CONTENT) {
                position = i
            }
            i++
        }

        return position
    }

    /**
     * Maps a front element type to the row a deep link should scroll to. Local sections depend on
     * the current state: PROMO gives the promo row, NONE gives VIEW_TYPE_NONE, and any other state
     * gives the local header. The state is read with a null loader.
     */
    private fun getDeepLinkFrontTargetViewType(type: FrontElementType): Int {
        var deepLinkTargetViewType = ViewTypes.VIEW_TYPE_NONE

        when (type) {
            FrontElementType.WEATHER -> deepLinkTargetViewType = ViewTypes.VIEW_TYPE_WEATHER
            FrontElementType.NEWSLETTER -> deepLinkTargetViewType = ViewTypes.VIEW_TYPE_NEWSLETTER
            FrontElementType.DAY_GALLERY -> deepLinkTargetViewType = ViewTypes.VIEW_TYPE_DAY_GALLERY
            FrontElementType.SECTION_EDITORS_PICKS -> deepLinkTargetViewType = ViewTypes.VIEW_TYPE_HEADER_EDITORS_PICKS
            FrontElementType.SECTION_CAUGHT_UP -> deepLinkTargetViewType = ViewTypes.VIEW_TYPE_CAUGHT_UP
            else -> {
            }
        }

        if (type == FrontElementType.SECTION_LOCAL) {
            val localSectionState = FrontUtilities.getLocalSectionState(context, null)
            deepLinkTargetViewType = when (localSectionState) {
                FrontUtilities.LocalSectionState.PROMO -> ViewTypes.VIEW_TYPE_LOCAL_PROMO
                FrontUtilities.LocalSectionState.NONE -> ViewTypes.VIEW_TYPE_NONE
                else -> ViewTypes.VIEW_TYPE_HEADER_LOCAL
            }
        }

        return deepLinkTargetViewType
    }

    /**
     * Returns the index of the first row whose view type equals the deep link target, or -1 when
     * none matches.
     */
    override fun getPositionFromFrontEmelentType(type: FrontElementType): Int {
        val viewType = getDeepLinkFrontTargetViewType(type)
        var position = -1

        val listSize = newsListItems.size
        var i = 0
        while (position == -1 && i < listSize) {
            val item = newsListItems[i]
            if (item.viewType == viewType) {
                return i
            }
            i++
        }

        return position
    }

    /**
     * Index of the first inline enhanced feedback row, or -1 when the feedback module was not
     * shown.
     */
    override fun getEnhancedFeedbackPosition(): Int {
        val listSize = newsListItems.size
        for (i in 0 until listSize) {
            val item = newsListItems[i]
            if (item.viewType == ViewTypes.VIEW_TYPE_ENHANCED_FEEDBACK_INLINE) {
                return i
            }
        }
        return -1
    }

    /**
     * For a local header the first local row follows it, so a header at index 6 returns 7; a promo
     * row returns its own index. Otherwise -1.
     */
    fun getFirstLocalSectionContentPosition(): Int {
        var position = -1

        val listSize = newsListItems.size

        for (i in 0 until listSize) {
            val item = newsListItems[i]
            if (item.viewType == ViewTypes.VIEW_TYPE_HEADER_LOCAL) {
                return i + 1
            } else if (item.viewType == ViewTypes.VIEW_TYPE_LOCAL_PROMO) {
                return i
            }
        }

        return position
    }

    /**
     * First row that is neither NONE nor a section header; with a local header at index 0 followed
     * by content, this returns 1. It returns -1 for an empty list.
     */
    override fun getScrollTopPosition(): Int {
        var position = -1

        val listSize = newsListItems.size
        for (i in 0 until listSize) {

            val item = newsListItems[i]
            val viewType = item.viewType
            if (viewType != ViewTypes.VIEW_TYPE_NONE &&
                    viewType != ViewTypes.VIEW_TYPE_HEADER_LOCAL &&
                    viewType != ViewTypes.VIEW_TYPE_HEADER_EDITORS_PICKS) {
                return i
            }
        }

        return position
    }

    /**
     * Counts caughtUpIds not yet consumed at call time and writes the count into the first
     * caught-up row; it does nothing when no such row exists. Calling it again refreshes the
     * count.
     */
    fun updateCaughtUpCount() {
        val count = caughtUpIds.count { !RealmDb.isConsumed(it) }

        val item = newsListItems.find { item -> item.viewType == ViewTypes.VIEW_TYPE_CAUGHT_UP } as SectionNewsListViewModel.CaughtUpItem?
        item?.caughtUpCount = count
    }

    // Return true if layout contains video
    override fun containsVideo(): Boolean {
        // Only rows that are NewsListContentItem are examined; other row classes never count as
        // video.
        for (item in newsListItems) {
            if (item is NewsListViewModel.NewsListContentItem) {
                if (item.content.getContentType() == Content.ContentType.VIDEO ||
                        item.content.getContentType() == Content.ContentType.VRVIDEO) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Ad indexes 0 through 4 map to distinct AD_* types; any other index maps to VIEW_TYPE_NONE.
     */
    private fun getAdViewType(adCount: Int): Int {
        return when (adCount) {
            0 -> ViewTypes.VIEW_TYPE_AD_0
            1 -> ViewTypes.VIEW_TYPE_AD_1
            2 -> ViewTypes.VIEW_TYPE_AD_2
            3 -> ViewTypes.VIEW_TYPE_AD_3
            4 -> ViewTypes.VIEW_TYPE_AD_4
            else -> ViewTypes.VIEW_TYPE_NONE
        }
    }

    // Return true if the passed in view type is one of the AD_* view types
    fun isAd(viewType: Int): Boolean {
        // VIEW_TYPE_AD_LOCAL is not in this set, so the local section ad is not treated as an ad
        // here.
        return viewType == ViewTypes.VIEW_TYPE_AD_0
                || viewType == ViewTypes.VIEW_TYPE_AD_1
                || viewType == ViewTypes.VIEW_TYPE_AD_2
                || viewType == ViewTypes.VIEW_TYPE_AD_3
                || viewType == ViewTypes.VIEW_TYPE_AD_4
    }

    /**
     * Integer row types compared by equality throughout the lookups, so each value must stay
     * distinct; the numbers are not in declaration order.
     */
    class ViewTypes {
        companion object {
            /**
             * Used as the no-match result by getViewType and getDeepLinkFrontTargetViewType, and
             * skipped by getScrollTopPosition.
             */
            const val VIEW_TYPE_NONE = 0

            const val VIEW_TYPE_CONTENT_HERO = 5
            const val VIEW_TYPE_CONTENT = 6
            const val VIEW_TYPE_CONTENT_GLOSS = 7
            const val VIEW_TYPE_CONTENT_GLOSS_PROMOTED = 25
            const val VIEW_TYPE_CONTENT_POPULAR = 8

            const val VIEW_TYPE_HEADER_LOCAL = 3
            const val VIEW_TYPE_HEADER_EDITORS_PICKS = 4
            const val VIEW_TYPE_HEADER_MORE_STORIES = 33

            const val VIEW_TYPE_FOOTER = 17
            const val VIEW_TYPE_WEATHER = 13
            const val VIEW_TYPE_SCORES = 14
            const val VIEW_TYPE_NEWSLETTER = 15
            const val VIEW_TYPE_DAY_GALLERY = 16

            const val VIEW_TYPE_AD_0 = 9
            const val VIEW_TYPE_AD_1 = 10
            const val VIEW_TYPE_AD_2 = 11
            const val VIEW_TYPE_AD_3 = 12
            /**
             * AD_4 and AD_LOCAL were given values after the other types, so they do not continue
             * the 9–12 run of the first four ad types.
             */
            const val VIEW_TYPE_AD_4 = 34
            const val VIEW_TYPE_AD_LOCAL = 35

            const val VIEW_TYPE_LOCAL_PROMO = 18
            const val VIEW_TYPE_POPULAR = 21
            const val VIEW_TYPE_OEMBED = 23
            const val VIEW_TYPE_BRANDED_CONTENT = 24
            const val VIEW_TYPE_AD_FREE_INLINE = 28
            const val VIEW_TYPE_ENHANCED_FEEDBACK_INLINE = 29
            const val VIEW_TYPE_CAUGHT_UP = 30

            const val VIEW_TYPE_LOAD_MORE = 32
            const val VIEW_TYPE_CONFIGURABLE = 31

            const val VIEW_TYPE_LOCAL_ERROR = 19
            const val VIEW_TYPE_LOCAL_FOOTER = 20

            const val VIEW_TYPE_PERSONALIZATION = 27
            const val VIEW_TYPE_INLINE_GALLERY = 26

            //inline topics entity
            const val VIEW_TYPE_TOPICS = 36
        }
    }
}
