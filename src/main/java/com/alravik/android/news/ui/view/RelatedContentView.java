/*
 * Fills one recirculation row with a related item: headline, tablet-only chatter, last-updated
 * time, thumbnail and a type badge, then wires the share, save and row taps. Callers use setAsset
 * for gallery, video or image assets and setArticle for articles. Both record the row's stack
 * position, fill the text, then call setThumbnail or setAuxInfo and finally setListeners. The row
 * tap reads positionInStack and currentSection when it fires, so it uses the values from the
 * latest setAsset or setArticle call and from setCurrentSection. Saved state lives in
 * SavedContent, which SavedArticleIcon also reads to redraw after each save tap.
 */
package com.alravik.android.news.ui.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.alravik.android.content.news.articles.entities.Article;
import com.alravik.android.content.news.articles.entities.Asset;
import com.alravik.android.content.news.articles.entities.AssetGallery;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.news.articles.entities.Image;
import com.alravik.android.content.news.articles.entities.Promo;
import com.alravik.android.content.news.articles.entities.Video;
import com.alravik.android.content.news.articles.entities.VideoPlaylist;
import com.alravik.android.content.news.articles.impl.ImageImpl;
import com.alravik.android.news.R;
import com.alravik.android.news.entities.SavedContent;
import com.alravik.android.news.ui.activity.ActivityEnlargedPhoto;
import com.alravik.android.news.ui.activity.ActivityGallery;
import com.alravik.android.news.ui.activity.ActivityPromo;
import com.alravik.android.news.ui.activity.ActivityShare;
import com.alravik.android.news.ui.activity.ActivityStandaloneNews;
import com.alravik.android.news.ui.activity.ActivityVerticalGallery;
import com.alravik.android.news.ui.activity.ActivityVideo;
import com.alravik.android.news.ui.activity.ActivityVideoPlaylist;
import com.alravik.android.news.usertracking.RealmDb;
import com.alravik.android.news.utils.AnalyticsUtility;
import com.alravik.android.news.utils.SavedArticlesManager;
import com.alravik.android.news.utils.SharingUtility;
import com.alravik.android.news.utils.UtilNews;
import com.alravik.android.news.utils.Utils;
import com.alravik.android.utils.GeneralUtilities;
import com.alravik.android.utils.MinimogrifierUtils;

public class RelatedContentView extends FrameLayout {
    private ImageView articleImageView;
    private IconButton auxBadgeContainer;
    private ElipsizingTextView2 chatterTextView;
    /**
     * Optional callback that receives the row's position on each row tap, before the activity
     * starts; when null the tap only navigates and tracks.
     */
    private RelatedContentClickListener clickListener;
    private ImageView shareIcon;
    private TextView headlineTextView;
    private TextView timeUpdatedTextView;
    private SavedArticleIcon savedArticleIcon;
    /**
     * Position from the last setAsset or setArticle call; it is read at tap time by the callback
     * and by the recirculation analytics event.
     */
    private int positionInStack;
    /**
     * Section name used upper-cased in the video, playlist and promo intents. setCurrentSection
     * turns null into an empty string, and a tap on those types dereferences this field, so
     * setCurrentSection must have run before such a tap.
     */
    private String currentSection;

