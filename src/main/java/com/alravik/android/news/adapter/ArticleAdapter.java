/*
 * Base RecyclerView adapter for an article screen, holding what every article layout shares while
 * subclasses supply the view model, the holders and the recommended-content handling. The
 * constructor reads ad and Firefly settings from ApplicationConfiguration and notes whether the
 * article is branded and what its lead asset id is. It also obtains an advertising id and computes
 * pixel sizes for recommended images. Ad retrievers, active requests and the inline gallery are
 * paused, resumed and cancelled together through pauseAds, resumeAds and destroy. Taboola
 * recommendations load through NewsContent, and a weakly held listener passes them to the abstract
 * setRecommendedContentData or removeRecommendedContent.
 */
package com.alravik.android.news.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alravik.android.ads.AdUtility;
import com.alravik.android.ads.DfpAdRetriever;
import com.alravik.android.ads.entities.AdConfiguration;
import com.alravik.android.content.CancelableRequest;
import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.news.articles.NewsContent;
import com.alravik.android.content.news.articles.entities.Article;
import com.alravik.android.content.news.articles.entities.AssetGallery;
import com.alravik.android.content.news.articles.entities.BodyElement;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.news.articles.entities.Image;
import com.alravik.android.content.news.articles.entities.Oembed;
import com.alravik.android.content.news.articles.entities.TaboolaRecommendation;
import com.alravik.android.content.news.articles.entities.Video;
import com.alravik.android.content.news.articles.entities.VideoPlaylist;
import com.alravik.android.content.news.articles.entities.VrVideo;
import com.alravik.android.news.R;
import com.alravik.android.news.entities.FireflyConfig;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.entities.appconfig.FeaturedTopicsConfig;
import com.alravik.android.news.ui.activity.ManageFollowTopicsActivity;
import com.alravik.android.news.ui.view.PaywallView;
import com.alravik.android.news.ui.view.RecommendedContentTemplate;
import com.alravik.android.news.ui.view.model.ArticleViewModel;
import com.alravik.android.news.ui.view.model.PhoneArticleViewModel;
import com.alravik.android.news.utils.FrontUtils;
import com.alravik.android.news.utils.TopicsUtilsKt;
import com.alravik.android.news.utils.UrlProducer;
import com.alravik.android.news.utils.Utils;
import com.alravik.android.utils.GeneralUtilities;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the article view.
 */
public abstract class ArticleAdapter extends RecyclerView.Adapter {
    public static final int PARAMOUNT_HEIGHT = 1;
    public static final int POLAR_HEIGHT = 93;
    public static final int POLAR_MAX_WIDTH = 480;
    public static final int BRANDED_CONTENT_HEIGHT = 3;
    public static final int HEADLINE = 1;
    public static final int OEMBED = 2;
    public static final int VIDEO = 3;
    public static final int GALLERY = 4;
    public static final int VIDEOPLAYLIST = 5;
    public static final int VRVIDEO = 6;
    public static final int BRANDED_CONTENT_SPIKE = 7;
    public static final int RELATED_CONTENT_HEADER = 8;
    public static final int RELATED_CONTENT = 9;
    public static final int RELATED_TAGS = 10;
    public static final int SPONSORED_CONTENT_BOTTOM = 11;
    public static final int PAYWALL_BLOCKING = 12;
    public static final int PAYWALL = 13;
    public static final int BOTTOM_TIMESTAMP = 14;
    public static final int SHARE_BUTTON = 15;
    public static final int UNKNOWN = 16;
    public static final int RECOMMENDED_CONTENT_HEADER = 17;
    public static final int RECOMMENDED_CONTENT = 18;
    public static final int FEEDBACK_TEXT = 19;
    public static final int LOCAL_CONTENT_RIBBON = 20;
    public static final int FEATURED_TOPICS_VIEW_TYPE = 21;

    public static final String AD_POSITION_TOP = "article_banner_top";
    public static final String AD_POSITION_BOTTOM = "article_banner_bottom";
    public static final String AD_POSITION_BRANDED_SPIKE = "native-article_link";

    /**
     * Position of a related item to rebind in resumeAds; -1 means there is none.
     */
    public int relatedClickedPos = -1;

    public static final int TOP_AD_VIEW_TYPE = 101;
    public static final int BOTTOM_AD_VIEW_TYPE = 102;
    public static final int TEXT = 103;
    public static final int IMAGE = 104;
    public static final int PULLQUOTE = 105;
    public static final int WEBVIEW = 106;
    public static final int WRAPPED_TEXT = 202;
    public static final int UNWRAPPED_TEXT = 203;
    public static final int LANDSCAPE_IMAGE = 201;

    /**
     * Starts empty and is filled either during construction or later by an async callback, so code
     * reading it soon after construction may still see the initial value.
     */
    public String adId = "";

