package com.alravik.android.news.entities.targeting

import com.alravik.android.news.ui.view.model.NewsListViewModel

/**
 * Makes the news list row that shows a targeted module.
 */
interface Builder {
    fun build(): NewsListViewModel.NewsListItem
}
