/*
 * Turns feed content items (articles, photo galleries, videos, VR videos, video playlists and
 * external promos) into flat, display-ready models for the news fronts. The inner Mapper's generic
 * map reads the content type and sends each item to a type-specific map, which fills title, topic,
 * label, image URL, time stamp, pill text and icons. Label and accent colour work in two steps:
 * getTopInfo stores a brand or market marker in the model's accentColor, and getAccentColor then
 * swaps that marker for a real colour, so getTopInfo must run first. Two static fields, the
 * playlist prefix and the VR pill background, are shared by all mappings and are changed by the
 * generic map on phones.
 */
package com.alravik.android.news.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.LongSparseArray;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.alravik.android.content.news.articles.entities.Article;
import com.alravik.android.content.news.articles.entities.AssetGallery;
import com.alravik.android.content.news.articles.entities.Categorization;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.news.articles.entities.Content.ContentType;
import com.alravik.android.content.news.articles.entities.Image;
import com.alravik.android.content.news.articles.entities.Promo;
import com.alravik.android.content.news.articles.entities.Topic;
import com.alravik.android.content.news.articles.entities.Video;
import com.alravik.android.content.news.articles.entities.VideoPlaylist;
import com.alravik.android.content.news.articles.entities.VrVideo;
import com.alravik.android.news.R;
import com.alravik.android.news.entities.SavedContent;
import com.alravik.android.news.entities.topics.FollowedTopic;
import com.alravik.android.news.utils.FrontUtils;
import com.alravik.android.news.utils.Html;
import com.alravik.android.news.utils.SupportedFeaturesKt;
import com.alravik.android.news.utils.UtilNews;
import com.alravik.android.news.utils.Utils;

import java.text.FieldPosition;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Plain data holder read by the front views; fields are public and filled only by Mapper, with no
 * checks after mapping.
 */
public class FrontContentViewModel {

    /**
     * Marker for "no icon set", kept in contentTypeIcon and contentTypeIconSmall; article and
     * promo mappings leave it in place unless the AR step sets an icon.
     */
    public static final int NO_ICON = -10;

    /**
     * Picks the time-stamp format in getTimeFromFrontType: HOME, MEDIA and VR share one format,
     * while TOPIC and SAVED_CONTENT each have their own.
     */
    public enum FrontType {
        HOME, MEDIA, VR, SAVED_CONTENT, TOPIC
    }

    /**
     * Only THEME_DARK changes output, giving the white share icon; THEME_LIGHT and THEME_AUX_DARK
     * both get the gray one.
     */
    public enum Theme {
        THEME_LIGHT, THEME_DARK, THEME_AUX_DARK
    }

    /**
     * Put in front of the video count in playlist pill text; the generic map sets it to empty on
     * phones, and since it is static, that change carries over to every later mapping.
     */
    private static String collectionPrefix = "See ";
    /**
     * Pill background for VR videos, also static; on phones the generic map replaces it with the
     * white media pill before any VR mapping reads it.
     */
    private static int vrBackground = R.drawable.ic_vricon;
    /**
     * Marker, not a colour: getTopInfo stores it for sponsored stories, and getAccentColor turns
     * it into the branded content colour.
     */
    private static final int brandColor = 0;
    /**
     * Marker, not a colour: getTopInfo stores it for every other labelled item, and getAccentColor
     * turns it into the news navigation colour unless the opinion colour wins.
     */
    private static final int marketColor = 1;
    /**
     * Starting accentColor; a model that still holds it when getAccentColor runs (getTopInfo
     * returned early, or was never called) ends up with the fixed hex colour.
     */
    private static final int defaultColor = Color.WHITE;

    public long id;
    public String title;
    public String topic;
    public String description;
    public String imageUrl;
    /**
     * Label shown above the headline (for example "OPINION" or "STORY FROM ..."), built by
     * getTopInfo; null when no rule matches.
     */
    public CharSequence topInfo;
    /**
     * Set only for videos and VR videos, to the video content icon.
     */
    public int aux_icon;
    public String aux_text;
    public int aux_background;
    /**
     * Formatted by getTimeFromFrontType from the content's modified date, in the format picked by
     * the front type.
     */
    public String time = null;
    /**
     * Kept only when the promo image is an Image, for article and promo mappings; other image
     * kinds fill imageUrl alone.
     */
    public Image image;
    public int saveIcon;
    public int shareIcon;
    /**
     * Set only by the six-argument gallery mapping.
     */
    public Calendar dateModified = null;
    /**
     * Starts empty so getLongDescription can call length() on models that never set it.
     */
    public String chatter = "";
    /**
     * Holds a marker during mapping and a resolved colour once getAccentColor has run.
     */
    public int accentColor = defaultColor;
    public int contentTypeIcon = NO_ICON;
    public int contentTypeIconSmall = NO_ICON;
    /**
     * True only for models built by the Promo mapping.
     */
    public boolean isPromoContent = false;
    /**
     * Copied from the source content by the generic map after type dispatch; models built straight
     * from a type-specific map leave these null.
     */
    public List<Content> heroSpikes;
    public LongSparseArray<String> heroSpikesFrontHeadlines;
    /**
     * One-based position in a section module, or -1 when the model was not built through a
     * module-position overload.
     */
    public int sectionModulePosition = -1;

