/*
 * Base for building the ordered list of typed items an article screen renders. The constructor
 * calls init, which delegates to the subclass's assembleArticleItems, and only then records the
 * article id. Static helpers append the shared tail sections, recommendation placeholders and
 * related content, and map asset content types to integer view types. The nested item classes pair
 * an int view type with a payload for each kind, such as an ad slot name, a related content entry
 * and its index, or paywall paragraph text.
 */
package com.alravik.android.news.ui.view.model;

import android.content.Context;

import com.alravik.android.content.news.articles.entities.Article;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.news.R;
import com.alravik.android.news.entities.FireflyConfig;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.ui.view.RecommendedContentView;
import com.alravik.android.news.utils.ApiEnvironmentManager;
import com.alravik.android.news.utils.Utils;
import com.alravik.android.utils.Network;

import java.util.List;

public abstract class ArticleViewModel {

    /**
     * Assigned after init, so it is still 0 while assembleArticleItems runs.
     */
    private long articleId;
    /**
     * Replaced as a whole by init or setArticleItems.
     */
    protected List<ArticleItem> articleItems;

    public ArticleViewModel(Article article, List<Content> contentList, Context context, boolean isUserSubscribed, boolean hasPremiumEntitlement) {
        // The subclass override runs here, inside the superclass constructor, before any subclass
        // field initializers or constructor body run.
        init(article, contentList, context, isUserSubscribed, hasPremiumEntitlement);
        articleId = article.getId();
    }

    public List<ArticleItem> getArticleItems() {
        return articleItems;
    }

    public long getArticleId() {
        return articleId;
    }

    public void setArticleItems(List<ArticleItem> articleItems) {
        this.articleItems = articleItems;
    }

    /**
     * intended to be called from subclass constructors once set up appropriately
     */
    protected void init(Article article, List<Content> contentList, Context context, boolean isUserSubscribed, boolean hasPremiumEntitlement) {

        // The returned list replaces any list held before.
        articleItems = assembleArticleItems(article, contentList, context, isUserSubscribed, hasPremiumEntitlement);
    }

    /**
     * builds a list of ArticleItems to be rendered - must be implemented by subclass
     */
    protected abstract List<ArticleItem> assembleArticleItems(Article article, List<Content> contentList, Context context, boolean isUserSubscribed, boolean hasPremiumEntitlement);

    /**
     * Every condition must hold: the article is not branded, its site id matches the current API
     * environment, neither a blocking nor an appended paywall applies, related articles are
     * enabled in config, and a network is available. For example, an article from another site id
     * never gets related content.
     */
    private static boolean isContentRecircEligible(Context context, Article article, boolean isUserSubscribed, boolean hasPremiumEntitlement) {
        FireflyConfig fireflyConfig = ApplicationConfiguration.getAppConfig(context).getFireFlyConfig();
        int environmentId = ApiEnvironmentManager.getApiEnvironment(context).getSiteId();
        boolean contentEligible = !Utils.isBrandedContent(article) && article.getSiteId() == environmentId
                && !Utils.isPaywallBlock(context, fireflyConfig, article, isUserSubscribed, hasPremiumEntitlement)
                && !Utils.isPaywallAppended(context, fireflyConfig, article, isUserSubscribed, hasPremiumEntitlement);
        return contentEligible && ApplicationConfiguration.getAppConfig(context).getRelatedArticlesEnabled() && Network.isNetworkAvailable(context);
    }

    protected static void addRecommendedContentPlaceHolders(List<ArticleItem> articleItems, Context context, Article article) {
        // Example: a tablet gets the header item plus 1 placeholder, 2 items in all; a phone gets
        // the header plus 4, 5 items in all.
        if (isRecommendedContentEnabled(context, article)) {
            //phones get 4 spots, tablets get 1
            int numberOfItems = context.getResources().getBoolean(R.bool.isTablet) ? 1 : 4;
            //a placeholder for the overall header
            articleItems.add(new ArticleItem(17));
            for (int i = 0; i < numberOfItems; i++) {
                // Each placeholder builds its own view as it is created, so this runs view
                // construction during assembly.
                articleItems.add(new RecommendedContentItem(context));
            }
        }
    }

    private static boolean isRecommendedContentEnabled(Context context, Article article) {
        // Requires the recommendations flag from config, a non-branded article of TEXT content
        // type, and sstsStartsWith returning false.
        boolean canBeDisabled = ApplicationConfiguration.getAppConfig(context).isTaboolaArticleRecommendationsEnabled(context);
        return !Utils.isBrandedContent(article) && canBeDisabled
                && article.getContentType() == Content.ContentType.TEXT &&
                !Utils.sstsStartsWith(article, context);
    }

