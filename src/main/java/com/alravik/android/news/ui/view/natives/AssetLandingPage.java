/*
 * Shows one piece of content (gallery, video, playlist, promo, image, augmented-reality item or
 * push-alert text) as a vertical list in a RecyclerView, under the inherited headline and topic
 * views. Each setter can fill the headline, then sets the follow topic, builds an
 * AssetLandingPageViewModel from the content and relatedContent, and installs a new
 * AssetLandingPageAdapter with the current click listener. The listener and related content are
 * captured when the adapter is built, so addRelatedArticles and setAssetLandingPageClickListener
 * must come before a setter to take effect. Lifecycle calls are passed on to whichever adapter is
 * installed. A playlist whose assets are not loaded is fetched first and shown from the fetch
 * callback.
 */
package com.alravik.android.news.ui.view.natives;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.ContentRetriever;
import com.alravik.android.content.news.articles.ContentApiKt;
import com.alravik.android.content.news.articles.entities.Asset;
import com.alravik.android.content.news.articles.entities.AssetGallery;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.news.articles.entities.Image;
import com.alravik.android.content.news.articles.entities.Promo;
import com.alravik.android.content.news.articles.entities.Video;
import com.alravik.android.content.news.articles.entities.VideoPlaylist;
import com.alravik.android.content.news.articles.impl.AbstractArticle;
import com.alravik.android.news.R;
import com.alravik.android.news.adapter.AssetLandingPageAdapter;
import com.alravik.android.news.ui.view.model.AssetLandingPageViewModel;
import com.alravik.android.news.utils.ApiEnvironmentManager;
import com.alravik.android.news.utils.MinimalLifecycleListener;

import java.util.Calendar;
import java.util.List;

public class AssetLandingPage extends FollowTopicContentView implements MinimalLifecycleListener {
    /**
     * Callbacks handed to the adapter to report taps on each kind of item in the list.
     */
    public interface AssetLandingPageClickListener {
        void onLandingPageImageClicked(Image image);
        void onLandingPageGalleryClicked(AssetGallery assetGallery, long galleryIndex);
        void onLandingPageVideoPlaylistClicked(VideoPlaylist assetGallery);
        void onLandingPageVideoClicked(Video video);
        void onLandingPagePromoClicked(Promo promo);
        void onLandingPageAugmentedRealityClicked(Content content);
    }

    private RecyclerView recyclerView;
    private LinearLayout adFrame;

    public static final String AD_POSITION_TOP = "article_banner_top";
    private TextView shortDescription;
    private TextView timestampBottom;

    private AssetLandingPageClickListener assetLandingPageClickListener;
    /**
     * Passed into each new view model; null until addRelatedArticles is called.
     */
    private List<Content> relatedContent;

    public AssetLandingPage(final Context context) {
        super(context);
        init();
    }

