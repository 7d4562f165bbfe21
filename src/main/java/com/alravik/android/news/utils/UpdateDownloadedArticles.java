package com.alravik.android.news.utils;

import android.content.Context;

import com.alravik.android.content.nav.entities.Navigation;
import com.alravik.android.news.ui.activity.AllArticlesDownloader;

/**
 * Downloads the fronts of every top-level section for offline reading, when run (it is posted to
 * a Handler). Progress goes to the listener, which can be swapped while the download runs.
 */
public class UpdateDownloadedArticles implements Runnable {

    private final Navigation navigation;
    private final Context context;
    private AllArticlesDownloader.DownloadProgress progressListener;
    private AllArticlesDownloader downloader;
    private boolean canceled;

    public UpdateDownloadedArticles(Navigation navigation, Context context, AllArticlesDownloader.DownloadProgress progressListener) {
        this.navigation = navigation;
        this.context = context.getApplicationContext();
        this.progressListener = progressListener;
    }

    @Override
    public void run() {
        if (canceled || navigation == null) {
            return;
        }
        downloader = new AllArticlesDownloader(context, navigation.getAllModules(), progressListener);
        downloader.start();
    }

    public void cancel() {
        canceled = true;
        if (downloader != null) {
            downloader.cancel();
        }
    }

    public void setProgressListener(AllArticlesDownloader.DownloadProgress progressListener) {
        this.progressListener = progressListener;
        if (downloader != null) {
            downloader.setProgressListener(progressListener);
        }
    }
}
