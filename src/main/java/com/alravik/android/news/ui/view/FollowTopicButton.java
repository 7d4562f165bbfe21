/*
 * Turns a text view into a follow toggle for the one topic given by setTopic. On each click it
 * checks the stored followed topics, then either removes the topic or adds it with alerts on. It
 * then updates the alert registration through AlertsHelper, logs an analytics event, notifies the
 * optional listener and redraws the label. The selected state, label and content description are
 * all read from storage in updateState, so they follow the stored state rather than a local flag.
 */
package com.alravik.android.news.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.alravik.android.news.R;
import com.alravik.android.news.entities.topics.FollowedTopic;
import com.alravik.android.news.ui.activity.ManageFollowTopicsActivity;
import com.alravik.android.news.utils.AlertsHelper;
import com.alravik.android.news.utils.AnalyticsUtility;
import com.alravik.android.news.utils.PreferencesManager;

import java.util.Locale;

/**
 * Follows or unfollows one topic. A new follow gets push alerts (status 2); the listener hears of
 * every change.
 */
public class FollowTopicButton extends AppCompatTextView implements View.OnClickListener {

    /**
     * Status stored with every follow made from this button.
     */
    private static final int STATUS_ALERTS_ON = 2;

    private String topicId;
    private String topicName;
    private String analyticsSource;
    private ManageFollowTopicsActivity.OnTopicFollowListener onTopicFollowListener;

    public FollowTopicButton(Context context) {
        super(context);
        setOnClickListener(this);
    }

    public FollowTopicButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public FollowTopicButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnClickListener(this);
    }

    public void setTopic(String topicId, String topicName, String analyticsSource) {
        this.topicId = topicId;
        this.topicName = topicName;
        this.analyticsSource = analyticsSource;
        // Refreshes at once so the label matches storage for the new topic.
        updateState();
    }

    public void setOnTopicFollowListener(ManageFollowTopicsActivity.OnTopicFollowListener onTopicFollowListener) {
        this.onTopicFollowListener = onTopicFollowListener;
    }

    @Override
    public void onClick(View v) {
        // Clicks before setTopic do nothing.
        if (topicId == null) {
            return;
        }
        Context context = getContext();
        // A missing name becomes empty, so neither the stored name nor the lower-cased event label
        // is built from null.
        String name = topicName != null ? topicName : "";
        if (FollowedTopic.isTopicFollowed(context, topicId)) {
            FollowedTopic topic = FollowedTopic.findTopicById(context, topicId);
            // The old status is read before removal so the listener receives it, together with the
            // position that removeFollowedTopic returns.
            int oldStatus = topic.getFollowedStatus();
            int position = PreferencesManager.removeFollowedTopic(context, topicId);
            AlertsHelper.toggleFollowTopic(topic, false, context);
            // The label joins source, action and name: source "settings" and name "Hockey" give
            // "settings|unfollow|hockey". Locale.US keeps the lower-casing independent of the
            // device language.
            AnalyticsUtility.trackGenericEvent(analyticsSource + "|unfollow|" + name.toLowerCase(Locale.US), context);
            if (onTopicFollowListener != null) {
                onTopicFollowListener.onTopicUnfollowed(topicId, topicName, position, oldStatus);
            }
        } else {
            // Storage is written first; alerts are then switched on for a topic object built from
            // the same values.
            PreferencesManager.addFollowedTopic(context, topicId, name, STATUS_ALERTS_ON);
            AlertsHelper.toggleFollowTopic(new FollowedTopic(topicId, name, STATUS_ALERTS_ON), true, context);
            AnalyticsUtility.trackGenericEvent(analyticsSource + "|follow|" + name.toLowerCase(Locale.US), context);
            if (onTopicFollowListener != null) {
                // The listener receives the raw topicName, which may be null, unlike the stored
                // name.
                onTopicFollowListener.onTopicFollowed(topicId, topicName);
            }
        }
        // Runs after the storage change, so the label reads the new state.
        updateState();
    }

    private void updateState() {
        boolean followed = topicId != null && FollowedTopic.isTopicFollowed(getContext(), topicId);
        setSelected(followed);
        setText(followed ? R.string.following_topic : R.string.follow_topic);
        // Appends the topic name to the current label, so accessibility services read which topic
        // the button acts on.
        setContentDescription(getText() + " " + (topicName != null ? topicName : ""));
    }
}
