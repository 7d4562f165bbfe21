/*
 * Receives the article loaded for a notification save action and adds it to saved content, then
 * writes it to disk and shows a centred toast. The context comes from a weak reference, so if it
 * has been cleared nothing is saved.
 */
package com.alravik.android.news.ui.activity

import android.content.Context
import android.view.Gravity
import android.widget.Toast
import com.alravik.android.content.ContentRetrievalListener
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.impl.ArticleImpl
import com.alravik.android.content.news.articles.impl.PromoImpl
import com.alravik.android.news.R
import com.alravik.android.news.entities.SavedContent
import java.lang.ref.WeakReference

internal class NotificationContentListener(val contextRef: WeakReference<Context>) : ContentRetrievalListener<Content> {
    override fun onResponse(data: Content?) {
        contextRef.get()?.let { context ->
            if (data != null) {
                // In-depth articles are changed to promo type before they are saved.
                val dataImpl =
                    if (data.url?.contains("/in-depth/") == true && data is ArticleImpl) PromoImpl(data)
                    else data

                // When no saved-articles space is left, the content is dropped with no toast or
                // message.
                if (SavedContent.isSavedArticlesSpaceAvailable(context)) {
                    SavedContent.put(dataImpl.id, dataImpl)
                    SavedContent.setHasNewChanges(true)
                    SavedContent.saveToDisk(context)

                    val toast = Toast.makeText(context, R.string.saved_message, Toast.LENGTH_LONG)
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        }
    }

    /**
     * A failed load saves nothing and shows nothing to the user.
     */
    override fun onError(ex: Exception?) {
    }
}
