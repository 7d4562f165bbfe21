/*
 * Turns an article's view model items into RecyclerView rows for phone layouts, choosing a view
 * holder by each item's numeric view type. Each row is built and filled with its content when the
 * holder is created, from the item at the index passed to onCreateViewHolder. onBindViewHolder
 * only resizes ad rows, wires related-content clicks and refreshes featured topics. Ads are
 * requested through DfpAdRetriever, and an AdRequestListener caches each retrieved ad view by
 * position, flips the item's hide flag and calls notifyItemChanged so binding re-sizes the row.
 * Gallery slides load asynchronously through GallerySlidesRetriever. Recommendation results fill
 * consecutive recommended items, and removeRecommendedContent drops the five-item block that
 * starts at the recommendations header.
 */
package com.alravik.android.news.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alravik.android.ads.AdParams;
import com.alravik.android.ads.AdUtility;
import com.alravik.android.ads.DfpAdRetriever;
import com.alravik.android.ads.TransitionalItemProvider;
import com.alravik.android.ads.entities.AdConfiguration;
import com.alravik.android.content.CancelableRequest;
import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.ContentRetriever;
import com.alravik.android.content.news.articles.ContentApiKt;
import com.alravik.android.content.news.articles.entities.Article;
import com.alravik.android.content.news.articles.entities.Asset;
import com.alravik.android.content.news.articles.entities.AssetGallery;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.news.articles.entities.Image;
import com.alravik.android.content.news.articles.entities.Oembed;
import com.alravik.android.content.news.articles.entities.PullQuote;
import com.alravik.android.content.news.articles.entities.TaboolaRecommendation;
import com.alravik.android.content.news.articles.entities.Video;
import com.alravik.android.content.news.articles.entities.VideoPlaylist;
import com.alravik.android.content.news.articles.entities.VrVideo;
import com.alravik.android.content.news.articles.impl.PromoImpl;
import com.alravik.android.content.ui.FlexGlideImageView;
import com.alravik.android.news.R;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.entities.appconfig.LocalPropertiesConfiguration;
import com.alravik.android.news.entities.appconfig.LocalProperty;
import com.alravik.android.news.staticvalues.Themes;
import com.alravik.android.news.ui.view.BylineTimestampTextView;
import com.alravik.android.news.ui.view.HideAdDialogView;
import com.alravik.android.news.ui.view.IconButton;
import com.alravik.android.news.ui.view.InlineViewPager;
import com.alravik.android.news.ui.view.PaywallView;
import com.alravik.android.news.ui.view.PaywallViewBlocking;
import com.alravik.android.news.ui.view.RecommendedContentTemplate;
import com.alravik.android.news.ui.view.RecommendedContentView;
import com.alravik.android.news.ui.view.RelatedContentView;
import com.alravik.android.news.ui.view.model.ArticleViewModel;
import com.alravik.android.news.ui.view.model.PhoneArticleViewModel;
import com.alravik.android.news.ui.view.natives.ArticleBodyParagraphView;
import com.alravik.android.news.ui.view.natives.ArticleImageView;
import com.alravik.android.news.ui.view.natives.AssetCaptionTextView;
import com.alravik.android.news.ui.view.natives.OembedView;
import com.alravik.android.news.ui.view.natives.RelatedTagsView;
import com.alravik.android.news.utils.AdFreeAccessUtility;
import com.alravik.android.news.utils.AnalyticsUtility;
import com.alravik.android.news.utils.ApiEnvironmentManager;
import com.alravik.android.news.utils.FrontUtils;
import com.alravik.android.news.utils.PreferencesManager;
import com.alravik.android.news.utils.UtilNews;
import com.alravik.android.news.utils.Utils;
import com.alravik.android.utils.Network;
import com.alravik.news.local.contentaccess.ContentAccessManager;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.tweetui.TweetUtils;
import com.twitter.sdk.android.tweetui.TweetView;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Relies on state inherited from ArticleAdapter, including viewModel, article,
 * articleViewListener, adConfig, fireflyConfig and the lists that collect requests, retrievers and
 * ad listeners.
 */
public class PhoneArticleAdapter extends ArticleAdapter {
    private LayoutInflater inflater;
    /**
     * html text span cache.
     */
    private SparseArray<Spannable> cachedHtmlTextSpans;

    // ad views already retrieved, keyed by adapter position
    private SparseArray<View> positionToAdViewMap;

    /**
     * Swaps in a PhoneArticleViewModel built from the article and related content, then resolves
     * the article text size from the stored theme before any text rows are created. The span cache
     * and the ad view cache start empty and fill as rows are created or ads arrive.
     */
    public PhoneArticleAdapter(Context context, Article article, List<Content> relatedContentList,
                               boolean includeRecirc, boolean isLocalContent, String originatingSection,
                               String frontAssignment) {
        super(context, article, originatingSection, frontAssignment);
        viewModel = new PhoneArticleViewModel(article, relatedContentList, context, includeRecirc, isLocalContent);
        inflater = LayoutInflater.from(context);
        cachedHtmlTextSpans = new SparseArray<>();
        String currentThemeStr = PreferencesManager.getThemeString(context);
        // Falls back to the default theme only when no theme string is stored. Themes.valueOf
        // throws IllegalArgumentException for a stored string that matches no enum constant.
        Themes currentTheme = currentThemeStr != null ? Themes.valueOf(currentThemeStr)
                : Themes.getDefaultTheme();
        articleTextSizeFromTheme = currentTheme.getArticleTextSize(context);
        // -1 means no related item has been clicked yet. The related-content click listener set in
        // onBindViewHolder overwrites it.
        relatedClickedPos = -1;
        positionToAdViewMap = new SparseArray<>();
    }

