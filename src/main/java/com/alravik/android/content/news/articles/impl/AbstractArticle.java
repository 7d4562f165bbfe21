package com.alravik.android.content.news.articles.impl;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.alravik.android.content.Transformable;
import com.alravik.android.content.news.articles.entities.Article;
import com.alravik.android.content.news.articles.entities.Asset;
import com.alravik.android.content.news.articles.entities.BodyElement;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.news.articles.entities.ContentModule;
import com.alravik.android.content.news.articles.entities.Image;
import com.alravik.android.content.news.articles.impl.contentapi.AssetGroup;
import com.alravik.android.exceptions.InvalidEntityException;
import com.alravik.android.utils.GeneralUtilities;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Base class for articles.
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class AbstractArticle extends ContentImpl implements Article, ContentModule, Transformable
{
	private static final long serialVersionUID = 4904914122198401762L;

	/**
	 * Id compared against each kept asset in processAssets to choose an Image asset as the promo
	 * image.
	 */
	private long promoImageId;
	protected String series;

	protected long associatedAssetId;

    private String logoUrl;

    /** Subhead **/
    protected String subHead;

	/** Text of the article body. */
	@JsonIgnore
	protected String body = null;

	/** Asset that determines the layout of the article. */
	protected Asset layoutPriorityAsset;

	/**
	 * Id of the asset that becomes layoutPriorityAsset. It defaults to 0 and changes only when a
	 * non-null layoutPriority or layoutPriorityAssetId value is read.
	 */
	protected long layoutPriorityAssetId;

	/**
	 * Set by processAssets to the promo image, or to the layout-priority asset when no promo image
	 * exists at that point.
	 */
	protected Asset notificationAsset;

	/**
	 * Set true in processAssets when any asset, whether kept or dropped, is a video, video
	 * playlist or 360 video. Nothing here resets it to false.
	 */
	protected boolean hasVideo;

	protected String copyright;

	/**
	 * getTitle returns this field, so an article's title is its short headline.
	 */
	protected String shortHeadline;

	protected String topic;

	protected String section;

	protected String subsection;

	private String taxonomyEntityDisplayName;

	/**
	 * Set when the body arrives as a content-API map. It makes processAssets take the first kept
	 * video, 360 video or image as the promo image.
	 */
	protected boolean requiresContentApiBodyTransform;

	@Override
	public Asset getAsset(long id)
	{
		final List<? extends Asset> assets = getAssets();
		// Linear search over getAssets that returns the first asset with a matching id, or null
		// when none matches.
		for (Asset currentAsset : assets)
		{
			if (currentAsset.getId() == id)
			{
				return currentAsset;
			}
		}
		return null;
	}

    @JsonIgnore
    public String getBody() {
        return body;
    }

	@Override
	public String getCopyright()
	{
		return copyright;
	}

    @JsonIgnore
    public Asset getLayoutPriorityAsset() {
        return layoutPriorityAsset;
    }

    @JsonIgnore
    public Asset getNotificationAsset() {
        return notificationAsset;
    }

	public long getAssociatedAssetId()
	{
		return associatedAssetId;
	}

    public String getSection() {
        return section;
    }

    @Override
    public String getSeries()
	{
		return series;
	}

    public String getSubsection() {
        return subsection;
    }

    @Override
    public String getTaxonomyEntityDisplayName() {
        return taxonomyEntityDisplayName;
    }

	@Override
	public String getTitle()
	{
		return shortHeadline;
	}


	@Override
	public String getTopic()
	{
		return topic;
	}

    public String getLogoUrl() {
        return logoUrl;
    }

    @Override
    public String getSubHead()
    {
        return subHead;
    }

	/**
	 * The getter and setter both map to the "articleBody" key, and the content-API "body" map also
	 * reaches setBodyElements through setBody.
	 */
	@JsonProperty("articleBody")
	public abstract List<? extends BodyElement> getBodyElements();

	@JsonProperty("articleBody")
	public abstract void setBodyElements(List<BodyElementImpl> body);

	@JsonIgnore
	protected abstract List<BodyElementImpl> getInternalBodyElements();

	@JsonProperty("body")
	public void setBody(Map<String, List<BodyElementImpl>> body)
	{
		// A null map leaves the state unchanged. Only the "mobile" entry is used, so a map without
		// it passes null to setBodyElements yet still sets the transform flag.
		if (body != null)
		{
			this.setBodyElements(body.get("mobile"));
			this.requiresContentApiBodyTransform = true;
		}
	}

	@JsonProperty("copyright")
	public void setCopyright(String copyright)
	{
		this.copyright = copyright;
	}

    @JsonProperty("layoutPriority")
    public void setLayoutPriority(final Long layoutPriority) {
        // A null value is ignored and the previous id is kept; for example, a null after 42 leaves
        // 42, and a null with nothing before leaves 0.
        if (layoutPriority != null) {
            this.layoutPriorityAssetId = layoutPriority;
        }
    }

    @JsonProperty("layoutPriorityAssetId")
    public void setLayoutPriorityAssetId(final Long layoutPriorityId) {
    	// Alternate JSON key for the same field; when both keys carry values, whichever is read
    	// last wins.
    	setLayoutPriority(layoutPriorityId);
    }

	@JsonProperty("associatedAssetId")
	public void setAssociatedAssetId(long id)
	{
		this.associatedAssetId = id;
	}

	@JsonProperty("series")
	public void setSeries(final String series)
	{
		this.series = series;
	}

	@JsonProperty("shortHeadline")
	public void setShortHeadline(String shortHeadline)
	{
		this.shortHeadline = shortHeadline;
	}

	@JsonProperty("shortHeadline")
	public String getShortHeadline()
	{
		return this.shortHeadline;
	}

	@JsonProperty("topic")
	public void setTopic(String topic)
	{
		this.topic = topic;
	}

	@Override
	public boolean hasVideo()
	{
		return this.hasVideo;
	}

    @JsonProperty("headerAttribution")
    public void setHeaderAttribution(Map<String, Object> headerAttribution)
    {
        if (headerAttribution != null)
        {
            // Only the logoUrl entry is read, and the cast throws ClassCastException if that entry
            // is not a string.
            this.logoUrl = (String) headerAttribution.get("logoUrl");
        }
    }

    @JsonProperty("subHead")
    public void setSubHead(String subHead)
    {
        this.subHead = subHead;
    }

	/**
	 * Find an image/gallery/video asset specifically for use as the photo if others don't work.
	 */
	private Asset getFallbackAsset()
	{
		// Reads the assets field directly, so it must run after processAssets has replaced that
		// field with the filtered list. It returns the first gallery, image, video or playlist, or
		// null.
		Asset image = null;
		for (Asset asset : assets)
		{
            if (asset.getContentType() == ContentType.PHOTOS
                    || asset.getContentType() == ContentType.IMAGE
                    || asset.getContentType() == ContentType.VIDEO
                    || asset.getContentType() == ContentType.VIDEO_PLAYLIST)
			{
				image = asset;
				break;
			}
		}
		return image;
	}

	@Override
	@JsonProperty("assetGroup")
	public void setAssetGroup(AssetGroup assetGroup) {
        super.setAssetGroup(assetGroup);
        // A null logo URL in the group keeps any logo set earlier, for example one set from
        // headerAttribution.
        if (assetGroup.getLogoURL() != null) {
            this.logoUrl = assetGroup.getLogoURL();
        }
	}

	private String determineCopyright()
	{
		// Returns null when dateModified is null or neither branded case matches. The year comes
		// from dateModified and is formatted with Locale.US, and the publication name is compared
		// in lower case against two spellings.
		String copyrightStr = null;
		if (dateModified != null)
		{
			final int year = dateModified.get(Calendar.YEAR);
			if (isAssociatedPress())
			{
				copyrightStr = String.format(Locale.US, "Copyright %1$d The Associated Press. All rights reserved. This material may not be published, broadcast, rewritten or redistributed.", year);
			}
			else if (publicationName != null
					&& (publicationName.toLowerCase().equals("usatoday") || publicationName.toLowerCase().equals("usa today")))
			{
				copyrightStr = String.format(Locale.US, "Copyright %1$d USA TODAY", year);
			}
		}

		return copyrightStr;
	}

	@Override
	protected void processAssets()
	{
		// Builds a new list of kept assets that replaces the field at the end, so a null assets
		// field becomes an empty list.
		List<AssetImpl> filteredAssets = new ArrayList<>();
		if (assets != null)
		{
            for (AssetImpl asset : assets)
			{
                // Keeps galleries, videos, 360 videos, images that have crops, pull quotes,
                // oembeds and playlists, and drops every other type. The (Image) cast runs only
                // after the IMAGE check passes, because && binds tighter than ||.
                if (asset.getContentType() == ContentType.PHOTOS
                        || asset.getContentType() == ContentType.VIDEO
                        || asset.getContentType() == ContentType.VRVIDEO
                        || (asset.getContentType() == ContentType.IMAGE && ((Image) asset).hasCrops()
                        || asset.getContentType() == ContentType.PULLQUOTE
                        || asset.getContentType() == ContentType.OEMBED
                        || asset.getContentType() == ContentType.VIDEO_PLAYLIST))
				{
					filteredAssets.add(asset);

					// Pick first video or image as promo when the body came from the content API
					if (this.requiresContentApiBodyTransform &&
							this.promoImage == null &&
							(asset.getContentType() == ContentType.VIDEO || asset.getContentType() == ContentType.VRVIDEO || asset.getContentType() == ContentType.IMAGE))
                    {
                        this.promoImage = asset.getPromoImage();
                    }

					// If several kept assets share this id, the last one wins.
					if (asset.getId() == layoutPriorityAssetId)
					{
						layoutPriorityAsset = asset;
					}

					// Reached only when the content-API rule above has not already set promoImage;
					// the instanceof check guards the cast.
					if (promoImage == null && asset.getId() == promoImageId && asset instanceof Image)
					{
						this.promoImage = (Image)asset;
					}
				}

                if (asset.getContentType() == ContentType.VIDEO || asset.getContentType() == ContentType.VIDEO_PLAYLIST || asset.getContentType() == ContentType.VRVIDEO) {
                    hasVideo = true;
                }
			}
		}

		// Decided before the fallback below, so a promo image found by the fallback never becomes
		// the notification asset.
		if(promoImage != null){
			/** notificationAsset is the promo image when one was found **/
			notificationAsset = promoImage;
		}else{
			/** if promoimage is not found, notification asset is the asset with layout priority **/
			notificationAsset = layoutPriorityAsset;
		}

		// Replaced before the fallback search because getFallbackAsset reads this field.
		assets = filteredAssets;

		/** Determine promo image among eligible assets if necessary. **/
		if (promoImage == null)
		{
			final Asset fallbackAsset = getFallbackAsset();
			if (fallbackAsset != null)
			{
				// Unlike the loop, the fallback takes the asset's own promo image rather than the
				// asset itself, for galleries and playlists too.
				promoImage = fallbackAsset.getPromoImage();
			}
		}
	}

	@Override
	public void transform() throws InvalidEntityException
	{
		// The parent transform runs before any check here.
		super.transform();

		// A missing taxonomy rejects the whole article, and none of the defaults below are
		// applied.
		if (this.getSsts() == null)
		{
			throw new InvalidEntityException("Article has no SSTS");
		}

		if (copyright == null)
		{
			copyright = determineCopyright();
		}
		copyright = GeneralUtilities.nullToEmpty(copyright);

		// If headline is null or empty, use the value from title
		if (GeneralUtilities.emptyToNull(headline) == null)
		{
			headline = title;
		}
		headline = GeneralUtilities.nullToEmpty(headline);

		shortHeadline = GeneralUtilities.nullToEmpty(shortHeadline);
        // Section, subsection and display name are overwritten from the taxonomy on every call and
        // stay null when the taxonomy's values are null.
        this.section = this.getSsts().getSection();
        this.subsection = this.getSsts().getSubsection();
        this.taxonomyEntityDisplayName = this.getSsts().getTaxonomyEntityDisplayName();
		topic = GeneralUtilities.nullToEmpty(topic);
		series = GeneralUtilities.nullToEmpty(series);

		// When assets aren't populated, this call leaves the list unfiltered and does not pick the
		// layout, promo or notification assets.
		if (areAssetsPopulated())
		{
			processAssets();
		}

        // Sanitized last so that a logo from either headerAttribution or the asset group passes
        // through it.
        this.logoUrl = GeneralUtilities.sanitizeUrlString(this.logoUrl);
	}
}
