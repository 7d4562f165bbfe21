/*
 * Lists the user's followed topics, each with an alerts switch and a remove button, followed by up
 * to two link rows to suggested topics when the link is enabled. Topic rows fill positions 0 to
 * topics.size()-1 and the first link row comes next; a second, featured-topics link row follows
 * only when the featured tab is enabled in the app config. getItemCount and getItemViewType share
 * that layout, and onBindViewHolder gives each link row its index after the topics. removeAt
 * updates preferences, alerts, the list and analytics together before telling an optional follow
 * listener.
 */
package com.alravik.android.news.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alravik.android.news.R;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.entities.appconfig.FeaturedTopicsConfig;
import com.alravik.android.news.entities.appconfig.SuggestedTopicsConfig;
import com.alravik.android.news.entities.topics.FollowedTopic;
import com.alravik.android.news.ui.activity.ActivitySuggestedTopics;
import com.alravik.android.news.ui.activity.ManageFollowTopicsActivity;
import com.alravik.android.news.ui.view.natives.UnderlineTagTextView;
import com.alravik.android.news.utils.AlertsHelper;
import com.alravik.android.news.utils.AnalyticsUtility;
import com.alravik.android.news.utils.PreferencesManager;
import com.alravik.android.news.utils.TypefaceSpan;

import java.util.List;
import java.util.Locale;

public class MyTopicsAdapter extends RecyclerView.Adapter {
    private final static int TOPIC_VIEW_TYPE = 1;
    private final static int SUGGESTED_LINK_VIEW_TYPE = 2;
    private List<FollowedTopic> topics;
    private Context context;
    private String originatingSection;
    /**
     * Package-visible flag; setEnableSuggestedTopicsLink rebinds the whole list when it changes,
     * because the row count changes with it.
     */
    boolean enableSuggestedTopicsLink;
    private ManageFollowTopicsActivity.OnTopicFollowListener onTopicFollowListener;
    private boolean featuredTopicTabEnabled;
    private FeaturedTopicsConfig featuredTopicsConfig;
    private int suggestedTopicNum = 0;

    public MyTopicsAdapter(Context context, List<FollowedTopic> topics, String originatingSection) {
        super();
        this.topics = topics;
        this.context = context;
        this.originatingSection = originatingSection;
        this.featuredTopicTabEnabled = ApplicationConfiguration.getAppConfig(context).isFeaturedTopicTabEnabled();
        SuggestedTopicsConfig suggestedTopicsConfig = ApplicationConfiguration.getAppConfig(context).getSuggestedTopicsConfig();
        // Only the first featured config is used, and only when the tab is enabled and the list
        // has at least one entry; otherwise featuredTopicsConfig stays null and the second link
        // row shows the generic text.
        if (featuredTopicTabEnabled
                && suggestedTopicsConfig.getFeaturedTopicsConfigs() != null
                && suggestedTopicsConfig.getFeaturedTopicsConfigs().size() > 0) {
            featuredTopicsConfig = suggestedTopicsConfig.getFeaturedTopicsConfigs().get(0);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TOPIC_VIEW_TYPE) {
            return new TopicViewHolder(LayoutInflater.from(context).inflate(R.layout.my_topics_item_view, parent, false));
        } else {
            // The post-increment hands out creation order, which onBindViewHolder replaces with
            // the row's real link index.
            return new SuggestedTopicLinkViewHolder(LayoutInflater.from(context).inflate(R.layout.suggested_topic_link, parent, false), suggestedTopicNum++);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TopicViewHolder) {
            TopicViewHolder topicViewHolder = (TopicViewHolder) holder;
            topicViewHolder.bindTopic(topics.get(position).getId());
        } else if (holder instanceof SuggestedTopicLinkViewHolder) {
            SuggestedTopicLinkViewHolder suggestedTopicLinkViewHolder = (SuggestedTopicLinkViewHolder) holder;
            // Link rows get their index after the topics: with 3 topics, positions 3 and 4 become
            // link 0 and link 1.
            suggestedTopicLinkViewHolder.suggestedTopicNum = position - topics.size();
            suggestedTopicLinkViewHolder.onbind();
        }
    }

