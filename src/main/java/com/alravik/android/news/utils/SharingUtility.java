/*
 * Builds explicit Intents that open ActivityShare for each kind of shareable content, filling a
 * common set of extras: the publication name from the app configuration, a headline, an optional
 * description, a share URL, a category name under the text-type key, the share origin and the
 * asset id. createShareContentIntent reads the content type, casts the content to the matching
 * entity class and hands it to a per-type builder. Each builder picks its URL in its own order of
 * preference, usually preferring a canonical URL that contains the partner host. Nothing is shared
 * between calls, and every call creates a fresh Intent.
 */
package com.alravik.android.news.utils;

import android.content.Context;
import android.content.Intent;

import com.alravik.android.content.news.articles.entities.Article;
import com.alravik.android.content.news.articles.entities.AssetGallery;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.news.articles.entities.Content.ContentType;
import com.alravik.android.content.news.articles.entities.Image;
import com.alravik.android.content.news.articles.entities.Promo;
import com.alravik.android.content.news.articles.entities.Video;
import com.alravik.android.content.news.articles.entities.VideoPlaylist;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.staticvalues.StringTags;
import com.alravik.android.news.ui.activity.ActivityShare;
import com.alravik.android.news.ui.activity.ActivityShare.ShareFrom;

public class SharingUtility {

    /**
     * Callers must handle a null return, which happens for any content type not listed here. The
     * cast assumes the type tag matches the object's class, so a PHOTOS item that is not an
     * AssetGallery throws ClassCastException. VIDEO and VRVIDEO both use the video builder with
     * the playlist flag off; VRVIDEO is told apart inside that builder.
     */
    public static Intent createShareContentIntent(Context context, Content content, ShareFrom shareFrom) {
        if (content.getContentType() == ContentType.TEXT) {
            return createShareArticleIntent(context, (Article) content, shareFrom);
        } else if (content.getContentType() == ContentType.PHOTOS) {
            return createGalleryShareIntent(context, (AssetGallery) content, shareFrom);
        } else if ((content.getContentType() == ContentType.VIDEO)
                    || (content.getContentType() == ContentType.VRVIDEO)) {
            return createVideoShareIntent(context, (Video) content, shareFrom, false);
        } else if (content.getContentType() == ContentType.EXTERNAL_URL) {
            return createSharePromoIntent(context, (Promo) content, shareFrom);
        } else if (content.getContentType() == ContentType.VIDEO_PLAYLIST) {
            return createVideoPlaylistShareIntent(context, (VideoPlaylist) content, shareFrom);
        } else {
            return null;
        }
    }

    /**
     * Also called directly by code that already holds an Article, so it must not depend on the
     * dispatcher having run.
     */
    public static Intent createShareArticleIntent(Context context, Article article, ShareFrom shareFrom) {
        Intent shareIntent = new Intent();

        shareIntent.setClass(context, ActivityShare.class);

        String publicationName = ApplicationConfiguration.getAppConfig(context).getPublicationName();
        String shortHeadline = article.getTitle();
        // Starting from an empty string means that when the canonical, short and plain URLs are
        // all null, SHARE_SHORT_URL holds "" rather than null.
        String shortUrl = "";

        if ((article.getCanonicalUrl() != null) && (article.getCanonicalUrl().contains("partner.news.example"))) {
            shortUrl = article.getCanonicalUrl();
        } else if (article.getShortUrl() != null) {
            shortUrl = article.getShortUrl();
        } else if (article.getUrl() != null) {
            shortUrl = article.getUrl();
        }

        shareIntent.putExtra("SHARE_PUBLICATION_NAME", publicationName);
        shareIntent.putExtra("SHARE_SHORT_HEADLINE", shortHeadline);

        // When there is no description the extra is left out rather than set empty, so the
        // receiver sees it as absent.
        if (article.hasDescription()) {
            shareIntent.putExtra("SHARE_DESCRIPTION", article.getDescription());
        }

        shareIntent.putExtra("SHARE_SHORT_URL", shortUrl);

        shareIntent.putExtra("android.intent.extra.TEXT_TYPE", OmnitureCategory.ARTICLE.getCanonicalName());

        shareIntent.putExtra(StringTags.SHARE_FROM, shareFrom);
        shareIntent.putExtra(StringTags.ASSET_ID, article.getId());

        return shareIntent;
    }

