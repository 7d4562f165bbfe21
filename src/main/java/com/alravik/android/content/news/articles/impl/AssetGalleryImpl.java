/*
 * Represents a photo gallery read from JSON. Its slide list either arrives ready-made under
 * "slides" or is built in processAssets from the inherited image assets, with caption overrides
 * from the links container applied along the way. The first-slide image URL has several possible
 * sources: the "4_3" crop from "crops", the promo image once links are set, or, as a last resort
 * in transform, the first slide's own "4_3" crop. transform runs the superclass step first and
 * then uses the inherited assetIds, assetCount and assets to fix the slide count, rejecting a
 * gallery with no slides.
 */
package com.alravik.android.content.news.articles.impl;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.alravik.android.content.Transformable;
import com.alravik.android.content.news.articles.entities.Asset;
import com.alravik.android.content.news.articles.entities.AssetGallery;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.news.articles.entities.IndexAsset;
import com.alravik.android.content.news.articles.impl.contentapi.AssetsContainer;
import com.alravik.android.exceptions.InvalidEntityException;
import com.alravik.android.utils.GeneralUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AssetGalleryImpl extends AssetImpl implements AssetGallery, IndexAsset, Transformable {
    private static final long serialVersionUID = -7206507610653780964L;

    /**
     * Null until set from JSON "slides" or built by processAssets; once non-null, processAssets
     * only counts it.
     */
    private List<ImageImpl> slides;
    /**
     * Starts as the JSON "slideCount", is replaced in transform by a non-zero assetCount, or is
     * set to the slide list size by processAssets.
     */
    private int slideCount;
    /**
     * Written by setCrops, setLinks and the transform fallback, so whichever of setCrops and
     * setLinks runs later decides the value.
     */
    private String imageUrl = null;
    private String caption;
    /**
     * Captions keyed by asset id, taken from the links container and applied to image captions in
     * processAssets.
     */
    private Map<Long,String> captionOverrides;

    @Override
    public String getAdditionalInfo() {
        // The count as a decimal string, so 12 slides gives "12".
        return ""+getSlideCount();
    }

    @JsonIgnore
    @Override
    public Content.ContentType getContentType() {
        return Content.ContentType.PHOTOS;
    }

    @Override
    public String getThumbnail() {
        // Square crop of the promo image; null when there is no promo image or it has no crops.
        return getCrop("1_1");
    }

    /**
     * Sets the first slide url from the crops map.
     * @param crops map of crop URLS
     */
    @JsonProperty("crops")
    public void setCrops(Map<String,String> crops){
        // Only the "4_3" entry is read; a null map leaves any earlier URL in place.
        if (crops!=null)imageUrl = GeneralUtilities.sanitizeUrlString(crops.get("4_3"));
    }

    /** @return count of slides */
    @Override
    public int getSlideCount(){
        return slideCount;
    }

    /**
     * @return first slide url
     */
    @Override
    public String getFirstSlideUrl(){
        return imageUrl;
    }

    /**
     * @return first slide caption
     */
    @Override
    public String getFirstSlideCaption() {
        return caption;
    }

    /**
     * list of slide images
     * @param slides
     */
    @JsonProperty("slides")
    public void setSlides(List<ImageImpl> slides){
        this.slides = slides;
    }

    @JsonProperty("slideCount")
    public void setSlideCount(int slideCount) {
        this.slideCount = slideCount;
    }

    @Override
    public String getCrop(String cropExt) {
        // base crop on the promo image
        if(promoImage!=null && promoImage.hasCrops())return GeneralUtilities.sanitizeUrlString(promoImage.getCrop(cropExt));
        else return null;
    }

    /** return the captions dictionary. */
    @Override
    public Map<Long,String> getCaptionOverrides(){return captionOverrides;}

    @Override
    @JsonProperty("links")
    public void setLinks(AssetsContainer links){
        // The promo image is read only after the superclass has handled the links, so its caption
        // and "4_3" crop replace any URL set earlier by setCrops.
        super.setLinks(links);
        if (promoImage!=null) {
            caption = promoImage.getCaption();
            imageUrl = GeneralUtilities.sanitizeUrlString(promoImage.getCrop("4_3"));
        }
        // These overrides take effect only if this setter has run before processAssets builds the
        // slides.
        captionOverrides = links.getCaptionOverrides();
    }

    /** return the slide images. */
    @Override
    public List<ImageImpl> getSlides(){return this.slides;}

    /**
     * build the slides from the image assets if we have no slides listing
     */
    @Override
    protected void processAssets() {
        // A local copy is kept so the branch can tell supplied slides from slides it has to build.
        List<ImageImpl> slides = this.slides;
        if(slides==null){
            this.slides = new ArrayList<>(assets.size());
            if (assets != null) {
                for (Asset asset : assets) {
                    // Non-image assets are skipped, so three assets of which two are images give a
                    // slideCount of 2.
                    if( asset instanceof ImageImpl) {
                        ImageImpl image = (ImageImpl) asset;
                        // grab the captions overrides and swap them out
                        if (captionOverrides!=null){
                            String overrideCaption = captionOverrides.get(asset.getId());
                            if (overrideCaption!=null) {
                                // Changes the image object that is also held in assets, so the new
                                // caption shows through both lists.
                                image.setCaption(overrideCaption);
                            }
                        }
                        this.slides.add(image);
                    }
                }
            }
            slideCount = this.slides.size();
        } else
            slideCount = slides.size();
    }

    @Override
    public void transform() throws InvalidEntityException {
        super.transform();
        // A null or empty assetIds list is rejected whatever slides or counts were supplied.
        if(assetIds == null || assetIds.isEmpty())
            throw new InvalidEntityException("no slides");
        // A non-zero assetCount wins over the JSON slideCount, e.g. assetCount 8 with slideCount 5
        // leaves 8.
        if (assetCount!=0)
            slideCount = assetCount;
        // Slides are built only when assets are populated and no count is known yet, and a gallery
        // whose assets hold no images is rejected.
        if (areAssetsPopulated() && slideCount == 0) {
            processAssets();
            if (slideCount == 0)
                throw new InvalidEntityException("no slides");
        }
        // Falls back to the first slide's "4_3" crop when no other source supplied an image URL.
        if(GeneralUtilities.isNull(imageUrl) && slides!=null && slides.size()>0) {
            imageUrl = GeneralUtilities.sanitizeUrlString(slides.get(0).getCrops().get("4_3"));
        }
    }
}
