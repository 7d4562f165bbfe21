package com.alravik.android.news.ui.fragment

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Vertical list of gallery slides that lays out the next slide ahead of time, so its image loads
 * before it scrolls in.
 */
class VerticalGalleryLayoutManager(context: Context) : LinearLayoutManager(context, VERTICAL, false) {

    private val extraSpace = context.resources.displayMetrics.heightPixels

    override fun calculateExtraLayoutSpace(state: RecyclerView.State, extraLayoutSpace: IntArray) {
        extraLayoutSpace[0] = 0
        extraLayoutSpace[1] = extraSpace
    }
}
