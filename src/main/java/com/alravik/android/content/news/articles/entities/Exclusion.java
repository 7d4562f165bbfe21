/*
 * Jackson and Java serialization model of one asset's ad exclusions; the outer object names the
 * asset and its nested AdTargeting holds the category list, each left null when the JSON omits it.
 */
package com.alravik.android.content.news.articles.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * The ad categories that must not show beside an asset:
 * {"assetId": "...", "adTargeting": {"categoryvalue": [...]}}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Exclusion implements Serializable {
    /**
     * Fixed serial version for Java serialization of this class.
     */
    private static final long serialVersionUID = 1L;

    private String assetId;
    private AdTargeting adTargeting;

    public String getAssetId() {
        return assetId;
    }

    public void setAssetId(String assetId) {
        this.assetId = assetId;
    }

    public AdTargeting getAdTargeting() {
        return adTargeting;
    }

    public void setAdTargeting(AdTargeting adTargeting) {
        this.adTargeting = adTargeting;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class AdTargeting implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * The field is named like the JSON key, so Jackson fills it through these accessors; it
         * stays null when the key is absent.
         */
        private List<String> categoryvalue;

        public List<String> getCategoryvalue() {
            return categoryvalue;
        }

        public void setCategoryvalue(List<String> categoryvalue) {
            this.categoryvalue = categoryvalue;
        }
    }
}
