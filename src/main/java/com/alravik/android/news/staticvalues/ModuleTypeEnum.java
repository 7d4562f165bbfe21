package com.alravik.android.news.staticvalues;

/**
 * Navigation types that open an activity of their own instead of a front.
 */
public enum ModuleTypeEnum {
    PHOTOGALLERY,
    SCORES,
    COACHESPOLL,
    WEATHER,
    AR,
    CROSSWORDS,
    SUDOKU,
    PROMO
}
