package com.alravik.android.content.news.articles.entities;

import android.util.LongSparseArray;

import com.alravik.android.content.news.articles.impl.AssetImpl;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

/**
 * Base class for all content.
 */
public interface Content extends Serializable
{
    /** Assets associated with this content. **/
	List<? extends Asset> getAssets();

	List<Long> getAssetIds();

	String getAugmentedRealityId();

	String getCanonicalUrl();

	Calendar getDateCreated();

	Calendar getDateModified();

	String getHeadline();

	long getId();

	String getPrestoTagNames();

	Topic getPrimaryTag();

	/**
	 * AbstractArticle may fill this from its assets during transform when it is still null.
	 */
	Image getPromoImage();

	String getPublicationName();

    /**
     * Gets the publication name of the section object related to this content.
     */
	String getSectionPublicationName();

    /**
     * Set the publication name of the section object related to this content.
     * @param sectionPublicationName
     */
    void setSectionPublicationName(String sectionPublicationName);

    String getShortUrl();

	String getSiteCode();

	int getSiteId();

	/**
	 * AbstractArticle.transform throws InvalidEntityException when this returns null.
	 */
	Categorization getSsts();

	Object getTag();

	void setTag(Object tag);

	/**
	 * AbstractArticle returns the short headline here, not the title field.
	 */
	String getTitle();

	String getUrl();

	List<? extends Topic> getRelatedTopics();

	boolean isFreeContent();

	boolean isMeteredContent();

	boolean isPremiumContent();

	String getCst();

	List<String> getExclusions();

	/**
	 * AbstractArticle.transform filters assets and picks the promo image only when this returns
	 * true.
	 */
	boolean areAssetsPopulated();

	String getStatus();

	String getContentProtectionState();

	String getSourceOrganization();

	boolean areAdsEnabled();

	String formatTopicNames();

	/**
	 * Each constant carries the wire string defined below. ArticleImpl writes that string as the
	 * "type" property.
	 */
	enum ContentType
	{
		/**
		 * Uses the same literal as the UNKNOWN string constant.
		 */
		UNKNOWN("unknown"),
		TEXT(Content.TEXT),
		/**
		 * Enum names and wire strings can differ: EXTERNAL_URL is "promo" and PHOTOS is "gallery".
		 */
		EXTERNAL_URL(Content.EXTERNAL_URL),
		LIVEVIDEO(Content.LIVEVIDEO),
		PHOTOS(Content.PHOTOS),
		VIDEO(Content.VIDEO),
		IMAGE(Content.IMAGE),
		SPONSORED_CONTENT(Content.SPONSORED_CONTENT),
		SPONSORED_CONTENT_BOTTOM(Content.SPONSORED_CONTENT_BOTTOM),
		PULLQUOTE(Content.PULL_QUOTE),
		OEMBED(Content.OEMBED),
		AD(Content.AD),
		VIDEO_PLAYLIST(Content.VIDEO_PLAYLIST),
		TOP_ARTICLES(Content.TOP_ARTICLES),
		TOP_VIDEOS(Content.TOP_VIDEOS),
		HAPPENING_NOW(Content.HAPPENING_NOW),
		QUIZ(Content.QUIZ),
		TOP_GALLERY(Content.TOP_GALLERY),
		VRVIDEO(Content.VRVIDEO),
		ALBUM(Content.ALBUM),
		FEEDBACK_TEXT(Content.FEEDBACK_TEXT),
		INTERACTIVE("interactive"),
		WEBAPP("webapp");

		private final String canonicalName;

		ContentType(String canonicalName)
		{
			this.canonicalName = canonicalName;
		}

		public String getCanonicalName()
		{
			return canonicalName;
		}

