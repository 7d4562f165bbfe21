/*
 * Builds one row per suggested topic in the constructor, from the app config, and keeps each row's
 * follow button in a list. getSuggestedTopics flattens every featured topics group into one list
 * and keeps the first occurrence of each topic id. setOnTopicFollowedListener later hands one
 * listener to every button that was built. The rows are fixed once the constructor ends.
 */
package com.alravik.android.news.ui.view.UserEd;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alravik.android.news.R;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.entities.appconfig.FeaturedTopicsConfig;
import com.alravik.android.news.entities.appconfig.SuggestedTopicsConfig;
import com.alravik.android.news.entities.topics.SuggestedTopic;
import com.alravik.android.news.ui.activity.ManageFollowTopicsActivity;
import com.alravik.android.news.ui.view.FollowTopicButton;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Onboarding page offering the suggested topics of the app config, each with a follow button.
 */
public class FollowTopicsOnBoardView extends FrameLayout {

    /**
     * Follow buttons in row order, kept so that a listener set after construction can reach each
     * of them.
     */
    private final List<FollowTopicButton> buttons = new ArrayList<>();

    public FollowTopicsOnBoardView(Context context) {
        super(context);
        inflate(context, R.layout.follow_topics_on_board_view, this);
        LinearLayout topics = findViewById(R.id.on_boarding_topics_container);
        for (SuggestedTopic topic : getSuggestedTopics(context)) {
            // Inflated with no parent so the row comes back on its own; it is attached below
            // through addView.
            View row = inflate(context, R.layout.suggested_topic_item_view, null);
            ((TextView) row.findViewById(R.id.suggested_topic_name)).setText(topic.getDisplayName());
            FollowTopicButton button = row.findViewById(R.id.suggested_topic_follow_button);
            // Every button on this page gets "onboarding" as its third argument.
            button.setTopic(topic.getId(), topic.getDisplayName(), "onboarding");
            buttons.add(button);
            topics.addView(row);
        }
    }

    private static List<SuggestedTopic> getSuggestedTopics(Context context) {
        List<SuggestedTopic> topics = new ArrayList<>();
        SuggestedTopicsConfig config = ApplicationConfiguration.getAppConfig(context).getSuggestedTopicsConfig();
        // A missing config or a missing group list gives an empty list, so the page shows no rows
        // instead of failing.
        if (config == null || config.getFeaturedTopicsConfigs() == null) {
            return topics;
        }
        Set<String> ids = new HashSet<>();
        for (FeaturedTopicsConfig featured : config.getFeaturedTopicsConfigs()) {
            for (SuggestedTopic topic : featured.getAllFeaturedTopics()) {
                // Set.add returns false for an id already seen, so a topic listed in two groups
                // appears once, at its first position. For example, groups [a, b] and [b, c] give
                // a, b, c.
                if (ids.add(topic.getId())) {
                    topics.add(topic);
                }
            }
        }
        return topics;
    }

    /**
     * Passes the same listener to each button the constructor created.
     */
    public void setOnTopicFollowedListener(ManageFollowTopicsActivity.OnTopicFollowListener listener) {
        for (FollowTopicButton button : buttons) {
            button.setOnTopicFollowListener(listener);
        }
    }
}
