/*
 * Runs at each launch to bump launch counters and to detect a version upgrade by comparing the
 * stored version code with the installed one. On an upgrade it resets feedback and ad-free prompt
 * state, deletes cached config and menu files, old databases, internal storage and the disk cache,
 * then stores the new version code. It also resets the feedback offsets whenever the install age
 * in whole days is a positive multiple of 90.
 */
package com.alravik.android.news.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.alravik.android.content.ContentRetriever;
import com.alravik.android.content.news.articles.NewsContent;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Intended to detect if the app has just undergone a version upgrade.  If so, we want to take action to fix stuff that changed with the new version.
 */
public class AppUpdater {

  public static final String TAG = AppUpdater.class.getSimpleName();
  public static final String LOG_TAG = AppUpdater.class.getSimpleName();

  /**
   * Detect if the app has just undergone a version upgrade.
   * Also increments the launch counter.
   */
  public static void tryAppUpdate(Context m_context) {
    boolean wasAppUpdated;
    // Becomes true only when the installed version code was read; it gates storing the new code
    // below.
    boolean doUpdateTasks = false;
    int priorAppCode = PreferencesManager.getCurrentAppCodeVersion(m_context);
    int currentAppCode = 0;

    try {
      PackageInfo pInfo = m_context.getPackageManager().getPackageInfo(m_context.getPackageName(), 0);
      currentAppCode = pInfo.versionCode;
      Log.d(LOG_TAG, "prevApp: " + priorAppCode + ", curApp: " + currentAppCode);
      // A first run or a downgrade reads as no update unless the installed code is strictly
      // greater.
      wasAppUpdated = (currentAppCode > priorAppCode);
      doUpdateTasks = true;
    } catch (PackageManager.NameNotFoundException e) {
      Log.e(LOG_TAG, "Package name retrieved from getPackageName() not found by getPackageInfo().  Can't retrieve version code.  Must assume app update");
      // The version code is not saved on this path, so update tasks run again on each launch while
      // the lookup keeps failing.
      wasAppUpdated = true;   //Assume the app was updated since we failed doing above processing successfully.
    }

    PreferencesManager.incrementLaunchCounterAllTime(m_context);
    PreferencesManager.incrementLaunchCounterSinceUpgrade(m_context);

    if (wasAppUpdated) {
      doAppUpdateTasks(m_context);
      if (doUpdateTasks) {
        PreferencesManager.setCurrentAppCodeVersion(m_context, currentAppCode);
      }
    }

    Long installDate = daysFromToday(PreferencesManager.getInstallDate(m_context));
    PreferencesManager.incrementLaunchCounterSinceAdFreeMessage(m_context);

    // Whole days since install, e.g. 180.4 days floors to 180, which triggers the reset; every
    // launch on that day resets again.
    if (installDate > 0 && installDate % 90 == 0) {
        PreferencesManager.resetFeedbackRatingOffset(m_context);
        PreferencesManager.resetFeedbackContentOffset(m_context);
    }
  }

  /**
   * Milliseconds between now and the given date, divided by the length of a day; integer division
   * truncates toward zero.
   */
  private static Long daysFromToday(Calendar discoveredDate) {
    Date currentDate = new Date();
    return (currentDate.getTime() - discoveredDate.getTimeInMillis())/(24 * 60 * 60 * 1000);
  }


