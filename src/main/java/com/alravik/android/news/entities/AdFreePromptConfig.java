package com.alravik.android.news.entities;

import java.io.Serializable;

/**
 * The prompts that offer the ad-free subscription, and whether they are shown at all.
 */
public interface AdFreePromptConfig extends Serializable {

    boolean arePromptsEnabled();

    /**
     * Whether an app upgrade starts the prompt counters again.
     */
    boolean resetOnUpgrade();

    String getPrice();

    AdFreeDialogConfig getAdFreeDialogConfig();

    AdFreeDialogConfig getReTargetAdFreeDialogConfig();

    AdFreeModalConfig getAdFreeModalConfig();

    AdFreeModalConfig getReTargetAdFreeModalConfig();

    AdFreeToastConfig getPrimaryAdFreeToastConfig();

    AdFreeToastConfig getSecondaryAdFreeToastConfig();
}