    public void setClickListener(RelatedContentClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public RelatedContentView(Context context) {
        super(context);
        init();
    }

    public RelatedContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RelatedContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public RelatedContentView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Every constructor ends here. It inflates related_article_view into this FrameLayout and
     * caches the children, so the setters below work only after construction. chatterTextView is
     * null-checked later because findViewById returns null when the id is absent from the inflated
     * layout.
     */
    private void init() {
        inflate(getContext(), R.layout.related_article_view, this);
        headlineTextView = findViewById(R.id.related_article_headline);
        chatterTextView = findViewById(R.id.related_article_chatter);
        articleImageView = findViewById(R.id.related_article_image);
        timeUpdatedTextView = findViewById(R.id.related_article_last_updated);
        savedArticleIcon = findViewById(R.id.related_article_bookmark);
        shareIcon = findViewById(R.id.related_article_share);
        auxBadgeContainer = findViewById(R.id.aux_badge_container);
    }

    /**
     * Fills the row for a non-article asset. Only galleries and videos supply a modification date.
     * For any other type lastUpdated stays null and the time line is hidden.
     */
    public void setAsset(final Asset asset, int positionInStack) {
        this.positionInStack = positionInStack;

        String lastUpdated = null;
        if (asset instanceof AssetGallery) {
            lastUpdated = Utils.getFrontTimeStamp(((AssetGallery)asset).getDateModified());
        } else if (asset instanceof Video) {
            lastUpdated = Utils.getFrontTimeStamp(((Video)asset).getDateModified());
        }

        // A formatted time is shown together with its spoken TalkBack form; otherwise the line is
        // removed from layout with GONE.
        if (!GeneralUtilities.isNull(lastUpdated)) {
            timeUpdatedTextView.setVisibility(VISIBLE);
            timeUpdatedTextView.setText(lastUpdated);
            timeUpdatedTextView.setContentDescription(Utils.getTalkbackTime(lastUpdated));
        } else {
            timeUpdatedTextView.setVisibility(GONE);
        }

        // Headline and chatter turn grey only when the item is recorded as viewed and
        // viewed-content marking is switched on.
        if (RealmDb.isViewed(asset.getId()) && RealmDb.identifyViewedContentEnabled) {
            headlineTextView.setTextColor(getContext().getResources().getColor(R.color.viewed_content_grey));

            if (chatterTextView != null) {
                chatterTextView.setTextColor(getContext().getResources().getColor(R.color.viewed_content_grey));
            }
        }

        headlineTextView.setText(asset.getTitle());
        // setThumbnail also sets the gallery or video badge through setAuxInfo; setListeners then
        // binds all taps to this same asset.
        setThumbnail(asset);
        setListeners(asset);
    }

    /**
     * Fills the row for an article. A null article returns at once, so the view keeps its previous
     * position, text and listeners.
     */
    public void setArticle(final Article article, int positionInStack) {
        if (article == null) {
            return;
        }

        this.positionInStack = positionInStack;

        if (RealmDb.isViewed(article.getId()) && RealmDb.identifyViewedContentEnabled) {
            headlineTextView.setTextColor(getContext().getResources().getColor(R.color.viewed_content_grey));

            if (chatterTextView != null) {
                chatterTextView.setTextColor(getContext().getResources().getColor(R.color.viewed_content_grey));
            }
        }

        headlineTextView.setText(article.getTitle());

        // Chatter is filled only when the isTablet resource is true, built from the article with
        // the argument 100.
        if (getResources().getBoolean(R.bool.isTablet)) {
            if (chatterTextView != null) {
                chatterTextView.setText(UtilNews.getArticleChatter(article, 100));
            }
        }

        String timeUpdated = Utils.getFrontTimeStamp(article.getDateModified());
        if (timeUpdated != null) {
            timeUpdatedTextView.setVisibility(VISIBLE);
            timeUpdatedTextView.setText(timeUpdated);
            timeUpdatedTextView.setContentDescription(Utils.getTalkbackTime(timeUpdated));
        } else {
            timeUpdatedTextView.setVisibility(GONE);
        }

        // The promo image drives the thumbnail. The badge is then chosen by the article's own
        // content type with an empty label, so a TEXT article hides it and a VIDEO-typed one would
        // read "Play | ".
        setThumbnail(article.getPromoImage());
        setAuxInfo("", article);

        setListeners(article);
    }

    /**
     * Builds a resized thumbnail URL sized by the related_article_image width and height integer
     * resources and loads it with Glide. For images it resizes the 4_3 crop, for galleries the
     * first slide, for videos the thumbnail. When no URL is produced the image view is set GONE.
     */
    public void setThumbnail(Asset asset) {
        String thumbnailUrl = null;

        int width = getResources().getInteger(R.integer.related_article_image_width_pixels);
        int height = getResources().getInteger(R.integer.related_article_image_height_pixels);

        if (asset instanceof Image) {
            if(((ImageImpl) asset).getThumbUrl() != null) {
                thumbnailUrl = MinimogrifierUtils.produceImageResizerUrl(((Image) asset).getCrop("4_3"), width, height);
            }
        } else if (asset instanceof AssetGallery) {
            AssetGallery assetGallery = (AssetGallery) asset;
            if (assetGallery.getFirstSlideUrl() != null) {
                thumbnailUrl = MinimogrifierUtils.produceImageResizerUrl(assetGallery.getFirstSlideUrl(), width, height);
            }
            // Gallery and video badges are set here whether or not a thumbnail URL was found.
            setAuxInfo(assetGallery.getAdditionalInfo(), asset);
        } else if (asset instanceof Video) {
            Video video = (Video)asset;
            if (video.getThumbnail() != null) {
                thumbnailUrl = MinimogrifierUtils.produceImageResizerUrl(video.getThumbnail(), width, height);
            }
            setAuxInfo(video.getAdditionalInfo(), asset);
        }

        if (thumbnailUrl == null) {
            articleImageView.setVisibility(View.GONE);
        } else {
            Glide.with(getContext()).load(thumbnailUrl).into(articleImageView);
        }
    }

    /**
     * Binds three listeners to this content: share, save toggle and whole-row tap. Calling it
     * again replaces all three, since each view holds a single click listener.
     */
    public void setListeners(final Content content) {
        shareIcon.setOnClickListener(new OnClickListener() {
                                         @Override
                                         public void onClick(View v) {
                                             // The share intent is built with the ARTICLE_TOP
                                             // origin and started from the tapped view's context.
                                             Intent shareIntent = SharingUtility.createShareContentIntent(v.getContext(), content, ActivityShare.ShareFrom.ARTICLE_TOP);
                                             v.getContext().startActivity(shareIntent);
                                         }
                                     }
        );

        // The content title becomes the icon's accessibility suffix, and init makes the icon draw
        // its current saved state at once.
        savedArticleIcon.init(content.getId(), R.drawable.ic_fave_on_blue, R.drawable.ic_fave_off_gray, content.getTitle());
        savedArticleIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A saved item is removed and the unsave is tracked. An unsaved item is added only
                // when SavedContent reports space, with the save event tracked first. When there
                // is no space nothing is stored, yet the icon is still redrawn from SavedContent.
                if (SavedContent.isFavorite(content.getId())) {
                    SavedContent.remove(content.getId());
                    SavedContent.setHasNewChanges(true);
                    SavedArticlesManager.trackActionUnsaved(v.getContext());
                } else if (SavedContent.isSavedArticlesSpaceAvailable(v.getContext())) {
                    AnalyticsUtility.trackGenericEvent("Saved Article|recirculation", v.getContext());

                    SavedContent.put(content.getId(), content);
                    SavedContent.setHasNewChanges(true);
                }

                ((SavedArticleIcon)v).updateImage();
            }
        });

        setOnClickListener(new OnClickListener() {
            Intent intent;
            @Override
            public void onClick(View v) {
                // The callback hears the position before navigation starts.
                if (clickListener != null) {
                    clickListener.clicked(positionInStack);

                }
                // Each case casts content to the class matching its reported type, so the type and
                // the class must agree.
                switch (content.getContentType()) {
                    case PHOTOS:
                        AssetGallery assetGallery = (AssetGallery)content;
                        intent = ActivityVerticalGallery.createIntent(v.getContext(), assetGallery);

                        // On tablets the vertical-gallery intent built above is replaced by the
                        // inline gallery intent.
                        if (v.getContext().getResources().getBoolean(R.bool.isTablet)) {
                            intent = ActivityGallery.getLaunchIntentForInlineGallery(v.getContext(), assetGallery, assetGallery.getId(), null);
                        }

                        break;
                    case VIDEO:
                        Video video = (Video)content;

                        intent = ActivityVideo.getExternalIntentForContent(v.getContext(), video, null, currentSection.toUpperCase(), null, "standalone", content);
                        break;
                    case VIDEO_PLAYLIST:
                        VideoPlaylist videoPlaylist = (VideoPlaylist)content;

                        intent = ActivityVideoPlaylist.getExternalIntentForContent(v.getContext(), videoPlaylist, currentSection.toUpperCase(), "standalone", null);
                        break;
                    case IMAGE:
                        Image image = (Image)content;
                        intent = ActivityEnlargedPhoto.getExternalIntent(v.getContext(), image, null);
                        break;
                    case EXTERNAL_URL:
                        Promo promo = (Promo)content;
                        intent = ActivityPromo.getPromoArticleIntent(v.getContext(), promo, currentSection.toUpperCase());
                        break;
                    default:
                        // Any other type, plain articles included, opens the standalone news
                        // screen by id.
                        intent = ActivityStandaloneNews.getRelatedArticleLaunchIntent(v.getContext(), content.getId());
                        break;
                }
                v.getContext().startActivity(intent);

                // The tap is tracked after the activity start, with the same position given to the
                // callback.
                AnalyticsUtility.trackArticleRecircClicked(v.getContext(), content.getId(), positionInStack);
            }
        });
    }

    public void setCurrentSection(String section) {
        currentSection = (section == null) ? "" : section;
    }

    /**
     * Receives the row's stack position when the row is tapped.
     */
    public interface RelatedContentClickListener {
        void clicked(int position);
    }

    /**
     * Shows or hides the type badge. Galleries get the fixed view_gallery_label string and ignore
     * lable. VIDEO and VRVIDEO show "Play | " plus lable, so the label "3 min" reads "Play | 3
     * min". EXTERNAL_URL and TEXT hide the badge, and any other type leaves it as it was.
     */
    public void setAuxInfo(String lable, Content content) {
        switch (content.getContentType()) {
            case PHOTOS:
                auxBadgeContainer.setVisibility(VISIBLE);
                auxBadgeContainer.setData(ContextCompat.getDrawable(getContext(), R.drawable.ic_content_gallery), getContext().getString(R.string.view_gallery_label));
                break;
            case VIDEO:
                auxBadgeContainer.setVisibility(VISIBLE);
                auxBadgeContainer.setData(ContextCompat.getDrawable(getContext(), R.drawable.ic_content_video), "Play | " + lable);
                break;
            case EXTERNAL_URL:
                auxBadgeContainer.setVisibility(GONE);
                break;
            case TEXT:
                auxBadgeContainer.setVisibility(GONE);
                break;
            case VRVIDEO:
                auxBadgeContainer.setVisibility(VISIBLE);
                auxBadgeContainer.setData(ContextCompat.getDrawable(getContext(), R.drawable.ic_content_video), "Play | " + lable);
                break;
        }
    }
}