    /**
     * Prefers chatter over description: description is returned only while chatter is empty. An
     * article with 300 characters of chatter shows the chatter; a video, which never sets chatter,
     * shows its short description.
     */
    public String getLongDescription() {
        if (description != null && chatter.length() <= 0) {
            return description;
        } else {
            return chatter;
        }
    }

    /**
     * Static factory methods only; each overload builds a new model, so callers never share a
     * model between items.
     */
    public static class Mapper {
        /**
         * Same as the six-argument form with no image size suffix; for articles that falls back to
         * the "16_9" crop.
         */
        public static FrontContentViewModel map(Content content, String titleOverride, Context context, Theme theme,
                                                FrontType frontType) {
            return map(content, titleOverride, context, theme, frontType, null);
        }

        /**
         * Generic entry point that sends content to a type-specific map by content type. A null
         * content, or a type with no branch, returns an empty model with default fields.
         */
        public static FrontContentViewModel map(Content content, String titleOverride, Context context, Theme theme,
                                                FrontType frontType, String imageSizeSuffix) {
            // Kept as the result when no branch below matches, so an unknown type still gets its
            // hero spikes copied.
            FrontContentViewModel frontContentViewModel = new FrontContentViewModel();

            //Check to see if the device is a tablet
            if (!context.getResources().getBoolean(R.bool.isTablet)) {
                // Must run before dispatch, because the VR and playlist mappings read these static
                // fields. On a phone, a playlist with 5 asset ids gets "5 Videos" instead of "See
                // 5 Videos".
                vrBackground = R.drawable.media_pill_background_white;
                collectionPrefix = "";
            }

            if (content != null) {
                ContentType contentType = content.getContentType();

                // Only TEXT, PHOTOS and VIDEO pass the image size suffix on; playlists, promos and
                // VR videos pick their images in fixed ways.
                if (contentType == ContentType.TEXT) {
                    frontContentViewModel = map((Article)content, titleOverride, context, theme, frontType,
                            imageSizeSuffix);
                } else if (contentType == ContentType.PHOTOS) {
                    frontContentViewModel = map((AssetGallery)content, titleOverride, context, theme, frontType,
                            imageSizeSuffix);
                } else if (contentType == ContentType.VIDEO) {
                    frontContentViewModel = map((Video)content, titleOverride, context, theme, frontType, imageSizeSuffix);
                } else if (contentType == ContentType.VIDEO_PLAYLIST) {
                    frontContentViewModel = map((VideoPlaylist)content, titleOverride, context, theme, frontType);
                } else if (contentType == ContentType.EXTERNAL_URL) {
                    frontContentViewModel = map((Promo)content, titleOverride, context, theme, frontType);
                } else if (contentType == ContentType.VRVIDEO) {
                    frontContentViewModel = map((VrVideo)content, titleOverride, context, theme, frontType);
                }

                // Done here, not in the type-specific maps, since each of those builds its own new
                // model and would not carry these fields.
                frontContentViewModel.heroSpikes = content.getHeroSpikes();
                frontContentViewModel.heroSpikesFrontHeadlines = content.getHeroSpikesFrontHeadlines();
            }

            return frontContentViewModel;
        }

        /**
         * Maps content for a section module as a HOME front item and stores the module position
         * plus one, so index 0 becomes 1. A null content keeps the default -1.
         */
        public static FrontContentViewModel map(Content content, String titleOverride, Context context, Theme theme,
                                                int modulePosition) {
            FrontContentViewModel frontContentViewModel = new FrontContentViewModel();

            if (content != null) {
                frontContentViewModel = map(content, titleOverride, context, theme, FrontType.HOME);
                frontContentViewModel.sectionModulePosition = modulePosition + 1;
            }
            return frontContentViewModel;
        }

