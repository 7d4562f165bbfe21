package com.alravik.android.news.ui.activity;

import android.content.Context;
import android.util.Log;

import com.alravik.android.content.CancelableRequest;
import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.ContentRetriever;
import com.alravik.android.content.nav.entities.NavModule;
import com.alravik.android.content.news.articles.ContentApiKt;
import com.alravik.android.exceptions.NoNetworkConnectionException;
import com.alravik.android.news.utils.ApiEnvironmentManager;
import com.alravik.android.news.utils.UrlProducer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Class that recursively launches all article downloads for a list of top level modules.
 * Provides a simple callback to update progress.
 * Note: The retrieved data is not captured anywhere. That is up to the ContentRetriever to store.
 */
public class AllArticlesDownloader {

	private final static String LOG_TAG = AllArticlesDownloader.class.getSimpleName();

	/**
	 * The chain continues through errors until errorCounter exceeds this value. The 11th error
	 * stops it, while a NoNetworkConnectionException stops it on the first error.
	 */
	private final static int MAX_ERRORS = 10;
	
	public static interface DownloadProgress {
		void onFinish(AllArticlesDownloader source, Exception lastException);
		void onError(AllArticlesDownloader source, Exception exception);
		/**
		 * indexCurrent is zero-based. For example, with 3 modules the calls are (0,3), (1,3) and
		 * (2,3), followed by onFinish.
		 */
		void onProgress(AllArticlesDownloader source, int indexCurrent, int total, NavModule module);   	
	}
	
	protected boolean failed = false;
	protected ArrayList<NavModule> moduleList;
	protected Context context;
	protected DownloadProgress progress;
	protected ContentRetrievalListener<byte []> listener;
	protected ContentRetrievalListener<Map<?,?>> listener2;
	protected int progressCounter;
	protected CancelableRequest activeRequest;

	private Exception lastException;
	private int errorCounter;
	private NavModule currentModule;
	private boolean finished;
	
	public AllArticlesDownloader(Context context, List<? extends NavModule> navModules, DownloadProgress progress) {
		moduleList = new ArrayList<NavModule>();
		this.context = context;
		this.progress = progress;
		
		// Handle null list
		if (navModules == null) {
			navModules = new ArrayList<NavModule>();
		}

		listener = new ContentRetrievalListener<byte []>() {
			@Override
			public void onResponse(byte[] data) {
				next();
			}
			@Override
			public void onError(Exception exc) {		
				errorCounter++;
				lastException = exc;
				if (lastException instanceof NoNetworkConnectionException || errorCounter > MAX_ERRORS) {
					// After a failure, next() is not called again, so onFinish never follows
					// onError.
					failed = true;
					publishError(lastException);	
				} else {
					next();
				}
			}
		};
		
		listener2 = new ContentRetrievalListener<Map<?,?>>() {
			@Override
			public void onResponse(Map<?, ?> data) {
				next();
			}
			@Override
			public void onError(Exception exc) {
				errorCounter++;
				lastException = exc;
				if (lastException instanceof NoNetworkConnectionException || errorCounter > MAX_ERRORS) {
					failed = true;
					publishError(lastException);
				} else {
					next();
				}
			}
		};

		// flatting the first layer
		// and getting children for each module in first layer
		// filtering for only the downloadable ones
		for (NavModule module : navModules) {
			if (isDownloadable(module)) {
				moduleList.add(module);
				Log.d(LOG_TAG, "Counting: " + module);
			}
			if (module.getChildren() != null) {
				for (NavModule child: module.getChildren()) {
					if (isDownloadable(child)) {
						moduleList.add(child);
						Log.d(LOG_TAG, "Counting: " + child.getParent() + ", " + child);
					}

				}
			}
		}
	}

	private boolean isDownloadable(NavModule module) {
		if (module.getNavigationType() == NavModule.NavType.HEADLINES) {
			return true;
		} else {
			return false;
		}
	}
	
	private void next() {
		// The counter is incremented before the request is sent, so it reaches size as soon as the
		// last request starts.
		if (progressCounter < moduleList.size()) {
			currentModule = moduleList.get(progressCounter);
			if (progress != null) {
				progress.onProgress(this, progressCounter, moduleList.size(), currentModule);
			}
			progressCounter++;
			
			if (isDownloadable(currentModule)) {
				activeRequest = ContentApiKt.loadRawFront(ApiEnvironmentManager.isProduction(context.getApplicationContext()),
						UrlProducer.getModuleId(context.getApplicationContext(), currentModule), listener2, ContentRetriever.CachePolicy.PREFER_FRESH);
			} else {
				next();
			}
		} else {
			finished = true;
			if (progress != null) {
				// lastException may be non-null here if errors were tolerated along the way.
				progress.onFinish(this, lastException);
			}
		}
	}
		
	public void start() {
		next();
	}
	
	public void publishError(Exception exc) {
		if (progress != null) {
			progress.onError(this, exc);
		}
	}
	
	/**
	 * Only the request in flight is cancelled. The failed flag and the counters are left as they
	 * are.
	 */
	public void cancel() {
		if (activeRequest != null) {
			activeRequest.cancel();
		}
	}

	/**
	 * Change the progress listener of this downloader. If the new listener differs
	 * from the current one, it is told the current state right away: the error if
	 * the download failed, the current progress if downloads are in progress
	 * (progressCounter &gt; 0), or else that the download finished.
	 *  
	 * @param progress the new progress listener, may be <tt>null</tt>
	 */
	public void setProgressListener(DownloadProgress progress) {
		// A null listener or the current one gets no replay, but it is still stored.
		if (progress != null && progress != this.progress) {
			if (failed) {
				progress.onError(this, lastException);
			} else if (progressCounter > 0 && !finished) {
				progress.onProgress(this, progressCounter, moduleList.size(), currentModule);
			} else {
				progress.onFinish(this, lastException);
			}
		}
		this.progress = progress;
	}
}
