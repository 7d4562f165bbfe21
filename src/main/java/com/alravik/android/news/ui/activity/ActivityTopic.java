/*
 * Shows one topic's landing screen: a toolbar titled with the topic name and, when the app
 * configuration enables following, a follow button on topic-tag pages. Callers build the launch
 * intent with getTopicTagIntent, and onCreate reads the topic id, name and relation type back out
 * of it before filling the toolbar. The follow button reports follows and unfollows to this
 * activity, which either opens a notification modal or shows a snackbar. The modal's two buttons
 * are handled here too, using the topic id, name and notification state stored when the follow
 * happened.
 */
package com.alravik.android.news.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.transition.TransitionInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.SharedElementCallback;
import androidx.fragment.app.Fragment;

import com.alravik.android.news.R;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.staticvalues.ActivityUpBehavior;
import com.alravik.android.news.staticvalues.StringTags;
import com.alravik.android.news.ui.fragment.SingleTopicFragment;
import com.alravik.android.news.ui.transitions.ReflowText;
import com.alravik.android.news.ui.view.ElipsizingTextView2;
import com.alravik.android.news.ui.view.FollowTopicButton;
import com.alravik.android.news.ui.view.NotificationsModalView;
import com.alravik.android.news.utils.Utils;

import java.util.List;