        /**
         * Tries each source pattern in list order and reformats the first successful parse as
         * month.day.two-digit-year in the US locale; a value matching "yyyy-MM-dd" comes back as
         * MM.dd.yy. It returns an empty string when the list is empty or no pattern parses.
         */
        private static String tryParseDate(List<String> dateFormats, String calDate) {
            final SimpleDateFormat dstFormat = new SimpleDateFormat("MM.dd.yy", Locale.US);

            for (String srcFormat : dateFormats) {
                // Source patterns use the device's default locale, while the output format is
                // fixed to Locale.US.
                final SimpleDateFormat srcDateFormat = new SimpleDateFormat(srcFormat);
                final Date srcDate;
                try {
                    srcDate = srcDateFormat.parse(calDate);
                } catch (ParseException e) {
                    // A failed parse only moves on to the next pattern; the exception is never
                    // passed to the caller.
                    continue;
                }

                return dstFormat.format(srcDate,new StringBuffer(), new FieldPosition(0)).toString();
            }

            return "";
        }

        /**
         * Article mapping with the "16_9" crop chosen explicitly.
         */
        public static FrontContentViewModel map(Article article, String titleOverride, Context context, Theme theme,
                                                FrontType frontType) {
            return map(article, titleOverride, context, theme, frontType, "16_9");
        }

        /**
         * Builds an article model: title, followed topic, label, image from whatever kind of promo
         * asset is attached, a 350-limit chatter, time stamp, colour and icons, then AR overrides
         * last.
         */
        public static FrontContentViewModel map(Article article, String titleOverride, Context context, Theme theme,
                                                FrontType frontType, String imageSizeSuffix) {
            FrontContentViewModel frontContentViewModel = new FrontContentViewModel();
            frontContentViewModel.id = article.getId();
            // A non-null override wins even if it is empty; only null falls back to the content
            // title.
            frontContentViewModel.title = titleOverride != null? titleOverride : article.getTitle();
            frontContentViewModel.topic = getTopic(article, context);
            // Must run before getAccentColor below, because it writes the brand or market marker
            // into this model's accentColor.
            frontContentViewModel.topInfo = getTopInfo(article.getSsts(), article, frontContentViewModel,
                    Utils.usePremiumLabel(context, article));
            // The promo asset can be an Image, a gallery, a VR video or a video; any other kind,
            // or null, leaves imageUrl null.
            if (article.getPromoImage() instanceof Image) {
                Image promoImage = (Image)article.getPromoImage();
                // A null suffix, which the five-argument generic map passes, falls back to the
                // "16_9" crop.
                if (imageSizeSuffix != null) {
                    frontContentViewModel.imageUrl = promoImage.getCrop(imageSizeSuffix);
                } else {
                    frontContentViewModel.imageUrl = promoImage.getCrop("16_9");
                }

                frontContentViewModel.image = promoImage;
            } else if (article.getPromoImage() instanceof AssetGallery) {
                frontContentViewModel.imageUrl = ((AssetGallery)article.getPromoImage()).getFirstSlideUrl();
            } else if (article.getPromoImage() instanceof VrVideo) {
                frontContentViewModel.imageUrl = ((VrVideo)article.getPromoImage()).getThumbnail();
            } else if (article.getPromoImage() instanceof Video) {
                frontContentViewModel.imageUrl = ((Video)article.getPromoImage()).getThumbnail();
            }
            frontContentViewModel.description = article.getDescription();

            // Chatter is set only for articles and promos, so getLongDescription prefers it over
            // the description here.
            frontContentViewModel.chatter = UtilNews.getArticleChatter(article, 350);
            frontContentViewModel.time = getTimeFromFrontType(article, frontType);
            // Replaces the marker left by getTopInfo with a real colour; for a sponsored article
            // this gives the branded content colour.
            frontContentViewModel.accentColor = getAccentColor(frontContentViewModel.accentColor,
                    frontContentViewModel.topInfo, context);

            // Reflects saved state when the model is built; a later save or unsave does not change
            // an existing model.
            frontContentViewModel.saveIcon = getSaveIconResource(article.getId());
            frontContentViewModel.shareIcon = getShareIconResource(theme);

            // Handle augmented reality useCases
            updateIconsIfAugmentedReality(context, article, frontContentViewModel);

            return frontContentViewModel;
        }

