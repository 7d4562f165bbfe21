/*
 * Holds one front module's layout settings as Jackson reads them from JSON, and exposes them
 * read-only through FrontModuleConfig. Every value except type is stored as read and returned
 * unchanged. Only type goes through a setter, which turns the JSON string into a FrontElementType.
 * Defaults cover keys the JSON leaves out: type stays UNKNOWN, and the collections stay empty
 * instead of null.
 */
package com.alravik.android.news.impl;

import com.alravik.android.news.entities.FrontElementType;
import com.alravik.android.news.entities.FrontModuleConfig;
import com.alravik.android.news.entities.topics.SuggestedTopic;
import com.alravik.android.news.impl.topics.SuggestedTopicImpl;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One module of a front's layout, read by Jackson; "type" is a FrontElementType canonical name.
 */
public class FrontModuleConfigImpl implements FrontModuleConfig {

    private static final long serialVersionUID = 1L;

    /**
     * Stays UNKNOWN when the JSON has no type key, because setType runs only for a key that is
     * present.
     */
    private FrontElementType type = FrontElementType.UNKNOWN;
    private String displayName;
    private int position;
    private String contentUrlSuffix;
    private String htmlUrl;
    private String contentId;
    private String siteCode;
    private String siteId;
    private String apiKey;
    private String deepLinkUrl;
    /**
     * Starts empty, so a module without requirements returns an empty set, not null.
     */
    private Set<String> requirements = new HashSet<>();
    private int height;
    private int frozenMinutes;
    private int itemCount;
    /**
     * Declared with the concrete element type so Jackson builds SuggestedTopicImpl elements. It
     * also starts empty when the key is absent.
     */
    private List<SuggestedTopicImpl> topics = new ArrayList<>();
    private String featuredTopicsTag;
    /**
     * The key is named here because the getter useFeaturedTopicsList() has no get or is prefix, so
     * Jackson would not derive the property from it.
     */
    @JsonProperty("useFeaturedTopicsList")
    private boolean useFeaturedTopicsList;

    @JsonProperty("type")
    public void setType(String type) {
        // The string is parsed once, when read. The result for an unrecognised name is whatever
        // FrontElementType.fromString returns.
        this.type = FrontElementType.fromString(type);
    }

    @Override
    public FrontElementType getType() {
        return type;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Rows before the module, counted as FrontUtilities.sortByPosition and the view models do.
     */
    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public String getContentUrlSuffix() {
        return contentUrlSuffix;
    }

    @Override
    public String getHtmlUrl() {
        return htmlUrl;
    }

    @Override
    public String getContentId() {
        return contentId;
    }

    @Override
    public String getSiteCode() {
        return siteCode;
    }

    @Override
    public String getSiteId() {
        return siteId;
    }

    @Override
    public String getApiKey() {
        return apiKey;
    }

    @Override
    public String getDeepLinkUrl() {
        return deepLinkUrl;
    }

    /**
     * Features (SupportedFeaturesKt) the device must support for the module to show.
     */
    @Override
    public Set<String> getRequirements() {
        return requirements;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getFrozenMinutes() {
        return frozenMinutes;
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public List<? extends SuggestedTopic> getTopics() {
        // Hands out the stored list under a wildcard type, so callers see SuggestedTopic while the
        // field keeps its concrete type.
        return topics;
    }

    @Override
    public String getFeaturedTopicsTag() {
        return featuredTopicsTag;
    }

    @Override
    public boolean useFeaturedTopicsList() {
        return useFeaturedTopicsList;
    }
}