    protected static void addRelatedContent(List<ArticleItem> articleItems, List<Content> contentList, Context context,
                                            Article article, boolean isUserSubscribed, boolean hasPremiumEntitlement) {
        // Eligibility is checked first. A null or empty list then adds nothing, so the header item
        // never appears without related items after it.
        if (!isContentRecircEligible(context, article, isUserSubscribed, hasPremiumEntitlement)) {
            return;
        }
        if (contentList == null || contentList.size() <= 0) {
            return;
        }
        if (contentList.size() > 0) {
            // The view type 8 item comes first, and related items are numbered from 1: three
            // contents get positions 1, 2 and 3.
            articleItems.add(new ArticleItem(8));
            int index = 1;
            for (Content relatedContent : contentList) {
                articleItems.add(new RelatedContentItem(relatedContent, index));
                index++;
            }
        }
    }

    /**
     * Content types not listed, such as TEXT, fall back to 16, the same value as ArticleItem's
     * field default.
     */
    protected static int getViewTypeForContentType(Content.ContentType contentType) {
        switch (contentType) {
            case IMAGE:
                return 104;
            case PULLQUOTE:
                return 105;
            case VIDEO:
                return 3;
            case VIDEO_PLAYLIST:
                return 5;
            case VRVIDEO:
                return 6;
            case OEMBED:
                return 2;
            case PHOTOS:
                return 4;
            case SPONSORED_CONTENT_BOTTOM:
                return 11;
            case FEEDBACK_TEXT:
                return 19;
            default:
                return 16;
        }
    }

    /**
     * Base row; the int view type chooses the cell that renders it.
     */
    public static class ArticleItem {
        /**
         * used to indicate which cell to use based upon the type of asset
         */
        private int viewType = 16;

        /**
         * Assigned by RecommendedContentItem's constructor; stays null for items that don't set
         * it.
         */
        protected RecommendedContentView recommendedContentView;

        public ArticleItem(int viewType) {
            this.viewType = viewType;
        }

        /**
         * return the view type
         */
        public int getItemViewType() {
            return viewType;
        }

        /**
         * Only set for recommended content items
         */
        public RecommendedContentView getRecommendedContentView() {
            return recommendedContentView;
        }
    }

    /**
     * View type 9; position is the 1-based index assigned by addRelatedContent.
     */
    public static class RelatedContentItem extends ArticleItem {
        private Content relatedContent;
        private int position;

        public RelatedContentItem(Content relatedContent, int position) {
            super(9);
            this.relatedContent = relatedContent;
            this.position = position;
        }

        public Content getRelatedContent() {
            return relatedContent;
        }

        public int getPosition() {
            return position;
        }
    }

    /**
     * bottomAdCount numbers bottom banners from 1, while other placements pass -1. The
     * three-argument constructor leaves hideAdView false.
     */
    public static class AdItem extends ArticleItem {
        private String adPositionName;
        private int bottomAdCount;
        private boolean hideAdView;

        public AdItem(int viewType, String adPositionName, int bottomAdCount) {
            super(viewType);
            this.adPositionName = adPositionName;
            this.bottomAdCount = bottomAdCount;
        }

        public AdItem(int viewType, String adPositionName, int bottomAdCount, boolean hideAdView) {
            super(viewType);
            this.adPositionName = adPositionName;
            this.bottomAdCount = bottomAdCount;
            this.hideAdView = hideAdView;
        }

        public String getAdPositionName() {
            return adPositionName;
        }

        public int getBottomAdCount() {
            return bottomAdCount;
        }

        public boolean isHideAdView() {
            return hideAdView;
        }

        public void setHideAdView(boolean hideAdView) {
            this.hideAdView = hideAdView;
        }
    }

    /**
     * View type 12; it stands in place of the paragraph whose text it holds and records whether
     * the block is premium.
     */
    public static class BlockingPaywallItem extends ArticleItem {
        private String hiddenParagraphValue;

        private boolean premiumBlock;
        public BlockingPaywallItem(String hiddenParagraphValue, boolean premiumBlock) {
            super(12);
            this.hiddenParagraphValue = hiddenParagraphValue;
            this.premiumBlock = premiumBlock;
        }

        public String getHiddenParagraphValue() {
            return hiddenParagraphValue;
        }

        public boolean isPremiumBlock() {
            return premiumBlock;
        }
    }

    public static class RecommendedContentItem extends ArticleItem {

        public RecommendedContentItem(Context context) {
            super(18);
            // The view is built eagerly with the given context when the item is created.
            this.recommendedContentView = new RecommendedContentView(context, false, null, null, null);
        }
    }
}
