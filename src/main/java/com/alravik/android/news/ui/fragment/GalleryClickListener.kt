/*
 * Opens the enlarged-photo screen for a tapped gallery image, building the intent with
 * ActivityEnlargedPhoto.getExternalIntent from the clicked view's context and passing null as its
 * third argument.
 */
package com.alravik.android.news.ui.fragment

import android.view.View

import com.alravik.android.content.news.articles.entities.Image
import com.alravik.android.news.ui.activity.ActivityEnlargedPhoto

class GalleryClickListener {
    fun onImageClicked(view: View, image: Image) {
        val context = view.context
        view.context.startActivity(ActivityEnlargedPhoto.getExternalIntent(context, image, null))
    }
}
