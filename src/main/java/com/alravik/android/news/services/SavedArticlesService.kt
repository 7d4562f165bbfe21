package com.alravik.android.news.services

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.app.JobIntentService
import com.alravik.android.content.news.articles.NewsContent
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.news.R
import com.alravik.android.news.entities.SavedArticles
import com.alravik.android.news.entities.SavedContent

/**
 * Saves, adds and removes saved articles, off of the main thread when the work is queued.
 */
class SavedArticlesService : JobIntentService() {

    companion object {
        // job ID identifying this service
        private const val JOB_ID = 54736

        /**
         * Convenience method for enqueuing work in to this service.
         */
        @JvmStatic
        fun enqueueWork(context: Context, work: Intent) {
            // Every enqueue must use the same JOB_ID for this service class.
            enqueueWork(context.applicationContext, SavedArticlesService::class.java, JOB_ID, work)
        }
    }

    /**
     * Determines what type of work is to be processed.
     */
    enum class SaveType {
        SAVE, ADD, REMOVE
    }

    /**
     * A notification's SAVE action starts this service directly with an ADD, which
     * JobIntentService leaves undone from Android O on. It is done here, on the main thread that
     * the app's saved list is used on; work queued by enqueueWork is left to JobIntentService.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent?.getSerializableExtra("SAVED_ARTICLES_SAVE_TYPE") != SaveType.ADD) {
            return super.onStartCommand(intent, flags, startId)
        }
        onHandleWork(intent)
        stopSelf(startId)
        return START_NOT_STICKY
    }

    /**
     * Handles `Service` work
     */
    override fun onHandleWork(intent: Intent) {
        val bundle: Bundle? = intent.extras
        // Intents without extras or without a file name are dropped silently.
        bundle?.let {
            val tag: String? = bundle.getString("SAVED_ARTICLES_TAG_FILE_NAME")
            tag?.let {
                // A missing or non-SaveType value makes this cast throw.
                when (bundle.getSerializable("SAVED_ARTICLES_SAVE_TYPE") as SaveType) {
                    SaveType.ADD -> addSavedArticles(
                            bundle.getSerializable("SAVED_ARTICLES_TAG_ARRAY_NAME") as SavedArticles
                    )
                    SaveType.REMOVE -> removeSavedArticles(
                            tag,
                            bundle.getSerializable("SAVED_ARTICLES_TAG_ARRAY_NAME") as SavedArticles
                    )
                    // SAVE overwrites the file with the given set, while ADD and REMOVE merge with
                    // what is stored.
                    SaveType.SAVE -> NewsContent.putContentFile(
                            tag,
                            (bundle.getSerializable("SAVED_ARTICLES_TAG_ARRAY_NAME") as SavedArticles).toArray(),
                            true
                    )
                }
            }
        }
    }

    /**
     * Determine if there is space available to save the provided
     * `SavedArticles` to local persistence.
     *
     * @param savedArticles The `SavedArticles` to be saved.
     */
    private fun isSavedArticlesSpaceAvailable(savedArticles: SavedArticles): Boolean {
        // The stored articles count with the passed set: with a limit of 50 and 49 stored, one
        // more passes and two fail.
        return SavedContent.size() + savedArticles.size() <= resources.getInteger(R.integer.maxSavedArticles)
    }

    /**
     * Adds the given `additions` to the saved articles that the app lists, which are then saved
     * to persistence as after any other change.
     *
     * @param additions The `SavedArticles` to be saved to persistence.
     */
    private fun addSavedArticles(additions: SavedArticles) {
        // Over the limit, the additions are dropped without notice.
        if (isSavedArticlesSpaceAvailable(additions)) {
            additions
                    .toArray()
                    .forEach { SavedContent.put(it.id, it) }
            SavedContent.setHasNewChanges(true)
            SavedContent.saveToDisk(this)
        }
    }

    /**
     * Removes the given `removals` from the `SavedArticles` found at the specified `filename`,
     * if any. The updated `SavedArticles` will be saved to persistence.
     *
     * @param filename The filename where the `removals` will be saved.
     * @param removals The `SavedArticles` to be removed from saving.
     */
    private fun removeSavedArticles(filename: String, removals: SavedArticles) {
        val previousContent: Array<Content>? = NewsContent.getContentFile(filename)
        // With no stored file there is nothing to remove from, and no file is written.
        previousContent?.let {
            val savedArticles: SavedArticles = SavedArticles.getInstance(previousContent)
            removals
                    .toArray()
                    .forEach { savedArticles.remove(it.id) }
            NewsContent.putContentFile(filename, savedArticles.toArray(), true)
        }
    }
}