    /**
     * Only ad rows (types 7, 101, 102), related content (9) and featured topics (21) do anything
     * here. Every other type is fully populated in onCreateViewHolder, so rebinding it changes
     * nothing.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ArticleViewModel.ArticleItem articleItem = viewModel.getArticleItems().get(position);
        switch (articleItem.getItemViewType()) {
            case 7: // branded content ad
            case 101: // ad
            case 102: // ad
                if (holder instanceof AdViewHolder) {
                    AdViewHolder adViewHolder = (AdViewHolder) holder;
                    ArticleViewModel.AdItem adItem = (ArticleViewModel.AdItem) articleItem;

                    // The hide flag is set by collapseAd or onAdNotRetrieved. The row shrinks to 1
                    // pixel with zero margins instead of being removed, so the item stays in the
                    // list and the positions stored in positionToAdViewMap and in the listeners
                    // stay valid.
                    if (adItem.isHideAdView()) {
                        adViewHolder.adView.getLayoutParams().height = 1;
                        adViewHolder.itemView.getLayoutParams().height = 1;
                        setAdViewHolderMargins(adViewHolder, 0f);
                    } else {
                        // Restores full size and margins when an ad arrives after the row was
                        // collapsed. For example, onAdNotRetrieved hides the row, a later
                        // onAdRetrieved clears the flag and calls notifyItemChanged, and this
                        // branch expands the row again.
                        adViewHolder.adView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        adViewHolder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        setAdViewHolderMargins(adViewHolder, adViewHolder.itemView.getResources().getDimension(R.dimen.article_margin));
                    }

                    // The ad container may be missing from the inflated layout, so the null case
                    // falls back to the plain configuration below.
                    ViewGroup parentView = adViewHolder.itemView.findViewById(R.id.adViewContainer);
                    if(parentView != null) {
                        // The container's first child must be a PublisherAdView, or this cast
                        // throws ClassCastException. It is null while no ad has been added yet.
                        final PublisherAdView childAd = (PublisherAdView)parentView.getChildAt(0);
                        // An ad taller than it is wide, such as a 300x600 size, gets the
                        // configureParamount treatment. Any other size, including a 320x50 banner,
                        // uses configure, with the branded flag set only for view type 7.
                        if (childAd != null && childAd.getAdSize().getHeight() > childAd.getAdSize().getWidth()) {
                            HideAdDialogView.configureParamount(adViewHolder.itemView, "article");
                        }else {
                            HideAdDialogView.configure(adViewHolder.itemView, "article", adItem.isHideAdView(),
                                    7 == articleItem.getItemViewType());
                        }
                    } else {
                        HideAdDialogView.configure(adViewHolder.itemView, "article", adItem.isHideAdView(),
                                7 == articleItem.getItemViewType());
                    }


                }
                break;
            case 9: // related content
                if (holder.itemView instanceof RelatedContentView) {
                    ((RelatedContentView) holder.itemView).setClickListener(new RelatedContentView.RelatedContentClickListener() {
                        @Override
                        public void clicked(int clickedPosition) {
                            // Maps the view's clicked index onto the adapter list by counting back
                            // five items from the end. With 40 items and clickedPosition 2, this
                            // stores 37.
                            relatedClickedPos = viewModel.getArticleItems().size() - 5 + clickedPosition;
                        }
                    });
                }
                break;
            case 21: // featured topics
                // The cast is unchecked. It holds because onCreateViewHolder always builds a
                // FeaturedTopicsArticleViewHolder for type 21.
                FeaturedTopicsArticleViewHolder featured = (FeaturedTopicsArticleViewHolder) holder;
                featured.updateView();
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int position) {
        final Context context = parent.getContext();
        ArticleViewModel.ArticleItem item = viewModel.getArticleItems().get(position);
        switch (item.getItemViewType()) {
            case 3: // video
                VideoViewHolder videoViewHolder = new VideoViewHolder(
                        inflater.inflate(R.layout.nativearticle_video, parent, false));
                // The view model must pair type 3 with an AssetItem whose asset is a Video,
                // otherwise this cast throws ClassCastException.
                final Video video = (Video) ((PhoneArticleViewModel.AssetItem) item).getAsset();
                videoViewHolder.videoThumb.setImageUrl(video.getVideostill());
                videoViewHolder.videoThumb.setDegradation(0.7f);
                videoViewHolder.videoThumb.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        articleViewListener.onVideoClicked(v, video, article);
                    }
                });
                // The overlay label reads "Play | " followed by the length as formatted by
                // Utils.formatVideoLength.
                videoViewHolder.auxInfo.setData(videoViewHolder.itemView.getResources()
                        .getDrawable(R.drawable.ic_video_white), "Play | " + Utils.formatVideoLength(video.getLength()));

                // The accessibility description uses Utils.getTalkbackTime, separate from the
                // on-screen length format.
                videoViewHolder.videoThumb.setContentDescription("Video with " + video.getTitle() +
                        " length " + Utils.getTalkbackTime(video.getLength()));
                videoViewHolder.videoDescription.setText(video.getShortDescription());
                videoViewHolder.videoTitle.setText(video.getTitle());
                return videoViewHolder;
            case 2: // oembed
                final OembedView oembedView = new OembedView(parent.getContext());
                final Oembed oembed = (Oembed) ((PhoneArticleViewModel.AssetItem) item).getAsset();

                // Only a provider equal to "twitter", ignoring case, whose URL yields a nonzero id
                // takes the tweet path. Other providers, and tweets whose id parses to 0, fall
                // through to the generic oembed view below. The provider must be non-null, since
                // equalsIgnoreCase is called on it.
                if (oembed.getProvider().equalsIgnoreCase("twitter")) {
                    final FrameLayout twitterFrame = new FrameLayout(parent.getContext());
                    // Article margin dimensions are used as padding here because the frame, not
                    // the TweetView, is the row's root view.
                    int side = (int) parent.getResources().getDimension(R.dimen.article_margin);
                    int topBottom = (int) parent.getResources().getDimension(R.dimen.article_asset_vertical_margin);
                    twitterFrame.setPadding(side, topBottom, side, topBottom);
                    // The code treats 0 as an unparsable id.
                    long tweetId = UtilNews.parseArticleId(oembed.getUrl());
                    if (tweetId != 0) {
                        // The tweet loads asynchronously, and the frame is returned empty straight
                        // away. On success a TweetView is added to it. On failure the prepared
                        // oembedView is added instead as a fallback, so the row ends up showing
                        // exactly one of the two.
                        TweetUtils.loadTweet(tweetId, new Callback<Tweet>() {
                            @Override
                            public void success(Result<Tweet> result) {
                                TweetView tv = new TweetView(twitterFrame.getContext(), result.data);
                                twitterFrame.addView(tv);
                            }

                            @Override
                            public void failure(TwitterException exception) {
                                oembedView.setArticleViewListener(articleViewListener);
                                oembedView.setData(oembed);
                                twitterFrame.addView(oembedView);
                            }
                        });
                        return new OembedViewHolder(twitterFrame);
                    }
                }
                // Non-twitter embeds, and twitter embeds with no usable id, render directly as an
                // OembedView.
                oembedView.setArticleViewListener(articleViewListener);
                oembedView.setData(oembed);
                return new OembedViewHolder(oembedView);
            case 104: // image
                final Image image = (Image) ((PhoneArticleViewModel.AssetItem) item).getAsset();
                ArticleImageView imgView = new ArticleImageView(parent.getContext());

                // The view is created in code without a parent, so RecyclerView layout params are
                // set explicitly to make it full width and as tall as its content.
                imgView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                imgView.setData(image);
                imgView.setContentDescription("Image");
                imgView.setImageClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        articleViewListener.onImageClicked(v, image);
                    }
                });

                // When this image is the article's lead asset (leadAssetId, inherited from
                // ArticleAdapter), the caption is hidden and only the credit is shown.
                if (image.getId() == leadAssetId) {
                    imgView.hideCaption();
                    imgView.displayImageCredit();
                }
                return new ViewHolder(imgView);
            case 105: // pull quote
                PullQuoteViewHolder pullQuoteViewHolder = new PullQuoteViewHolder(inflater.inflate(R.layout.nativearticle_pullquote, parent, false));
                PullQuote pullQuote = (PullQuote) ((PhoneArticleViewModel.AssetItem) item).getAsset();
                pullQuoteViewHolder.tvBlurb.setText(pullQuote.getPullQuote());
                // Prefixes the attribution with a dash, so an attribution of "Staff" becomes
                // "-Staff".
                pullQuoteViewHolder.tvByline.setText(String.format("-%s", pullQuote.getAttribution()));
                return pullQuoteViewHolder;
            case 106: // web view
                WebViewHolder webViewHolder = new WebViewHolder(inflater.inflate(R.layout.nativearticle_webview, parent, false));
                PhoneArticleViewModel.TextItem textItem = (PhoneArticleViewModel.TextItem) item;
                // A transparent background lets the row's themed background show through behind
                // the HTML.
                webViewHolder.webView.setBackgroundColor(Color.TRANSPARENT);
                // The night-mode preference is read on each creation and passed into the HTML
                // wrapper.
                String htmlText = Utils.wrapContentWithHtmlTag(textItem.getText(), PreferencesManager.getNightModeEnabled(context));
                // With a null base URL, relative links in the HTML have no origin to resolve
                // against.
                webViewHolder.webView.loadDataWithBaseURL(null, htmlText, "text/html", "utf-8", null);
                return webViewHolder;
            case 16: // text
            case 103: // text
                // use a cache to remember if html in the text has been processed yet
                TextViewHolder textViewHolder = new TextViewHolder(inflater.inflate(R.layout.fragment_articles_body_paragraph_text_view, parent, false));
                // Spans are cached by adapter position. The first creation for a position parses
                // the HTML and stores the result. Later creations for the same position reuse the
                // stored Spannable instead of parsing again. Both paths apply the theme's text
                // size.
                Spannable spans = cachedHtmlTextSpans.get(position);
                if (spans == null) {
                        PhoneArticleViewModel.TextItem textItemText = (PhoneArticleViewModel.TextItem) item;
                        textViewHolder.articleBodyParagraphView.setTextFromHtml(textItemText.getText());
                        spans = textViewHolder.articleBodyParagraphView.getSpannable();
                        textViewHolder.articleBodyParagraphView.setTextSize(articleTextSizeFromTheme);
                        cachedHtmlTextSpans.put(position, spans);
                } else {
                        textViewHolder.articleBodyParagraphView.setTextSize(articleTextSizeFromTheme);
                        textViewHolder.articleBodyParagraphView.setText(spans);
                }
                return textViewHolder;
            case 4: // gallery
                GalleryViewHolder galleryViewHolder = new GalleryViewHolder(inflater.inflate(R.layout.article_gallery_asset, parent, false));
                final AssetGallery assetGallery = (AssetGallery) ((PhoneArticleViewModel.AssetItem) item).getAsset();
                galleryViewHolder.inlineViewPager.setContentDescription("Gallery");
                galleryViewHolder.title.setText(assetGallery.getTitle());

                // The gallery's slides are fetched with PREFER_FRESH. GallerySlidesRetriever fills
                // the pager in this holder when the response arrives, which can happen after the
                // holder has been returned.
                CancelableRequest request = ContentApiKt.populateContent(ApiEnvironmentManager.isProduction(parent.getContext()),
                        assetGallery, assetGallery.getSiteCode(), ContentRetriever.CachePolicy.PREFER_FRESH,
                        new GallerySlidesRetriever(this, assetGallery, galleryViewHolder, article));

                // The request is kept in the inherited activeRequests list, so it can still be
                // reached after this method returns.
                activeRequests.add(request);

                return galleryViewHolder;
            case 6: // 360 video
                // Same layout and holder as a plain video. The differences are that clicks go to
                // onVrVideoClicked without the article, and the accessibility text is prefixed
                // "360 Video".
                final VideoViewHolder vrVideoViewHolder = new VideoViewHolder(
                        inflater.inflate(R.layout.nativearticle_video, parent, false));
                final VrVideo vrVideo = (VrVideo) ((PhoneArticleViewModel.AssetItem) item).getAsset();
                vrVideoViewHolder.videoThumb.setImageUrl(vrVideo.getVideostill());
                vrVideoViewHolder.videoThumb.setDegradation(0.7f);
                vrVideoViewHolder.videoThumb.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        articleViewListener.onVrVideoClicked(v, vrVideo);
                    }
                });
                vrVideoViewHolder.auxInfo.setData(vrVideoViewHolder.itemView.getResources()
                        .getDrawable(R.drawable.ic_video_white), "Play | " + Utils.formatVideoLength(vrVideo.getLength()));
                vrVideoViewHolder.videoDescription.setText(vrVideo.getShortDescription());
                vrVideoViewHolder.videoTitle.setText(vrVideo.getTitle());
                vrVideoViewHolder.videoThumb.setContentDescription("360 Video " +
                        vrVideo.getTitle() + " with length " + Utils.getTalkbackTime(vrVideo.getLength()));
                return vrVideoViewHolder;
            case 5: // video playlist
                final VideoViewHolder videoCollectionViewHolder = new VideoViewHolder(
                        inflater.inflate(R.layout.nativearticle_video, parent, false));
                final VideoPlaylist playlist = (VideoPlaylist) ((PhoneArticleViewModel.AssetItem) item).getAsset();
                String imgUrl = playlist.getImageUrl();
                // When the playlist has no image of its own, the thumbnail falls back to the first
                // video's still, and that entry must be a Video. With no image and no videos, the
                // URL stays null.
                if (imgUrl == null && playlist.getAssetVideos().size() > 0) {
                    imgUrl = ((Video) playlist.getAssetVideos().get(0)).getVideostill();
                }
                videoCollectionViewHolder.videoThumb.setImageUrl(imgUrl);
                videoCollectionViewHolder.videoThumb.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        articleViewListener.onVideoPlaylistClicked(v, playlist, article.getExclusions());
                    }
                });

                // The label shows only the video count. For example, a playlist of 3 videos shows
                // "3 Videos".
                videoCollectionViewHolder.auxInfo.setData(videoCollectionViewHolder.itemView.getResources()
                        .getDrawable(R.drawable.ic_video_white), String.format("%s Videos", playlist.getAssetVideos().size()));

                videoCollectionViewHolder.videoThumb.setContentDescription("Video Playlist " +
                        playlist.getAssetVideos().size() + " videos");
                videoCollectionViewHolder.videoDescription.setText(playlist.getDescription());
                videoCollectionViewHolder.videoTitle.setText(playlist.getTitle());
                return videoCollectionViewHolder;
            case 17: // taboola recommendations header
                View recommendationsHeaderView = LayoutInflater.from(context)
                        .inflate(R.layout.recommended_articles_header_view, parent, false);
                ViewHolder recommendationsHeaderViewHolder = new ViewHolder(recommendationsHeaderView);

                recommendationsHeaderView.findViewById(R.id.sponsoredLinksByTaboola).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the Taboola attribution opens its page in whatever app handles
                        // ACTION_VIEW for that URL.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://popup.taboola.com/"));
                        context.startActivity(intent);
                    }
                });

                // Creating the header row is what starts the recommendations request, using the
                // inherited size constants, the "text" type and the inherited adId.
                requestTaboolaRecommendations(String.valueOf(RECOMMENDED_WIDTH_PX), String.valueOf(RECOMMENDED_HEIGHT_PX),
                        "text", adId, context, null);

                return recommendationsHeaderViewHolder;
            case 7: // branded content ad
                AdViewHolder brandedAdViewHolder = new AdViewHolder(inflater.inflate(R.layout.nativearticle_ad_branded_spike, parent, false));
                // When the article itself is branded content (inherited isBrandedContent), the ad
                // frame is hidden and no ad is requested.
                if (!isBrandedContent) {
                    ArticleViewModel.AdItem brandedAdItem = (ArticleViewModel.AdItem) item;
                    // An ad view already retrieved for this position is reused rather than
                    // requested again. It is first detached from its old parent, because Android
                    // throws IllegalStateException when a view that already has a parent is added
                    // elsewhere.
                    if (positionToAdViewMap.get(position) != null) { //ad view was cached so reuse it
                        View view = positionToAdViewMap.get(position);
                        if (view.getParent() != null) {
                            ((ViewGroup) view.getParent()).removeView(view);
                        }
                        brandedAdViewHolder.adView.addView(view);
                    } else { //ad view is not cached, so re-request it
                        // The final true marks the request as branded content.
                        requestAd(brandedAdItem.getAdPositionName(), brandedAdItem.getBottomAdCount(), brandedAdViewHolder, position, true);
                    }
                } else {
                    brandedAdViewHolder.adView.setVisibility(View.GONE);
                }
                return brandedAdViewHolder;
            case 101: // ad
            case 102: // ad
                AdViewHolder adViewHolder = new AdViewHolder(inflater.inflate(R.layout.nativearticle_ad, parent, false));
                ArticleViewModel.AdItem adItem = (ArticleViewModel.AdItem) item;
                // Same reuse-or-request logic as the branded ad, using the standard ad layout and
                // a non-branded request.
                if (positionToAdViewMap.get(position) != null) { //ad view was cached so reuse it
                    View view = positionToAdViewMap.get(position);
                    if (view.getParent() != null) {
                        ((ViewGroup) view.getParent()).removeView(view);
                    }
                    adViewHolder.adView.addView(view);
                } else {  //ad view is not cached, so re-request it
                    requestAd(adItem.getAdPositionName(), adItem.getBottomAdCount(), adViewHolder, position, false);
                }
                return adViewHolder;
            case 8: // related content header
                // Offline, the header becomes an empty View, matching the empty related-content
                // and recommended rows.
                if (!Network.isNetworkAvailable(context)) {
                    return new ViewHolder(new View(parent.getContext()));
                }
                View headerView = LayoutInflater.from(context)
                        .inflate(R.layout.related_articles_header_view, parent, false);
                TextView headerTxt = (TextView) headerView.findViewById(R.id.heading_title);
                // The publication name from the app configuration is upper-cased and inserted into
                // the heading format string.
                headerTxt.setText(context.getString(R.string.article_recirc_module_heading_format,
                        ApplicationConfiguration.getAppConfig(context).getPublicationName().toUpperCase()));
                return new ViewHolder(headerView);
            case 9: // related content
                if (!Network.isNetworkAvailable(context)) {
                    return new ViewHolder(new View(parent.getContext()));
                }
                RelatedContentView relatedContentView = new RelatedContentView(parent.getContext());
                relatedContentView.setCurrentSection(article.getSection());
                ArticleViewModel.RelatedContentItem relatedContentItem = (ArticleViewModel.RelatedContentItem) item;
                // Related content of type TEXT or EXTERNAL_URL is cast to Article; any other
                // content type is cast to Asset. The item's position is passed through with either
                // cast.
                if (!relatedContentItem.getRelatedContent().getContentType().equals(Content.ContentType.TEXT)
                        && !relatedContentItem.getRelatedContent().getContentType().equals(Content.ContentType.EXTERNAL_URL)) {
                    relatedContentView.setAsset((Asset) relatedContentItem.getRelatedContent(), relatedContentItem.getPosition());
                } else {
                    relatedContentView.setArticle((Article) relatedContentItem.getRelatedContent(), relatedContentItem.getPosition());
                }
                return new ViewHolder(relatedContentView);
            case 11: // sponsor disclaimer
                SponsorDisclaimerViewHolder sponsorDisclaimerViewHolder = new SponsorDisclaimerViewHolder(inflater
                        .inflate(R.layout.article_body_sponsor_disclaimer_text_view, parent, false));
                sponsorDisclaimerViewHolder.sponsorText.setText(context.getString(R.string.articleSponsorDisclaimerBottom));
                return sponsorDisclaimerViewHolder;
            case 12: // blocking paywall
                PaywallViewBlocking paywallViewBlocking = new PaywallViewBlocking(context);
                ArticleViewModel.BlockingPaywallItem blockingPaywallItem = (ArticleViewModel.BlockingPaywallItem) item;
                String hiddenParagraphValue = blockingPaywallItem.getHiddenParagraphValue();
                boolean premiumBlock = blockingPaywallItem.isPremiumBlock();
                // The blocking paywall model combines the hidden paragraph text, the inherited
                // fireflyConfig, the current login state and the "articlesnippet" label.
                PaywallViewBlocking.ViewModel blockingViewModel = PaywallViewBlocking.ViewModel.Mapper.map(
                        hiddenParagraphValue, fireflyConfig, ContentAccessManager.isLoggedIn(context),
                        "articlesnippet", premiumBlock, context);
                paywallViewBlocking.setData(blockingViewModel);
                paywallViewBlocking.setInteractionHandler(paywallInteractionListener);
                return new ViewHolder(paywallViewBlocking);
            case 13: // free article promo
                PaywallView paywallView = new PaywallView(context);
                // The promo card uses the "freearticlepromocard" label with fixed flags true and
                // false.
                com.alravik.android.news.ui.view.PaywallView.ViewModel paywallViewModel = PaywallView.ViewModel.Mapper.map(fireflyConfig,
                        ContentAccessManager.isLoggedIn(context), "freearticlepromocard", true, false, context);
                paywallView.setData(paywallViewModel);
                paywallView.setInteractionHandler(paywallInteractionListener);
                return new ViewHolder(paywallView);
            case 14: // bottom timestamp
                // A null result hides the timestamp view. Otherwise, elements 0 and 1 of the array
                // are passed to the view.
                String[] timeStamp = Utils.getArticleTimestampBottom(article.getDateCreated(), article.getDateModified());
                BottomTimestampViewHolder bottomTimestampViewHolder = new BottomTimestampViewHolder(inflater.inflate(R.layout.article_bottom_timestamp, parent, false));
                if (timeStamp != null) {
                    bottomTimestampViewHolder.txtArticleTimestamp.setStrings(timeStamp[0], timeStamp[1]);
                    bottomTimestampViewHolder.txtArticleTimestamp.setVisibility(View.VISIBLE);
                } else {
                    bottomTimestampViewHolder.txtArticleTimestamp.setVisibility(View.GONE);
                }
                return bottomTimestampViewHolder;
            case 20: // local content ribbon
                // Looks up a local property by the article's site id. An article from a site with
                // no configured property gets an empty row.
                final LocalProperty localProperty = LocalPropertiesConfiguration.getLocalPropsConfig(context)
                        .getLocalPropertyById(article.getSiteId());

                if (localProperty == null) {
                    return new ViewHolder(new View(parent.getContext()));
                }
                View localRibbon = LayoutInflater.from(context)
                        .inflate(R.layout.local_content_ribbon, parent, false);
                TextView txtLocalRibbon = localRibbon.findViewById(R.id.local_content_ribbon_text);
                // Only the trailing "<publication name> app" part of the message is underlined.
                txtLocalRibbon.setText(FrontUtils.getUnderlinedSpannable(context, context.getString(R.string.for_more_local_stores_download) + " " +
                        localProperty.getPublicationName() + " app", localProperty.getPublicationName() + " app", R.color.white));
                localRibbon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsUtility.trackNearbyNewsMoreStoriesArticle(context);
                        //if package is installed, open package otherwise take to store
                        //if there's no packageId, don't do anything
                        String packageId = localProperty.getAppId();
                        // The analytics event is tracked before this check, so taps count even
                        // when there is no app id to open.
                        if (packageId == null || packageId.isEmpty()) {
                            return;
                        }
                        // Opens the installed app when the package manager has a launch intent for
                        // it. Otherwise it builds a market link for the same package id.
                        Intent localIntent = context.getPackageManager().getLaunchIntentForPackage(packageId);
                        if (localIntent == null) {
                            Uri uri = Uri.parse("market://details?id=" + packageId);
                            localIntent = new Intent(Intent.ACTION_VIEW, uri);
                        }
                        try {
                            context.startActivity(localIntent);
                        } catch (ActivityNotFoundException ignored) {
                            // Neither the app nor a store is available; nothing to open.
                        }
                    }
                });
                return new ViewHolder(localRibbon);
            case 21: // featured topics
                FeaturedTopicsArticleViewHolder featuredViewHolder = new FeaturedTopicsArticleViewHolder(inflater
                        .inflate(R.layout.topics_article_view, parent, false), (PhoneArticleViewModel.FeaturedTopicsItem) item);
                return featuredViewHolder;

            case 10: // related tags
                View tagView = LayoutInflater.from(context)
                        .inflate(R.layout.related_tags_view, parent, false);
                // The tags combine the article's related tags with the user's followed topics. An
                // empty result hides the view, but the row still occupies a position.
                RelatedTagsView relatedTagsView = (RelatedTagsView) tagView.findViewById(R.id.related_tags_view);
                relatedTagsView.setTags(UtilNews.getRelatedAndFollowedTags(article, PreferencesManager.getFollowedTopicsList(context)));
                if (relatedTagsView.isEmpty()) {
                    tagView.setVisibility(View.GONE);
                }
                return new ViewHolder(tagView);
            case 19: // feedback text
                FeedbackTextViewHolder feedbackTextViewHolder = new FeedbackTextViewHolder(inflater
                        .inflate(R.layout.feedback_text, parent, false));
                feedbackTextViewHolder.shareFeedbackText.setText(FrontUtils.getFeedbackSpannable(context, R.string.feedback_text), TextView.BufferType.SPANNABLE);
                // The click listener receives this adapter, the holder and the article id.
                feedbackTextViewHolder.shareFeedbackText.setOnClickListener(new OnFeedbackClickListener(this, feedbackTextViewHolder, viewModel.getArticleId()));
                return feedbackTextViewHolder;
            case 15: // share button
                View btnShare = inflater.inflate(R.layout.nativearticle_sharebutton, parent, false);
                ShareButtonViewHolder shareButtonViewHolder = new ShareButtonViewHolder(btnShare);
                shareButtonViewHolder.btnShare.setContentDescription("Share Button");
                shareButtonViewHolder.btnShare.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        articleViewListener.onShareClicked(v, article);
                    }
                });
                return shareButtonViewHolder;
            case 18: // recommended content
                if (!Network.isNetworkAvailable(context)) {
                    return new ViewHolder(new View(parent.getContext()));
                }
                // The RecommendedContentView is owned by the item, not inflated here, so
                // setRecommendedContentData can fill the same instance later through the item.
                RecommendedContentView recommendedContentView = item.getRecommendedContentView();
                return new ViewHolder(recommendedContentView);
        }
        // Reached for any view type that has no case above.
        return new ViewHolder(new View(parent.getContext()));
    }

    /**
     * Bound to one adapter position when requestAd creates it. collapseAd ignores its own position
     * argument and uses that stored position.
     */
    private class NativeAdInteractionListener extends AdUtility.AdInteractionListener {
        private int adapterPosition = -1;

