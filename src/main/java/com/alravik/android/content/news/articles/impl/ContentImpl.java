/*
 * Holds the fields shared by every news content item and is filled by Jackson through its
 * @JsonProperty setters. Several JSON keys feed the same field: publishDate and dateModified,
 * initialPublishDate and dateCreated, awsPath and cst, statusName and status, and pageURL sets url
 * and shortUrl. After deserialization, transform() must run to normalize the item: it sanitizes
 * URLs, builds the author line from contributors, byline, author and publication, records
 * hasAuthor and hasDescription before turning missing values into "", picks a primary tag and
 * extracts an AR experience id from the URL. Subclasses supply getContentType and may override
 * processAssets, which populateAssets calls once assets fetched separately by id arrive.
 */
package com.alravik.android.content.news.articles.impl;

import android.util.LongSparseArray;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.alravik.android.content.Transformable;
import com.alravik.android.content.news.articles.entities.Asset;
import com.alravik.android.content.news.articles.entities.Categorization;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.news.articles.entities.Exclusion;
import com.alravik.android.content.news.articles.entities.Image;
import com.alravik.android.content.news.articles.entities.Topic;
import com.alravik.android.content.news.articles.impl.contentapi.AssetGroup;
import com.alravik.android.content.news.articles.impl.contentapi.AssetsContainer;
import com.alravik.android.content.news.articles.impl.contentapi.Contributor;
import com.alravik.android.content.news.articles.impl.contentapi.PageUrl;
import com.alravik.android.content.utils.Utils;
import com.alravik.android.exceptions.InvalidEntityException;
import com.alravik.android.utils.CalendarDateTimeUtility;
import com.alravik.android.utils.GeneralUtilities;

import java.util.Calendar;
import java.util.List;

public abstract class ContentImpl implements Content, Transformable
{
    /**
     * Prefix searched for in the URL's path segments by transform(); the text after its last
     * occurrence becomes augmentedRealityId, so a segment "story-interactivestory-experienceid-42"
     * yields "42".
     */
    private static final String AR_EXPERIENCE_TAG = "interactivestory-experienceid-";
    /**
     * transform() looks for the AR prefix in the URL only when some related topic has this id or
     * the staging id below.
     */
    private static final String AR_TAG_GUID = "8a38660e-6d04-45bd-ae91-7be7aaf535b2";
    /**
     * Tag GUID used in the staging environment
     */
    private static final String AR_TAG_GUID_STAGING = "e227eb03-6038-4ace-b8f2-ccab87b38302";
    private static final long serialVersionUID = -2216843925193286867L;

    /**
     * Default "author".
     */
    protected String author;
    /**
     * The author byline (part of source information)
     */
    protected String byline;
    /**
     * The source organization of the article
     */
    protected String publicationName;
    /**
     * An abstract or description of the content.
     */
    protected String description;
    /**
     * Document created at time.
     */
    protected Calendar dateCreated;
    /**
     * Document last updated at time
     */
    protected Calendar dateModified;


    /**
     * The cst/article-id/landing page for content.
     */
    protected String cst;
    /**
     * Hierarchal categorization scheme.
     */
    protected CategorizationImpl ssts;
    /**
     * Content Id.
     */
    protected long id;
    /**
     * Document status, test, published, migrated etc.
     */
    protected String status;
    /**
     * Headline for the article.
     */
    protected String headline;

    /**
     * The URL.
     */
    protected String url;
    /**
     * The short URL.
     */
    protected String shortUrl;

    /**
     * Canonical URL
     */
    protected String canonicalUrl;

    /**
     * Number of assets.
     */
    protected int assetCount;

    /**
     * Site identifier.
     */
    protected int siteId;

    /**
     * Brief, public-facing title of article.
     */
    protected String title;

    /**
     * The source name; used as a fallback for the publication name.
     */
    protected String source;
    /**
     * The promotional Image associated with this item.
     */
    @JsonIgnore
    protected Image promoImage;

    /**
     * The primary tag for this Content.
     */
    protected Topic primaryTag;

