package com.alravik.android.news.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.ContentRetriever;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.news.R;
import com.alravik.android.news.adapter.SuggestedTopicsAdapter;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.entities.appconfig.FeaturedTopicsConfig;
import com.alravik.android.news.entities.appconfig.SuggestedTopicsConfig;
import com.alravik.android.news.entities.topics.SuggestedTopic;
import com.alravik.android.news.staticvalues.ActivityUpBehavior;
import com.alravik.android.news.utils.ApiEnvironmentManager;
import com.alravik.android.news.utils.TopicsUtilsKt;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Topics offered to follow, with trending topics and their latest story. Opened on the featured
 * tab with a tag, it shows that tag's featured topics only.
 */
public class ActivitySuggestedTopics extends BaseActivity implements ManageFollowTopicsActivity.OnTopicFollowListener {

    public static final int TAB_FEATURED = 2;
    private static final String TAB = "TAB";
    private static final String FEATURED_TAG = "FEATURED_TAG";

    private SuggestedTopicsAdapter adapter;

    public static Intent getLaunchIntent(Context context) {
        return new Intent(context, ActivitySuggestedTopics.class);
    }

    public static Intent getLaunchIntent(Context context, int tab, String featuredTopicsTag) {
        Intent intent = getLaunchIntent(context);
        intent.putExtra(TAB, tab);
        intent.putExtra(FEATURED_TAG, featuredTopicsTag);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggested_topics);
        setSnackBarFrame((FrameLayout) findViewById(R.id.snack_bar_frame));
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.suggested_topics_title);
        }

        List<SuggestedTopic> suggested = new ArrayList<>();
        List<SuggestedTopic> trending = new ArrayList<>();
        SuggestedTopicsConfig config = ApplicationConfiguration.getAppConfig(this).getSuggestedTopicsConfig();
        List<FeaturedTopicsConfig> featuredConfigs = config != null && config.getFeaturedTopicsConfigs() != null
                ? config.getFeaturedTopicsConfigs() : new ArrayList<>();
        String tag = getIntent().getStringExtra(FEATURED_TAG);
        if (getIntent().getIntExtra(TAB, 0) == TAB_FEATURED && tag != null) {
            for (FeaturedTopicsConfig featured : featuredConfigs) {
                if (tag.equals(featured.getFeaturedTopicsTag())) {
                    suggested.addAll(featured.getAllFeaturedTopics());
                    trending.addAll(featured.getFeaturedTrendingTopics());
                    if (getSupportActionBar() != null && featured.getFeaturedTopicsArticleModuleTitle() != null) {
                        getSupportActionBar().setTitle(featured.getFeaturedTopicsArticleModuleTitle());
                    }
                }
            }
        } else {
            Set<String> ids = new HashSet<>();
            for (FeaturedTopicsConfig featured : featuredConfigs) {
                for (SuggestedTopic topic : featured.getFeaturedTopics()) {
                    if (ids.add(topic.getId())) {
                        suggested.add(topic);
                    }
                }
                for (SuggestedTopic topic : featured.getFeaturedTrendingTopics()) {
                    if (ids.add(topic.getId())) {
                        trending.add(topic);
                    }
                }
            }
        }

        int siteId = ApiEnvironmentManager.getApiEnvironment(this).getSiteId();
        adapter = new SuggestedTopicsAdapter(suggested, trending, true, true, false, siteId);
        adapter.setOnTopicFollowListener(this);
        RecyclerView recyclerView = findViewById(R.id.topics);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        for (SuggestedTopic topic : trending) {
            TopicsUtilsKt.loadSuggestedTopicContent(this, topic, ContentRetriever.CachePolicy.PREFER_FRESH,
                    new TrendingContentListener(this, topic.getId()));
        }
    }

    @Override
    protected ActivityUpBehavior getActivityNavType() {
        return ActivityUpBehavior.BACK;
    }

    @Override
    public void onTopicFollowed(String topicId, String topicName) {
        showTopicFollowedSnackBar(topicId, topicName);
    }

    @Override
    public void onTopicUnfollowed(String topicId, String topicName, int position, int followedStatus) {
        removeSnackBar();
    }

    /**
     * Puts a trending topic's newest story under it.
     */
    private static class TrendingContentListener implements ContentRetrievalListener<Content[]> {
        private final WeakReference<ActivitySuggestedTopics> ref;
        private final String topicId;

        TrendingContentListener(ActivitySuggestedTopics activity, String topicId) {
            this.ref = new WeakReference<>(activity);
            this.topicId = topicId;
        }

        @Override
        public void onResponse(Content[] contents) {
            ActivitySuggestedTopics activity = ref.get();
            if (activity != null && contents != null && contents.length > 0) {
                activity.adapter.updateTrendingContent(contents[0], topicId);
            }
        }

        @Override
        public void onError(Exception e) {
            // The topic stays listed without a story.
        }
    }
}
