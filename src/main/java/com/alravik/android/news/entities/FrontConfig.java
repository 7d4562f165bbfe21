package com.alravik.android.news.entities;

import com.alravik.android.news.impl.FrontModuleConfigImpl;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The layout of one front (app config frontModulesConfigurations): the modules placed among its
 * articles and the settings of the front.
 */
public class FrontConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private int contentLength;
    private boolean packagedContentEnabled;
    @JsonProperty("caughtUpConfigured")
    private boolean isCaughtUpConfigured;
    private int personalizedModuleCount;
    private String scoresLeague;
    private String additionalModuleName;
    private List<String> dayGalleryTags;
    private int dayGalleryDays;
    private List<FrontModuleConfig> moduleConfigs = new ArrayList<>();
    private List<FrontModuleConfig> sections = new ArrayList<>();

    /**
     * Articles the front's feed asks for; 0 leaves the feed's own count.
     */
    public int getContentLength() {
        return contentLength;
    }

    public boolean isPackagedContentEnabled() {
        return packagedContentEnabled;
    }

    public boolean getIsCaughtUpConfigured() {
        return isCaughtUpConfigured;
    }

    public int getPersonalizedModuleCount() {
        return personalizedModuleCount;
    }

    public String getScoresLeague() {
        return scoresLeague;
    }

    /**
     * Name of another nav module whose feed is loaded with this front, or null.
     */
    public String getAdditionalModuleName() {
        return additionalModuleName;
    }

    public List<String> getDayGalleryTags() {
        return dayGalleryTags;
    }

    public int getDayGalleryDays() {
        return dayGalleryDays;
    }

    public List<FrontModuleConfig> getModuleConfigs() {
        return moduleConfigs;
    }

    /**
     * The modules of a section type (local, popular, editors' picks ...), whose feeds are loaded
     * beside the front's own.
     */
    public List<FrontModuleConfig> getSections() {
        return sections;
    }

    @JsonProperty("modules")
    @JsonDeserialize(contentAs = FrontModuleConfigImpl.class)
    public void setModuleConfigs(List<FrontModuleConfig> moduleConfigs) {
        this.moduleConfigs = moduleConfigs != null ? moduleConfigs : new ArrayList<FrontModuleConfig>();
        sections = new ArrayList<>();
        for (FrontModuleConfig config : this.moduleConfigs) {
            if (config.getType().isSectionType()) {
                sections.add(config);
            }
        }
    }
}