    public final int RECOMMENDED_IMAGE_HEIGHT_DP = 136;
    /**
     * Instance fields that start at -1 in every new adapter, so each constructor call computes
     * both sizes.
     */
    public int RECOMMENDED_HEIGHT_PX = -1;
    public int RECOMMENDED_WIDTH_PX = -1;

    /**
     * Ad retrievers that pauseAds and resumeAds forward to, and that destroy cancels and then
     * clears.
     */
    List<DfpAdRetriever> adRetrievers;
    protected boolean isBrandedContent;

    protected Article article;
    protected AdConfiguration adConfig;
    protected FireflyConfig fireflyConfig;
    float articleTextSizeFromTheme;
    ArticleViewModel viewModel;
    ArticleViewListener articleViewListener;
    PaywallView.InteractionHandler paywallInteractionListener;
    AdUtility.AdInteractionListener adInteractionListener;
    List<AdUtility.AdRequestListener> adRequestListeners;
    List<CancelableRequest> activeRequests;
    /**
     * Id of the asset referenced by the first body element, or 0 when the first element is not an
     * asset reference.
     */
    long leadAssetId;
    String originatingSection;
    String frontAssignment;
    AdapterInlineGallery adapterInlineGallery;
    private CancelableRequest request;
    /**
     * Static, so it is shared by every adapter instance: once a response replaces the placeholder,
     * later requests from any article send that session.
     */
    private static String taboolaSession;
    private ManageFollowTopicsActivity.OnTopicFollowListener onTopicFollowListener;

    public ArticleAdapter(Context context, Article article, String originatingSection, String frontAssignment) {
        this.adRequestListeners = new ArrayList<>();
        this.article = article;
        this.activeRequests = new ArrayList<>();
        this.originatingSection = originatingSection;
        this.frontAssignment = frontAssignment;

        adConfig = ApplicationConfiguration.getAppConfig(context).getAdConfiguration();
        fireflyConfig = ApplicationConfiguration.getAppConfig(context).getFireFlyConfig();
        adRetrievers = new ArrayList<>();
        isBrandedContent = Utils.isBrandedContent(article);

        // getBodyElements must not return null. An asset-reference value is parsed as a long, so a
        // non-numeric value throws NumberFormatException out of the constructor.
        List<? extends BodyElement> elements = article.getBodyElements();
        if (elements.size() > 0) {
            if(elements.get(0).getType() == BodyElement.BodyElementType.ASSET_REFERENCE) {
                leadAssetId = Long.parseLong(elements.get(0).getValue());
            }
        }

        // adId is always empty at this point in a new instance, so this block runs on every
        // construction. A device targeting id from AdUtility is preferred; otherwise the
        // advertising id is requested asynchronously and assigned only if the callback gets a
        // non-null value.
        if(adId.equals("")){
            if (AdUtility.getDeviceTargetingId()!=null){
                adId = AdUtility.getDeviceTargetingId();
            } else {
                GeneralUtilities.getAdvertisingId(context, retrievedAdId -> {
                    if (retrievedAdId!=null) {
                        adId = retrievedAdId;
                    }
                });
            }
        }

        if (RECOMMENDED_HEIGHT_PX == -1) {
            if (context.getResources().getBoolean(R.bool.isTablet)) {
                // Converts dp to pixels rounded to the nearest whole pixel: density 2.0 gives 136
                // * 2.0 + 0.5 = 272.5, which casts to 272. Tablet images are square.
                RECOMMENDED_HEIGHT_PX = (int) (RECOMMENDED_IMAGE_HEIGHT_DP * context.getResources().getDisplayMetrics().density + 0.5f);
                RECOMMENDED_WIDTH_PX = RECOMMENDED_HEIGHT_PX;
            } else {
                // Phone width is the screen width minus twice the margin in pixels, and
                // the height is 3:4 of that width. Integer math runs as (w*3)/4, so a width of
                // 1015 gives a height of 761.
                RECOMMENDED_WIDTH_PX = (int) (context.getResources().getDisplayMetrics().widthPixels
                        - (context.getResources().getDimension(R.dimen.article_margin) * 2 + 0.5f));
                RECOMMENDED_HEIGHT_PX = RECOMMENDED_WIDTH_PX * 3/4;
            }
        }
    }

    public long getArticleId(){
        return article.getId();
    }

    public void setArticleViewListener(ArticleViewListener listener) {
        this.articleViewListener = listener;
    }

    public void setPaywallInteractionListener(PaywallView.InteractionHandler listener) {
        this.paywallInteractionListener = listener;
    }

    public abstract void setRecommendedContentData(TaboolaRecommendation recommendation, RecommendedContentTemplate view);

    public abstract void removeRecommendedContent();