    /**
     * Unlike the article builder there is no plain-URL step and no empty default, so whatever
     * getShortUrl returns is stored unchanged.
     */
    private static Intent createGalleryShareIntent(Context context, AssetGallery gallery, ShareFrom shareFrom) {
        Intent shareIntent = new Intent();

        shareIntent.setClass(context, ActivityShare.class);

        String publicationName = ApplicationConfiguration.getAppConfig(context).getPublicationName();
        String shortUrl;

        if ((gallery.getCanonicalUrl() != null) && (gallery.getCanonicalUrl().contains("partner.news.example"))) {
            shortUrl = gallery.getCanonicalUrl();
        } else {
            shortUrl = gallery.getShortUrl();
        }

        shareIntent.putExtra("SHARE_PUBLICATION_NAME", publicationName);
        shareIntent.putExtra("SHARE_SHORT_HEADLINE", gallery.getTitle());
        shareIntent.putExtra("SHARE_SHORT_URL", shortUrl);

        shareIntent.putExtra("android.intent.extra.TEXT_TYPE", OmnitureCategory.PHOTOS.getCanonicalName());

        shareIntent.putExtra(StringTags.SHARE_FROM, shareFrom);
        shareIntent.putExtra(StringTags.ASSET_ID, gallery.getId());

        return shareIntent;
    }

    /**
     * The share URL is the image's "4_3" crop rather than a page link, and the origin is always
     * ARTICLE_TOP whatever screen the caller is on.
     */
    public static Intent createGallerySlideShareIntent(Image image, String url, Context context) {
        Intent shareIntent = new Intent();

        shareIntent.setClass(context, ActivityShare.class);

        String publicationName = ApplicationConfiguration.getAppConfig(context).getPublicationName();
        String shortUrl = image.getCrop("4_3");

        shareIntent.putExtra("SHARE_PUBLICATION_NAME", publicationName);
        shareIntent.putExtra("SHARE_SHORT_HEADLINE", image.getTitle());
        shareIntent.putExtra("SHARE_SHORT_URL", shortUrl);

        shareIntent.putExtra("android.intent.extra.TEXT_TYPE", OmnitureCategory.PHOTOS.getCanonicalName());

        shareIntent.putExtra(StringTags.SHARE_FROM, ShareFrom.ARTICLE_TOP);
        shareIntent.putExtra(StringTags.ASSET_ID, image.getId());

        return shareIntent;
    }

    /**
     * The video may be null; in that case only the publication name, category and origin are set,
     * with no headline, URL or asset id.
     */
    public static Intent createVideoShareIntent(
            Context context,
            Video video,
            ShareFrom shareFrom,
            boolean isVideoPlayList) {
        Intent shareIntent = new Intent();

        shareIntent.setClass(context, ActivityShare.class);

        String publicationName = ApplicationConfiguration.getAppConfig(context).getPublicationName();
        String extraTextType;
        // The VR check comes before the playlist flag, so a VRVIDEO shared with isVideoPlayList
        // true is still tagged VIDEO360; only a non-VR video with the flag set gets PLAYLISTVIDEO.
        if ((video != null) && (video.getContentType() == ContentType.VRVIDEO)) {
            extraTextType = OmnitureCategory.VIDEO360.getCanonicalName();
        } else if (isVideoPlayList) {
            extraTextType = OmnitureCategory.PLAYLISTVIDEO.getCanonicalName();
        } else {
            extraTextType = OmnitureCategory.VIDEO.getCanonicalName();
        }

        shareIntent.putExtra("SHARE_PUBLICATION_NAME", publicationName);

        if (video != null) {
            shareIntent.putExtra("SHARE_SHORT_HEADLINE", video.getTitle());
            // A null or empty short description leaves the description extra absent.
            if ((video.getShortDescription() != null) && !video.getShortDescription().isEmpty()) {
                shareIntent.putExtra("SHARE_DESCRIPTION", video.getShortDescription());
            }
            // The URL extra is written only when the video has a non-null first rendition; with a
            // null or empty rendition list, or a null first entry, SHARE_SHORT_URL is never set
            // even if a URL exists.
            if ((video.getRenditions() != null) && !video.getRenditions().isEmpty() && (video.getRenditions().get(0) != null)) {
                if ((video.getCanonicalUrl() != null) && (video.getCanonicalUrl().contains("partner.news.example"))) {
                    shareIntent.putExtra("SHARE_SHORT_URL", video.getCanonicalUrl());
                } else {
                    shareIntent.putExtra("SHARE_SHORT_URL", video.getShortUrl());
                }
            }
            shareIntent.putExtra(StringTags.ASSET_ID, video.getId());
        }

        shareIntent.putExtra("android.intent.extra.TEXT_TYPE", extraTextType);

        shareIntent.putExtra(StringTags.SHARE_FROM, shareFrom);

        return shareIntent;
    }

