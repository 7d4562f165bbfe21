package com.alravik.android.news.entities;

import java.io.Serializable;

/**
 * Text and limits of an ad-free toast: it is shown while fewer than toastViewLimit views and
 * fewer than toastDismissalCount dismissals are counted.
 */
public class AdFreeToastConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private String toastText = "";
    private String toastPositiveButtonText = "";
    private int toastViewLimit;
    private int toastDismissalCount;

    public String getToastText() {
        return toastText;
    }

    public String getToastPositiveButtonText() {
        return toastPositiveButtonText;
    }

    public int getToastViewLimit() {
        return toastViewLimit;
    }

    public int getToastDismissalCount() {
        return toastDismissalCount;
    }
}