    /**
     * The site code.
     */
    protected String siteCode;

    /**
     * Transient and ignored by Jackson, so it is neither read from JSON nor kept by Java
     * serialization; only setHeroSpikes fills it.
     */
    @JsonIgnore
    private transient List<Content> heroSpikes;

    /**
     * Also transient and ignored by Jackson; only setHeroSpikesFrontHeadlines fills it.
     */
    @JsonIgnore
    private transient LongSparseArray<String> heroSpikesFrontHeadlines;

    /**
     * The hydrated/full {@link Asset} instances that are associated with this content instance.
     */
    protected List<AssetImpl> assets;
    /**
     * Array of assetIds (e.g., images).
     */
    protected List<Long> assetIds;
    /**
     * List of {@link TopicImpl}s related to this Content item.
     */
    protected List<? extends Topic> relatedTopics;

    /**
     * Ad-targeting category values from the "exclusion" JSON object; stays null when that object
     * or its adTargeting part is absent.
     */
    private List<String> exclusions;

    /**
     * Cache filled on the first formatTopicNames call; setRelatedTopics does not clear it, so
     * topics changed after that call do not show in later results.
     */
    private String formattedTopicNames;
    /**
     * Cache filled on the first getPrestoTagNames call and, like formattedTopicNames, not cleared
     * when the topics change.
     */
    private String prestoTagNames;

    /**
     * Set by transform() before a null author or description is replaced with "", so these flags
     * tell a real value apart from the empty placeholder.
     */
    private boolean hasAuthor;
    private boolean hasDescription;
    /**
     * Stays null unless transform() finds an AR topic and a non-empty suffix after the AR prefix
     * in the URL.
     */
    private String augmentedRealityId;
    /**
     * Arbitrary caller-owned object; transient, so Java serialization drops it.
     */
    private transient Object tag;

    /**
     * When true, assembleAuthor skips the contributors and builds the author from the byline,
     * author or publication instead.
     */
    private boolean bylineOverridden;
    private String bylineOverrideV2;
    protected List<Contributor> contributors;

    private String contentProtectionState;

    /**
     * Set to true whenever setExclusion runs, even when the exclusion value is null.
     */
    private boolean exclusionsSet = false;

    /**
     * Stays false unless the JSON carries "adsEnabled".
     */
    private boolean areAdsEnabled;

    /**
     * The hierarchical name of the article's section.
     * May be null if unknown
     */
    private String sectionPubName;
    /**
     * Raw date strings as received; getRawDateModified and getRawDateCreated rebuild them from the
     * Calendar fields when they are null.
     */
    private String rawDateModified;
    private String rawDateCreated;

    @Override
    public Object getTag()
    {
        return this.tag;
    }


    @Override
    public void setTag( Object tag )
    {
        this.tag = tag;
    }


    @Override
    public long getId()
    {
        return this.id;
    }

    @JsonProperty( value = "id" )
    public void setId( final long id )
    {
        this.id = id;
    }


    @Override
    public List<? extends Asset> getAssets()
    {
        return this.assets;
    }

    /**
     * assetCount follows the list size here; a null list leaves the previous count in place.
     */
    @JsonProperty( value = "assets" )
    public void setAssets( final List<AssetImpl> assets )
    {
        this.assets = assets;
        if (this.assets != null)
        {
            this.assetCount = this.assets.size();
        }
    }

    @Override
    public List<Long> getAssetIds() {
        return this.assetIds;
    }

    @JsonProperty( value = "promoImageAsset" )
    private void setPromoImage( final Image image )
    {
        this.promoImage = image;
    }

    @Override
    @JsonProperty( value = "promoImageAsset" )
    public Image getPromoImage()
    {
        return this.promoImage;
    }