        /**
         * Article mapping for a section module: HOME time stamps, and the stored position is the
         * given index plus one.
         */
        public static FrontContentViewModel map(Article article, String titleOverride, Context context, Theme theme,
                                                int sectionModulePosition) {
            FrontContentViewModel frontContentViewModel = map(article, titleOverride, context, theme,
                    FrontType.HOME);
            frontContentViewModel.sectionModulePosition = sectionModulePosition + 1;
            return frontContentViewModel;
        }

        /**
         * Builds a gallery model; the pill reads the view-gallery label unless the AR step
         * replaces it.
         */
        public static FrontContentViewModel map(AssetGallery gallery, String titleOverride, Context context,
                                                Theme theme, FrontType frontType, String imageSizeSuffix) {
            FrontContentViewModel frontContentViewModel = new FrontContentViewModel();
            frontContentViewModel.id = gallery.getId();
            frontContentViewModel.title = titleOverride != null? titleOverride : gallery.getTitle();
            frontContentViewModel.topic = getTopic(gallery, context);
            frontContentViewModel.topInfo = getTopInfo(gallery.getSsts(), gallery, frontContentViewModel,
                    Utils.usePremiumLabel(context, gallery));
            // Falls back to the first slide URL both when no suffix is given and when the gallery
            // has no crop for that suffix.
            if (imageSizeSuffix != null && gallery.getCrop(imageSizeSuffix) != null) {
                frontContentViewModel.imageUrl = gallery.getCrop(imageSizeSuffix);
            } else {
                frontContentViewModel.imageUrl = gallery.getFirstSlideUrl();
            }

            frontContentViewModel.time = getTimeFromFrontType(gallery, frontType);
            // Only gallery models carry the raw modified date beside the formatted time.
            frontContentViewModel.dateModified = gallery.getDateModified();
            frontContentViewModel.aux_text = context.getString(R.string.view_gallery_label);
            frontContentViewModel.aux_background = R.drawable.media_pill_background_white;
            frontContentViewModel.accentColor = getAccentColor(frontContentViewModel.accentColor, frontContentViewModel
                            .topInfo,
                    context);
            frontContentViewModel.saveIcon = getSaveIconResource(gallery.getId());
            frontContentViewModel.shareIcon = getShareIconResource(theme);

            frontContentViewModel.contentTypeIcon = R.drawable.ic_content_gallery;
            frontContentViewModel.contentTypeIconSmall = R.drawable.ic_content_gallery_circle;

            // Handle augmented reality useCases
            updateIconsIfAugmentedReality(context, gallery, frontContentViewModel);

            return frontContentViewModel;
        }

        /**
         * Simpler gallery mapping with no label, time stamp or description. Since getTopInfo is
         * never called, topInfo stays null and accentColor stays at its starting value, so
         * getAccentColor returns the fixed hex colour.
         */
        public static FrontContentViewModel map(AssetGallery gallery, String titleOverride,
                                                Context context, Theme theme) {
            FrontContentViewModel frontContentViewModel = new FrontContentViewModel();
            frontContentViewModel.id = gallery.getId();

            frontContentViewModel.topic = getTopic(gallery, context);

            frontContentViewModel.title = titleOverride != null? titleOverride : gallery.getTitle();
            frontContentViewModel.imageUrl = gallery.getFirstSlideUrl();

            frontContentViewModel.accentColor = getAccentColor(frontContentViewModel.accentColor,
                    frontContentViewModel.topInfo, context);

            frontContentViewModel.aux_text = context.getString(R.string.view_gallery_label);
            frontContentViewModel.aux_background = R.drawable.media_pill_background_white;
            frontContentViewModel.saveIcon = getSaveIconResource(gallery.getId());
            frontContentViewModel.shareIcon = getShareIconResource(theme);

            frontContentViewModel.contentTypeIcon = R.drawable.ic_content_gallery;
            frontContentViewModel.contentTypeIconSmall = R.drawable.ic_content_gallery_circle;

            // Handle augmented reality useCases
            updateIconsIfAugmentedReality(context, gallery, frontContentViewModel);

            return frontContentViewModel;
        }

