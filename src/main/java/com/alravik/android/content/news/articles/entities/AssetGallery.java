package com.alravik.android.content.news.articles.entities;

import java.util.List;
import java.util.Map;

/**
 * A gallery {@link Asset} exposing its slides and the details of its first slide.
 */
public interface AssetGallery extends IndexAsset {
    public String getFirstSlideUrl();

    public String getFirstSlideCaption();

    public int getSlideCount();

    /**
     * The wildcard element type lets callers read slides as Image but not add to the list.
     */
    public List<? extends Image> getSlides();

    public Map<Long, String> getCaptionOverrides();

    String getCrop(String cropType);
}
