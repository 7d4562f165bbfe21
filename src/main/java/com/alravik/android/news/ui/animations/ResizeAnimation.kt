/*
 * Animates a view's layout height from startHeight to targetHeight, setting the height in the
 * view's layout params and requesting layout on each frame.
 */
package com.alravik.android.news.ui.animations

import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation

class ResizeAnimation constructor(val view: View, val targetHeight: Int, val startHeight: Int) : Animation() {
    val isGrowing = targetHeight > startHeight

    /**
     * True because the view's size changes during the animation.
     */
    override fun willChangeBounds() = true

    override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
        // Both branches give the same height. For example, start 100 and target 300 at time 0.25
        // gives 150, and start 300 and target 100 gives 100 + 200 × 0.75 = 250.
        val newHeight: Float = if (isGrowing) startHeight + ((targetHeight - startHeight) * interpolatedTime)
            else targetHeight + ((startHeight - targetHeight) * (1-interpolatedTime))
        view.layoutParams.height = newHeight.toInt()
        view.requestLayout()
    }
}
