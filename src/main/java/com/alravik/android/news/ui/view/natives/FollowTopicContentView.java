/*
 * Base view that subclasses fill by calling setContentView with a layout that holds the headline,
 * paywall modal, progress bar and follow-topic bar. setTopic shows or hides the follow bar for the
 * content's primary topic. The follow listener is kept in a field so that each setTopic call hands
 * it to the button again. setContentView must run before setOnTopicFollowListener or setTopic,
 * since both use the views it looks up.
 */
package com.alravik.android.news.ui.view.natives;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alravik.android.content.news.articles.entities.Topic;
import com.alravik.android.news.R;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.ui.activity.ActivityTopic;
import com.alravik.android.news.ui.activity.ManageFollowTopicsActivity;
import com.alravik.android.news.ui.view.FollowTopicButton;
import com.alravik.android.news.ui.view.PaywallBlockerModal;

/**
 * Base of the article and asset screens: the headline, the bar to follow the content's primary
 * topic, the paywall modal and the progress bar of the layout it is given.
 */
public class FollowTopicContentView extends FrameLayout {

    protected ArticleHeadlineView headlineView;
    protected PaywallBlockerModal paywallBlockerModal;
    protected View progressBar;

    private View followTopicBar;
    private TextView followTopicName;
    private FollowTopicButton followTopicButton;
    private ManageFollowTopicsActivity.OnTopicFollowListener onTopicFollowListener;

    public FollowTopicContentView(Context context) {
        super(context);
    }

    public FollowTopicContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FollowTopicContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Each id is looked up in the given layout, and any id the layout lacks leaves its field null.
     */
    protected void setContentView(int layoutResId) {
        inflate(getContext(), layoutResId, this);
        headlineView = findViewById(R.id.article_headline_view);
        paywallBlockerModal = findViewById(R.id.paywall_blocker_modal);
        progressBar = findViewById(R.id.progress_bar);
        followTopicBar = findViewById(R.id.follow_topic_bar);
        followTopicName = findViewById(R.id.follow_topic_name);
        followTopicButton = findViewById(R.id.follow_topic_button);
    }

    public void setOnTopicFollowListener(ManageFollowTopicsActivity.OnTopicFollowListener onTopicFollowListener) {
        this.onTopicFollowListener = onTopicFollowListener;
        // Passing the listener to the button now covers a topic that is already bound; the stored
        // copy covers later setTopic calls.
        followTopicButton.setOnTopicFollowListener(onTopicFollowListener);
    }

    /**
     * Shows the follow bar for the topic, or hides it when there is none or following topics is
     * off.
     */
    protected void setTopic(final Topic topic, int siteId, String siteCode) {
        // The bar is hidden when the topic is null, has no id, or the app configuration turns
        // following off; the configuration is read on every call.
        if (topic == null || topic.getId() == null
                || !ApplicationConfiguration.getAppConfig(getContext()).isFollowTopicsEnabled()) {
            followTopicBar.setVisibility(GONE);
            return;
        }
        followTopicBar.setVisibility(VISIBLE);
        followTopicName.setText(topic.getDisplayName());
        // Tapping the topic name opens that topic's page, using the same id and display name the
        // follow button receives.
        followTopicName.setOnClickListener(v -> getContext().startActivity(
                ActivityTopic.getTopicTagIntent(getContext(), topic.getId(), topic.getDisplayName())));
        followTopicButton.setOnTopicFollowListener(onTopicFollowListener);
        followTopicButton.setTopic(topic.getId(), topic.getDisplayName(), "article");
    }
}
