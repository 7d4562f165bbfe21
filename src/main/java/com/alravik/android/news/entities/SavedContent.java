/*
 * Holds the app's saved articles in one static SavedArticles instance shared across the process,
 * exposed through static wrappers. Contents are loaded from the file path given by UrlProducer and
 * written back through SavedArticlesManager; save and saveToDisk differ only in the boolean they
 * pass. A static hasNewChanges flag is set by clear and consumed by refreshIconSet, which updates
 * every SavedArticleIcon still alive. The class also sets the favorite menu item's icon and title
 * and checks the saved-article limit taken from resources.
 */
package com.alravik.android.news.entities;

import android.content.Context;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.news.articles.NewsContent;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.news.R;
import com.alravik.android.news.ui.view.SavedArticleIcon;
import com.alravik.android.news.utils.SavedArticlesManager;
import com.alravik.android.news.utils.UrlProducer;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

public class SavedContent implements Serializable {

    private static final long serialVersionUID = 4400236143337387750L;
    /**
     * Static, so every caller in the process shares this state; the private constructor keeps the
     * class from being instantiated elsewhere.
     */
    private static SavedArticles savedArticles = SavedArticles.getInstance();
    private static boolean hasNewChanges = false;

    private SavedContent() {}

    public static void loadFromDisk(Context context) {
        // A null result leaves the in-memory list untouched; otherwise that list is replaced
        // wholesale by the file's contents.
        Content[] c = NewsContent.getContentFile(UrlProducer.getSavedArticlesFilePath(context) );
        if (c != null) {
            savedArticles.clear();
            savedArticles.addAll(c);
        }
    }

    public static void save(Context context) {
        SavedArticlesManager.saveSavedArticles(savedArticles, context, false );
    }

    public static void saveToDisk(Context context) {
        SavedArticlesManager.saveSavedArticles(savedArticles, context, true );
    }

    public static int size() {
        return savedArticles.size();
    }

    public static boolean containsKey(long articleId) {
        return savedArticles.containsKey(articleId);
    }

    public static ArrayList<Content> toReverseArrayList() {
        return savedArticles.toReverseArrayList();
    }

    public static void clear() {
        // Clearing an already empty list does not set the change flag, so no icon refresh is
        // triggered.
        if ( savedArticles.size() <= 0 ) return;
        savedArticles.clear();
        setHasNewChanges(true);
    }

    public static Content get(long articleId) {
        return savedArticles.get(articleId);
    }

    /**
     * refreshIconSet acts only after setHasNewChanges(true), which put and remove do not call.
     */
    public static void put(long articleId, Content content) {
        savedArticles.put(articleId,content);
    }

    public static Content remove(long articleId) {
        return savedArticles.remove(articleId);
    }

    public static void setHasNewChanges(boolean hasNewChanges) {
        SavedContent.hasNewChanges = hasNewChanges;
    }

    public static boolean hasNewChanges() {
        return hasNewChanges;
    }

    public static boolean isSavedArticlesSpaceAvailable(Context context) {
        // With maxSavedArticles at 50, a list of 49 allows one more save; at 50 a long toast shows
        // the limit and false is returned.
        final boolean isAvailable = size() < context.getResources().getInteger(R.integer.maxSavedArticles);
        if (!isAvailable) {
            Toast.makeText(context, context.getString(R.string.max_saved_articles_message,
                            context.getResources().getInteger(R.integer.maxSavedArticles)),
                    Toast.LENGTH_LONG).show();
        }
        return isAvailable;
    }

    public static boolean isFavorite(long contentId) {
        return SavedContent.containsKey(contentId );
    }

    public static void setFavoriteMenuItem(Context context, MenuItem item, boolean isFavorite, boolean useLightMenuIcon) {
        if(item != null) {
            if(isFavorite) {
                item.setIcon(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.ic_fave_on_blue));
                item.setTitle(context.getResources().getString(R.string.menu_action_favorites_remove));
            } else {
                item.setIcon(ContextCompat.getDrawable(context.getApplicationContext(),
                        useLightMenuIcon ? R.drawable.ic_fave_off_black : R.drawable.ic_fave_off_white ));
                item.setTitle(context.getResources().getString(R.string.menu_action_favorites_add));
            }
        }
    }

    /**
     * The flag is reset before the loop, so one refresh consumes the pending change. Entries whose
     * icons were garbage-collected are removed from the caller's set through the iterator, which
     * needs a set that supports removal.
     */
    public static void refreshIconSet(Set<WeakReference<SavedArticleIcon>> savedArticleIcons) {

        if (hasNewChanges() && (savedArticleIcons != null) ) {
            setHasNewChanges(false);

            Iterator<WeakReference<SavedArticleIcon>> it =
                    savedArticleIcons.iterator();

            //iterate the saved article icon instances trying to update their icon images
            while (it.hasNext()) {
                SavedArticleIcon savedArticleIcon = 
                        it.next().get();

                // some instances have gone null
                if (savedArticleIcon != null) {
                    savedArticleIcon.updateImage();
                } else {
                    it.remove();
                }
            }
        }
    }

    // Listener that replaces the saved articles with the retrieved content
    private static class SavedArticlesRetriever implements ContentRetrievalListener<Content[]> {
        /**
         * Replaces all saved articles with the response; a null response just empties the list,
         * because addAll skips null. Errors are ignored, leaving the current list as it is.
         */
        @Override
        public void onResponse(Content[] response) {
            savedArticles.clear();
            savedArticles.addAll(response);
        }

        @Override
        public void onError(Exception error) {
        }
    };
}