		/**
		 * Exact, case-sensitive match against the wire strings; null or any unmatched string
		 * yields UNKNOWN. A constant added to the enum also needs a branch here, or its string
		 * parses as UNKNOWN.
		 */
		public static ContentType fromString(String str)
		{
			ContentType contentType = UNKNOWN;

			if (Content.TEXT.equals(str))
			{
				contentType = TEXT;
			}
			else if (Content.EXTERNAL_URL.equals(str))
			{
				contentType = EXTERNAL_URL;
			}
			else if (Content.LIVEVIDEO.equals(str))
			{
				contentType = LIVEVIDEO;
			}
			else if (Content.PHOTOS.equals(str))
			{
				contentType = PHOTOS;
			}
			else if (Content.VIDEO.equals(str))
			{
				contentType = VIDEO;
			}
			else if (Content.IMAGE.equals(str))
			{
				contentType = IMAGE;
			}
			else if (Content.PULL_QUOTE.equals(str))
			{
				contentType = PULLQUOTE;
			}
			else if (Content.OEMBED.equals(str))
			{
				contentType = OEMBED;
			}
			else if (Content.AD.equals(str))
			{
				contentType = AD;
			}
			else if (Content.VIDEO_PLAYLIST.equals(str))
			{
				contentType = VIDEO_PLAYLIST;
			}
			else if (Content.TOP_ARTICLES.equals(str))
			{
				contentType = TOP_ARTICLES;
			}
			else if (Content.TOP_VIDEOS.equals(str))
			{
				contentType = TOP_VIDEOS;
			}
			else if (Content.HAPPENING_NOW.equals(str))
			{
				contentType = HAPPENING_NOW;
			}
			else if (Content.QUIZ.equals(str))
			{
				contentType = QUIZ;
			}
			else if (Content.TOP_GALLERY.equals(str))
			{
				contentType = TOP_GALLERY;
			}
			else if (Content.SPONSORED_CONTENT.equals(str))
			{
				contentType = SPONSORED_CONTENT;
			}
			else if (Content.ALBUM.equals(str))
			{
				contentType = ALBUM;
			}
			else if (Content.VRVIDEO.equals(str))
			{
				contentType = VRVIDEO;
			}
			else if (Content.FEEDBACK_TEXT.equals(str))
			{
				contentType = FEEDBACK_TEXT;
			}
			else if (Content.SPONSORED_CONTENT_BOTTOM.equals(str))
			{
				contentType = SPONSORED_CONTENT_BOTTOM;
			}
			else if (INTERACTIVE.getCanonicalName().equals(str))
			{
				contentType = INTERACTIVE;
			}
			else if (WEBAPP.getCanonicalName().equals(str))
			{
				contentType = WEBAPP;
			}

			return contentType;
		}
	}

	ContentType getContentType();

	String getDescription();

	boolean hasDescription();

	String getAuthor();

	boolean hasAuthor();

    List<Content> getHeroSpikes();

    void setHeroSpikes(List<Content> spikes);

    /**
     * Keyed by primitive long, so lookups avoid boxing; get returns null for a missing key.
     */
    LongSparseArray<String> getHeroSpikesFrontHeadlines();

    void setHeroSpikesFrontHeadlines(LongSparseArray<String> headlines);

	void populateAssets(List<AssetImpl> albumAssets);

	/** String indicating unknown type. */
	String UNKNOWN = "unknown";

	/** String indicating article type. */
	String TEXT = "text";

	/** String indicating external_url type. */
	String EXTERNAL_URL = "promo";

	/** String indicating livevideo type. */
	String LIVEVIDEO = "livevideo";

	/** String indicating gallery type. */
	String PHOTOS = "gallery";

	/** String indicating video type. */
	String VIDEO = "video";

	/** String indicating image type. */
	String IMAGE = "image";

    /** String indicating sponsored content */
    String SPONSORED_CONTENT = "sponsor-story";

	/** String indicating sponsored content at the bottom */
	String SPONSORED_CONTENT_BOTTOM = "sponsor-story-bottom";

	/** String indicating pullquote type. */
	String PULL_QUOTE = "pullquote";

	/** String indicating oembed type. */
	String OEMBED = "oembed";

	/** String indicating ad type. */
	String AD = "ad";

	/**
	 * AbstractArticle keeps video-playlist assets and counts them as video when setting hasVideo.
	 */
	String VIDEO_PLAYLIST = "video-playlist";

    /** String specifying top articles **/
    String TOP_ARTICLES = "topArticles";

    /** String specifying top videos **/
    String TOP_VIDEOS = "topVideos";

    /** String specifying happening now **/
    String HAPPENING_NOW = "happeningNow";

    /** String specifying quizzes **/
    String QUIZ = "quiz";

    /** String specifying top gallery **/
    String TOP_GALLERY = "topGallery";

    /** String specifying 360 videos **/
    String VRVIDEO = "360video";

	/** String specifying albums **/
	String ALBUM = "album";

    /** String specifying the mobile breaking news feed. **/
    String BREAKINGNEWS_PHONE = "breakingnewsmobile";

    /** String specifying the ipad breaking news feed. **/
    String BREAKINGNEWS_TABLET = "breakingnewsipad";

    /**
     * String indicating feedback text type
     */
    String FEEDBACK_TEXT = "feedback_text";

}