        public NativeAdInteractionListener(int position) {
            this.adapterPosition = position;
        }

        @Override
        public void onBrandedContentAdClicked(boolean isFromThirdParty, long id, String url) {
            if (articleViewListener != null) {
                articleViewListener.onNativeAdClicked(isFromThirdParty, id, url);
            }
        }

        /**
         * Collapses the ad view by setting the flag in its ArticleItem to hide the ad view.
         */
        @Override
        public void collapseAd(int position) {
            // Positions below zero are never collapsed. The default of -1 is replaced by the
            // constructor.
            if (adapterPosition >= 0) {
                ArticleViewModel.ArticleItem item = viewModel.getArticleItems().get(adapterPosition);

                if (item instanceof ArticleViewModel.AdItem) {
                    ArticleViewModel.AdItem adItem = (ArticleViewModel.AdItem) item;
                    adItem.setHideAdView(true);
                    // The item was already mutated in place, so writing it back stores the same
                    // reference.
                    viewModel.getArticleItems().set(adapterPosition, item);
                }

                // Triggers onBindViewHolder, which sees the hide flag and shrinks the row to 1
                // pixel.
                notifyItemChanged(adapterPosition);
            }
        }
    }

    @Override
    public void setRecommendedContentData(TaboolaRecommendation data, RecommendedContentTemplate recommendedContentTemplate) {
        int position = -1;
        for (ArticleViewModel.ArticleItem item : getViewModel().getArticleItems()) {
            if (item.getItemViewType() == 18) {
                // indexOf returns the first matching index, which is the item just found when the
                // same item does not appear earlier in the list.
                position = getViewModel().getArticleItems().indexOf(item);
                break;
            }
        }

        if (position != -1) {
            for (int i = 0; i < data.getAssets().size() && i < 4; i++) {
                // Each asset is cast to TaboolaAsset, so the list must hold only that type.
                TaboolaRecommendation.TaboolaAsset recommendation = (TaboolaRecommendation.TaboolaAsset) data.getAssets().get(i);
                PromoImpl promo = new PromoImpl();
                promo.setUrl(recommendation.getUrl());
                promo.setShortHeadline(recommendation.getName());
                // The promo id is set only for a positive asset id; otherwise it keeps PromoImpl's
                // default.
                if (recommendation.getAssetId() > 0L) {
                    promo.setId(recommendation.getAssetId());
                }

                // Items reached by counting on from the first recommended slot must exist, or get
                // throws IndexOutOfBoundsException. Items without a RecommendedContentView are
                // skipped but still use up one recommendation.
                RecommendedContentView rcv = getViewModel().getArticleItems().get(position).getRecommendedContentView();
                if (rcv != null) {
                    rcv.setCurrentSection(article.getSection());
                    rcv.setRecommendedArticle(promo, recommendation);
                }
                position++;
            }
        }
    }

