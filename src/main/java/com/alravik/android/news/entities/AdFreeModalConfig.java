/*
 * Holds the texts of the ad-free launch modal, including a negative button that the dialog config
 * lacks. Each field starts as an empty string, so a key missing from the config gives empty text
 * instead of null. There are only getters.
 */
package com.alravik.android.news.entities;

import java.io.Serializable;

/**
 * Texts of the ad-free launch modal (app config generalConfig.adFreePrompt).
 */
public class AdFreeModalConfig implements Serializable {

    /**
     * Fixed, so serialized copies stay readable while the fields remain compatible.
     */
    private static final long serialVersionUID = 1L;

    private String modalTitle = "";
    private String modalDescription = "";
    private String modalBullets = "";
    private String footerDescription = "";
    private String modalPositiveButtonText = "";
    private String modalNegativeButtonText = "";
    private String modalSubText = "";

    public String getModalTitle() {
        return modalTitle;
    }

    public String getModalDescription() {
        return modalDescription;
    }

    public String getModalBullets() {
        return modalBullets;
    }

    public String getFooterDescription() {
        return footerDescription;
    }

    public String getModalPositiveButtonText() {
        return modalPositiveButtonText;
    }

    public String getModalNegativeButtonText() {
        return modalNegativeButtonText;
    }

    public String getModalSubText() {
        return modalSubText;
    }
}