        /**
         * Builds a video model with a "Play | length" pill and video icons; a crop for the given
         * suffix is used when it exists, otherwise the video still.
         */
        public static FrontContentViewModel map(Video video, String titleOverride,
                                                Context context, Theme theme, FrontType frontType, String imageSizeSuffix) {
            FrontContentViewModel frontContentViewModel = new FrontContentViewModel();
            frontContentViewModel.id = video.getId();
            frontContentViewModel.title = titleOverride != null? titleOverride : video.getTitle();
            frontContentViewModel.topic = getTopic(video, context);
            frontContentViewModel.topInfo = getTopInfo(video.getSsts(), video, frontContentViewModel,
                    Utils.usePremiumLabel(context, video));
            if (imageSizeSuffix != null && video.getCrop(imageSizeSuffix) != null) {
                frontContentViewModel.imageUrl = video.getCrop(imageSizeSuffix);
            } else {
                frontContentViewModel.imageUrl = video.getVideostill();
            }

            frontContentViewModel.description = video.getShortDescription();
            frontContentViewModel.time = getTimeFromFrontType(video, frontType);
            // Pill text joins a fixed "Play | " prefix with the formatted length; the AR step may
            // replace the whole text.
            frontContentViewModel.aux_text = "Play | " + Utils.formatVideoLength(video.getLength());
            frontContentViewModel.aux_background = R.drawable.media_pill_background_white;

            frontContentViewModel.accentColor = getAccentColor(frontContentViewModel.accentColor,
                    frontContentViewModel.topInfo, context);
            frontContentViewModel.saveIcon = getSaveIconResource(video.getId());
            frontContentViewModel.shareIcon = getShareIconResource(theme);
            // Gets the video content icon for every theme.
            frontContentViewModel.aux_icon = getAuxIconResource(theme);

            frontContentViewModel.contentTypeIcon = R.drawable.ic_content_video;
            frontContentViewModel.contentTypeIconSmall = R.drawable.ic_content_video_circle;

            // Handle augmented reality useCases
            updateIconsIfAugmentedReality(context, video, frontContentViewModel);

            return frontContentViewModel;
        }

        /**
         * Builds a VR video model: always uses the video still, with no crop lookup, and uses the
         * shared static pill background and the 360-video icons.
         */
        public static FrontContentViewModel map(VrVideo video, String titleOverride,
                                                Context context, Theme theme, FrontType frontType) {
            FrontContentViewModel frontContentViewModel = new FrontContentViewModel();
            frontContentViewModel.id = video.getId();
            frontContentViewModel.title = titleOverride != null? titleOverride : video.getTitle();
            frontContentViewModel.topic = getTopic(video, context);

            frontContentViewModel.topInfo = getTopInfo(video.getSsts(), video, frontContentViewModel,
                    Utils.usePremiumLabel(context, video));
            frontContentViewModel.imageUrl = video.getVideostill();
            frontContentViewModel.description = video.getShortDescription();
            frontContentViewModel.time = getTimeFromFrontType(video, frontType);
            frontContentViewModel.aux_text = "Play | " + Utils.formatVideoLength(video.getLength());
            // Reads the static field, so the result depends on whether the generic map has already
            // run on a phone.
            frontContentViewModel.aux_background = vrBackground;

            frontContentViewModel.accentColor = getAccentColor(frontContentViewModel.accentColor,
                    frontContentViewModel.topInfo, context);
            frontContentViewModel.saveIcon = getSaveIconResource(video.getId());
            frontContentViewModel.shareIcon = getShareIconResource(theme);
            frontContentViewModel.aux_icon = getAuxIconResource(theme);

            frontContentViewModel.contentTypeIcon = R.drawable.ic_content_360video;
            frontContentViewModel.contentTypeIconSmall = R.drawable.ic_content_360video_circle;

            // Handle augmented reality useCases
            updateIconsIfAugmentedReality(context, video, frontContentViewModel);

            return frontContentViewModel;
        }

        /**
         * Builds a playlist model whose pill counts the playlist's asset ids; it uses the video
         * icons and has no aux icon.
         */
        public static FrontContentViewModel map(VideoPlaylist video, String titleOverride,
                                                Context context, Theme theme, FrontType frontType) {
            FrontContentViewModel frontContentViewModel = new FrontContentViewModel();
            frontContentViewModel.id = video.getId();
            frontContentViewModel.title = titleOverride != null? titleOverride : video.getTitle();
            frontContentViewModel.topic = getTopic(video, context);
            frontContentViewModel.topInfo = getTopInfo(video.getSsts(), video, frontContentViewModel,
                    Utils.usePremiumLabel(context, video));
            frontContentViewModel.imageUrl = video.getImageUrl();
            frontContentViewModel.description = video.getDescription();
            frontContentViewModel.time = getTimeFromFrontType(video, frontType);
            // On a tablet, 12 asset ids give "See 12 Videos"; after a phone mapping has cleared
            // the prefix, it gives "12 Videos".
            frontContentViewModel.aux_text = collectionPrefix + video.getAssetIds().size() + " Videos";
            frontContentViewModel.aux_background = R.drawable.media_pill_background_white;

            frontContentViewModel.accentColor = getAccentColor(frontContentViewModel.accentColor,
                    frontContentViewModel.topInfo, context);
            frontContentViewModel.saveIcon = getSaveIconResource(video.getId());
            frontContentViewModel.shareIcon = getShareIconResource(theme);

            frontContentViewModel.contentTypeIcon = R.drawable.ic_content_video;
            frontContentViewModel.contentTypeIconSmall = R.drawable.ic_content_video_circle;

            // Handle augmented reality useCases
            updateIconsIfAugmentedReality(context, video, frontContentViewModel);

            return frontContentViewModel;
        }

