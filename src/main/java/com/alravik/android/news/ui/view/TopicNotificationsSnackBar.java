/*
 * Shows a snackbar that says a topic is now followed. Its positive button opens
 * ManageFollowTopicsActivity from the activity given to the constructor. setTopicInfo sets the
 * message and keeps the topic id for getTopicId.
 */
package com.alravik.android.news.ui.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alravik.android.news.R;
import com.alravik.android.news.ui.activity.ManageFollowTopicsActivity;

/**
 * Snackbar confirming that a topic is followed, with a button to manage the followed topics.
 */
public class TopicNotificationsSnackBar extends LinearLayout {

    private final TextView message;
    private String topicId;

    /**
     * An Activity is needed because the button starts the next screen from it.
     */
    public TopicNotificationsSnackBar(final Activity activity) {
        super(activity);
        inflate(activity, R.layout.topic_notifications_snack_bar, this);
        message = findViewById(R.id.snackbar_message);
        findViewById(R.id.snackbar_positive).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, ManageFollowTopicsActivity.class));
            }
        });
    }

    public void setTopicInfo(String topicId, String topicName) {
        this.topicId = topicId;
        // topicName fills the placeholder of the topic_followed_snackbar string.
        message.setText(getResources().getString(R.string.topic_followed_snackbar, topicName));
    }

    public String getTopicId() {
        return topicId;
    }
}