    @Override
    public int getItemCount() {
        // With 3 topics and the link enabled, this returns 5 when the featured tab is on and 4
        // when it is off.
        if (enableSuggestedTopicsLink) {
            if (featuredTopicTabEnabled) {
                return topics.size() + 2;
            } else {
                return topics.size() + 1;
            }
        }
        return topics.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (enableSuggestedTopicsLink) {
            // A position from topics.size() on is a link row only when links are enabled;
            // otherwise every row is a topic.
            if (position == topics.size()
                    || (featuredTopicTabEnabled && position == topics.size() + 1)) {
                return SUGGESTED_LINK_VIEW_TYPE;
            }
        }
        return TOPIC_VIEW_TYPE;
    }

    /**
     * If {@code true} a link asking the user to add more topics from suggested topics
     * is shown in the recycler view as an extra item
     */
    public void setEnableSuggestedTopicsLink(boolean enableSuggestedTopicsLink) {
        this.enableSuggestedTopicsLink = enableSuggestedTopicsLink;
        notifyDataSetChanged();
    }

    public void removeAt(int position) {
        // The bound check keeps link rows from being removed.
        if (position < topics.size()) {
            String topicId = topics.get(position).getId();
            // The followed status is read before the topic is dropped from preferences so the
            // listener can receive the old value.
            FollowedTopic topic = FollowedTopic.findTopicById(context, topicId);
            int oldStatus = topic.getFollowedStatus();
            int bundleId = PreferencesManager.removeFollowedTopic(context, topic.getId());
            AlertsHelper.toggleFollowTopic(topic, false, context);
            // The list shrinks before the notifications; the range change rebinds the rows after
            // the removed one so their holders pick up their new positions.
            topics.remove(position);
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, topics.size());
            // The event label is the section, then |x|, then the topic name lowercased with
            // Locale.US so the result does not depend on the device language.
            AnalyticsUtility.trackGenericEvent(originatingSection + "|x|" + topic.getDisplayName().toLowerCase(Locale.US), context);
            if (onTopicFollowListener != null) {
                onTopicFollowListener.onTopicUnfollowed(topic.getId(), topic.getDisplayName(), bundleId, oldStatus);
            }
        }
    }

    public void setOnTopicRemovedListener(ManageFollowTopicsActivity.OnTopicFollowListener listener) {
        this.onTopicFollowListener = listener;
    }

    /**
     * Bound by topic id; the FollowedTopic is loaded fresh on each bind.
     */
    private class TopicViewHolder extends RecyclerView.ViewHolder {
        private TextView topicName;
        private ImageView removeTopic;
        private Switch alertsSwitch;

        public TopicViewHolder(View itemView) {
            super(itemView);
            topicName = (TextView) itemView.findViewById(R.id.suggested_topic_name);
            removeTopic = (ImageView) itemView.findViewById(R.id.remove_topic);
            alertsSwitch = (Switch) itemView.findViewById(R.id.alert_switch);
        }

        public void bindTopic(String topicId) {
            final FollowedTopic topic = FollowedTopic.findTopicById(itemView.getContext(), topicId);
            topicName.setText(topic.getDisplayName());
            // The old listener is detached before setChecked so a recycled holder does not write
            // the previous topic's status when the switch is set for this one.
            alertsSwitch.setOnCheckedChangeListener(null);
            // status 2 means push alerts are enabled for the topic
            if (topic.getFollowedStatus() == 2) {
                alertsSwitch.setChecked(true);
            } else {
                alertsSwitch.setChecked(false);
            }
            alertsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checked stores status 2 (alerts on) and unchecked stores 0.
                    int newPushAlert = isChecked ? 2 : 0;
                    PreferencesManager.editFollowedTopicStatus(buttonView.getContext(), topic.getId(), newPushAlert);
                    AlertsHelper.toggleFollowTopic(topic, isChecked, buttonView.getContext());
                    AnalyticsUtility.trackGenericEvent(originatingSection + (isChecked ? "|on|" : "|off|") + topic.getDisplayName().toLowerCase(Locale.US), context);
                }
            });
            removeTopic.setOnClickListener(view -> {
                int position = getAdapterPosition();
                // NO_POSITION means the row is no longer in the adapter's data, for example after
                // its item was removed, so the tap is ignored.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                removeAt(position);
                // Clearing the listener stops a second tap on the same holder from removing
                // whatever row now sits at this position; the next bind attaches a new one.
                removeTopic.setOnClickListener(null);
            });
        }
    }

    private class SuggestedTopicLinkViewHolder extends RecyclerView.ViewHolder {
        private UnderlineTagTextView textView;
        private int suggestedTopicNum;

        public SuggestedTopicLinkViewHolder(View itemView, int suggestedTopicNum) {
            super(itemView);
            textView = (UnderlineTagTextView) itemView.findViewById(R.id.link_text);
            this.suggestedTopicNum = suggestedTopicNum;
        }

        public void onbind() {
            // A recycled holder may have been hidden, so visibility is reset first.
            itemView.setVisibility(View.VISIBLE);
            String featuredTopicsAddTopicsPart2 = itemView.getResources().getString(R.string.suggested_topics_link_part_2);
            String featuredTopicsAddTopicsPart1 = itemView.getResources().getString(R.string.suggested_topics_link_part_1) + " ";

            // Link 1 is the featured link only when the featured config exists; an empty featured
            // text hides the row, which still counts in getItemCount.
            if (featuredTopicTabEnabled && suggestedTopicNum == 1 && featuredTopicsConfig != null) {
                featuredTopicsAddTopicsPart2 = featuredTopicsConfig.getFeaturedTopicsAddTopicsText();
                if (featuredTopicsAddTopicsPart2.isEmpty()) {
                    itemView.setVisibility(View.GONE);
                    return;
                } else {
                    // The featured text stands alone, so the styled range covers the whole string.
                    featuredTopicsAddTopicsPart1 = "";
                }
            }

            // Only part 2 is styled: if part 1 with its trailing space is 10 characters and part 2
            // is 8, the span and the underline range run from 10 to 18.
            int start = featuredTopicsAddTopicsPart1.length();
            int end = start + featuredTopicsAddTopicsPart2.length();
            textView.setTextRange(featuredTopicsAddTopicsPart1.length(), end);
            SpannableStringBuilder text = new SpannableStringBuilder(featuredTopicsAddTopicsPart1 + featuredTopicsAddTopicsPart2);

            final TypefaceSpan typefaceSpan = new TypefaceSpan(itemView.getContext(), R.font.unify_sans_semibold);
            text.setSpan(typefaceSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(new ForegroundColorSpan(itemView.getResources().getColor(R.color.suggested_topic_link_color)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            textView.setText(text);

            // The click target is chosen by the same test as the text, so the featured link opens
            // the suggested topics screen with 2 and the featured tag, while the other link opens
            // it with no extras.
            itemView.setOnClickListener(view -> {
                if (featuredTopicTabEnabled && suggestedTopicNum == 1 && featuredTopicsConfig != null) {
                    AnalyticsUtility.trackGenericEvent("mytopics|manage|eletionstab", context);
                    Intent intent = ActivitySuggestedTopics.getLaunchIntent(view.getContext(), 2, featuredTopicsConfig.getFeaturedTopicsTag());
                    view.getContext().startActivity(intent);
                } else {
                    AnalyticsUtility.trackGenericEvent("mytopics|manage|suggested topics", context);
                    Intent intent = ActivitySuggestedTopics.getLaunchIntent(view.getContext());
                    view.getContext().startActivity(intent);
                }
            });

        }
    }
}
