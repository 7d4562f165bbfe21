/*
 * Builds the phone article layout in one pass over the body elements, interleaving text and asset
 * items with ads, paywall items, a featured-topics row and footer items. Running counts of
 * rendered characters decide where the native ad, the appended paywall and the repeated bottom ads
 * fall. A blocking paywall ends the pass early. After the loop come an appended paywall if none
 * was placed, then the base class's recommendation and related sections. FeaturedTopicsItem
 * fetches one story per topic asynchronously and notifies an optional interface as each response
 * arrives.
 */
package com.alravik.android.news.ui.view.model;

import android.content.Context;
import android.text.Spannable;
import android.util.Log;

import com.alravik.android.ads.entities.AdConfiguration;
import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.ContentRetriever;
import com.alravik.android.content.news.articles.entities.Article;
import com.alravik.android.content.news.articles.entities.Asset;
import com.alravik.android.content.news.articles.entities.BodyElement;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.exceptions.EmptyFeedException;
import com.alravik.android.news.R;
import com.alravik.android.news.entities.FireflyConfig;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.entities.appconfig.FeaturedTopicsConfig;
import com.alravik.android.news.entities.topics.FollowedTopic;
import com.alravik.android.news.entities.topics.SuggestedTopic;
import com.alravik.android.news.impl.topics.SuggestedTopicImpl;
import com.alravik.android.news.ui.view.web.ArticleTagHandler;
import com.alravik.android.news.utils.AdFreeAccessUtility;
import com.alravik.android.news.utils.ApiEnvironmentManager;
import com.alravik.android.news.utils.PreferencesManager;
import com.alravik.android.news.utils.TopicsUtilsKt;
import com.alravik.android.news.utils.Utils;
import com.alravik.android.utils.Network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhoneArticleViewModel extends ArticleViewModel {

    public PhoneArticleViewModel(Article article, List<Content> contentList, Context context, boolean isUserSubscribed, boolean hasPremiumEntitlement) {
        super(article, contentList, context, isUserSubscribed, hasPremiumEntitlement);
    }

    @Override
    public List<ArticleItem> assembleArticleItems(Article article, List<Content> contentList, Context context, boolean isUserSubscribed, boolean hasPremiumEntitlement) {
        List<? extends BodyElement> bodyElements = article.getBodyElements();
        List<ArticleItem> articleItems = new ArrayList<>();

        // Keyed by the string form of the asset id, because non-text body elements carry that id
        // as their value.
        Map<String, Asset> assetMap = new HashMap<>();
        for (Asset asset : article.getAssets()) {
            assetMap.put(String.valueOf(asset.getId()), asset);
        }

        AdConfiguration adConfiguration = ApplicationConfiguration.getAdConfig(context);
        // Thresholds come from the ad config through Utils.bestCount, with 700 and 1750 passed as
        // the alternatives.
        int brandedContentCharacterCount = Utils.bestCount(adConfiguration.getArticleBrandedContentCharacterCount(), 700);
        int bottomAdCharacterCount = Utils.bestCount(adConfiguration.getArticleBottomAdCharacterCount(), 1750);
        FireflyConfig fireFlyConfig = ApplicationConfiguration.getAppConfig(context).getFireFlyConfig();
        // Decremented once per text paragraph; the blocking paywall can apply once it drops below
        // 0. Example: with 3 visible paragraphs, the 4th text paragraph takes it to -1 and becomes
        // the paywall item instead of text.
        int numberOfParagraphsVisibleToPaywall = fireFlyConfig.getNumberOfVisibleParagraphs();
        int characterCountTillPaywall = fireFlyConfig.getPaywallCharacterCount();

        // characterCount runs over the whole article, while characterCountTillBottomAd resets
        // after each bottom ad.
        int characterCount = 0;
        int characterCountTillBottomAd = 0;
        int paywallItemCount = 0;
        int bottomAdCount = 0;
        // Limits the article to a single native ad.
        boolean nativeAdAdded = false;

        FeaturedTopicsConfig featuredTopicsConfig = TopicsUtilsKt.getFeaturedTopicsConfig(context, article);

        for (int i = 0; i < bodyElements.size(); i++) {
            BodyElement bodyElement = bodyElements.get(i);
            // Inserted before the element at index size / 2: with 7 elements, before index 3; with
            // 1 element, before index 0. It is dropped if its topic list is empty once it is
            // built.
            if (featuredTopicsConfig != null && i == (bodyElements.size() / 2)) {
                FeaturedTopicsItem featuredTopicsItem = new FeaturedTopicsItem(21, context, article);
                if (featuredTopicsItem.topicList.size() > 0) {
                    articleItems.add(featuredTopicsItem);
                }
            }
            // Placed before the element at index 1, so an article with a single element gets no
            // top banner.
            if (!AdFreeAccessUtility.doesAdFreedomRing(context)
                    && article.areAdsEnabled() && i == 1) {
                ArticleItem adArticleItem = new AdItem(101, "article_banner_top", -1);
                articleItems.add(adArticleItem);
            }

            if (BodyElement.BodyElementType.TEXT == bodyElement.getType()) {
                numberOfParagraphsVisibleToPaywall--;

                // Blocking applies only when the premium blocker modal is disabled in config.
                boolean disablePremiumPaywallBlock = !fireFlyConfig.isPremiumPaywallBlockerModalEnabled();
                boolean isPaywall = Utils.isPaywallBlock(context, fireFlyConfig, article, isUserSubscribed, hasPremiumEntitlement)
                        || Utils.isPremiumPaywallBlock(context, article);
                boolean canShowPaywall = numberOfParagraphsVisibleToPaywall < 0;
                // The break ends the loop, so the footer items added at the last index never
                // appear. paywallItemCount of 1 then keeps the appended paywall off after the
                // loop.
                if (disablePremiumPaywallBlock && isPaywall && canShowPaywall) {
                    BlockingPaywallItem blockingPaywallItem = new BlockingPaywallItem(bodyElement.getValue(), Utils.isPremiumPaywallBlock(context, article));
                    articleItems.add(blockingPaywallItem);
                    paywallItemCount++;
                    break;
                }
                TextItem textItem = new TextItem(bodyElement.getValue());
                articleItems.add(textItem);

                // Get length of body text at this point to determine if we need to inject some
                // branded content
                Spannable stringFromHtml = Utils.getTextFromHtml(bodyElement.getValue(), new ArticleTagHandler(context));
                // Lengths are measured on the text rendered from HTML, not on the raw markup.
                characterCount += stringFromHtml.length();
                characterCountTillBottomAd += stringFromHtml.length();

                // Only insert this ad if not subscribed to ad freeness and ads are enabled and beyond
                // a certain point. Only insert one native ad though.
                if (!AdFreeAccessUtility.doesAdFreedomRing(context) && article.areAdsEnabled()
                        && adConfiguration.getIsMediaVoiceEnabled()
                        && (characterCount >= brandedContentCharacterCount)
                        && i < (bodyElements.size() - 1)
                        && isNextBodyElementText(bodyElements, i)
                        && !nativeAdAdded) {

                    // Needs the running count at or past the branded threshold, a following
                    // element that is text, and no earlier native ad. The item is created with
                    // hideAdView true.
                    ArticleItem adArticleItem =
                            new ArticleViewModel.AdItem(
                                    7,
                                    "native-article_link",
                                    -1,
                                    true);
                    articleItems.add(adArticleItem);
                    nativeAdAdded = true;
                }

                // The appended paywall goes in at most once, and only here between two text
                // paragraphs once characterCountTillPaywall is reached. A threshold of 0 or less
                // disables this placement.
                boolean canShowAppendedPaywall = Utils.isPaywallAppended(context, fireFlyConfig, article, isUserSubscribed, hasPremiumEntitlement)
                        && (paywallItemCount < 1);

                if (canShowAppendedPaywall  && characterCount >= characterCountTillPaywall
                        && characterCountTillPaywall > 0
                        && isNextBodyElementText(bodyElements, i) && isPreviousBodyElementText(bodyElements, i)) {
                    articleItems.add(new ArticleItem(13));
                    paywallItemCount++;
                }

                // If not ad-free and ads are enabled, and if the text length since the last bottom ad
                // has reached the bottom ad character count, then insert our bottom ad
                if (!AdFreeAccessUtility.doesAdFreedomRing(context) && article.areAdsEnabled()
                        && (characterCountTillBottomAd >= bottomAdCharacterCount && i < bodyElements.size() - 1)) {
                    // Number each bottom ad
                    bottomAdCount++;
                    // Example: with a threshold of 1750 and 1000-character paragraphs, banner 1
                    // follows paragraph 2 and banner 2 follows paragraph 4, because the count
                    // returns to 0 after each. None goes after the last element.
                    articleItems.add(new AdItem(102, "article_banner_bottom", bottomAdCount));
                    characterCountTillBottomAd = 0;
                }
            } else {
                // Ids missing from the asset map are skipped without adding an item.
                Asset asset = assetMap.get(bodyElement.getValue());
                if (asset != null) {
                    articleItems.add(new AssetItem(asset));
                }
            }

            // If not ad-free and ads are enabled and bottom ad hasn't been added at all, add one
            // before the last body element.
            if (!AdFreeAccessUtility.doesAdFreedomRing(context) && article.areAdsEnabled() && i == bodyElements.size() - 2 && bottomAdCount == 0) {
                // Fallback banner placed before the last element when no counted bottom ad was
                // added. An article with one element never reaches this index.
                articleItems.add(new AdItem(102, "article_banner_bottom", 1));
            }

            // Footer items are added only when the loop reaches the last element, which a blocking
            // paywall prevents.
            if (i == bodyElements.size() - 1) {

                // If branded content, add a disclaimer
                BodyElement lastBodyElement = bodyElements.get(bodyElements.size() - 1);
                // Adds the disclaimer only if the last paragraph does not already contain the
                // disclaimer text, compared without regard to case.
                if (Utils.isBrandedContent(article) && lastBodyElement.getType() == BodyElement.BodyElementType.TEXT
                        && !lastBodyElement.getValue().toLowerCase().contains(context.getString(R.string.articleSponsorDisclaimerBottom).toLowerCase()))
                {
                    articleItems.add(new ArticleItem(11));
                }

                articleItems.add(new ArticleItem(14));

                // Add network header if article is not from the current site and the site id is 1
                boolean networkTheSame = ApplicationConfiguration.getAppConfig(context).getEnvironment(ApiEnvironmentManager.getApiEnvironmentType(context)).getSiteId() == article.getSiteId();
                if (!networkTheSame && ApplicationConfiguration.getAppConfig(context).getEnvironment(ApiEnvironmentManager.getApiEnvironmentType(context)).getSiteId() == 1) {
                    articleItems.add(new ArticleItem(20));
                }

                if (Network.isNetworkAvailable(context)) {
                    articleItems.add(new ArticleItem(10));
                }

                // So we don't show the thumb on blocking paywalls
                articleItems.add(new ArticleItem(19));
            }
        }

        // Fallback appended paywall at the end when none was placed between paragraphs or by a
        // blocking paywall.
        if (Utils.isPaywallAppended(context, fireFlyConfig, article, isUserSubscribed, hasPremiumEntitlement) && (paywallItemCount < 1)) {
            articleItems.add(new ArticleItem(13));
        }

        if (!Utils.isBrandedContent(article)
                && ApplicationConfiguration.getAppConfig(context).isTaboolaArticleRecommendationsEnabled(context)
                && !Utils
                .sstsStartsWith(article, context)) {
            // The helper checks these conditions again and also requires TEXT content type.
            addRecommendedContentPlaceHolders(articleItems, context, article);
        }

        addRelatedContent(articleItems, contentList, context, article, isUserSubscribed, hasPremiumEntitlement);

        return articleItems;
    }

    private static boolean isPreviousBodyElementText(List<? extends BodyElement> bodyElements, int i) {
        // False at the start of the list.
        return i - 1 >= 0 && bodyElements.get(i - 1).getType() == BodyElement.BodyElementType.TEXT;
    }

    private static boolean isNextBodyElementText(List<? extends BodyElement> bodyElements, int i) {
        // False at the end of the list.
        return i + 1 < bodyElements.size() && bodyElements.get(i + 1).getType() == BodyElement.BodyElementType.TEXT;
    }

    public static class FeaturedTopicsItem extends ArticleItem {
        public List<SuggestedTopic> topicList;
        public HashMap<SuggestedTopic, Content> contentList = new HashMap<>();
        public FeaturedTopicsConfig featuredTopicsConfig;
        FeaturedTopicsModuleInterface topicsModuleInterface;

        /**
         * The topic list is built as follows: the primary tag comes first if it has an id, then
         * the three config lists. Duplicates are removed, followed topics are dropped by id, and
         * the list is capped at the configured module size. Example: 6 topics left after dedup, 2
         * of them followed, and a size of 3 keep the first 3 of the remaining 4.
         */
        public FeaturedTopicsItem(int viewType, Context context, Article article) {
            super(viewType);

            featuredTopicsConfig = TopicsUtilsKt.getFeaturedTopicsConfig(context, article);

            topicList = new ArrayList<>();
            List<SuggestedTopic> allTopicsList = new ArrayList<>();

            if(article.getPrimaryTag().getId() != null) {
                SuggestedTopicImpl providedTag = new SuggestedTopicImpl();
                providedTag.setId(article.getPrimaryTag().getId());
                providedTag.setDisplayName(article.getPrimaryTag().getDisplayName());
                allTopicsList.add(providedTag);
            } else {
                Log.d(PhoneArticleViewModel.class.getName(), "no topic");
            }

            // Order matters because the cap keeps the head of the list, so the primary tag
            // survives first.
            allTopicsList.addAll(featuredTopicsConfig.getFeaturedTopics());
            allTopicsList.addAll(featuredTopicsConfig.getAllFeaturedTopics());
            allTopicsList.addAll(featuredTopicsConfig.getFeaturedTrendingTopics());

            List<SuggestedTopic> dedupList = TopicsUtilsKt.removeDuplicates(allTopicsList);
            List<FollowedTopic> followedTopicsList = PreferencesManager.getFollowedTopicsList(context);

            topicList.addAll(dedupList);
            for(SuggestedTopic topic: dedupList){
                for (FollowedTopic followedTopic : followedTopicsList) {
                    if (topic.getId().equals(followedTopic.getId())) {
                        // Removes from topicList while iterating dedupList, a separate list, so
                        // the loop is not disturbed.
                        topicList.remove(topic);
                        break;
                    }
                }
            }

            if(topicList.size() > ApplicationConfiguration.getAppConfig(context).getFeaturedTopicArticleModuleSize()){
                // subList returns a view backed by the longer list, and later removals in
                // onResponse go through this view.
                topicList = topicList.subList(0, ApplicationConfiguration.getAppConfig(context).getFeaturedTopicArticleModuleSize());
            }

            // Requests start in the constructor, so responses that arrive before
            // setTopicsModuleInterface is called update the data but send no notification.
            requestFeaturedContent(topicList, context);
        }

        public void setTopicsModuleInterface(FeaturedTopicsModuleInterface topicsModuleInterface) {
            this.topicsModuleInterface = topicsModuleInterface;
        }

        private void requestFeaturedContent(final List<SuggestedTopic> topicList, Context context) {
            List<Content.ContentType> filterList = new ArrayList<>();
            filterList.add(Content.ContentType.TEXT);
            for (int i = 0; i < topicList.size(); i++) {
                SuggestedTopic topic = topicList.get(i);
                // One uncached request per topic, each with its own listener bound to that topic.
                TopicsUtilsKt.loadSuggestedTopicContent(context, topic, ContentRetriever.CachePolicy.UNCACHED, new TrendingContentRetrievalListener(this, topic));
            }
        }

        private class TrendingContentRetrievalListener implements ContentRetrievalListener<Content[]> {
            FeaturedTopicsItem item;
            SuggestedTopic topic;

            public TrendingContentRetrievalListener(FeaturedTopicsItem item, SuggestedTopic topic) {
                this.item = item;
                this.topic = topic;
            }

            /**
             * Content is keyed by its topic. An empty response removes that topic, and the
             * listener is told to update in both cases.
             */
            @Override
            public void onResponse(Content[] contents) {
                if (contents.length > 0) {
                    // Only the first returned content is kept for the topic.
                    item.contentList.put(topic, contents[0]);
                } else {
                    item.topicList.remove(topic);
                }
                if (topicsModuleInterface != null) {
                    topicsModuleInterface.update();
                }
            }

            @Override
            public void onError(Exception error) {
                // A topic without stories is answered as an empty feed and removed like an empty
                // response. Other errors are only logged: the topic stays with no content and no
                // update is sent.
                if (error instanceof EmptyFeedException) {
                    onResponse(new Content[0]);
                } else {
                    Log.d(PhoneArticleViewModel.class.getName(), "onError: ");
                }
            }
        }

        public interface FeaturedTopicsModuleInterface {
            void update();
        }
    }

    public static class TextItem extends ArticleItem {
        private String text;

        public TextItem(String text) {
            // Uses view type 103 when the text contains known HTML tags, otherwise 106.
            super(Utils.containsKnownHtmlTags(text) ? 103 : 106);
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }

    public static class AssetItem extends ArticleItem {
        private Asset asset;

        public AssetItem(Asset asset) {
            // The view type comes from the base class mapping of the asset's content type.
            super(ArticleViewModel.getViewTypeForContentType(asset.getContentType()));
            this.asset = asset;
        }

        public Asset getAsset() {
            return asset;
        }
    }
}