        /**
         * Runs last in every type-specific map, so for AR-capable content with the AR feature
         * supported, its pill text and both content-type icons overwrite whatever was set before.
         */
        private static void updateIconsIfAugmentedReality(Context context, Content content, FrontContentViewModel
                frontContentViewModel) {
            if (SupportedFeaturesKt.supports("AR") && content.getAugmentedRealityId() != null) {
                frontContentViewModel.aux_text = context.getString(R.string.play_ar_experience_brief_label);
                frontContentViewModel.contentTypeIcon = R.drawable.ic_content_ar;
                frontContentViewModel.contentTypeIconSmall = R.drawable.ic_content_ar;
            }
        }

        /**
         * Returns the display name of the primary tag if the user follows it; otherwise the first
         * followed related topic in list order, or null when none is followed. Related topics are
         * checked when the primary tag is missing or not followed.
         */
        private static String getTopic(Content content, Context context) {
            String topic = null;

            if (content.getPrimaryTag() != null && FollowedTopic.isTopicFollowed(context,
                    content.getPrimaryTag().getId())) {
                topic = content.getPrimaryTag().getDisplayName();
            } else if (content.getRelatedTopics() != null) {
                for (Topic relatedTopic : content.getRelatedTopics()) {
                    if (FollowedTopic.isTopicFollowed(context, relatedTopic.getId())) {
                        topic = relatedTopic.getDisplayName();
                        break;
                    }
                }
            }
            return topic;
        }

        /**
         * Resolves the accent color from the brand/market/default marker and the top info label.
         */
        public static int getAccentColor(int defaultAccentColor, CharSequence topInfo, @NonNull Context context) {
            // Order of checks matters: the brand marker wins outright, then the opinion colour is
            // chosen from the label text, and only then is the market marker resolved. So an
            // "OPINION" label gets the opinion colour, even though getTopInfo stored the market
            // marker.
            int accentColor = defaultAccentColor;
            if (accentColor == brandColor) {
                accentColor = Utils.getBrandedContentColor(context);
            } else if (topInfo != null && FrontUtils.showOpinionBackgroundColor(context, topInfo.toString())) {
                accentColor = ContextCompat.getColor(context, R.color.navigation_opinion_color);
            } else if (accentColor == marketColor) {
                accentColor = context.getResources().getColor(R.color.navigation_news_color);
            } else if (accentColor == defaultColor) {
                // Reached when the model still has its starting value, for example when getTopInfo
                // returned early for subscriber content or had no categorization.
                accentColor = Color.parseColor("#009BFF");
            }
            return accentColor;
        }

