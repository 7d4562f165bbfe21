/*
 * Holds the texts of the ad-free subscription dialog, read through getters only. Each field starts
 * as an empty string, so a key missing from the config yields empty text rather than null.
 */
package com.alravik.android.news.entities;

import java.io.Serializable;

/**
 * Texts of the ad-free subscription dialog (app config generalConfig.adFreePrompt).
 */
public class AdFreeDialogConfig implements Serializable {

    /**
     * Fixed, so serialized copies stay readable while the fields remain compatible.
     */
    private static final long serialVersionUID = 1L;

    private String dialogTitle = "";
    private String dialogDescription = "";
    private String dialogBullets = "";
    private String footerDescription = "";
    private String dialogPositiveButtonText = "";
    private String dialogSubText = "";

    public String getDialogTitle() {
        return dialogTitle;
    }

    public String getDialogDescription() {
        return dialogDescription;
    }

    public String getDialogBullets() {
        return dialogBullets;
    }

    public String getFooterDescription() {
        return footerDescription;
    }

    public String getDialogPositiveButtonText() {
        return dialogPositiveButtonText;
    }

    public String getDialogSubText() {
        return dialogSubText;
    }
}