    /**
     * viewModel is not assigned in this class, so a subclass must set it before RecyclerView asks
     * for the count; otherwise this throws a NullPointerException.
     */
    @Override
    public int getItemCount() {
        return viewModel.getArticleItems().size();
    }

    /**
     * Each position is its own view type, so onCreateViewHolder receives the position as viewType
     * and a holder is only reused for that same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public ArticleViewModel getViewModel() {
        return viewModel;
    }

    public void pauseAds() {
        for (DfpAdRetriever dfpAdRetriever : adRetrievers) {
            dfpAdRetriever.pause();
        }
        if (adapterInlineGallery != null) {
            adapterInlineGallery.onPause();
        }
    }

    public void resumeAds() {
        for (DfpAdRetriever dfpAdRetriever : adRetrievers) {
            dfpAdRetriever.resume();
        }
        if (adapterInlineGallery != null) {
            adapterInlineGallery.onResume();
        }

        // Rebinds the related item the user opened, if any, when the screen resumes.
        if (relatedClickedPos != -1) {
            notifyItemChanged(relatedClickedPos);
        }
    }

    /**
     * Cancels the Taboola request, every active request and every ad request, then drops
     * retrievers, ad request listeners and the ad interaction listener, so later pause or resume
     * calls reach no retrievers.
     */
    public void destroy() {
        if (request != null) {
            request.cancel();
        }
        for (CancelableRequest activeRequest : activeRequests) {
            if (activeRequest != null) {
                activeRequest.cancel();
            }
        }
        for (DfpAdRetriever dfpAdRetriever : adRetrievers) {
            dfpAdRetriever.cancelAdRequest();
        }
        adRetrievers.clear();
        if (adapterInlineGallery != null) {
            adapterInlineGallery.onDestroy();
        }

        adRequestListeners.clear();

        adInteractionListener = null;
    }

    public void requestTaboolaRecommendations(String section, String subsection, String pageType, String contentType, Context context, RecommendedContentTemplate view){
        boolean taboolaEnabled = ApplicationConfiguration
                .getAppConfig(context)
                .isTaboolaArticleRecommendationsEnabled(context);

        // Recommendations are skipped for branded content, when Taboola is disabled in the app
        // configuration, or when Utils.sstsStartsWith returns true.
        boolean needsRecommendations = !Utils.isBrandedContent(article)
                && taboolaEnabled
                && !Utils.sstsStartsWith(article, context);

        if (!needsRecommendations){
            return;
        }
        // Only the newest request is kept in request; the earlier one is cancelled first.
        if (request != null) request.cancel();

        String articleId = String.valueOf(article.getId());
        String articleUrl = article.getUrl();
        // Placeholder until a response supplies a real session; see the listener's onResponse.
        if (taboolaSession == null) {
            taboolaSession = "init";
        }

        TaboolaRecommendationRetrievalListener listener = new TaboolaRecommendationRetrievalListener(this, view);

        // The request is sent only when isNull reports neither value as null. Otherwise no
        // callback reaches the view, and any earlier request has already been cancelled.
        if (!(GeneralUtilities.isNull(articleUrl) || GeneralUtilities.isNull(articleId))) {
            String requestUrl = UrlProducer.produceTaboolaArticleRequestUrl(
                    context,
                    articleId,
                    articleUrl,
                    taboolaSession,
                    true,
                    section,
                    subsection,
                    pageType,
                    contentType);

            request = NewsContent.loadTaboolaRecommendation(requestUrl, listener);
        }
    }

    public interface ArticleViewListener {
        void onGalleryClicked(View view, AssetGallery gallery, long assetId, boolean brandedContent, Content brandedContentSponsor);

        void onShareClicked(View view, Article article);

        void onVideoClicked(View view, Video video, Article article);

        void onVrVideoClicked(View view, VrVideo vrVideo);

        void onNativeAdClicked(boolean isBrandedContent, long assetId, String assetTitle);

        void onImageClicked(View view, Image image);

        void onAdCollapse();

        void onVideoPlaylistClicked(View view, VideoPlaylist playlist, List<String> tags);

        void onOembedClicked(View view, Oembed oembed, String originatingSection);

        void onSpikeClicked(View view, Oembed oembed, long brandedContentSpikeIndex);
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * A static nested class holding only a WeakReference, so a pending response does not keep the
     * adapter reachable; callbacks that arrive after the adapter is collected do nothing.
     */
    private static class TaboolaRecommendationRetrievalListener implements ContentRetrievalListener<TaboolaRecommendation> {
        private WeakReference<ArticleAdapter> ref;
        RecommendedContentTemplate view;

        public TaboolaRecommendationRetrievalListener(ArticleAdapter context, RecommendedContentTemplate view) {
            ref = new WeakReference<>(context);
            this.view = view;
        }