        /**
         * Builds a model for an external URL promo; description also becomes chatter, so
         * getLongDescription returns it, and isPromoContent marks the model.
         */
        public static FrontContentViewModel map(Promo promo, String titleOverride,
                                                Context context, Theme theme, FrontType frontType) {
            FrontContentViewModel frontContentViewModel = new FrontContentViewModel();
            frontContentViewModel.id = promo.getId();
            frontContentViewModel.title = titleOverride != null? titleOverride : promo.getTitle();
            frontContentViewModel.topic = getTopic(promo, context);
            frontContentViewModel.topInfo = getTopInfo(promo.getSsts(), promo, frontContentViewModel,
                    Utils.usePremiumLabel(context, promo));
            frontContentViewModel.description = promo.getDescription();
            frontContentViewModel.chatter = promo.getDescription();
            // The model is new, so time is still null here and this branch always runs.
            if (frontContentViewModel.time == null) {
                frontContentViewModel.time = getTimeFromFrontType(promo, frontType);
            }
            Image image = null;
            if (promo.getPromoImage() instanceof Image) {
                image = (Image)promo.getPromoImage();
                // Promo Images always use the "16_9" crop; no size suffix reaches this mapping.
                frontContentViewModel.imageUrl = image.getCrop("16_9");

                frontContentViewModel.image = image;
            } else if (promo.getPromoImage() instanceof AssetGallery) {
                frontContentViewModel.imageUrl = ((AssetGallery)promo.getPromoImage()).getFirstSlideUrl();
            } else if (promo.getPromoImage() instanceof VrVideo) {
                frontContentViewModel.imageUrl = ((VrVideo)promo.getPromoImage()).getThumbnail();
            } else if (promo.getPromoImage() instanceof Video) {
                frontContentViewModel.imageUrl = ((Video)promo.getPromoImage()).getThumbnail();
            }
            frontContentViewModel.accentColor = getAccentColor(frontContentViewModel.accentColor,
                    frontContentViewModel.topInfo, context);

            frontContentViewModel.saveIcon = getSaveIconResource(promo.getId());
            frontContentViewModel.shareIcon = getShareIconResource(theme);
            frontContentViewModel.isPromoContent = true;

            // Handle augmented reality useCases
            updateIconsIfAugmentedReality(context, promo, frontContentViewModel);

            return frontContentViewModel;
        }

        /**
         * Builds the label above the headline and, as a side effect, sets the model's accentColor
         * marker for getAccentColor. Priority: subscriber label, then sponsored story, then tag
         * labels (only when related topics exist), then opinion or columnist, then analysis;
         * otherwise null.
         */
        public static CharSequence getTopInfo(Categorization content, Content topicTaggedItem,
                                              FrontContentViewModel model, boolean isSubscribersOnly) {
            // Returns before any marker is written, so subscriber content keeps the default accent
            // colour.
            if (isSubscribersOnly) {
                return Html.fromHtml("&#9632; FOR SUBSCRIBERS", 63);
            }
            // Also returns without writing a marker, so the model keeps its default accent colour.
            if (content == null) {
                return null;
            }

            // Computed ahead of the tag checks, but used only when no tag label was chosen.
            String opinionOrColumnistCategory = getOpinionOrColumnist(content);

            // Case-insensitive match on the section; a sponsored story gets the brand marker and a
            // label built from the taxonomy display name.
            boolean isSponsoredStoryContent = "sponsor-story".equalsIgnoreCase(content.getSection());
            if (isSponsoredStoryContent) {
                model.accentColor = brandColor;
                return "STORY FROM " + content.getTaxonomyEntityDisplayName();
            } else {
                model.accentColor = marketColor;
            }

            // Primary tag ids are compared case-sensitively here, while the related-topic loop
            // below compares some of the same ids ignoring case.
            boolean isExclusive = topicTaggedItem != null && topicTaggedItem.getPrimaryTag() != null &&
                    topicTaggedItem.getPrimaryTag().getId().equals("5fda21d6-808f-4ace-bf2e-c5157e6cfd2c");
            boolean isInvestigation = topicTaggedItem != null && topicTaggedItem.getPrimaryTag() != null &&
                    topicTaggedItem.getPrimaryTag().getId().equals("c431e6b7-7cfc-49a0-a26b-48f5d3c64f10");
            boolean isAnalysis = topicTaggedItem != null && topicTaggedItem.getPrimaryTag() != null &&
                    topicTaggedItem.getPrimaryTag().getId().equals("34434e1c-06c2-48ae-9086-01b4b9c941c3");
            boolean isShortList = topicTaggedItem != null && topicTaggedItem.getPrimaryTag() != null &&
                    (topicTaggedItem.getPrimaryTag().getId().equals("fa96f701-795a-4d73-974a-67a1a933dec0") || topicTaggedItem
                            .getPrimaryTag().getId().equals("d9abe0f9-8cd4-4654-bafc-cb85570e0c55"));

            // Stays null unless a rule below assigns a label.
            String topInfo = null;
            if (topicTaggedItem != null && topicTaggedItem.getRelatedTopics() != null) {
                for (Topic topic : topicTaggedItem.getRelatedTopics()) {
                    // A null entry ends the scan, so topics after it in the list are never
                    // checked.
                    if (topic == null) {
                        break;
                    }

                    // Flags from related topics are combined with the primary-tag flags by OR; a
                    // flag set from either source stays set.
                    if (topic.getId().equalsIgnoreCase("5fda21d6-808f-4ace-bf2e-c5157e6cfd2c")) {
                        isExclusive = true;
                    } else if (topic.getId().equalsIgnoreCase("c431e6b7-7cfc-49a0-a26b-48f5d3c64f10")) {
                        isInvestigation = true;
                    } else if (topic.getId().equalsIgnoreCase("34434e1c-06c2-48ae-9086-01b4b9c941c3")) {
                        isAnalysis = true;
                    } else if (topic.getId().equals("fa96f701-795a-4d73-974a-67a1a933dec0") || topic.getId().equals
                            ("d9abe0f9-8cd4-4654-bafc-cb85570e0c55")) {
                        isShortList = true;
                    }
                }

                // Tag-based labels are only applied when related topics are present
                if (isExclusive) {
                    // When several flags are set, exclusive beats investigation, which beats short
                    // list; analysis is left for later so that opinion or columnist can win over
                    // it.
                    topInfo = "EXCLUSIVE";
                } else if (isInvestigation) {
                    topInfo = "USA TODAY NETWORK INVESTIGATION";
                } else if (isShortList) {
                    topInfo = "THE SHORT LIST";
                }
            }

            // Opinion or columnist applies even without related topics, but only when no tag label
            // was chosen.
            if (topInfo == null && opinionOrColumnistCategory != null) {
                topInfo = opinionOrColumnistCategory;
            }

            // Analysis is not inside the related-topics block, so a matching primary tag alone is
            // enough for "ANALYSIS".
            if (topInfo == null && isAnalysis) {
                topInfo = "ANALYSIS";
            }

            return topInfo;
        }

