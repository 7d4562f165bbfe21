package com.alravik.android.news.ui.view.frontmodule;

import com.alravik.android.news.ui.view.SavedArticleIcon;

/**
 * Keeps the save icons of a list so they can be refreshed when the saved articles change.
 */
public interface IconStatusUpdateRegistrationListener {
    void registerForSavedArticleUpdates(SavedArticleIcon icon);
}
