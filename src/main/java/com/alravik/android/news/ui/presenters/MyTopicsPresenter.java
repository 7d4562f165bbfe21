/*
 * Loads and shows article content for the topics the user follows. The list is read from
 * preferences and, on the featured topics page, narrowed to topics found in the fragment's
 * featured or trending config. setView must come first with a non-null view, since later calls use
 * its view and context. updateTopics and onRefresh both go through loadTopics, which starts a
 * content request whose listener pushes content, a no-results message or an error into the
 * fragment.
 */
package com.alravik.android.news.ui.presenters;

import android.content.Context;
import android.os.Parcelable;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alravik.android.content.CancelableRequest;
import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.ContentRetriever;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.news.R;
import com.alravik.android.news.entities.topics.FollowedTopic;
import com.alravik.android.news.entities.topics.SuggestedTopic;
import com.alravik.android.news.ui.fragment.MyTopicsPagerFragment;
import com.alravik.android.news.utils.ErrorMessageUtility;
import com.alravik.android.news.utils.PreferencesManager;
import com.alravik.android.news.utils.TopicsUtilsKt;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MyTopicsPresenter implements SwipeRefreshLayout.OnRefreshListener {
  private MyTopicsPagerFragment view;
  /**
   * Only the most recent request is kept, so cancelRequest cancels just that one.
   */
  private CancelableRequest contentRequest;
  private Context context;

  /**
   * Replaced on every setView and updateTopics call, and on featured-page loads; on the featured
   * page it holds only the filtered topics.
   */
  public List<FollowedTopic> followedTopics;

  public void setView(MyTopicsPagerFragment view) {
    this.view = view;
    if (view != null) {
      context = view.getContext();
      this.followedTopics = PreferencesManager.getFollowedTopicsList(context);
      if (view.isFeaturedTopicsPage()){
        filterFeaturedTopics();
      }
    }
  }

  /**
   * Keeps followed topics, in followed order, whose id matches any entry in the all-featured list,
   * or failing that any entry in the trending list. For example, followed [a, b, c] with featured
   * [c] and trending [a] gives [a, c]. The contains check skips the trending scan for a topic the
   * first loop already added.
   */
  private void filterFeaturedTopics() {
    List<FollowedTopic> featuredTopics = new ArrayList<>();
    List<SuggestedTopic> allFeaturedTopics = view.featuredTopicsConfig.getAllFeaturedTopics();
    List<SuggestedTopic> featuredTrendingTopics = view.featuredTopicsConfig.getFeaturedTrendingTopics();

    for (FollowedTopic topic : followedTopics) {

      for (SuggestedTopic featuredTopic : allFeaturedTopics) {
        if (topic.getId().equals(featuredTopic.getId())) {
          featuredTopics.add(topic);
          break;
        }
      }

      if (!featuredTopics.contains(topic)) {
        for (SuggestedTopic featuredTopic : featuredTrendingTopics) {
          if (topic.getId().equals(featuredTopic.getId())) {
            featuredTopics.add(topic);
            break;
          }
        }
      }
    }
    this.followedTopics = featuredTopics;
  }

  public void updateTopics(boolean updateAll, boolean useCachedContents) {
    // Preferences are read again so follows changed since setView are picked up.
    followedTopics = PreferencesManager.getFollowedTopicsList(context);
    if (view.isFeaturedTopicsPage()){
      filterFeaturedTopics();
    }
    // No request is made for an empty list; the fragment shows its empty view instead.
    if(followedTopics.isEmpty()) {
      view.showEmptyView();
    } else {
      loadTopics(updateAll, useCachedContents);
    }
  }

  private void loadTopics(boolean updateAll, boolean useCachedContents) {
    view.showProgressBar();

    ContentRetriever.CachePolicy cachePolicy = (useCachedContents) ? ContentRetriever.CachePolicy.REFRESH
            : ContentRetriever.CachePolicy.PREFER_FRESH;

    // Same filter as filterFeaturedTopics; applied to an already filtered list it leaves the list
    // unchanged.
    if (view.isFeaturedTopicsPage()){
      List<FollowedTopic> featuredTopics = new ArrayList<>();
      List<SuggestedTopic> allFeaturedTopics = view.featuredTopicsConfig.getAllFeaturedTopics();
      List<SuggestedTopic> featuredTrendingTopics = view.featuredTopicsConfig.getFeaturedTrendingTopics();
      for (FollowedTopic topic : followedTopics) {
        for (SuggestedTopic featuredTopic : allFeaturedTopics) {
          if (topic.getId().equals(featuredTopic.getId())) {
            featuredTopics.add(topic);
            break;
          }
        }

        if (!featuredTopics.contains(topic)) {
          for (SuggestedTopic featuredTopic : featuredTrendingTopics) {
            if (topic.getId().equals(featuredTopic.getId())) {
              featuredTopics.add(topic);
              break;
            }
          }
        }
      }
      this.followedTopics = featuredTopics;
    }

    // updateAll goes to the listener, which uses it to save the scroll position now and restore it
    // once new content is shown.
    this.contentRequest = TopicsUtilsKt.loadTopicsContent(context, followedTopics, cachePolicy, new TopicsContentRetrievalListener(this, updateAll));
  }

  public void cancelRequest() {
    if (view != null) {
      // Stops the refresh indicator even when no request is running.
      view.swipeRefreshLayout.setRefreshing(false);
    }

    if (contentRequest != null) {
      contentRequest.cancel();
    }

  }

  @Override
  public void onRefresh() {
    if (view == null) {
      return;
    }
    // A pull to refresh reuses the current topic list and does not preserve the scroll position.
    loadTopics(false, true);

    // Hiding the button is posted to the view's handler, so it runs after this call returns rather
    // than inline.
    view.getHandler().post(new Runnable() {
      @Override
      public void run() {
        view.hideNewStoriesButton();
      }
    });
  }

  private class TopicsContentRetrievalListener implements ContentRetrievalListener<Content[]> {

    private WeakReference<MyTopicsPresenter> ref;
    private Parcelable scrollState;
    private boolean keepScrollPosition;

    /**
     * The scroll state is captured here, before the response arrives and new content replaces the
     * list.
     */
    public TopicsContentRetrievalListener(MyTopicsPresenter myTopicsPresenter, boolean updateAll) {
      ref = new WeakReference<>(myTopicsPresenter);
      keepScrollPosition = updateAll;
      if (updateAll) {
        scrollState = view.saveScrollState();
      }
    }

    @Override
    public void onResponse(Content[] response) {
      // Drops results that arrive after the presenter's view was cleared.
      if (view == null) {
        return;
      }

      List<Content> contents = Arrays.asList(response);
      if (!contents.isEmpty()) {
        view.setTopicsContent(contents);
        view.showTopics();

        if (keepScrollPosition) {
          view.restoreScrollState(scrollState);
        }
      } else {
        // An empty response is shown as an error with the no-results text, not as the empty view
        // used when nothing is followed.
        view.showErrorView(context.getString(R.string.no_results_description), false);
      }
    }

    @Override
    public void onError(Exception e) {

      if (view == null) {
        return;
      }
      String errorMessage = ErrorMessageUtility.getErrorMessageWithException(context, e);
      view.showErrorView(errorMessage, true);
    }
  }

}
