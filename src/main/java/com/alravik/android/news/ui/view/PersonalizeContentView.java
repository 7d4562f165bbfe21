/*
 * Builds a personalized front module in code: a vertical layout with a title, a close button and a
 * horizontal list of stories. showContents puts a new PersonalizeContentAdapter on the list and
 * gives it the analytics tag and this view as click listener. A tap on an article, video or
 * gallery first records a "module|tag|tap|position" event, then starts the matching activity. The
 * tag is copied into each new adapter but read from the field when a tap is tracked. So
 * setAnalyticsTag should run before showContents for both to agree.
 */
package com.alravik.android.news.ui.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alravik.android.content.news.articles.entities.Article;
import com.alravik.android.content.news.articles.entities.AssetGallery;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.news.articles.entities.Video;
import com.alravik.android.news.R;
import com.alravik.android.news.adapter.PersonalizeContentAdapter;
import com.alravik.android.news.entities.topics.FollowedTopic;
import com.alravik.android.news.ui.activity.ActivityNavigation;
import com.alravik.android.news.ui.activity.ActivityStandaloneNews;
import com.alravik.android.news.ui.activity.ActivityVerticalGallery;
import com.alravik.android.news.ui.activity.ActivityVideo;
import com.alravik.android.news.utils.AnalyticsUtility;

import java.util.List;
import java.util.Locale;

/**
 * Personalized front module ("Because you read…", "News near you"…): a title, a close button and
 * a horizontal row of stories. Tapping a story opens it.
 */
public class PersonalizeContentView extends LinearLayout implements PersonalizeContentAdapter.ContentClickListener {

    private final TextView title;
    private final View closeButton;
    private final RecyclerView list;
    /**
     * Read at tap time by track and passed to each new adapter. While it is null, events carry the
     * text "null".
     */
    private String analyticsTag;

    public PersonalizeContentView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // The view is created in code, not inflated from XML, so it sets its own params: full
        // width, height that fits the row.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        inflate(context, R.layout.personalize_content_view, this);
        title = findViewById(R.id.title);
        closeButton = findViewById(R.id.close_button);
        list = findViewById(R.id.list);
        // The list scrolls sideways, one story after another, in adapter order.
        list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }

    public TextView getTitle() {
        return title;
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public View getCloseButton() {
        return closeButton;
    }

    public void setAnalyticsTag(String analyticsTag) {
        this.analyticsTag = analyticsTag;
    }

    /**
     * @param itemTypes one entry a story (0), possibly followed by a topic (1) or local (2) end card
     */
    public void showContents(List<Content> contents, List<Integer> itemTypes, FollowedTopic topic) {
        // Each call replaces the whole adapter, so the list shows only the latest contents and
        // item types.
        list.setAdapter(new PersonalizeContentAdapter(getContext(), contents, itemTypes, topic, analyticsTag, this));
    }

    public void setTopic(FollowedTopic topic) {
        // Only asks the current adapter to redraw all its items. Before showContents there is no
        // adapter and nothing happens.
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void track(int position) {
        // For tag "local" and position 3 this sends "module|local|tap|3".
        AnalyticsUtility.trackGenericEvent("module|" + analyticsTag + "|tap|" + position, getContext());
    }

    @Override
    public void onArticleClicked(Article article, int position, String analyticsTag) {
        track(position);
        // Locale.US keeps the uppercasing the same on every device. Under a Turkish locale, "i"
        // would otherwise turn into a dotted capital.
        Intent intent = ActivityStandaloneNews.getFrontClickLaunchIntent(getContext(), article.getId(),
                article.getSiteCode(), ActivityNavigation.getCurrentSection().getName().toUpperCase(Locale.US));
        getContext().startActivity(intent);
    }

    @Override
    public void onVideoClicked(Video video, int position, String analyticsTag) {
        track(position);
        // The current module's tracking name is passed twice, both in the second argument and in
        // the last.
        String trackingName = ActivityNavigation.getCurrentModule().getAnalyticsTrackingName();
        getContext().startActivity(ActivityVideo.getExternalIntentForFront(getContext(), video, trackingName,
                position, null, trackingName));
    }

    @Override
    public void onGalleryClicked(AssetGallery gallery, int position, String analyticsTag) {
        track(position);
        // A gallery opens in a vertical gallery activity built from the tapped gallery alone.
        getContext().startActivity(ActivityVerticalGallery.createInlineGalleryIntent(getContext(), gallery));
    }
}