    /**
     * Uses the same URL order and ARTICLE category as the article builder, so an external-link
     * promo is shared as if it were an article.
     */
    public static Intent createSharePromoIntent(
            Context context,
            Promo promo,
            ShareFrom shareFrom) {

        Intent shareIntent = new Intent();

        shareIntent.setClass(context, ActivityShare.class);

        String publicationName = ApplicationConfiguration.getAppConfig(context).getPublicationName();
        String shortHeadline = promo.getTitle();
        String shortUrl = "";

        if ((promo.getCanonicalUrl() != null) && (promo.getCanonicalUrl().contains("partner.news.example"))) {
            shortUrl = promo.getCanonicalUrl();
        } else if (promo.getShortUrl() != null) {
            shortUrl = promo.getShortUrl();
        } else if (promo.getUrl() != null) {
            shortUrl = promo.getUrl();
        }

        shareIntent.putExtra("SHARE_PUBLICATION_NAME", publicationName);
        shareIntent.putExtra("SHARE_SHORT_HEADLINE", shortHeadline);
        if (promo.hasDescription()) {
            shareIntent.putExtra("SHARE_DESCRIPTION", promo.getDescription());
        }
        shareIntent.putExtra("SHARE_SHORT_URL", shortUrl);
        shareIntent.putExtra("android.intent.extra.TEXT_TYPE", OmnitureCategory.ARTICLE.getCanonicalName());

        shareIntent.putExtra(StringTags.SHARE_FROM, shareFrom);
        shareIntent.putExtra(StringTags.ASSET_ID, promo.getId());

        return shareIntent;
    }


    /**
     * Shares a bare URL with an empty headline, no description and no asset id; the origin is
     * always ARTICLE_TOP.
     */
    public static Intent createSharePromoUrlIntent(Context context, String url) {
        Intent shareIntent = new Intent();

        shareIntent.setClass(context, ActivityShare.class);

        String publicationName = ApplicationConfiguration.getAppConfig(context).getPublicationName();
        String shortHeadline = "";
        String shortUrl = url;

        shareIntent.putExtra("SHARE_PUBLICATION_NAME", publicationName);
        shareIntent.putExtra("SHARE_SHORT_HEADLINE", shortHeadline);
        shareIntent.putExtra("SHARE_SHORT_URL", shortUrl);

        shareIntent.putExtra("android.intent.extra.TEXT_TYPE", OmnitureCategory.ARTICLE.getCanonicalName());

        shareIntent.putExtra(StringTags.SHARE_FROM, ShareFrom.ARTICLE_TOP);

        return shareIntent;
    }

    /**
     * Preference is a partner canonical URL, then the plain URL; there is no short-URL step. If
     * neither applies, SHARE_SHORT_URL is stored as null.
     */
    private static Intent createVideoPlaylistShareIntent(Context context, VideoPlaylist videoPlaylist, ShareFrom shareFrom) {
        Intent shareIntent = new Intent();

        shareIntent.setClass(context, ActivityShare.class);

        String publicationName = ApplicationConfiguration.getAppConfig(context).getPublicationName();
        String shortUrl;

        if ((videoPlaylist.getCanonicalUrl() != null) && (videoPlaylist.getCanonicalUrl().contains("partner.news.example"))) {
            shortUrl = videoPlaylist.getCanonicalUrl();
        } else if (videoPlaylist.getUrl() != null) {
            shortUrl = videoPlaylist.getUrl();
        } else {
            shortUrl = null;
        }

        shareIntent.putExtra("SHARE_PUBLICATION_NAME", publicationName);
        shareIntent.putExtra("SHARE_SHORT_HEADLINE", videoPlaylist.getTitle());
        shareIntent.putExtra("SHARE_SHORT_URL", shortUrl);

        // VIDEOPLAYLIST, used for a whole playlist, is a different category from the PLAYLISTVIDEO
        // used in the video builder for a single video played in a playlist.
        shareIntent.putExtra("android.intent.extra.TEXT_TYPE", OmnitureCategory.VIDEOPLAYLIST.getCanonicalName());

        shareIntent.putExtra(StringTags.SHARE_FROM, shareFrom);
        shareIntent.putExtra(StringTags.ASSET_ID, videoPlaylist.getId());

        return shareIntent;
    }
}