    @Override
    public void removeRecommendedContent() {
        int position = -1;
        for (ArticleViewModel.ArticleItem item : getViewModel().getArticleItems()) {
            if (item.getItemViewType() == 17) {
                position = getViewModel().getArticleItems().indexOf(item);
                break;
            }
        }

        if (position != -1) {
            for (int i = 0; i < 5; i++) {
                getViewModel().getArticleItems().remove(position);
            }
            notifyItemRangeRemoved(position, 5);
        }
    }

    /**
     * Static, with only a weak reference to the outer adapter, so a pending gallery request does
     * not keep the adapter reachable. Once the adapter has been collected, the response is
     * ignored.
     */
    private static class GallerySlidesRetriever implements ContentRetrievalListener<Content> {
        private WeakReference<PhoneArticleAdapter> ref;
        private AssetGallery assetGallery;
        /**
         * Stays null until a response with slides arrives. skipAdPage checks for that before using
         * it.
         */
        private AdapterInlineGallery adapter;
        private Content parentArticle;

        private GalleryViewHolder galleryViewHolder;
        private AdapterInlineGallery.InlineGalleryListener inlineGalleryListener;

        GallerySlidesRetriever(PhoneArticleAdapter adapter, AssetGallery assetGallery,
                               GalleryViewHolder viewHolder, Content parentArticle) {
            this.ref = new WeakReference<>(adapter);
            this.assetGallery = assetGallery;
            this.galleryViewHolder = viewHolder;
            this.parentArticle = parentArticle;
        }

