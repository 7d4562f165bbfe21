/*
 * Saves a list of saved articles to its file and reports save, unsave and open actions to
 * analytics. A save either queues SavedArticlesService work, passing it the file path, the list
 * and a SAVE type, or writes the list directly through NewsContent.putContentFile.
 */
package com.alravik.android.news.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alravik.android.content.news.articles.NewsContent;
import com.alravik.android.news.entities.SavedArticles;
import com.alravik.android.news.services.SavedArticlesService;

public class SavedArticlesManager
{
	/**
	 * Action label sent by trackActionSaved; the next two labels serve trackActionUnsaved and
	 * trackActionArticleOpened.
	 */
	private static final String OMNITURE_ACTION_ARTICLE_SAVED = "Article Saved";
	private static final String OMNITURE_ACTION_ARTICLE_UNSAVED = "Article Unsaved";
	private static final String OMNITURE_ACTION_ARTICLE_OPENED = "Saved Article Opened";

	/**
	 * Creating an instance always throws AssertionError, so the class is used only through its
	 * static methods.
	 */
	public SavedArticlesManager()
	{
		throw new AssertionError();
	}

	public static void saveSavedArticles(SavedArticles newArticlesList, Context context, boolean useService)
	{
		// A null list is ignored, so nothing is queued or written.
		if (newArticlesList != null)
		{
			if (useService)
			{
				String path = UrlProducer.getSavedArticlesFilePath(context);
				Intent serviceIntent = new Intent(context, SavedArticlesService.class);

				Bundle bundle = new Bundle();
				// The service gets three extras: the file path, the list itself and the SAVE
				// operation type.
				bundle.putString("SAVED_ARTICLES_TAG_FILE_NAME", path);
				bundle.putSerializable("SAVED_ARTICLES_TAG_ARRAY_NAME", newArticlesList);
				bundle.putSerializable("SAVED_ARTICLES_SAVE_TYPE", SavedArticlesService.SaveType.SAVE);
				serviceIntent.putExtras(bundle);

				SavedArticlesService.enqueueWork(context, serviceIntent);
			}
			else
			{
				// The direct branch writes to the same UrlProducer path as the service branch, but
				// passes the list in array form.
				NewsContent.putContentFile(UrlProducer.getSavedArticlesFilePath(context), newArticlesList.toArray(), false);
			}
		}
	}

	public static void trackActionSaved(Context context)
	{
		AnalyticsUtility.trackAction(OMNITURE_ACTION_ARTICLE_SAVED, context);
	}

	public static void trackActionUnsaved(Context context)
	{
		AnalyticsUtility.trackAction(OMNITURE_ACTION_ARTICLE_UNSAVED, context);
	}

	public static void trackActionArticleOpened(Context context)
	{
		AnalyticsUtility.trackAction(OMNITURE_ACTION_ARTICLE_OPENED, context);
	}
}