    public AssetLandingPage(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AssetLandingPage(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The layout must contain recycler_article, or findViewById returns null and the next line
        // throws.
        setContentView(R.layout.native_article);
        recyclerView = findViewById(R.id.recycler_article);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    public void setHeadline(String headline, Calendar dateCreated, Calendar dateUpdated, Asset source) {
        // headlineView comes from the parent class; source may be null, as the promo and image
        // setters pass.
        headlineView.setAssetInfo(headline, dateCreated, dateUpdated, source);
    }

    public void setPushAlertDescription(final String description) {
        // With an adapter already in place, only its description is edited and the whole list is
        // rebound. Otherwise a description-only list is built with the topic cleared (null tag,
        // site id -1).
        if (recyclerView.getAdapter() != null) {
            ((AssetLandingPageAdapter) recyclerView.getAdapter()).getViewModel().editDescription(description);
            recyclerView.getAdapter().notifyDataSetChanged();
        } else {
            setTopic(null, -1, null);
            AssetLandingPageViewModel viewModel = new AssetLandingPageViewModel(description);
            // Uses the listener as it is now; setting a listener later does not reach this
            // adapter.
            recyclerView.setAdapter(new AssetLandingPageAdapter(viewModel, assetLandingPageClickListener));
        }
    }

    /**
     * Unlike the other setters, this builds the model with the passed Context c and forwards
     * userSelectedSection to the adapter.
     */
    public void setAssetGallery(final AssetGallery gallery, boolean usePrimarySectionForDisplay, Context c, final String userSelectedSection) {
        if(usePrimarySectionForDisplay) {
            setHeadline(gallery.getHeadline(), gallery.getDateCreated(), gallery.getDateModified(), gallery);
        }
        setTopic(gallery.getPrimaryTag(), gallery.getSiteId(), gallery.getSiteCode());
        AssetLandingPageViewModel viewModel = new AssetLandingPageViewModel(c, gallery, relatedContent);
        recyclerView.setAdapter(new AssetLandingPageAdapter(viewModel, assetLandingPageClickListener, userSelectedSection));
    }

    public void setVideo(final Video video, boolean usePrimarySectionForDisplay, Context c) {
        if(usePrimarySectionForDisplay) {
            setHeadline(video.getTitle(), video.getDateCreated(), video.getDateModified(), video);
        }
        setTopic(video.getPrimaryTag(), video.getSiteId(), video.getSiteCode());
        AssetLandingPageViewModel viewModel = new AssetLandingPageViewModel(c, video, relatedContent);
        recyclerView.setAdapter(new AssetLandingPageAdapter(viewModel, assetLandingPageClickListener));
    }

    public void setVideoPlaylist(final VideoPlaylist videoPlaylist, boolean usePrimarySectionForDisplay) {
        // Passes false, so the playlist is fetched unless it reports its assets already populated.
        this.setVideoPlaylist(videoPlaylist, usePrimarySectionForDisplay, false);
    }

    public void setVideoPlaylist(final VideoPlaylist videoPlaylist, boolean usePrimarySectionForDisplay, boolean playlistPopulated) {

        // the playlist's assets must be loaded before it can be shown
        if(!playlistPopulated && !videoPlaylist.areAssetsPopulated()) {
            // The list stays hidden until the callback re-enters this method; an adapter from an
            // earlier setter stays installed but unseen.
            recyclerView.setVisibility(View.INVISIBLE);
            // Fetches with a fresh-data-preferred cache policy, in the environment that
            // ApiEnvironmentManager reports for this context.
            ContentApiKt.populateContent(ApiEnvironmentManager.isProduction(getContext()), videoPlaylist,
                    videoPlaylist.getSiteCode(), ContentRetriever.CachePolicy.PREFER_FRESH, new VideoPlaylistPopulateListener(videoPlaylist, usePrimarySectionForDisplay));
        } else {
            if (usePrimarySectionForDisplay) {
                // Playlists pass no dates to the headline.
                setHeadline(videoPlaylist.getTitle(), null, null, videoPlaylist);
            }
            setTopic(videoPlaylist.getPrimaryTag(), videoPlaylist.getSiteId(), videoPlaylist.getSiteCode());
            AssetLandingPageViewModel viewModel = new AssetLandingPageViewModel(getContext(), videoPlaylist, relatedContent);
            // Shown again here because the fetch branch hid it.
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setAdapter(new AssetLandingPageAdapter(viewModel, assetLandingPageClickListener));
        }
    }

    /**
     * Carries the setter's arguments across the fetch so the callback can rebuild the page.
     */
    private class VideoPlaylistPopulateListener implements ContentRetrievalListener<Content> {

        private VideoPlaylist videoPlaylist;
        private boolean usePlaylistHeadline;

        VideoPlaylistPopulateListener(final VideoPlaylist videoPlaylist, final boolean usePlaylistHeadline) {
            this.videoPlaylist = videoPlaylist;
            this.usePlaylistHeadline = usePlaylistHeadline;
        }

        @Override
        public void onResponse(final Content container) {
            // Both outcomes re-enter with playlistPopulated true, which skips the population check
            // and so prevents another fetch.
            AssetLandingPage.this.setVideoPlaylist(videoPlaylist, usePlaylistHeadline, true);
        }

        @Override
        public void onError(final Exception error) {
            // After an error the playlist is still shown, with whatever assets it holds.
            AssetLandingPage.this.setVideoPlaylist(videoPlaylist, usePlaylistHeadline, true);
        }
    }

    public void setPromo(final Promo promo, boolean usePrimarySectionForDisplay) {
        if(usePrimarySectionForDisplay) {
            // Promos pass no source asset to the headline.
            setHeadline(promo.getHeadline(), promo.getDateCreated(), promo.getDateModified(), null);
        }
        setTopic(promo.getPrimaryTag(), promo.getSiteId(), promo.getSiteCode());
        AssetLandingPageViewModel viewModel = new AssetLandingPageViewModel(getContext(), promo, relatedContent);
        recyclerView.setAdapter(new AssetLandingPageAdapter(viewModel, assetLandingPageClickListener));
    }

    public void setAugmentedReality(final Content content, boolean usePrimarySectionForDisplay) {
        String headline = null;
        Asset source = null;
        if(usePrimarySectionForDisplay) {
            // Text and external-URL items are read as articles for their headline and give no
            // source. Any other type must be an Asset, or the cast throws ClassCastException.
            if (content.getContentType() == Content.ContentType.TEXT || content.getContentType() == Content.ContentType.EXTERNAL_URL) {
                headline = ((AbstractArticle) content).getHeadline();
            } else {
                source = (Asset) content;
                headline = content.getTitle();
            }
            setHeadline(headline, content.getDateCreated(), content.getDateModified(), source);
        }
        setTopic(content.getPrimaryTag(), content.getSiteId(), content.getSiteCode());
        AssetLandingPageViewModel viewModel = new AssetLandingPageViewModel(getContext(), content, relatedContent);
        recyclerView.setAdapter(new AssetLandingPageAdapter(viewModel, assetLandingPageClickListener));
    }

    public void setAssetLandingPageClickListener(final AssetLandingPageClickListener assetLandingPageClickListener) {
        this.assetLandingPageClickListener = assetLandingPageClickListener;
    }

    public void setImage(final Image image, boolean usePrimarySectionFlag) {
        if(usePrimarySectionFlag) {
            // Images give only a title: no dates and no source.
            setHeadline(image.getTitle(), null, null, null);
        }
        setTopic(image.getPrimaryTag(), image.getSiteId(), image.getSiteCode());
        AssetLandingPageViewModel viewModel = new AssetLandingPageViewModel(getContext(), image, relatedContent);
        recyclerView.setAdapter(new AssetLandingPageAdapter(viewModel, assetLandingPageClickListener));
    }

    @Override
    public void onPause() {
        // Does nothing until a setter installs an adapter. The cast relies on every adapter here
        // being an AssetLandingPageAdapter, which all setters in this class install.
        if (recyclerView.getAdapter() != null) {
            ((AssetLandingPageAdapter) recyclerView.getAdapter()).onPause();
        }
    }

    @Override
    public void onResume() {
        // Same guard and cast as onPause.
        if (recyclerView.getAdapter() != null) {
            ((AssetLandingPageAdapter) recyclerView.getAdapter()).onResume();
        }

    }

    @Override
    public void onDestroy() {
        // Same guard and cast as onPause, forwarding the destroy call.
        if (recyclerView.getAdapter() != null) {
            ((AssetLandingPageAdapter) recyclerView.getAdapter()).onDestroy();
        }
    }

    public void addRelatedArticles(List<Content> relatedArticles){
       // Only stored: a page already shown keeps its old list until a setter runs again.
       this.relatedContent = relatedArticles;
    }

}