        @Override
        public void onResponse(TaboolaRecommendation response) {
            // A null response goes through onError, which removes the recommended-content slot.
            if (response == null) {
                onError(null);
                return;
            }

            ArticleAdapter adapter = ref.get();
            if (adapter != null) {
                // Only the first real session is stored: once taboolaSession holds anything other
                // than init (ignoring case), later responses leave it unchanged.
                taboolaSession = "init".equalsIgnoreCase(taboolaSession) ? response.getSession() : taboolaSession;
                adapter.setRecommendedContentData(response, view);
            }
        }

        @Override
        public void onError(Exception e) {
            ArticleAdapter adapter = ref.get();
            if (adapter != null) {
                adapter.removeRecommendedContent();
            }
        }
    }

    protected static class FeedbackTextViewHolder extends RecyclerView.ViewHolder {
        protected TextView shareFeedbackText;

        FeedbackTextViewHolder(@NonNull View view) {
            super(view);
            shareFeedbackText = view.findViewById(R.id.share_feedback_text);
        }
    }

    /**
     * Handles a feedback tap in three steps: it starts the intent from Utils.getFeedbackIntent,
     * makes later taps on the text open settings, and one second later swaps the text for the
     * thank-you message.
     */
    protected static class OnFeedbackClickListener implements View.OnClickListener {
        private WeakReference<ArticleAdapter> ref;
        private FeedbackTextViewHolder viewHolder;
        private long articleId;
        private ArticleAdapter articleAdapter;

        public OnFeedbackClickListener(ArticleAdapter context, FeedbackTextViewHolder viewHolder, long articleId) {
            this.ref = new WeakReference<>(context);
            this.viewHolder = viewHolder;
            this.articleId = articleId;
        }

        @Override
        public void onClick(View v) {
            // The text swap waits 1000 ms and is skipped if the adapter has been collected by
            // then; the articleAdapter field only holds the dereferenced value.
            viewHolder.shareFeedbackText.postDelayed(() -> {
                articleAdapter = ref.get();
                if (articleAdapter == null) {
                    return;
                }

                viewHolder.shareFeedbackText.setText(FrontUtils.getFeedbackSpannable(v.getContext(), R.string.feedback_text_thank_you_text));
            }, 1000);
            viewHolder.shareFeedbackText.setOnClickListener(view -> FrontUtils.launchSettingsFromAssetFeedback(view.getContext()));

            Intent intent = Utils.getFeedbackIntent(v.getContext(), articleId);
            v.getContext().startActivity(intent);
        }
    }

    /**
     * An inner class, so it can read the outer adapter's article, onTopicFollowListener and
     * originatingSection. Registering updateView with the item lets the item ask this holder to
     * rebuild its topic list.
     */
    protected class FeaturedTopicsArticleViewHolder extends RecyclerView.ViewHolder {

        RecyclerView featuredTopicsRecyclerView;
        PhoneArticleViewModel.FeaturedTopicsItem item;
        FeaturedTopicsArticleViewHolder(@NonNull View itemView, PhoneArticleViewModel.FeaturedTopicsItem item) {
            super(itemView);
            this.item = item;
            this.featuredTopicsRecyclerView = itemView.findViewById(R.id.topics_view);
            this.featuredTopicsRecyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            this.item.setTopicsModuleInterface(this::updateView);
            TextView titleTextView = itemView.findViewById(R.id.topics_title);

            FeaturedTopicsConfig featuredTopicsConfig = TopicsUtilsKt.getFeaturedTopicsConfig(itemView.getContext(), article);
            if (featuredTopicsConfig != null) {
                titleTextView.setText(featuredTopicsConfig.getFeaturedTopicsArticleModuleTitle());
            }

            // onTopicFollowListener is captured when this adapter is built.
            // setOnTopicFollowListener therefore only takes effect for holders created afterwards,
            // or at the next updateView.
            FeaturedTopicsAdapter featuredTopicsAdapter = new FeaturedTopicsAdapter(itemView.getContext(), item, onTopicFollowListener, originatingSection);
            this.featuredTopicsRecyclerView.setAdapter(featuredTopicsAdapter);
        }

        /**
         * Detaching the old adapter and attaching a fresh FeaturedTopicsAdapter makes the
         * horizontal list rebind every topic from the item's current data.
         */
        public void updateView() {
            this.featuredTopicsRecyclerView.setAdapter(null);
            FeaturedTopicsAdapter newAdapter = new FeaturedTopicsAdapter(itemView.getContext(), item, onTopicFollowListener, originatingSection);
            this.featuredTopicsRecyclerView.setAdapter(newAdapter);
        }
    }

    public void setOnTopicFollowListener(ManageFollowTopicsActivity.OnTopicFollowListener listener ) {
        this.onTopicFollowListener = listener;
    }

}
