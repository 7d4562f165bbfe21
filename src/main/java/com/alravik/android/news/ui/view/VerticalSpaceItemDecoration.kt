/*
 * Adds a gap of mVerticalSpaceHeight pixels below each RecyclerView item, except items tagged with
 * the NO_DECORATION_TAG string.
 */
package com.alravik.android.news.ui.view

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

private const val NO_DECORATION_TAG = "NO_DECORATION_TAG"

class VerticalSpaceItemDecoration(private val mVerticalSpaceHeight: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect,
                                view: View, parent: RecyclerView, state: RecyclerView.State) {
        // The check compares references, so only a tag that is this same string object skips the
        // gap.
        if (view.tag !== NO_DECORATION_TAG) {
            outRect.bottom = mVerticalSpaceHeight
        }
    }
}