        @Override
        public void onResponse(Content retrievedContent) {
            PhoneArticleAdapter theAdapter = ref.get();
            // Responses that are not an AssetGallery, or that arrive after the adapter is gone,
            // change nothing.
            if (theAdapter != null && retrievedContent instanceof AssetGallery) {
                final Context ctx = galleryViewHolder.itemView.getContext();
                AssetGallery galleryContent = (AssetGallery)retrievedContent;
                List<? extends Image> images = galleryContent.getSlides();
                // A gallery with null or empty slides leaves the pager without an adapter.
                if (images == null || images.isEmpty()) {
                    return;
                }
                AdConfiguration adConfig = ApplicationConfiguration.getAppConfig(ctx)
                        .getAdConfiguration();
                // The ad frequency drops to 0 when no "transitional_gallery" ad is configured. Ads
                // are disabled when ad-free access applies or the gallery disallows ads.
                boolean isAdConfigured = AdUtility.isAdConfigured(ctx, adConfig, "transitional_gallery");
                boolean adsEnabled = !AdFreeAccessUtility.doesAdFreedomRing(ctx) && assetGallery.areAdsEnabled();
                // The provider receives the slides, a fixed 0, the configured slide after which
                // the first ad appears, the frequency and the enabled flag.
                TransitionalItemProvider itemProvider = new TransitionalItemProvider(images, 0,
                        adConfig.getInlineGalleryFirstAdAfterSlideNumber(),
                        (isAdConfigured ? adConfig.getInlineGalleryAdFrequency() : 0), adsEnabled);

                inlineGalleryListener = new AdapterInlineGallery.InlineGalleryListener() {

                    @Override
                    public void onInlineGalleryClick(AssetGallery assetGallery, long selectedSlideId) {
                        theAdapter.articleViewListener.onGalleryClicked(galleryViewHolder.itemView,
                                assetGallery, selectedSlideId, assetGallery.areAdsEnabled(), parentArticle);
                    }

                    @Override
                    public void skipAdPage() {
                        if (adapter == null) {
                            return;
                        }

                        // When the current page is an ad, the pager moves to the next position
                        // before that ad is skipped. Otherwise, the next upcoming ad is skipped,
                        // and -1 means there is none.
                        int currentPosition = adapter.getCurrentPosition();
                        if (adapter.isAdPosition(currentPosition)) {
                            int nextPositon = adapter.getNextPos();
                            galleryViewHolder.inlineViewPager.setCurrentItem(nextPositon);
                            adapter.skipAdAt(currentPosition);
                        } else {
                            int nextAdPos = adapter.getNextAdPosition();
                            if (nextAdPos != -1) {
                                adapter.skipAdAt(nextAdPos);
                            }
                        }
                    }
                };

                adapter = new AdapterInlineGallery(galleryViewHolder.itemView.getContext(), inlineGalleryListener,
                        assetGallery, itemProvider, theAdapter.originatingSection, false, -1, parentArticle,
                        theAdapter.frontAssignment);
                // Exposes the new gallery adapter through the outer adapter's inherited
                // adapterInlineGallery field.
                theAdapter.adapterInlineGallery = adapter;
                galleryViewHolder.inlineViewPager.setAdapter(adapter);

                galleryViewHolder.inlineViewPager.setScreenEventListener(new InlineViewPager.ScreenEventListener() {
                    @Override
                    public void onFirstTimeVisible() {
                        // Slide 0 is tracked when the pager first becomes visible, because
                        // onPageSelected does not track index 0 before any swipe.
                        if (ctx != null) {
                            adapter.trackGalleryAnalytics(0, ctx);
                        }
                    }
                });

                galleryViewHolder.inlineViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    int currentPos = -1;
                    boolean hasBeenSwiped = false;

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPix) {
                    }

                    @Override
                    public void onPageSelected(int i) {
                        // Once any page past the first is selected, the flag stays set. From then
                        // on every non-ad page is tracked, including a return to index 0. For
                        // example, selecting 1 and then 0 tracks both.
                        if (i > 0) {
                            hasBeenSwiped = true;
                        }
                        //Don't track analytics if ad page
                        if (!adapter.isAdPosition(i) && ctx != null) {
                            if (hasBeenSwiped) {
                                adapter.trackGalleryAnalytics(i, ctx);
                            }
                        }
                        currentPos = i;
                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {
                    }
                });
            }
        }

        @Override
        public void onError(Exception error) {

        }
    }

    /**
     * The root of the inflated disclaimer layout must itself be an ArticleBodyParagraphView,
     * because the item view is cast directly.
     */
    private static class SponsorDisclaimerViewHolder extends RecyclerView.ViewHolder {
        private ArticleBodyParagraphView sponsorText;

        SponsorDisclaimerViewHolder(View itemView) {
            super(itemView);
            sponsorText = (ArticleBodyParagraphView) itemView;
        }

        public ArticleBodyParagraphView getSponsorText() {
            return sponsorText;
        }
    }

    /**
     * Holds the pager that GallerySlidesRetriever fills later, and the title that is set at
     * creation.
     */
    private static class GalleryViewHolder extends RecyclerView.ViewHolder {
        private InlineViewPager inlineViewPager;
        private TextView title;

        GalleryViewHolder(View itemView) {
            super(itemView);
            inlineViewPager = (InlineViewPager) itemView.findViewById(R.id.inlineGallery);
            title = (TextView) itemView.findViewById(R.id.title);
        }
    }

    /**
     * The holder keeps no fields because the embed or tweet frame is fully built before it is
     * wrapped.
     */
    private static class OembedViewHolder extends RecyclerView.ViewHolder {
        OembedViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Shared by plain videos (type 3), 360 videos (6) and playlists (5). All three inflate the
     * same nativearticle_video layout.
     */
    private static class VideoViewHolder extends RecyclerView.ViewHolder {
        private FlexGlideImageView videoThumb;
        private IconButton auxInfo;
        private AssetCaptionTextView videoDescription;
        private TextView videoTitle;

        VideoViewHolder(View itemView) {
            super(itemView);
            videoThumb = (FlexGlideImageView) itemView.findViewById(R.id.img_video_thumb);
            auxInfo = (IconButton)itemView.findViewById(R.id.aux_info_container);
            videoDescription = (AssetCaptionTextView) itemView.findViewById(R.id.video_description);
            videoTitle = (TextView) itemView.findViewById(R.id.video_title);
        }
    }

    /**
     * The timestamp view is looked up once and shown or hidden in onCreateViewHolder.
     */
    private static class BottomTimestampViewHolder extends RecyclerView.ViewHolder {
        private BylineTimestampTextView txtArticleTimestamp;

        BottomTimestampViewHolder(View itemView) {
            super(itemView);
            txtArticleTimestamp = (BylineTimestampTextView)itemView.findViewById(R.id.articleTimestamp);
        }

    }

    /**
     * The WebView is looked up once, and onCreateViewHolder loads the wrapped HTML into it.
     */
    private static class WebViewHolder extends RecyclerView.ViewHolder {
        private WebView webView;

        WebViewHolder(View itemView) {
            super(itemView);
            webView = (WebView) itemView.findViewById(R.id.webview);
        }
    }

    /**
     * Holds the quote text and its dash-prefixed attribution line.
     */
    private static class PullQuoteViewHolder extends RecyclerView.ViewHolder {
        private TextView tvBlurb;
        private TextView tvByline;

        PullQuoteViewHolder(View itemView) {
            super(itemView);
            tvBlurb = (TextView) itemView.findViewById(R.id.txt_pull_quote);
            tvByline = (TextView) itemView.findViewById(R.id.txt_pull_quote_byline);
        }
    }

    /**
     * As with the disclaimer, the root of the inflated paragraph layout is cast directly to
     * ArticleBodyParagraphView.
     */
    private static class TextViewHolder extends RecyclerView.ViewHolder {
        private ArticleBodyParagraphView articleBodyParagraphView;

        TextViewHolder(View itemView) {
            super(itemView);
            articleBodyParagraphView = (ArticleBodyParagraphView) itemView;
        }
    }

    /**
     * adView is the ad_frame container that retrieved ad views are added to and cached from.
     * onBindViewHolder resizes both it and the item view.
     */
    private static class AdViewHolder extends RecyclerView.ViewHolder {
        public ViewGroup adView;

        AdViewHolder(final View itemView) {
            super(itemView);
            adView = (ViewGroup) itemView.findViewById(R.id.ad_frame);
        }
    }

    /**
     * The share button is looked up once and given its click listener in onCreateViewHolder.
     */
    private static class ShareButtonViewHolder extends RecyclerView.ViewHolder {
        private ImageButton btnShare;

        ShareButtonViewHolder(final View itemView) {
            super(itemView);
            btnShare = (ImageButton) itemView.findViewById(R.id.btn_nativearticle_share);
        }
    }

    /**
     * Generic wrapper for rows whose view is already fully built, including the empty
     * placeholders.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * One listener per ad request, tied to the adapter position and holder it was created for.
     * Retrieval picks a size from the placeholder height, caches the ad view and rebinds the row.
     * A failed retrieval only hides the row.
     */
    private class AdRequestListener implements AdUtility.AdRequestListener {

        int adapterPosition;
        AdViewHolder adViewHolder;

        AdRequestListener(int position, AdViewHolder viewHolder) {
            this.adapterPosition = position;
            this.adViewHolder = viewHolder;
        }

        @Override
        public void onAdRetrieved(String templateId) {
            if (adapterPosition >= 0) {
                ArticleViewModel.ArticleItem item = viewModel.getArticleItems().get(adapterPosition);
                ViewGroup parentView = adViewHolder.itemView.findViewById(R.id.adViewContainer);
                final PublisherAdView childAd = (PublisherAdView)parentView.getChildAt(0);
                // A placeholder height of 3 becomes a full-width banner. The width in dp is the
                // measured pixel width divided by the display density, rounded down and capped at
                // 480. For example, 1080 px at density 2.625 gives 411.4, so the size becomes
                // 411x93.
                if (childAd != null && childAd.getAdSize().getHeight() == 3) {
                    ViewGroup adFrame = (ViewGroup) adViewHolder.itemView.findViewById(R.id.ad_frame);
                    ViewGroup.LayoutParams layoutParams = adFrame.getLayoutParams();
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    adFrame.setLayoutParams(layoutParams);
                    int screenWidth = (int) Math.floor((double) adViewHolder.itemView.getMeasuredWidth() / adViewHolder.itemView.getContext().getResources().getDisplayMetrics().density);
                    screenWidth = Math.min(screenWidth, 480);
                    childAd.setAdSizes(new AdSize(screenWidth, 93));
                    HideAdDialogView.configure(adViewHolder.itemView, "article", false,
                            true);
                } else if(childAd != null && childAd.getAdSize().getHeight() == 1) {
                    // A placeholder height of 1 is resized to a 13:11 height-to-width ratio from
                    // the view's pixel width. For example, a width of 1100 gives a height of 1300
                    // before both values go through FrontUtils.pxToDp and lose 1 each.
                    int widthDP = adViewHolder.itemView.getWidth();
                    int heightPX = (int) (widthDP * 13F / 11F);
                    int heightDP = FrontUtils.pxToDp(adViewHolder.itemView.getContext(), heightPX) - 1;
                    int width = FrontUtils.pxToDp(adViewHolder.itemView.getContext(), widthDP) - 1;
                    childAd.setAdSizes(new AdSize(width,heightDP));
                    HideAdDialogView.configureParamount(adViewHolder.itemView, "article");
                } else {
                    // Any other size keeps its own size in a WRAP_CONTENT frame. The branded flag
                    // is set only for the "native-article_link" template.
                    ViewGroup adFrame = (ViewGroup) adViewHolder.itemView.findViewById(R.id.ad_frame);
                    ViewGroup.LayoutParams layoutParams = adFrame.getLayoutParams();
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    adFrame.setLayoutParams(layoutParams);
                    HideAdDialogView.configure(adViewHolder.itemView, "article", false,
                            templateId.equals("native-article_link"));
                }
                // Clears any earlier collapse, so the following rebind restores full height and
                // margins.
                if (item instanceof ArticleViewModel.AdItem) {
                    ArticleViewModel.AdItem adItem = (ArticleViewModel.AdItem) item;
                    adItem.setHideAdView(false);
                    viewModel.getArticleItems().set(adapterPosition, item);
                }
                // Caches the ad frame's first child under this position, so a holder recreated for
                // the same position reuses the view instead of requesting a new ad.
                positionToAdViewMap.put(adapterPosition, adViewHolder.adView.getChildAt(0));
                notifyItemChanged(adapterPosition);
            }
        }

        @Override
        public void onAdNotRetrieved(String errorMessage) {
            // Failures are not cached, so a holder recreated later for this position requests the
            // ad again. Meanwhile the hide flag makes the rebind collapse the row.
            if (adapterPosition >= 0) {
                ArticleViewModel.ArticleItem item = viewModel.getArticleItems().get(adapterPosition);

                if (item instanceof ArticleViewModel.AdItem) {
                    ArticleViewModel.AdItem adItem = (ArticleViewModel.AdItem) item;
                    adItem.setHideAdView(true);
                    viewModel.getArticleItems().set(adapterPosition, item);
                }

                notifyItemChanged(adapterPosition);
            }
        }
    }

    /**
     * Applies the same value to the top and bottom margins. The layout params must be
     * MarginLayoutParams, and the float is truncated, so 16.5 becomes 16.
     */
    private void setAdViewHolderMargins(AdViewHolder adViewHolder, float size) {
        ((ViewGroup.MarginLayoutParams)adViewHolder.adView.getLayoutParams()).topMargin = (int)size;
        ((ViewGroup.MarginLayoutParams)adViewHolder.adView.getLayoutParams()).bottomMargin = (int)size;
    }

    /**
     * Builds the article's ad parameters and creates fresh interaction and request listeners for
     * the position. The listener and retriever are recorded in the inherited lists. The holder's
     * context must be an Activity, or the cast throws ClassCastException.
     */
    private void requestAd(String adPositionName, int bottomAdCount, AdViewHolder adViewHolder, int position, boolean isBrandedContent) {

        AdParams adParams = Utils.buildAdParamsForArticle(adViewHolder.adView.getContext(), article, bottomAdCount, frontAssignment);

        // Each call replaces the inherited adInteractionListener, so that field always refers to
        // the most recent request's position. This instance is also passed to the retriever built
        // below.
        adInteractionListener = new NativeAdInteractionListener(position);
        AdRequestListener requestListener = new AdRequestListener(position, adViewHolder);
        adRequestListeners.add(requestListener);

        DfpAdRetriever adRetriever = new DfpAdRetriever((Activity)adViewHolder.adView.getContext(), adConfig, adPositionName,
                article.getCst(), adParams, requestListener, adInteractionListener,
                "Article");
        adRetriever.setCategoryExclusions(article.getExclusions());
        adRetrievers.add(adRetriever);
        // When getAd returns a view, it is attached to the frame straight away. onAdRetrieved
        // later caches whatever is the frame's first child.
        View adView = adRetriever.getAd();
        if (adView != null) {
            adViewHolder.adView.addView(adView);
        }
    }
}
