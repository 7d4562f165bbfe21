package com.alravik.android.news.ui.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alravik.android.news.R;
import com.alravik.android.news.adapter.MyTopicsAdapter;
import com.alravik.android.news.staticvalues.ActivityUpBehavior;
import com.alravik.android.news.utils.PreferencesManager;

/**
 * The followed topics, each with its alerts switch and a remove button, and a link to suggested
 * topics to follow more.
 */
public class ManageFollowTopicsActivity extends BaseActivity {

    /**
     * Hears when a topic is followed or unfollowed from any follow control.
     */
    public interface OnTopicFollowListener {
        void onTopicFollowed(String topicId, String topicName);

        void onTopicUnfollowed(String topicId, String topicName, int position, int followedStatus);
    }

    private RecyclerView topicsList;
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_topics);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.manage_topics_title);
        }
        topicsList = findViewById(R.id.topics);
        emptyView = findViewById(R.id.empty_topics_text);
        topicsList.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Topics followed elsewhere meanwhile (suggested topics) show on return.
        MyTopicsAdapter adapter = new MyTopicsAdapter(this, PreferencesManager.getFollowedTopicsList(this), "managetopics");
        adapter.setEnableSuggestedTopicsLink(true);
        adapter.setOnTopicRemovedListener(new OnTopicFollowListener() {
            @Override
            public void onTopicFollowed(String topicId, String topicName) {
                updateEmptyView();
            }

            @Override
            public void onTopicUnfollowed(String topicId, String topicName, int position, int followedStatus) {
                updateEmptyView();
            }
        });
        topicsList.setAdapter(adapter);
        updateEmptyView();
    }

    private void updateEmptyView() {
        boolean empty = PreferencesManager.getFollowedTopicsList(this).isEmpty();
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    @Override
    protected ActivityUpBehavior getActivityNavType() {
        return ActivityUpBehavior.BACK;
    }
}