public class ActivityTopic extends BaseActivity implements SingleTopicFragment.SingleTopicFragmentInteractionListener,
                                                           ManageFollowTopicsActivity.OnTopicFollowListener,
                                                           NotificationsModalView.ModalClickListener
{
    /**
     * Relation type carried in the launch intent; only TOPIC_TAG lets the follow button appear.
     */
    public enum Type
    {
        TOPIC_TAG,
        UNKNOWN
    }

    /**
     * getIntentData reads both extras back under these same keys, so renaming one breaks the round
     * trip. NEW_TASK lets a context that is not an activity start this screen.
     */
    private static Intent getBasicIntent(Context context, String topicId, String topicName)
    {
        Intent intent = new Intent(context, ActivityTopic.class);
        intent.putExtra("TOPIC_ID", topicId);
        intent.putExtra("TOPIC_NAME", topicName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * The TOPIC_TAG marker is what makes onCreate bind the follow button to this topic.
     */
    public static Intent getTopicTagIntent(Context context, String topicId, String topicName)
    {
        Intent intent = getBasicIntent(context, topicId, topicName);
        intent.putExtra("RELATION_TYPE", Type.TOPIC_TAG);
        return intent;
    }

    private ElipsizingTextView2 actionBarTitleView;
    private FollowTopicButton followTopicButton;
    private Type relationType;
    private String topicId;
    private String topicName;
    /**
     * Toolbar title. It starts from the intent and stays null when the intent has no name, which
     * is what lets onNewTopicNameFound fill it in later.
     */
    private String topicDisplayName;
    /**
     * Notification state captured in onTopicFollowed. The modal button handlers branch on this
     * stored value and do not check the setting again.
     */
    private boolean areNotificationsEnabled;

    /**
     * An intent without a relation type counts as a topic tag when it carries the deep-link extra,
     * and as UNKNOWN otherwise, which hides the follow button.
     */
    private void getIntentData()
    {
        Intent intent = getIntent();
        relationType = (Type) intent.getSerializableExtra("RELATION_TYPE");
        if (relationType == null)
        {
            if(intent.hasExtra(StringTags.DEEP_LINK))
            {
                relationType = Type.TOPIC_TAG;
            }
            else
            {
                relationType = Type.UNKNOWN;
            }
        }

        topicId = intent.getStringExtra("TOPIC_ID");
        topicDisplayName = intent.getStringExtra("TOPIC_NAME");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Window features and shared-element transitions are set before super.onCreate and
        // setContentView, because a window feature must be requested before any content is added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            getWindow().setSharedElementEnterTransition(TransitionInflater.from(this).inflateTransition(R.transition.reflow_enter));
            getWindow().setSharedElementReturnTransition(TransitionInflater.from(this).inflateTransition(R.transition.reflow_exit));
            getWindow().setStatusBarColor(getResources().getColor(R.color.navigation_news_color));

            // The callback fires during the shared-element transition, after onCreate has found
            // actionBarTitleView. Reflow from the caller's text is set up only when the title fits
            // without ellipsizing; at the end, reflow is set up again from the title view itself.
            setEnterSharedElementCallback(new SharedElementCallback()
            {
                @Override
                public void onSharedElementStart(List<String> names, List<View> sharedElements, List<View> snapshots)
                {
                    if (!actionBarTitleView.isEllipsized())
                    {
                        ReflowText.setupReflow(getIntent(), actionBarTitleView);
                    }
                }

                @Override
                public void onSharedElementEnd(List<String> sharedElementNames, List<View> sharedElements, List<View> sharedElementSnapshots)
                {
                    ReflowText.setupReflow(new ReflowText.ReflowableTextView(actionBarTitleView));
                }
            });
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic);

        setSnackBarFrame((FrameLayout) findViewById(R.id.snack_bar_frame));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        followTopicButton = (FollowTopicButton) findViewById(R.id.follow_topic_button);
        actionBarTitleView = (ElipsizingTextView2) findViewById(R.id.toolbar_title);

        // This must run after the views are found and before the title and follow button are
        // filled, since both use the intent values.
        getIntentData();

        getWindow().setStatusBarColor(getResources().getColor(R.color.navigation_news_status_bar_color));
        toolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        actionBarTitleView.setVisibility(View.VISIBLE);
        actionBarTitleView.setText(topicDisplayName);

        // The button stays visible only when following is enabled and the relation is TOPIC_TAG.
        // For example, a deep link with no relation extra becomes TOPIC_TAG and gets setTopic,
        // while a plain intent with no type becomes UNKNOWN and the button is hidden.
        if(ApplicationConfiguration.getAppConfig(ActivityTopic.this).isFollowTopicsEnabled())
        {
            followTopicButton.setOnTopicFollowListener(this);

            if(relationType != Type.TOPIC_TAG)
            {
                followTopicButton.setVisibility(View.GONE);
            }
            else
            {
                followTopicButton.setTopic(topicId, topicDisplayName, "topiclandingpage");
            }
        }
        else
        {
            followTopicButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    /**
     * onCreate already bound the topic, so on first launch setTopic runs twice. Each later resume
     * binds it again with the same id, name and origin tag, but only while the button is visible.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        if(followTopicButton.getVisibility() == View.VISIBLE)
        {
            followTopicButton.setTopic(topicId, topicDisplayName, "topiclandingpage");
        }
    }

    @Override
    public String getTopicId()
    {
        return topicId;
    }

    @Override
    public void onNewTopicNameFound(String displayName)
    {
        // Only a missing title is filled. If the intent supplied a name, the found name is
        // ignored; if it supplied none, the found name becomes the title.
        if(topicDisplayName == null)
        {
            updateDisplayName(displayName);
        }
    }

    @Override
    public ActivityUpBehavior getActivityNavType()
    {
        return ActivityUpBehavior.BACK;
    }

    void updateDisplayName(String displayName)
    {
        topicDisplayName = displayName;
        actionBarTitleView.setText(topicDisplayName);
    }

    private Fragment getCurrentFragment()
    {
        return getSupportFragmentManager().findFragmentById(R.id.my_nav_host_fragment)
                .getChildFragmentManager().getFragments().get(0);
    }

    /**
     * The id and name are kept in fields because the modal's button callbacks arrive later without
     * them.
     */
    @Override
    public void onTopicFollowed(String topicId, String topicName) {
        this.topicId = topicId;
        this.topicName = topicName;
        areNotificationsEnabled = Utils.areNotificationsEnabled(getApplicationContext());
        if(isEligibleForModalView(areNotificationsEnabled)) {
            showNotificationModalView(areNotificationsEnabled);
            setNotificationModalClickListener(this);
        } else {
            showTopicFollowedSnackBar(topicId, topicName);
        }
    }

    @Override
    public void onTopicUnfollowed(String topicId, String topicName, int position, int maxArticleCount) {
        removeSnackBar();
    }

    /**
     * With notifications disabled, the reader is sent to the app's notification settings; with
     * them enabled, the follow is just confirmed with a snackbar.
     */
    @Override
    public void onPositiveButtonClick() {
        if (!areNotificationsEnabled) {
            navigateToAppNotificationSettings();
        } else {
            showTopicFollowedSnackBar(topicId, topicName);
        }
    }

    /**
     * With notifications on, this opens the followed-topics management screen; with them off, it
     * confirms the follow with the snackbar instead.
     */
    @Override
    public void onNegativeButtonClick() {
        if (areNotificationsEnabled) {
            startActivity(new Intent(this, ManageFollowTopicsActivity.class));
        } else {
            showTopicFollowedSnackBar(topicId, topicName);
        }
    }
}
