package com.alravik.android.news.ui.front

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

/**
 * Item animator of the fronts; it can also fade a row out while its content is replaced (the
 * local stories of a front while new ones load).
 */
class FrontItemAnimator : DefaultItemAnimator() {

    fun animateFadeOut(viewHolder: RecyclerView.ViewHolder?) {
        viewHolder?.itemView?.animate()?.alpha(0f)?.setDuration(removeDuration)?.start()
    }

    override fun animateChange(oldHolder: RecyclerView.ViewHolder, newHolder: RecyclerView.ViewHolder?,
                               fromX: Int, fromY: Int, toX: Int, toY: Int): Boolean {
        // A faded row comes back with its new content.
        newHolder?.itemView?.alpha = 1f
        return super.animateChange(oldHolder, newHolder, fromX, fromY, toX, toY)
    }
}
