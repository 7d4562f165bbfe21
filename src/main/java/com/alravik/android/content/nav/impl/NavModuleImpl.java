/*
 * Jackson fills one navigation module and its subtree through the setters, mapping JSON "type" to
 * navigationType and "subsections" to children. After parsing, link must run from the top
 * (Navigation.transform calls it with null) to set every parent pointer and prune unsupported
 * children. Until then parent is null and children holds whatever the JSON gave. Name lookups walk
 * the tree depth-first in list order, and lastUpdatedTime is set only through its setter.
 */
package com.alravik.android.content.nav.impl;

import com.alravik.android.content.nav.entities.NavModule;
import com.alravik.android.content.utils.NavigationUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * A module as the nav config gives it: {"name", "displayName", "type", "url", "galleryId",
 * "feedUrlSuffixPhone", "feedUrlSuffixTablet", "query", "contentType", "analyticsTrackingName",
 * "attributes": {"shortcutTarget"}, "subsections": [...]}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NavModuleImpl implements NavModule {
    private static final long serialVersionUID = 1L;

    private String name;
    private String displayName;
    /**
     * Null when "type" names no NavType, because NavType.fromString returns null for an unknown
     * name.
     */
    private NavType navigationType;
    private String url;
    private String galleryId;
    private String feedUrlSuffixPhone;
    private String feedUrlSuffixTablet;
    private String query;
    private String contentType;
    private String analyticsTrackingName;
    private AttributesImpl attributes;
    /**
     * Starts empty, and setChildren swaps a null for an empty list, so traversals never meet a
     * null children list.
     */
    private List<NavModuleImpl> children = new ArrayList<>();
    /**
     * Not read from JSON. Only link sets it, so it stays null until link runs and stays null for
     * top-level modules.
     */
    @JsonIgnore
    private NavModuleImpl parent;
    @JsonIgnore
    private long lastUpdatedTime;

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public NavType getNavigationType() {
        return navigationType;
    }

    @JsonProperty("type")
    public void setNavigationType(NavType navigationType) {
        this.navigationType = navigationType;
    }

    @Override
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String getFeedUrlSuffixPhone() {
        return feedUrlSuffixPhone;
    }

    public void setFeedUrlSuffixPhone(String feedUrlSuffixPhone) {
        this.feedUrlSuffixPhone = feedUrlSuffixPhone;
    }

    @Override
    public String getFeedUrlSuffixTablet() {
        return feedUrlSuffixTablet;
    }

    public void setFeedUrlSuffixTablet(String feedUrlSuffixTablet) {
        this.feedUrlSuffixTablet = feedUrlSuffixTablet;
    }

    @Override
    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    @Override
    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    @Override
    public String getGalleryId() {
        return galleryId;
    }

    public void setGalleryId(String galleryId) {
        this.galleryId = galleryId;
    }

    /**
     * The name given for analytics, else the module's name.
     */
    @Override
    public String getAnalyticsTrackingName() {
        // Falls back to name only when no value was given; an empty string is returned as it is.
        return analyticsTrackingName == null ? name : analyticsTrackingName;
    }

    public void setAnalyticsTrackingName(String analyticsTrackingName) {
        this.analyticsTrackingName = analyticsTrackingName;
    }

    @Override
    public Attributes getAttributes() {
        return attributes;
    }

    public void setAttributes(AttributesImpl attributes) {
        this.attributes = attributes;
    }

    @Override
    public NavModule getParent() {
        return parent;
    }

    @Override
    public List<NavModuleImpl> getChildren() {
        // Returns the field itself, not a copy. Because link replaces the list, a reference taken
        // before linking keeps the unfiltered children.
        return children;
    }

    @JsonProperty("subsections")
    public void setChildren(List<NavModuleImpl> children) {
        // A JSON null for "subsections" becomes an empty list, which keeps children non-null.
        this.children = children == null ? new ArrayList<>() : children;
    }

    @Override
    public NavModule getModuleByName(String name) {
        for (NavModuleImpl child : children) {
            // This module's own name is never compared, and each child is checked before its
            // descendants. For example, under a module with children [b, c] where c holds another
            // b, searching "b" returns the first b.
            NavModule found = name != null && name.equals(child.name) ? child : child.getModuleByName(name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Override
    public NavModule getTopHeadlines() {
        // Only a FOLDER looks, and only at its direct children, so a HEADLINES module nested
        // deeper isn't returned.
        if (navigationType == NavType.FOLDER) {
            for (NavModuleImpl child : children) {
                if (child.navigationType == NavType.HEADLINES) {
                    return child;
                }
            }
        }
        return null;
    }

    @Override
    public long getLastUpdatedTime() {
        return lastUpdatedTime;
    }

    public void setLastUpdatedTime(long lastUpdatedTime) {
        this.lastUpdatedTime = lastUpdatedTime;
    }

    /**
     * Drops the children whose type is unknown or unsupported here (see NavigationUtils) and
     * links the rest to this module.
     */
    public void link(NavModuleImpl parent) {
        this.parent = parent;
        List<NavModuleImpl> kept = new ArrayList<>();
        for (NavModuleImpl child : children) {
            if (NavigationUtils.isSupported(child)) {
                // Recursing before adding prunes and links the whole subtree in one pass. A child
                // that fails isSupported is never linked, and its subtree is dropped with it.
                child.link(this);
                kept.add(child);
            }
        }
        // Assigns a new list instead of editing the old one, so no element is removed while the
        // loop above iterates.
        children = kept;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class AttributesImpl implements Attributes {
        private static final long serialVersionUID = 1L;

        /**
         * A public field that Jackson fills straight from "shortcutTarget", since there is no
         * setter.
         */
        public String shortcutTarget;

        @Override
        public String getShortcutTarget() {
            return shortcutTarget;
        }
    }
}