    /**
     * The container's own asset count replaces the size set by setAssets. Asset ids are kept only
     * when no full assets came, so areAssetsPopulated reports false until populateAssets supplies
     * them. promoImage is replaced even when the container has no photo, and the container itself
     * must be non-null.
     */
    @JsonProperty( value = "links" )
    public void setLinks( final AssetsContainer assetsContainer ) {
        setAssets( assetsContainer.getAssets() );
        this.assetCount = assetsContainer.getAssetCount();
        if (this.assets == null || this.assets.isEmpty()) {
            this.assetIds = assetsContainer.getAssetIds();
        }
        this.promoImage = assetsContainer.getPhoto();
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    /**
     * transform() turns an empty headline into null, so an empty headline also falls back to the
     * title here.
     */
    @Override
    public String getHeadline() {
        return this.headline == null ? this.title : this.headline;
    }

    @JsonProperty( value = "adsEnabled" )
    public void setAreAdsEnabled( final boolean areAdsEnabled )
    {
        this.areAdsEnabled = areAdsEnabled;
    }

    @Override
    public boolean areAdsEnabled()
    {
        return this.areAdsEnabled;
    }


    @Override
    public String getCst() {
        return this.cst;
    }

    @JsonProperty( value = "cst" )
    public void setCst( final String cst ) {
        this.cst = cst;
    }


    /**
     * Returns the description. Empty after transform if none was given.
     */
    @Override
    public String getDescription()
    {
        return this.description;
    }

    @Override
    public boolean hasAuthor()
    {
        return this.hasAuthor;
    }

    @Override
    public String getAuthor()
    {
        return this.author;
    }

    @JsonProperty( value = "author" )
    public void setAuthor( final String author ) {
        this.author = author;
    }

    @JsonProperty( value = "contributors" )
    public void setContributors(final List<Contributor> contributors ) {
        this.contributors = contributors;
    }

    @Override
    public String getSourceOrganization() {
        return this.publicationName;
    }

    @JsonProperty( value = "byline" )
    public void setByline( final String byline )
    {
        this.byline = GeneralUtilities.emptyToNull( byline );
    }

    @JsonProperty( value = "bylineOverrideV2" )
    public void setBylineOverrideV2( final String bylineOverrideV2 ) {
        this.bylineOverrideV2 = GeneralUtilities.emptyToNull( bylineOverrideV2 );
    }

    @JsonProperty( value = "isBylineOverridden" )
    public void setBylineOverride( final boolean override ) {
        this.bylineOverridden = override;
    }

    @JsonProperty( value = "source" )
    public void setSource( final String source ) {
        this.source = source;
    }

    /**
     * Joins contributor bylines, skipping null ones, with ", " between names and " and " before
     * the last list entry: A, B, C gives "A, B and C", and A, null, C gives "A and C". The " and "
     * is chosen by list position, not by the count of names, so A, B, null gives "A, B". Returns
     * null when no byline was appended.
     */
    private String assembleContributorsList() {
        final StringBuilder builder = new StringBuilder();
        if( this.contributors != null && this.contributors.size() > 0 )
        {
            final int size = this.contributors.size();
            int count = 0;
            for( int i = 0; i < size; i++ )
            {
                final String authorName = this.contributors.get(i).getByline();
                if( authorName != null )
                {
                    if( count > 0 )
                    {
                        if( i == ( size-1 ) )
                        {
                            builder.append( " and " );
                        }
                        else
                        {
                            builder.append( ", " );
                        }
                    }
                    builder.append( authorName );
                    count++;
                }
            }
        }

        return builder.length() == 0 ? null : builder.toString();
    }

    /**
     * ("A. Writer", "Daily") gives "A. Writer, Daily", while ("Daily", "daily") or a null
     * publication returns the author name unchanged.
     */
    private String appendPubName( final String authorName, final String pubName ) {
        if( pubName != null )
        {
            if( !pubName.equalsIgnoreCase( authorName ) ) {
                return String.format( "%1$s, %2$s", authorName, pubName );
            }
        }
        return authorName;
    }

    /**
     * Chooses the author in priority order: the contributors (unless bylineOverridden), then the
     * byline, then an existing author, then the publication name alone. publicationName is first
     * filled from source, so every later branch sees that fallback. The author may still be null
     * when every input is missing.
     */
    private void assembleAuthor() {
        if( this.publicationName == null ) {
            this.publicationName = this.source;
        }
        if( this.contributors != null && this.contributors.size() > 0 && (!this.bylineOverridden ) )
        {
            this.author = assembleContributorsList();
            if( this.author != null ) {
                // The contributor path appends source, while the byline and author paths below
                // append publicationName; if the contributors have no bylines at all, source alone
                // becomes the author.
                this.author = appendPubName( this.author, this.source );
            }
            else
            {
                this.author = this.source;
            }
        }
        else if( this.byline != null ) {
            this.author = appendPubName( this.byline, this.publicationName );
        }
        else
        {
            if( this.author != null ) {
                if( !this.author.contains(",") ) { // authors containing a comma are left as they are
                    this.author = appendPubName( this.author, this.publicationName );
                }
            }
            else
            {
                // With no contributors, byline or author, the author is the publication (or
                // source), which may itself be null.
                this.author = this.publicationName;
            }
        }
    }

    /**
     * Compares the lower-cased publication name against two fixed strings; a null name gives
     * false.
     */
    protected boolean isAssociatedPress() {
        return this.publicationName == null ? false : ( this.publicationName.toLowerCase().equals( "ap" ) ||
        this.publicationName.toLowerCase().equals( "associated press" ) );
    }


    @JsonProperty( value = "description" )
    public void setDescription( final String description ) {
        this.description = description;
    }

    @Override
    public boolean hasDescription()
    {
        return this.hasDescription;
    }


    /**
     * @return the date last updated.
     */
    @Override
    public Calendar getDateModified()
    {
        return this.dateModified;
    }

    /**
     * Stores the raw string and parses it into a Calendar. "publishDate" also lands here, so
     * whichever of the two keys Jackson applies last wins.
     */
    @JsonProperty( value = "dateModified" )
    public void setDateModified( final String rawDateModified )
    {
        this.rawDateModified = rawDateModified;
        this.dateModified = CalendarDateTimeUtility.convertDatabaseFormatDateTimeToCalendar( rawDateModified );
        CalendarDateTimeUtility.convertCalendarToArticlesAPIDataFormat(this.dateModified);
    }

    /**
     * "publishDate" is stored as the modified date, not in a separate field.
     */
    @JsonProperty( value = "publishDate" )
    public void setPublishDate( final String pubDate )
    {
        setDateModified( pubDate );
    }

    /**
     * Shares the JSON name "dateModified" with the setter, so serialized output round-trips
     * through setDateModified.
     */
    @JsonProperty( value = "dateModified" )
    public String getRawDateModified() {
        // Lazily derives the raw value from the parsed date when none was set
        if( this.rawDateModified == null ) {
            this.rawDateModified = CalendarDateTimeUtility.convertCalendarToArticlesAPIDataFormat( this.dateModified );
        }
        return this.rawDateModified;
    }

    /**
     * @return the date created.
     */
    @Override
    public Calendar getDateCreated()
    {
        return this.dateCreated;
    }

    @JsonProperty( value = "dateCreated" )
    public void setDateCreated( final String rawDateCreated )
    {
        this.rawDateCreated = rawDateCreated;
        this.dateCreated = CalendarDateTimeUtility.convertDatabaseFormatDateTimeToCalendar( rawDateCreated );
    }

    /**
     * "initialPublishDate" is stored as the created date, replacing any "dateCreated" applied
     * earlier.
     */
    @JsonProperty( value = "initialPublishDate" )
    public void setInitialPublishDate( final String pubDate )
    {
        setDateCreated( pubDate );
    }

    /**
     * Shares the JSON name "dateCreated" with the setter, so the raw string round-trips.
     */
    @JsonProperty( value = "dateCreated" )
    public String getRawDateCreated() {
        // Lazily derives the raw value from the parsed date when none was set
        if( this.rawDateCreated == null ) {
            this.rawDateCreated = CalendarDateTimeUtility.convertCalendarToArticlesAPIDataFormat( this.dateCreated );
        }
        return this.rawDateCreated;
    }

    @Override
    public String getUrl()
    {
        return this.url;
    }

    @JsonProperty( value = "url" )
    public void setUrl( final String url ) {
        this.url = url;
    }

    @Override
    public String getShortUrl()
    {
        return this.shortUrl;
    }


    @JsonProperty( value = "shortUrl" )
    public void setShortUrl( final String shortUrl ) {
        this.shortUrl = shortUrl;
    }

    @Override
    public String getCanonicalUrl()
    {
        return this.canonicalUrl;
    }


    @JsonProperty( value = "canonicalUrl" )
    public void setCanonicalUrl( final String canonicalUrl ) {
        this.canonicalUrl = canonicalUrl;
    }

    /**
     * @return return a status.
     */
    @Override
    public String getStatus()
    {
        return this.status;
    }


    @JsonProperty( value = "status" )
    public void setStatus( final String status ) {
        this.status = status;
    }

    /**
     * Writes the same field as "status"; the key applied last wins.
     */
    @JsonProperty( value = "statusName" )
    public void setStatusName( final String statusName ) {
        this.status = statusName;
    }


    /**
     * The "type" key is accepted and discarded; the item's type comes only from getContentType.
     */
    @JsonProperty( value = "type" )
    public void setType( final String contentType )
    {
        // Noop.
    }


    @Override
    public List<String> getExclusions()
    {
        return this.exclusions;
    }

    /**
     * Replaces exclusions only when both the exclusion and its adTargeting are non-null; otherwise
     * the earlier list is kept.
     */
    @JsonProperty( value = "exclusion" )
    public void setExclusion( final Exclusion exclusion ) {
        this.exclusionsSet = true;
        if( exclusion != null ) {
            if( exclusion.getAdTargeting() != null ) {
                this.exclusions = exclusion.getAdTargeting().getCategoryvalue();
            }
        }
    }

    @Override
    public void setSectionPublicationName(String sectionPubName) {
        this.sectionPubName = sectionPubName;
    }

    @Override
    @JsonIgnore
    public String getSectionPublicationName() {
        return this.sectionPubName;
    }

    @JsonProperty( value = "publication" )
    public void setPublicationName( final String publicationName )
    {
        this.publicationName = GeneralUtilities.emptyToNull( publicationName );
    }

    @Override
    public String getPublicationName() {
        return this.publicationName;
    }

    /**
     * Fills publicationName only while it is still null, so a value already taken from
     * "publication" is kept.
     */
    @JsonProperty( value = "sourceOrganization" )
    public void setSourceOrganization( final String publicationName )
    {
        if( this.publicationName == null ) {
            this.publicationName = publicationName;
        }
    }


    /**
     * @return the numeric site id.
     */
    @Override
    public int getSiteId()
    {
        return this.siteId;
    }

    @JsonProperty( value = "siteId" )
    public void setSiteId( final int siteId )
    {
        this.siteId = siteId;
    }

    @Override
    public void setHeroSpikes(List<Content> heroSpikes) {
        this.heroSpikes = heroSpikes;
    }

    @Override
    public List<Content> getHeroSpikes() {
        return this.heroSpikes;
    }

    @Override
    public void setHeroSpikesFrontHeadlines(LongSparseArray<String> headlines) {
        this.heroSpikesFrontHeadlines = headlines;
    }

    @Override
    public LongSparseArray<String> getHeroSpikesFrontHeadlines() {
        return this.heroSpikesFrontHeadlines;
    }

    /**
     * @return the site code.
     */
    @Override
    public String getSiteCode() {
        return this.siteCode;
    }

    /**
     * Bound to the JSON "tags" key; transform() later picks the primary tag and AR id from this
     * list.
     */
    @JsonProperty( value = "tags" )
    public void setRelatedTopics( final List<TopicImpl> topics )
    {
        this.relatedTopics = topics;
    }


    @Override
    public List<? extends Topic> getRelatedTopics()
    {
        return this.relatedTopics;
    }

    @Override
    public Topic getPrimaryTag()
    {
        return this.primaryTag;
    }

    /**
     * Not bound to JSON. transform() replaces this value when any related topic reports isPrimary,
     * but keeps it when none does.
     */
    public void setPrimaryTag( TopicImpl topic )
    {
        this.primaryTag = topic;
    }


    @Override
    public Categorization getSsts() {
        return this.ssts;
    }

    @JsonProperty( value = "ssts" )
    public void setSsts(final CategorizationImpl ssts) {
        this.ssts = ssts;
    }

    /**
     * Returns a list/string of tag names mapped to various predetermined names--see Utils.compilePrestoTagNames() for details.
     */
    @Override
    public String getPrestoTagNames()
    {
        if( this.prestoTagNames == null )
        {
            this.prestoTagNames = Utils.compilePrestoTagNames( this.relatedTopics );
        }
        return this.prestoTagNames;
    }

    /**
     * Formats the related topic names into a display String, cached after the first call.
     */
    @Override
    public String formatTopicNames()
    {
        if( this.formattedTopicNames == null )
        {
            this.formattedTopicNames = Utils.formatTopicNames( this.relatedTopics );
        }
        return this.formattedTopicNames;
    }

    @Override
    public String getContentProtectionState()
    {
        return this.contentProtectionState;
    }

    @JsonProperty( value = "contentProtectionState"  )
    public void setContentProtectionState( final String contentProtectionState ) {
        this.contentProtectionState = contentProtectionState;
    }

    /**
     * The comparison is case-sensitive and a null state is never premium.
     */
    @Override
    public boolean isPremiumContent() {
        if( this.contentProtectionState == null )
        {
            return false;
        }

        return this.contentProtectionState.equals( "premium" );
    }

    @Override
    public boolean isMeteredContent()
    {
        if( this.contentProtectionState == null )
        {
            return false;
        }

        return this.contentProtectionState.equals( "metered" );
    }

    /**
     * A null state counts as free, while the premium and metered checks return false for null; any
     * other value, such as "registered", makes all three checks false.
     */
    @Override
    public boolean isFreeContent()
    {
        if( this.contentProtectionState == null )
        {
            return true;
        }

        return this.contentProtectionState.equals( "free" );
    }

    @Override
    @JsonIgnore
    public String getAugmentedRealityId()
    {
        return this.augmentedRealityId;
    }



    /**
     * Overwrites url and shortUrl, so the result depends on whether "pageURL" or the plain "url"
     * and "shortUrl" keys are applied last; pageUrl must be non-null.
     */
    @JsonProperty( value = "pageURL" )
    public void setPageURL( final PageUrl pageUrl ) {
        this.url = pageUrl.getLong();
        this.shortUrl = pageUrl.getShort();
    }

    @JsonProperty( value = "title" )
    public void setTitle( final String title ) {
        this.title = title;
    }

    @JsonProperty( value = "headline" )
    public void setHeadline( final String headline ) {
        this.headline = headline;
    }

    /**
     * The only place siteCode is set; siteId can also come from "siteId", and the key applied last
     * wins.
     */
    @JsonProperty( value = "assetGroup" )
    public void setAssetGroup( final AssetGroup assetGroup ) {
        this.siteId = assetGroup.getSiteId();
        this.siteCode = assetGroup.getSiteCode();
    }

    /**
     * "awsPath" and "cst" share one field.
     */
    @JsonProperty( value = "awsPath" )
    public void setAwsPath( final String awsPath ) {
        setCst( awsPath );
    }

    /**
     * Null or empty briefs leave any "description" value in place; a non-empty brief replaces it,
     * or is itself replaced if "description" is applied later.
     */
    @JsonProperty( value = "promoBrief" )
    public void setPromoBrief( final String promoBrief ) {
        if( promoBrief != null ) {
            if( !promoBrief.isEmpty() ) {
                setDescription( promoBrief );
            }
        }
    }

    /**
     * False only when asset ids are known but no full assets are loaded yet. Full assets, or no
     * ids at all, give true, so an item with neither counts as populated.
     */
    @Override
    public boolean areAssetsPopulated() {
        return (this.assets != null && this.assets.size() > 0) || (this.assetIds == null || this.assetIds.size() == 0);
    }

    /**
     * Replaces the list without updating assetCount, then runs the processAssets hook so
     * subclasses can react to the newly loaded assets.
     */
    @Override
    public void populateAssets(List<AssetImpl> assets) {
        this.assets = assets;
        processAssets();
    }

    /**
     * Execute any operations on assets obtained separate from the original request. A primary case
     * is processing results of a bulk query of assets based on assetIds.
     */
    protected void processAssets() {
        // Optional. Classes can handle as needed.
    }


    /**
     * The URLs are sanitized before canonicalUrl falls back to url, so the fallback copies the
     * sanitized value. The author is cleaned before assembleAuthor and hasAuthor is read before
     * null becomes "", which keeps the flag meaningful.
     */
    @Override
    public void transform() throws InvalidEntityException
    {
        this.url = GeneralUtilities.sanitizeUrlString( this.url );
        this.shortUrl = GeneralUtilities.sanitizeUrlString( this.shortUrl );
        if (this.canonicalUrl == null) {
            this.canonicalUrl = this.url;
        }
        this.author = GeneralUtilities.extraNullChecker( this.author );
        assembleAuthor();
        this.hasAuthor = this.author != null;
        this.author = this.author == null ? "" : this.author;


        this.description = GeneralUtilities.extraNullChecker( this.description );
        this.hasDescription = this.description != null;
        this.description = this.description == null ? "" : this.description;
        // Leaving the headline null rather than "" lets getHeadline fall back to the title.
        this.headline = GeneralUtilities.emptyToNull( this.headline );

        this.title = GeneralUtilities.nullToEmpty( this.title );

        if ( this.relatedTopics != null )
        {

            // See if any topic is explicitly primary
            for( final Topic topic: this.relatedTopics )
            {
                // The first topic whose isPrimary is true wins, even over a tag set through
                // setPrimaryTag.
                if ( topic.isPrimary() )
                {
                    this.primaryTag = topic;
                    break;
                }
            }

            // If no topics were primary, set primary to the first topic returned
            if ( this.primaryTag == null && this.relatedTopics.size() > 0 )
            {
                this.primaryTag = this.relatedTopics.get( 0 );
            }

            // Every AR-tagged topic triggers a scan of the URL segments from the end. With a path
            // ending "/news/interactivestory-experienceid-abc/index.html", the scan skips
            // "index.html" and yields "abc". Each topic's getId() must be non-null here, since
            // equals is called on it.
            String augmentedRealityId = null;
            if ( this.url != null )
            {
                for ( final Topic topic : this.relatedTopics )
                {

                    //
                    // Special Case: AR Experience ID Tag
                    //
                    if ( topic.getId().equals( ContentImpl.AR_TAG_GUID ) || topic.getId().equals( ContentImpl.AR_TAG_GUID_STAGING ) )
                    {
                        final String[] segments = this.url.split( "/" );
                        for ( int i = segments.length - 1; i >= 0; i-- )
                        {
                            final String segment = segments[ i ];
                            final int idx = segment.lastIndexOf( ContentImpl.AR_EXPERIENCE_TAG );
                            if ( idx > -1 )
                            {
                                // An empty suffix does not stop the scan, so earlier segments are
                                // still searched for a non-empty id.
                                augmentedRealityId = segment.substring( idx + ContentImpl.AR_EXPERIENCE_TAG.length() );
                                if ( !augmentedRealityId.isEmpty() )
                                {
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            // Only a non-empty result is stored; otherwise augmentedRealityId keeps its earlier
            // value.
            if ( augmentedRealityId != null && !augmentedRealityId.isEmpty() )
            {
                this.augmentedRealityId = augmentedRealityId;
            }
        }

        // Falls back to the created date. getRawDateModified, whose raw field is then still null,
        // formats the creation date.
        if (this.dateModified == null) {
            this.dateModified = this.dateCreated;
        }

        // cst is never null after transform().
        this.cst = GeneralUtilities.nullToEmpty(this.cst);
    }

    /**
     * Each subclass reports its own content type.
     */
    @Override
    public abstract Content.ContentType getContentType();
}
