/*
 * Loads the content of a navigation module as a required main feed, an optional additional module
 * feed and optional section feeds, and builds the combined views that screens read. The Builder
 * reads the front config for the module, creates the retrievers and registers them with
 * MultiLoader as required or optional. Responses return through onFeedResponse, which also hands
 * the main feed's data to the editor's-picks section. Readers then call getMainFeed,
 * getSecondaryFeed or getFlatFeed, which build views lazily from retriever data; onDataChanged
 * drops the cached flat view so the next getFlatFeed call rebuilds it.
 */
package com.alravik.android.news.utils;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.LongSparseArray;

import com.alravik.android.content.CancelableRequest;
import com.alravik.android.content.ContentRetriever;
import com.alravik.android.content.nav.entities.NavModule;
import com.alravik.android.content.news.articles.ContentApiKt;
import com.alravik.android.content.news.articles.NewsContent;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.news.articles.entities.ContentFeed;
import com.alravik.android.content.news.articles.entities.SectionType;
import com.alravik.android.exceptions.InvalidEntityException;
import com.alravik.android.news.R;
import com.alravik.android.news.entities.FrontConfig;
import com.alravik.android.news.entities.FrontModuleConfig;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.entities.appconfig.LocalProperty;
import com.alravik.android.utils.GeneralUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NavModuleContentLoader extends MultiLoader {

    /**
     * Both values are in milliseconds and are passed to MultiLoader by the Builder as the full
     * timeout (30 s) and the post-primary timeout (10 s).
     */
    private static final int STANDALONE_SECONDARY_TIMEOUT_MS = 30 * 1000;
    private static final int POST_PRIMARY_TIMEOUT = 10 * 1000;

    private NavModuleFeedRetriever mainFeed;
    private NavModuleFeedRetriever additionalFeed;
    /**
     * Kept sorted by ascending getPosition() by the Builder; CombinedFeed inserts sections in this
     * order.
     */
    private List<SectionFeedRetriever> sectionFeeds;
    /**
     * Cached result of getFlatFeed; null means it must be rebuilt on the next call.
     */
    private ContentFeed flatFeed;

    @Override
    protected void onDataChanged() {
        super.onDataChanged();
        // Any new data makes the cached flat view stale, so it is dropped here and rebuilt on
        // demand.
        flatFeed = null;
    }

    @Override
    public void onFeedResponse(FeedRetriever feed) {
        // The editor's-picks section has no request of its own here; it receives the main feed's
        // data as its response whenever the main feed answers, before the base class handles the
        // main response.
        if (feed == mainFeed) {
            SectionFeedRetriever retriever = getSecondaryFeedRetriever(SectionType.EDITORSPICKS);
            if (retriever != null) {
                retriever.onResponse(mainFeed.getData());
            }
        }
        super.onFeedResponse(feed);
    }

    public ContentFeed getMainFeed() {
        // Merging happens only when a secondary-market section retriever exists and the main feed
        // has data; a new MergeContentsFeed is built on every call, so callers get a fresh object
        // each time.
        if (getSecondaryFeedRetriever(SectionType.SECONDARY_MARKET_CONTENT) != null && mainFeed.getSizedFeed() != null) {
            List<ContentFeed> secondaryFeed = getFeedRetriever(SectionType.SECONDARY_MARKET_CONTENT);
            return new MergeContentsFeed(mainFeed.getSizedFeed(), secondaryFeed);
        }
        return mainFeed.getSizedFeed();
    }

    /**
     * Main-feed view whose contents are the main items plus secondary-market items, de-duplicated
     * and sorted by creation date; every other field is copied from the main feed.
     */
    private static class MergeContentsFeed implements ContentFeed {
        private List<Content> contents;
        private List<Content> heroSpikes;
        private List<Content> editorsPicks;

        private LongSparseArray<String> contentsFrontHeadlines;
        private LongSparseArray<String> heroSpikesFrontHeadlines;
        private LongSparseArray<String> editorsPicksFrontHeadlines;

        private String sectionCst;
        private String layout;
        private String logoUrl;
        private String ssts;

        MergeContentsFeed(ContentFeed mainFeed, List<ContentFeed> secondaryFeed) {
            this.heroSpikes = mainFeed.getHeroSpikes();
            this.editorsPicks = mainFeed.getEditorsPicks();
            this.contentsFrontHeadlines = mainFeed.getContentsFrontHeadlines();
            this.heroSpikesFrontHeadlines = mainFeed.getHeroSpikesFrontHeadlines();
            this.editorsPicksFrontHeadlines = mainFeed.getEditorsPicksFrontHeadlines();
            this.sectionCst = mainFeed.getSectionCst();
            this.layout = mainFeed.getLayout();
            this.logoUrl = mainFeed.getLogoUrl();
            this.ssts = mainFeed.getSsts();

            List<Content> newContentList = new ArrayList<>();
            if (secondaryFeed != null && !secondaryFeed.isEmpty()) {
                for (ContentFeed secondaryFeedRetriever : secondaryFeed) {
                    // getFeedRetriever only passes feeds whose contents are non-null, so this
                    // addAll does not receive null.
                    newContentList.addAll(secondaryFeedRetriever.getContents());
                }
            }

            // A LinkedHashSet drops items that Content's equals/hashCode treat as duplicates,
            // keeping the first occurrence, so a main-feed item wins over the same secondary item
            // and insertion order is kept before sorting.
            Set<Content> contentsSet = new LinkedHashSet<>();
            if(mainFeed.getContents() != null) {
                contentsSet.addAll(mainFeed.getContents());
            }
            contentsSet.addAll(newContentList);
            contents = new ArrayList<>(contentsSet);

            // newest first; items without a creation date go to the front
            Collections.sort(contents, (o1, o2) -> {
                // Collections.sort is stable, so items with equal dates keep their
                // main-then-secondary order. Example: dates [null, 5, 9] sort to [null, 9, 5].
                if (o1.getDateCreated() == null) {
                    return o2.getDateCreated() == null ? 0 : -1;
                } else if (o2.getDateCreated() == null) {
                    return 1;
                } else {
                    return o2.getDateCreated().compareTo(o1.getDateCreated());
                }
            });
        }

        @Override
        public List<Content> getContents() {
            return contents;
        }

        @Override
        public List<Content> getHeroSpikes() {
            return heroSpikes;
        }

        @Override
        public List<Content> getEditorsPicks() {
            return editorsPicks;
        }

        @Override
        public LongSparseArray<String> getContentsFrontHeadlines() {
            return contentsFrontHeadlines;
        }

        @Override
        public LongSparseArray<String> getHeroSpikesFrontHeadlines() {
            return heroSpikesFrontHeadlines;
        }

        @Override
        public LongSparseArray<String> getEditorsPicksFrontHeadlines() {
            return editorsPicksFrontHeadlines;
        }

        @Override
        public String getSectionCst() {
            return sectionCst;
        }

        @Override
        public String getLayout() {
            return layout;
        }

        @Override
        public String getLogoUrl() {
            return logoUrl;
        }

        @Override
        public String getSsts() {
            return ssts;
        }

        @Override
        public boolean isMergedFeed() {return false;}
    }

    public ContentFeed getAdditionalFeed() {
        return additionalFeed == null ? null : additionalFeed.getSizedFeed();
    }

    /**
     * Linear scan over sectionFeeds; if several retrievers share a type, the last one wins.
     * Returns null when none matches.
     */
    public SectionFeedRetriever getSecondaryFeedRetriever(SectionType type) {
        SectionFeedRetriever result = null;
        for (SectionFeedRetriever retriever : sectionFeeds) {
            if (retriever.getType() == type) {
                result = retriever;
            }
        }
        return result;
    }

    /**
     * The list holds at most one feed: the section's data, and only if the section exists, is
     * active, and has data with non-null contents; otherwise it is empty.
     */
    public List<ContentFeed> getFeedRetriever(SectionType type) {
        List<ContentFeed> contentList = new ArrayList<>();

        SectionFeedRetriever retriever = getSecondaryFeedRetriever(type);
        if (retriever != null && retriever.isActive() && retriever.getData() != null && retriever.getData().getContents() != null) {
            contentList.add(retriever.getData());
        }

        return contentList;
    }

    public ContentFeed getSecondaryFeed(SectionType type) {
        // A null type returns null here instead of matching a section whose type is null.
        if (type == null) {
            return null;
        }
        SectionFeedRetriever retriever = getSecondaryFeedRetriever(type);
        if (retriever != null && retriever.isActive() && retriever.getData() != null && retriever.getData().getContents() != null) {
            return retriever.getData();
        }
        return null;
    }

    /**
     * If no section of this type exists, nothing is loaded and the listener is never called; an
     * inactive section reports an error instead of loading.
     */
    public void loadSecondaryFeed(SectionType type, ContentRetriever.CachePolicy cachePolicy, MultiLoaderListener multiLoaderListener) {
        SectionFeedRetriever retriever = getSecondaryFeedRetriever(type);
        if (retriever != null && retriever.getType() == type) {
            if (!retriever.isActive()) {
                multiLoaderListener.onError(this, new Exception("Requested feed is not active"));
            } else {
                loadSingleFeed(retriever, cachePolicy, multiLoaderListener);
            }
        }
    }

    public int getSecondaryFeedSize(SectionType type) {
        SectionFeedRetriever retriever = getSecondaryFeedRetriever(type);
        // Missing or inactive sections count as size 0.
        if (retriever != null && retriever.isActive()) {
            return retriever.getSize();
        }
        return 0;
    }

    /**
     * The positionMap is used only when the view is built; later calls return the cached view and
     * ignore a different map until onDataChanged clears it. Returns null while the main feed has
     * no data.
     */
    public ContentFeed getFlatFeed(Map<SectionType, Integer> positionMap) {
        if (flatFeed == null && getMainFeed() != null) {
            flatFeed = new CombinedFeed(getMainFeed(), mainFeed.getSize(), sectionFeeds, positionMap);
        } return flatFeed;
    }

    public NavModuleContentLoader(NavModuleContentLoader.Builder builder) {
        super(builder);
        this.mainFeed = builder.mainFeed;
        this.additionalFeed = builder.additionalFeed;
        this.sectionFeeds = builder.sectionFeeds;
    }

    /**
     * Read-only view of a feed that keeps at most size content items and copies every other field
     * unchanged.
     */
    private static class TruncatedFeed implements ContentFeed {

        protected List<Content> contents;
        private List<Content> heroSpikes;
        private List<Content> editorsPicks;

        private LongSparseArray<String> contentsFrontHeadlines;
        private LongSparseArray<String> heroSpikesFrontHeadlines;
        private LongSparseArray<String> editorsPicksFrontHeadlines;

        private String sectionCst;
        private String layout;
        private String logoUrl;
        private String ssts;

        public TruncatedFeed(ContentFeed feedToTruncate, int size) {
            sectionCst = feedToTruncate.getSectionCst();
            layout = feedToTruncate.getLayout();
            logoUrl = feedToTruncate.getLogoUrl();
            // subList returns a view backed by the original list, so changes to that list show
            // through here. Example: size 10 over 15 items keeps items 0 to 9; size 20 keeps all
            // 15.
            contents = feedToTruncate.getContents().subList(0, Math.min(size, feedToTruncate.getContents().size()));
            heroSpikes = feedToTruncate.getHeroSpikes();
            editorsPicks = feedToTruncate.getEditorsPicks();
            contentsFrontHeadlines = feedToTruncate.getContentsFrontHeadlines();
            heroSpikesFrontHeadlines = feedToTruncate.getHeroSpikesFrontHeadlines();
            editorsPicksFrontHeadlines = feedToTruncate.getEditorsPicksFrontHeadlines();
            ssts = feedToTruncate.getSsts();
        }

        @Override
        public List<Content> getContents() {
            return contents;
        }

        @Override
        public List<Content> getHeroSpikes() {
            return heroSpikes;
        }

        @Override
        public List<Content> getEditorsPicks() {
            return editorsPicks;
        }

        @Override
        public LongSparseArray<String> getContentsFrontHeadlines() {
            return contentsFrontHeadlines;
        }

        @Override
        public LongSparseArray<String> getHeroSpikesFrontHeadlines() {
            return heroSpikesFrontHeadlines;
        }

        @Override
        public LongSparseArray<String> getEditorsPicksFrontHeadlines() {
            return editorsPicksFrontHeadlines;
        }

        @Override
        public String getSectionCst() {
            return sectionCst;
        }

        @Override
        public String getLayout() {
            return layout;
        }

        @Override
        public String getLogoUrl() {
            return logoUrl;
        }

        @Override
        public String getSsts() {
            return ssts;
        }
        
        @Override
        public boolean isMergedFeed() {return false;}
    }

    /**
     * Flat view that starts with the main feed's items and splices each active section's sized
     * contents into it at the index given in positionMap.
     */
    private static class CombinedFeed implements ContentFeed {

        private List<Content> contents;
        private List<Content> heroSpikes;
        private List<Content> editorsPicks;

        private LongSparseArray<String> contentsFrontHeadlines;
        private LongSparseArray<String> heroSpikesFrontHeadlines;
        private LongSparseArray<String> editorsPicksFrontHeadlines;

        private String sectionCst;
        private String layout;
        private String logoUrl;
        private String ssts;

        public CombinedFeed(ContentFeed mainFeed, int numFromMain, List<SectionFeedRetriever> sections, Map<SectionType, Integer> positionMap) {
            sectionCst = mainFeed.getSectionCst();
            layout = mainFeed.getLayout();
            logoUrl = mainFeed.getLogoUrl();
            heroSpikes = mainFeed.getHeroSpikes();
            editorsPicks = mainFeed.getEditorsPicks();
            contentsFrontHeadlines = mainFeed.getContentsFrontHeadlines();
            heroSpikesFrontHeadlines = mainFeed.getHeroSpikesFrontHeadlines();
            editorsPicksFrontHeadlines = mainFeed.getEditorsPicksFrontHeadlines();
            contents = new ArrayList<>();
            ssts = mainFeed.getSsts();

            // numFromMain 0 means no limit, matching NavModuleFeedRetriever where size 0 disables
            // truncation.
            if(numFromMain == 0) {
                contents.addAll(mainFeed.getContents());
            } else {
                contents.addAll(mainFeed.getContents().subList(0, Math.min(numFromMain, mainFeed.getContents().size())));
            }

            // Sections are visited in sectionFeeds order, and each insertion shifts the items
            // after it, so a later section's map index refers to the list after earlier
            // insertions. Sections absent from positionMap are skipped.
            for(int i = 0; i < sections.size(); i++) {
                SectionFeedRetriever section = sections.get(i);
                if(positionMap.get(section.getType()) != null) {
                    if(section.isActive()) {
                        if (section.getSizedContents() != null) {
                            List<Content> contentsToInsert = section.getSizedContents();
                            // Indices past the end append. Example: 5 main items, section A at 2
                            // with 3 items gives size 8 with A at indices 2 to 4; section B at 20
                            // is then clamped to 8 and appended.
                            int insertAt = Math.min(positionMap.get(section.getType()), contents.size());
                            contents.addAll(insertAt, contentsToInsert);
                        }
                    }
                }
            }
        }

        @Override
        public List<Content> getContents() {
            return contents;
        }

        @Override
        public List<Content> getHeroSpikes() {
            return heroSpikes;
        }

        @Override
        public List<Content> getEditorsPicks() {
            return editorsPicks;
        }

        @Override
        public LongSparseArray<String> getContentsFrontHeadlines() {
            return contentsFrontHeadlines;
        }

        @Override
        public LongSparseArray<String> getHeroSpikesFrontHeadlines() {
            return heroSpikesFrontHeadlines;
        }

        @Override
        public LongSparseArray<String> getEditorsPicksFrontHeadlines() {
            return editorsPicksFrontHeadlines;
        }

        @Override
        public String getSectionCst() {
            return sectionCst;
        }

        @Override
        public String getLayout() {
            return layout;
        }

        @Override
        public String getLogoUrl() {
            return logoUrl;
        }

        @Override
        public String getSsts() {
            return ssts;
        }

        @Override
        public boolean isMergedFeed() {
            // The only ContentFeed here that reports true.
            return true;
        }
    }

    /**
     * Builds the retrievers from the module's front config in the constructor, so build() only
     * wraps the already prepared state.
     */
    public static class Builder extends MultiLoader.Builder {

        protected NavModuleFeedRetriever mainFeed;
        protected NavModuleFeedRetriever additionalFeed;
        protected List<SectionFeedRetriever> sectionFeeds;

        public Builder(final Context context, final NavModule module) {
            // Passing -1 fails the localPropertyId > 0 check, so this form never creates a
            // LocalModuleFeedRetriever.
            this(context, module, -1);
        }

        public Builder(final Context context, final NavModule module, int localPropertyId) {

            final Context appContext = context.getApplicationContext();

            // Front configs are chosen by the column count from resources and looked up by module
            // name; a missing config gives size 0 (no truncation) and no sections or additional
            // feed.
            Map<String, FrontConfig> frontConfigs =
                    ApplicationConfiguration.getAppConfig(appContext).getFrontConfigsByColumnCount(
                            appContext.getResources().getInteger(R.integer.numberOfFrontCols));
            FrontConfig mainFrontConfig = frontConfigs.get(module.getName());

            // The location-specific retriever is used only for LOCAL modules with a positive
            // property id; it receives the caller's context, not the application context.
            if (module.getNavigationType() == NavModule.NavType.LOCAL && localPropertyId > 0) {
                mainFeed = new LocalModuleFeedRetriever(context, module, localPropertyId, mainFrontConfig != null ? mainFrontConfig.getContentLength() : 0);
            } else {
                mainFeed = new NavModuleFeedRetriever(appContext, module, mainFrontConfig != null ? mainFrontConfig.getContentLength() : 0);
            }
            sectionFeeds = new ArrayList<>();

            Set<MultiLoader.FeedRetriever> optionalFeedRetriever = new HashSet<>();

            if (mainFrontConfig != null && mainFrontConfig.getSections() != null) {
                for (FrontModuleConfig config : mainFrontConfig.getSections()) {
                    // getInstance may return null for a config, and that section is skipped
                    // entirely, neither listed nor registered.
                    SectionFeedRetriever retriever = SectionFeedRetriever.getInstance(appContext, config, mainFeed);
                    if (retriever != null) {
                        // place so that sections are sorted by position ascending
                        int insertionIndex = sectionFeeds.size();
                        for (int i = 0; i < sectionFeeds.size(); i++) {
                            SectionFeedRetriever current = sectionFeeds.get(i);
                            // The strict comparison places a new section after existing ones with
                            // an equal position. Example: positions [1, 3, 3] plus a new 3 become
                            // [1, 3, 3, 3(new)], and a new 2 goes to index 1.
                            if (retriever.getPosition() < current.getPosition()) {
                                insertionIndex = i;
                                break;
                            }
                        }
                        sectionFeeds.add(insertionIndex, retriever);

                        optionalFeedRetriever.add(retriever);
                    }
                }
            }

            // Sections are registered as optional feeds, while the main and additional feeds go in
            // the required set below.
            withOptionalFeeds(optionalFeedRetriever);

            Set<FeedRetriever> requiredFeedRetriever = new HashSet<>();

            requiredFeedRetriever.add(mainFeed);

            if (mainFrontConfig != null && mainFrontConfig.getAdditionalModuleName() != null) {
                // The additional module is looked up by name in the bundled navigation config; if
                // the name is not found, no additional feed is created and getAdditionalFeed
                // returns null.
                NavModule additionalModule = NewsContent.getNavigation(appContext, R.raw.nav_config, null)
                        .getModuleByName(mainFrontConfig.getAdditionalModuleName());
                if (additionalModule != null) {
                    FrontConfig additionalFrontConfig = frontConfigs.get(additionalModule.getName());
                    additionalFeed = new NavModuleFeedRetriever(
                            appContext,
                            additionalModule,
                            additionalFrontConfig != null ? additionalFrontConfig.getContentLength() : 0);
                    requiredFeedRetriever.add(additionalFeed);
                }
            }

            withRequiredFeeds(requiredFeedRetriever);
            withFullTimeout(STANDALONE_SECONDARY_TIMEOUT_MS);
            withPostPrimaryTimeout(POST_PRIMARY_TIMEOUT);
        }

        @Override
        public NavModuleContentLoader build() {
            return new NavModuleContentLoader(this);
        }

    }

    /**
     * Retriever for one module's front. The constructor decides whether it runs a most-popular
     * query or loads a front by module id, with which site code and transformer, and getSizedFeed
     * returns the data cut to the configured size.
     */
    public static class NavModuleFeedRetriever extends FeedRetriever<ContentFeed> {

        protected String siteCode;
        private boolean hasQuery;
        private int size;
        private ContentFeed sizedFeed;
        protected ContentFeedTransformer transformer;
        protected String moduleName;

        public NavModuleFeedRetriever(Context context, NavModule navModule, int size) {
            super(context);

            // First branch: a LOCAL module with a currently selected local property loads that
            // property's front, tagged as LOCAL content with the property's publication name.
            if ( navModule.getNavigationType() == NavModule.NavType.LOCAL && Utils.getCurrentlySelectedLocalProperty(appContext) != null ) {
                moduleName = UrlProducer.produceCurrentLocalNewsModuleId(appContext);
                siteCode = Utils.getCurrentlySelectedLocalProperty(context).getSiteCode();
                transformer = new ContentFeedTransformer(SectionType.LOCAL,
                        Utils.getCurrentlySelectedLocalProperty(appContext).getPublicationName(),
                        false);
            } else if (GeneralUtilities.isNull(navModule.getFeedUrlSuffixPhone()) && GeneralUtilities.isNull(navModule.getFeedUrlSuffixTablet())
                    && navModule.getQuery() != null && navModule.getContentType() != null) {
                // Query branch: both feed suffixes are null and the module has a query and content
                // type, so load and get use the most-popular search; moduleName stays null here.
                hasQuery = true;
                siteCode = Utils.getCurrentlySelectedLocalProperty(context) != null ? Utils.getCurrentlySelectedLocalProperty(context).getSiteCode() : null;
                transformer = new ContentFeedTransformer(null, null, AdFreeAccessUtility.doesAdFreedomRing(appContext));
            }

            else {
                // Default branch: the front is loaded by module id, and the USATFEATURE and
                // VRVIDEOINDEX navigation types get the "USAT" site code.
                moduleName = UrlProducer.getModuleId(appContext, navModule);
                if (siteCode == null && (navModule.getNavigationType() == NavModule.NavType.USATFEATURE || navModule.getNavigationType() == NavModule.NavType.VRVIDEOINDEX)) {
                    siteCode = "USAT";
                }
                transformer = new ContentFeedTransformer(null, null, false);
            }

            // 0 means no truncation in getSizedFeed.
            this.size = size;
        }

        @Override
        public boolean isActive() {
            return true;
        }

        public int getSize() {
            return size;
        }

        @Override
        public CancelableRequest load(ContentRetriever.CachePolicy policy) {
            // Query modules skip the transformer and fetch most-popular results for the site code,
            // with a five-minute value in milliseconds passed along with the cache policy.
            if (hasQuery) {
                return ChartbeatSearchUtilsKt.loadMostPopular(
                        ApiEnvironmentManager.isProduction(appContext),
                        this,
                        policy,
                        5 * DateUtils.MINUTE_IN_MILLIS,
                        siteCode,
                        ChartbeatSearchUtilsKt.popularFrontSearchParams(siteCode));
            }
            // The branded-content filter flag is read again on every load, so a change in ad-free
            // access applies to the next response.
            transformer.setShouldFilterBrandedContent(AdFreeAccessUtility.doesAdFreedomRing(appContext));
            return ContentApiKt.loadFront(
                    ApiEnvironmentManager.isProduction(appContext),
                    moduleName,
                    this,
                    transformer,
                    policy,
                    5 * DateUtils.MINUTE_IN_MILLIS,
                    siteCode);
        }

        @Override
        public void onResponse(ContentFeed data) {
            // Clearing the cached sized view before the base class stores the new data makes
            // getSizedFeed rebuild from it.
            sizedFeed = null;
            super.onResponse(data);
        }

        @Override
        public void get() {
            // Fills data by calling getMostPopular or getFront directly, without a request or
            // listener; a transform failure leaves data null.
            ContentFeed localData = null;
            if (hasQuery) {
                localData = ChartbeatSearchUtilsKt.getMostPopular(ApiEnvironmentManager.isProduction(appContext), ChartbeatSearchUtilsKt.popularFrontSearchParams(siteCode));
            } else {
                ContentFeed feed = ContentApiKt.getFront(ApiEnvironmentManager.isProduction(appContext), moduleName, siteCode);
                transformer.setShouldFilterBrandedContent(AdFreeAccessUtility.doesAdFreedomRing(appContext));
                try {
                    localData = transformer.transform(feed);
                } catch (InvalidEntityException e) {
                    localData = null;
                }
            }
            // The sized view is dropped only when the data reference changes, so repeated calls
            // returning the same object keep the cached view.
            if (data != localData) {
                sizedFeed = null;
            }
            data = localData;
        }

        public ContentFeed getSizedFeed() {
            if (sizedFeed == null && data != null) {
                // Truncates only when a positive size is set and the content list is longer than
                // it. Example: size 10 with 15 items gives a TruncatedFeed of 10; with 8 items the
                // data itself is returned. Requires non-null contents.
                if (size != 0 && data.getContents().size() > size) {
                    sizedFeed = new TruncatedFeed(data, size);
                } else {
                    sizedFeed = data;
                }
            }
            return sizedFeed;
        }
    }

    /**
     * Retriever for a specific local property chosen by id instead of the currently selected one.
     */
    public static class LocalModuleFeedRetriever extends NavModuleFeedRetriever {

        public LocalModuleFeedRetriever(Context context, NavModule navModule, int locationId, int size) {
            super(context, navModule, size);
            // The super constructor has already set the fields, possibly from the currently
            // selected property; they are replaced only when the module is LOCAL and the id
            // resolves, and otherwise the super constructor's choice stays.
            LocalProperty localProperty = Utils.getLocalPropertById(context, locationId);
            if (navModule.getNavigationType() == NavModule.NavType.LOCAL && localProperty != null) {
                moduleName = UrlProducer.produceLocalNewsModuleId(appContext, localProperty);
                siteCode = localProperty.getSiteCode();
                transformer = new ContentFeedTransformer(SectionType.LOCAL, localProperty.getPublicationName(), false);
            }
        }
    }
}
