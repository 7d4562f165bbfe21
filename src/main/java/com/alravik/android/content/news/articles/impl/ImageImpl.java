/*
 * Image asset deserialized by Jackson and normalized by transform(). Crops arrive either as a
 * ratio-to-URL map ("crops") or as a list ("croplist") that is turned into such a map, with
 * relative paths given a fixed absolute host prefix. Either way, setCrops derives the thumbnail
 * from the "1_1" crop, resized to 100 by 100. Caption may come from "caption" or "cutline" and
 * credit from "credit" or "author". transform() runs AssetImpl's transform first, then turns a
 * missing caption and credit into "" while recording has-flags, and rejects an image that has no
 * crops.
 */
package com.alravik.android.content.news.articles.impl;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.alravik.android.content.Transformable;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.news.articles.entities.Image;
import com.alravik.android.content.news.articles.impl.contentapi.Crop;
import com.alravik.android.content.news.articles.impl.contentapi.Size;
import com.alravik.android.exceptions.InvalidEntityException;
import com.alravik.android.utils.GeneralUtilities;
import com.alravik.android.utils.MinimogrifierUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Image asset with caption, credit, size and crop information.
 */
@JsonIgnoreProperties( ignoreUnknown = true )
public class ImageImpl extends AssetImpl implements Image, Transformable
{

    private static final long serialVersionUID = 7711405289334021061L;
    /**
     * Description of image, if applicable.
     */
    private String caption;
    /**
     * Optional photo credit if applicable. May be publishing organization.
     */
    private String credit;
    /**
     * Optional horizontal or vertical qualifier.
     */
    private Image.Orientation orientation;

    /**
     * Optional thumbnail URL.
     */
    private String thumbUrl;

    /**
     * Maps crop ratio names such as "1_1" to URLs. It stays null until "crops" or "croplist"
     * arrives; transform() rejects a null map, and getCrop and hasCrops read from it.
     */
    private Map<String, String> crops;

    /**
     * The pixel width image if applicable.
     */
    private int width;
    /**
     * The pixel height image if applicable.
     */
    private int height;

    /**
     * The setters set these flags even for a zero value, so hasSize means both sizes were
     * supplied, not that they are positive.
     */
    private boolean hasWidth;

    private boolean hasHeight;

    private boolean hasCaption;

    private boolean hasCredit;


    /**
     * @return the caption
     */
    @Override
    public String getCaption()
    {
        return this.caption;
    }

    @JsonIgnore
    @Override
    public Content.ContentType getContentType()
    {
        return Content.ContentType.IMAGE;
    }

    /**
     * Serialized as "type" from the content type's canonical name.
     */
    @JsonProperty( value = "type" )
    public String getType()
    {
       return getContentType().getCanonicalName();
    }


    /**
     * @return the credit
     */
    @Override
    public String getCredit()
    {
        return this.credit;
    }

    public Map<String, String> getCrops()
    {
        return this.crops;
    }

    @Override
    public String getCrop( final String ratio )
    {
        return GeneralUtilities.sanitizeUrlString( this.crops.get( ratio ) );
    }

    /**
     * @return the height
     */
    @Override
    public int getHeight()
    {
        return this.height;
    }


    /**
     * @return the orientation
     */
    @Override
    public Image.Orientation getOrientation()
    {
        return this.orientation;
    }


    /**
     * @return the thumbUrl
     */
    @Override
    public String getThumbUrl()
    {
        return this.thumbUrl;
    }


    /**
     * @return the width
     */
    @Override
    public int getWidth()
    {
        return this.width;
    }

    @JsonProperty( value = "caption" )
    public void setCaption( final String caption ) {
        this.caption = caption;
    }

    /**
     * Fills the caption only while it is still empty by GeneralUtilities.isNull; a "caption"
     * applied later still overwrites it.
     */
    @JsonProperty( value = "cutline" )
    public void setCutline( final String cutline ) {
        if( GeneralUtilities.isNull( this.caption ) ) {
            this.caption = cutline;
        }
    }

    /**
     * "author" and "credit" write the same field, and the key applied last wins.
     */
    @Override
    @JsonProperty( value = "author" )
    public void setAuthor( final String credit ) {
        this.credit = credit;
    }