        /**
         * Returns "COLUMNIST" if any of taxonomy name, section, subsection, topic or subtopic
         * contains "columnist" in lower case, "OPINION" if one contains "opinion" and none
         * contains "columnist", and null otherwise.
         */
        private static String getOpinionOrColumnist(Categorization content) {
            String topInfo = null;

            // Gathers up to five lower-cased fields in a fixed order; null fields are skipped.
            final ArrayList<String> references = new ArrayList<>(5);

            if (content.getTaxonomyEntityDisplayName() != null) {
                references.add(content.getTaxonomyEntityDisplayName().toLowerCase());
            }
            if (content.getSection() != null) {
                references.add(content.getSection().toLowerCase());
            }
            if (content.getSubsection() != null) {
                references.add(content.getSubsection().toLowerCase());
            }
            if (content.getTopic() != null) {
                references.add(content.getTopic().toLowerCase());
            }
            if (content.getSubtopic() != null) {
                references.add(content.getSubtopic().toLowerCase());
            }

            boolean opinion = false;
            for (String ref : references) {
                if (ref != null && (ref.contains("opinion") || ref.contains("columnist"))) {
                    // Columnist wins over opinion whatever the order: a section of "opinion" with
                    // a subtopic of "columnists" still returns "COLUMNIST", because the opinion
                    // flag is only read after the whole loop.
                    if (ref.contains("columnist")) {
                        return "COLUMNIST";
                    } else {
                        opinion = true;
                    }
                }
            }
            if (opinion) {
                topInfo = "OPINION";
            }
            return topInfo;
        }

        /**
         * Filled favourite icon when the id is in SavedContent at mapping time, outline icon
         * otherwise.
         */
        @DrawableRes
        private static int getSaveIconResource(long id) {
            return SavedContent.containsKey(id)
                    ? R.drawable.ic_fave_on_blue
                    : R.drawable.ic_fave_off_white;
        }

        @DrawableRes
        private static int getShareIconResource(Theme theme) {
            return theme == Theme.THEME_DARK
                    ? R.drawable.ic_share_white
                    : R.drawable.ic_share_gray;
        }

        /**
         * Formats the modified date for the front type; HOME, MEDIA and VR share the general front
         * format, while topic and saved fronts have their own helpers.
         */
        private static String getTimeFromFrontType(Content content, FrontType frontType) {
            Calendar modifiedDate = content.getDateModified();
            switch (frontType) {
                case HOME:
                case MEDIA:
                case VR:
                    return Utils.getFrontTimeStamp(modifiedDate);
                case TOPIC:
                    return Utils.getTopicFrontTimeStamp(modifiedDate);
                case SAVED_CONTENT:
                    return Utils.getSavedStoriesTimestamp(modifiedDate);
                // Every current enum value has its own case, so this empty-string branch is not
                // reached for a non-null front type.
                default:
                    return "";
            }
        }

        /**
         * Takes a theme but returns the video content icon for all of them.
         */
        @DrawableRes
        private static int getAuxIconResource(Theme theme) {
            return R.drawable.ic_content_video;
        }
    }
}