  private static void doAppUpdateTasks(Context context) {
    Log.d(LOG_TAG, "doAppUpdateTasks");

    PreferencesManager.resetLaunchCounterSinceUpgrade(context);
    PreferencesManager.resetFeedbackContentOffset(context);
    PreferencesManager.resetFeedbackRatingOffset(context);
    PreferencesManager.setCompletedFeedback(context, false);

    // Delete local app config file
    File configFile = new File(ApplicationConfiguration.getFileName(context));
    // delete() returns false also when the file is absent, so the exists() check separates a real
    // failure from nothing to delete.
    if (!configFile.delete()) {
      // If it doesn't exist, we don't care
      if (configFile.exists()) {
        Log.d(LOG_TAG, "Failed to delete local app config");
      }
    }

    //Delete local menu config file
    File menuFile = new File(NewsContent.getNavConfigFileName());
    if (!menuFile.delete()) {
      // If it doesn't exist, we don't care
      if (menuFile.exists()) {
        Log.d(LOG_TAG, "Failed to delete local nav config");
      }
    }

    // Reset the app review elements if necessary
    ApplicationConfiguration appConfig = ApplicationConfiguration.getAppConfig(context);
    // Review and ad-free prompt resets follow flags in the app config.
    if (appConfig.getAppReviewConfig().isReset()) {
      PreferencesManager.rateOrLeaveFeedback(context, false);
      PreferencesManager.setSnackbarDismissalCount(context, 0);
    }

    // Reset the ad-free prompt if necessary
    if (appConfig.getAdFreePromptConfig().resetOnUpgrade()) {
      PreferencesManager.resetLaunchCountSinceAdFreeMessage(context);
      PreferencesManager.clearAdFreeToastDismissals(context);
      PreferencesManager.setAdFreeModalSeen(context, false);
      PreferencesManager.setAdFreeModalToDisplay(context, false);
      PreferencesManager.setAdFreeToastToDisplay(context, false);
      PreferencesManager.clearAdFreeToastCount(context);
      PreferencesManager.setPrimaryAdFreeToastComplete(context, false);

    }

    // Clean up any old local databases and internal storage
    deleteOldDatabases(context);
    deleteInternalStorage(context);

    //Clear cache
    ContentRetriever.clearDiskCache();

    //Carry the single selected publication over into the selected publications list if that list is still empty.
    if (PreferencesManager.getPublicationSelectedId(context) > 0 && PreferencesManager.getSelectedPublicationsList(context).isEmpty()) {
      List<Integer> publicationSelected = new ArrayList<>();
      publicationSelected.add(PreferencesManager.getPublicationSelectedId(context));
      PreferencesManager.setSelectedPublicationsList(context, publicationSelected);
    }
  }

  public static void cleanupAll(Context context) {
    deleteOldDatabases(context);
    deleteInternalStorage(context);
    ContentRetriever.clearDiskCache();
  }

  public static void deleteOldDatabases(Context context) {
    // The parent of the files directory is the app's data directory, which holds the databases
    // folder.
    String appDataRoot = context.getApplicationContext().getFilesDir().getParentFile().getPath();

    //Delete the old local databases file_cache.db and usa_today.db
    String filePath = String.format("%1s/databases/%2s", appDataRoot, "file_cache.db");
    File file = new File(filePath);
    if (file.exists()) {
      if(!file.delete()) {
        Log.d(LOG_TAG, "Failed to delete local file");
      }
    }

    filePath = String.format("%1s/databases/%2s", appDataRoot, "usa_today.db");
    file = new File(filePath);
    if (file.exists()) {
      if(!file.delete()) {
        Log.d(LOG_TAG, "Failed to delete local file");
      }
    }
  }

  public static void deleteInternalStorage(Context context) {
    File dir = context.getFilesDir();
    File[] subFiles = dir.listFiles();

    // listFiles() returns null when the directory cannot be listed, so there is nothing to delete.
    if (subFiles == null) return;

    final String savedArticlesFilePath = UrlProducer.getSavedArticlesFilePath(context);
    for (File file : subFiles) {
      // The saved-articles file is kept by matching its absolute path exactly; every other
      // top-level entry is deleted.
      if (file.getAbsolutePath().equals(savedArticlesFilePath)) {
        Log.d(TAG, "Skip deleting saved articles \n" + file.getAbsolutePath());
      } else {
        Log.d(LOG_TAG, "deleteInternalStorage(), found a file or directory to delete");
        deleteFileOrDirectoryRecursively(file);
      }
    }
  }

  public static void deleteFileOrDirectoryRecursively(File fileOrDirectory) {
    if (fileOrDirectory == null) return;
    // Children are deleted first because File.delete() fails on a non-empty directory.
    if (fileOrDirectory.isDirectory()) {
      File[] children = fileOrDirectory.listFiles();
      if (children != null) {
        for (File child : children) {
          deleteFileOrDirectoryRecursively(child);
        }
      }
    }

    if(!fileOrDirectory.delete()) {
      Log.d(LOG_TAG, "Failed to delete local file");
    }
  }


}