    @JsonProperty( value = "credit" )
    public void setCredit( final String credit ) {
        this.credit = credit;
    }

    @JsonProperty( value = "crops" )
    public void setCrops( final Map<String, String> crops ) {
        this.crops = crops;
        if( crops != null ) {
            setThumbUrl( GeneralUtilities.sanitizeUrlString( this.crops.get( "1_1" ) ) );
        }
    }

    /**
     * Paths not starting with "http" get the fixed host prefix, so "/img/a.jpg" becomes that host
     * followed by "/img/a.jpg". A later crop with the same name replaces an earlier one. The list
     * and every path must be non-null.
     */
    @JsonProperty( value = "croplist" )
    public void setCropList( final List<Crop> cropsList ) {
        final Map<String, String> crops = new HashMap<>();
        for( final Crop crop : cropsList ) {
            String cropPath = crop.getPath();
            if( !cropPath.startsWith( "http" ) ) {
                cropPath = "https://www.alravik-cdn.com" + cropPath;
            }
            crops.put( crop.getName(), cropPath );
        }
        setCrops( crops );
    }

    /**
     * @param height the height to set
     */
    public void setHeight( final int height )
    {
        this.height = height;
        this.hasHeight = true;
    }


    /**
     * Parses the orientation, defaulting to HORIZONTAL.
     */
    @JsonProperty( value = "orientation" )
    public void setOrientation( final String orientation )
    {
        // Matching upper-cases with Locale.US, so "horizontal" gives HORIZONTAL. Unknown text
        // prints the stack trace and leaves this default in place.
        this.orientation = Image.Orientation.HORIZONTAL;

        final String o = GeneralUtilities.extraNullChecker( orientation );
        if ( o != null )
        {
            try
            {
                this.orientation = Image.Orientation.valueOf( o.toUpperCase( Locale.US ) );
            }
            catch ( final IllegalArgumentException e )
            {
                e.printStackTrace();
            }
        }
    }


    /**
     * @param thumbUrl the thumbUrl to set
     */
    public void setThumbUrl( final String thumbUrl )
    {
        // A URL that sanitizes to null stays null; otherwise it is rewritten to a 100 by 100
        // resized URL.
        this.thumbUrl = GeneralUtilities.sanitizeUrlString( thumbUrl );
        if ( this.thumbUrl != null ) {
            this.thumbUrl = MinimogrifierUtils.produceImageResizerUrl( this.thumbUrl, 100, 100 );
        }
    }


    /**
     * @param width the width to set
     */
    public void setWidth( final int width )
    {
        this.width = width;
        this.hasWidth = true;
    }

    /**
     * Sets both dimensions and both flags from "originalSize", so hasSize turns true.
     */
    @JsonProperty( value = "originalSize" )
    public void setSize( final Size size ) {
        setWidth( size.getWidth() );
        setHeight( size.getHeight() );
    }


    @Override
    public boolean hasSize()
    {
        return this.hasWidth && this.hasHeight;
    }

    @Override
    public boolean hasCaption()
    {
        return this.hasCaption;
    }

    @Override
    public boolean hasCrops()
    {
        // True only when the map has at least one entry.
        return (this.crops.size() == 0) ? false : true;
    }

    @Override
    public boolean hasCredit() {
        return this.hasCredit;
    }

    @Override
    public void transform() throws InvalidEntityException
    {
        super.transform();

        // The has-flags are read before null becomes "", matching how ContentImpl handles author
        // and description.
        this.caption = GeneralUtilities.extraNullChecker( this.caption );
        this.hasCaption = this.caption != null;
        this.caption = this.caption == null ? "" : this.caption;

        this.credit = GeneralUtilities.extraNullChecker( this.credit );
        this.hasCredit = this.credit == null ? false : true;
        this.credit = this.credit == null ? "" : this.credit;

        // Runs last, so the caption and credit are already normalized when an image without crops
        // is rejected.
        if( this.crops == null ) {
            throw new InvalidEntityException(  "null crops" );
        }
    }

    @Override
    @JsonIgnore
    public Image getPromoImage() {
        return this;
    }
}
