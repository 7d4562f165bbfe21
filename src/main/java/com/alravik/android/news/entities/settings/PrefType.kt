package com.alravik.android.news.entities.settings

/**
 * The kind of a settings element, which picks its row layout and what a click does.
 */
enum class PrefType {
    PREFERENCE,
    PREFERENCE_SCREEN,
    TABBED_PREFERENCE_SCREEN,
    PREFERENCE_TAB,
    PREFERENCE_CATEGORY,
    CHECK_BOX_PREFERENCE,
    SWITCH_PREFERENCE,
    ALERT_SWITCH_PREFERENCE,
    TIME_PREFERENCE,
    LIST_PREFERENCE,
    EDIT_TEXT_PREFERENCE,
    ACTIVITY_ITEM,
    ACTION_ITEM,
    DIALOG_ITEM,
    LAWYERESE_ITEM
}
