/*
 * Keeps the ad-free prompt settings that Jackson writes straight into the annotated fields, and
 * each getter returns its field as is. The two dialog configs, two modal configs and two toast
 * configs each start as a fresh default object. A key missing from the JSON therefore leaves a
 * usable default rather than null, while a key given as JSON null does set that field to null.
 */
package com.alravik.android.news.impl;

import com.alravik.android.news.entities.AdFreeDialogConfig;
import com.alravik.android.news.entities.AdFreeModalConfig;
import com.alravik.android.news.entities.AdFreePromptConfig;
import com.alravik.android.news.entities.AdFreeToastConfig;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Read by Jackson from generalConfig.adFreePrompt. Prompts missing from the config have empty
 * texts and zero limits.
 */
public class AdFreePromptConfigImpl implements AdFreePromptConfig {

    private static final long serialVersionUID = 1L;

    /**
     * With the key missing, this flag and resetOnUpgrade both stay false.
     */
    @JsonProperty("promptsEnabled")
    private boolean promptsEnabled;
    @JsonProperty("resetOnUpgrade")
    private boolean resetOnUpgrade;
    /**
     * Starts as an empty string, so an absent price reads as empty rather than null.
     */
    @JsonProperty("price")
    private String price = "";
    /**
     * The normal and re-target variants are separate instances read from separate keys, so either
     * can be configured without the other.
     */
    @JsonProperty("dialog")
    private AdFreeDialogConfig adFreeDialogConfig = new AdFreeDialogConfig();
    @JsonProperty("reTargetDialog")
    private AdFreeDialogConfig reTargetAdFreeDialogConfig = new AdFreeDialogConfig();
    @JsonProperty("modal")
    private AdFreeModalConfig adFreeModalConfig = new AdFreeModalConfig();
    @JsonProperty("reTargetModal")
    private AdFreeModalConfig reTargetAdFreeModalConfig = new AdFreeModalConfig();
    @JsonProperty("primaryToast")
    private AdFreeToastConfig primaryAdFreeToastConfig = new AdFreeToastConfig();
    @JsonProperty("secondaryToast")
    private AdFreeToastConfig secondaryAdFreeToastConfig = new AdFreeToastConfig();

    @Override
    public boolean arePromptsEnabled() {
        return promptsEnabled;
    }

    @Override
    public boolean resetOnUpgrade() {
        return resetOnUpgrade;
    }

    @Override
    public String getPrice() {
        return price;
    }

    @Override
    public AdFreeDialogConfig getAdFreeDialogConfig() {
        return adFreeDialogConfig;
    }

    @Override
    public AdFreeDialogConfig getReTargetAdFreeDialogConfig() {
        return reTargetAdFreeDialogConfig;
    }

    @Override
    public AdFreeModalConfig getAdFreeModalConfig() {
        return adFreeModalConfig;
    }

    @Override
    public AdFreeModalConfig getReTargetAdFreeModalConfig() {
        return reTargetAdFreeModalConfig;
    }

    /**
     * Returns the held object itself, not a copy, so any change made through it shows in this
     * config.
     */
    @Override
    public AdFreeToastConfig getPrimaryAdFreeToastConfig() {
        return primaryAdFreeToastConfig;
    }

    @Override
    public AdFreeToastConfig getSecondaryAdFreeToastConfig() {
        return secondaryAdFreeToastConfig;
    }
}
