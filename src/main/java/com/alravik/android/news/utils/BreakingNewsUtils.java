/*
 * Holds the current breaking-news articles and the IDs of ones the user closed, in static lists
 * shared by all callers. loadBreakingNews cancels any pending request and starts one whose
 * BreakingNewsRetriever replaces the article list, sorts it, drops closed IDs and shows the first
 * article. removeActiveBreakingNews removes the shown article and persists its ID, so later loads
 * skip it. initClosedBreakingNewsIds should run before loading so stored closed IDs are applied.
 */
package com.alravik.android.news.utils;

import android.content.Context;

import com.alravik.android.content.CancelableRequest;
import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.news.articles.ContentApiKt;
import com.alravik.android.content.news.articles.entities.BreakingNewsArticle;
import com.alravik.android.content.news.articles.entities.BreakingNewsFeed;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;

public class BreakingNewsUtils {

  private static final int MAX_CLOSED_BREAKING_NEWS_IDS = 10;
  /**
   * Returned to callers as the live list, so outside changes affect this state.
   */
  private static List<BreakingNewsArticle> breakingArticles = new ArrayList<>();
  private static List<Long> closedBreakingNewsIds = new ArrayList<>();
  private static CancelableRequest activeBreakingNewsRequest;

  public static void initClosedBreakingNewsIds(Context context) {
    closedBreakingNewsIds = PreferencesManager.getClosedBreakingNewsIds(context);
  }

  public static void removeActiveBreakingNews(Context context) {
    if(breakingArticles.size() > 0) {
      // Moves the shown head article to the closed list; the oldest IDs are dropped to keep at
      // most 10, e.g. an 11th ID evicts the first.
      BreakingNewsArticle removedBreakingNewsArticle = breakingArticles.remove(0);
      closedBreakingNewsIds.add(removedBreakingNewsArticle.getId());
      while(closedBreakingNewsIds.size() > MAX_CLOSED_BREAKING_NEWS_IDS) {
        closedBreakingNewsIds.remove(0);
      }
      PreferencesManager.setClosedBreakingNewsIds(context, closedBreakingNewsIds);
    }
  }

  public static Long getLastClosedBreakingNewsId() {
    int num = closedBreakingNewsIds.size();
    // Returns -1 when no article has been closed.
    return (num == 0)?-1:closedBreakingNewsIds.get(num - 1);
  }

  public static int getNumberOfBreakingNewsArticles() {
    return breakingArticles.size();
  }

  public static BreakingNewsArticle getNextBreakingNewsArticle() {
    // Throws IndexOutOfBoundsException when the list is empty, so check
    // getNumberOfBreakingNewsArticles first.
    return breakingArticles.get(0);
  }

  public static List<? extends BreakingNewsArticle> getBreakingArticles() {
    return breakingArticles;
  }

  public static void loadBreakingNews(Context context, BreakingNewsView view) {
    // Cancelling first keeps a single request in flight, so a slower earlier response cannot
    // overwrite a newer one.
    cancelActiveRequest();
    boolean isProdEnvironment = ApiEnvironmentManager.isProduction(context.getApplicationContext());
    BreakingNewsRetriever retriever = new BreakingNewsRetriever(view);

    activeBreakingNewsRequest = ContentApiKt.loadBreakingNews(isProdEnvironment, retriever);
  }

  public static void cancelActiveRequest() {
    if (activeBreakingNewsRequest != null) {
      activeBreakingNewsRequest.cancel();
      activeBreakingNewsRequest = null;
    }
  }

  /**
   * Orders items flagged as breaking news first, then newest first; the creation date falls back
   * to the modified date, and if either date is null the two compare equal.
   */
  private static Comparator<BreakingNewsArticle> getBreakingNewsComparator() {
    return new Comparator<BreakingNewsArticle>() {
      @Override
      public int compare(BreakingNewsArticle first, BreakingNewsArticle second) {
        Calendar firstDate = (first.getDateCreated() == null)?first.getDateModified():first.getDateCreated();
        Calendar secondDate = (second.getDateCreated() == null)?second.getDateModified():second.getDateCreated();

        if(first.isBreakingNews() && !second.isBreakingNews()) return -1;
        if(second.isBreakingNews() && !first.isBreakingNews()) return 1;
        if(firstDate != null && secondDate != null) {
          if (firstDate.after(secondDate)) {
            return -1;
          } else if (firstDate.before(secondDate)) {
            return 1;
          }
        }
        return 0;
      }
    };
  }

  public static class BreakingNewsRetriever implements ContentRetrievalListener<BreakingNewsFeed> {

    /**
     * Held weakly so a pending request does not keep the view alive.
     */
    private WeakReference<BreakingNewsView> ref;

    public BreakingNewsRetriever(BreakingNewsView breakingNewsView) {
      this.ref = new WeakReference<>(breakingNewsView);
    }

    @Override
    public void onResponse(BreakingNewsFeed breakingNewsFeed) {
      activeBreakingNewsRequest = null;

      BreakingNewsView view = ref.get();
      // When the view is gone, the response is dropped and the stored article list stays
      // unchanged.
      if(view == null) return;

      breakingArticles.clear();
      for (BreakingNewsArticle article : breakingNewsFeed.getBreakingNewsArticles())
        breakingArticles.add(article);

      // If every article was closed or the feed is empty, nothing is shown and hideBreakingNews is
      // not called.
      if (breakingArticles.size() > 0) {
        if (breakingArticles.size() > 1) {
          Collections.sort(breakingArticles, getBreakingNewsComparator());
        }
        for (ListIterator<BreakingNewsArticle> iterator = breakingArticles.listIterator(); iterator.hasNext();) {
          BreakingNewsArticle article = (BreakingNewsArticle) iterator.next();
          if (closedBreakingNewsIds.contains(article.getId())) {
            iterator.remove();
          }
        }

        if (breakingArticles.size() > 0) {
          view.showBreakingNews(breakingArticles.get(0));
        }
      }
    }

    @Override
    public void onError(Exception e) {
      // Clears the request handle and hides the banner when the view still exists.
      activeBreakingNewsRequest = null;

      BreakingNewsView view = ref.get();
      if(view != null) view.hideBreakingNews();
    }
  }

  public interface BreakingNewsView {
    void showBreakingNews(BreakingNewsArticle newArticle);
    void hideBreakingNews();
  }
}
