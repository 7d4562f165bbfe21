/*
 * Routes a tap on a push alert to the right screen, then finishes itself. The static factories
 * build the intents that reach it, each marked with FROM_PUSH_ALERT and carrying the alert's
 * message, id and either an article id, a topic tag, a topics flag or an associated URL. onCreate
 * forwards a wrapped target PendingIntent if one is present. Otherwise it reads the extras into
 * fields and picks the first matching branch: manage topics, my topics, a topic, an associated
 * URL, or the article. The article path loads content asynchronously and directContent opens a
 * promo or standalone news screen, logging launch and tap analytics along the way.
 */
package com.alravik.android.news.ui.activity;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.ContentRetriever;
import com.alravik.android.content.news.articles.ContentApiKt;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.news.articles.entities.Promo;
import com.alravik.android.content.news.articles.impl.ArticleImpl;
import com.alravik.android.content.news.articles.impl.PromoImpl;
import com.alravik.android.news.receiver.NotificationReceiverKt;
import com.alravik.android.news.staticvalues.ActivityUpBehavior;
import com.alravik.android.news.staticvalues.StringTags;
import com.alravik.android.news.utils.AnalyticsUtility;
import com.alravik.android.news.utils.ApiEnvironmentManager;
import com.alravik.android.news.utils.PreferencesManager;
import com.alravik.android.news.utils.UtilNews;
import com.alravik.android.news.utils.notification.NotificationView;

import java.lang.ref.WeakReference;

public class ActivityPushAlertReceiver extends ContentActivity {

    /**
     * Used both as a boolean extra key and as the value stored under INTENT_TYPE_TAG, so a
     * receiver can test either one.
     */
    public static final String FROM_PUSH_ALERT = ActivityPushAlertReceiver.class.getSimpleName() + "from_push_alert";
    public static final String INTENT_TYPE_TAG = "intent_type_tag";

    private String alertMessage;
    /**
     * Stays -1 when the intent carries no ARTICLE_ID, which is how onCreate tells topic and URL
     * alerts apart from article alerts.
     */
    private long articleId = -1;
    private String alertId;
    private String alertDescription;
    private boolean isTopicsType;
    private String associatedUrl;
    /**
     * onCreate overwrites this default with the raw extra, so it becomes null when ALERT_CATEGORY
     * is absent.
     */
    private String category = "";


    /**
     * Builds the intent for an article alert; contentId is read back as articleId, and only values
     * above 0 trigger a content load.
     */
    public static Intent getPushAlertContentIntent(Context context, int notificationId, long contentId, String alertMessage, String alertId, String alertDescription, String topicTag, boolean isTopicsType, String category) {
        Intent intent = new Intent(context, ActivityPushAlertReceiver.class);
        intent.putExtra(FROM_PUSH_ALERT, true);

        // intent extras
        intent.putExtra(StringTags.ALERT_NOTIFICATION_ID, notificationId);
        intent.putExtra(StringTags.ARTICLE_ID, contentId);
        intent.putExtra("com.urbanairship.push.ALERT", alertMessage);
        intent.putExtra(StringTags.ALERT_ID, alertId);
        intent.putExtra(StringTags.ALERT_DESCRIPTION, alertDescription);
        intent.putExtra(StringTags.ALERT_TOPIC_TAG, topicTag);
        intent.putExtra(StringTags.ALERT_IS_TOPICS_TYPE, isTopicsType);
        intent.putExtra(StringTags.ALERT_CATEGORY, category);
        intent.putExtra(INTENT_TYPE_TAG, FROM_PUSH_ALERT);

        // When set, and when a new instance of an application Activity is started, all other Activities on top of it will
        // be closed and this Intent will be delivered to the (now on top) old Activity as a new Intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return intent;
    }

    /**
     * Same extras as getPushAlertContentIntent plus ASSOCIATED_URL; onCreate opens the URL only
     * when contentId is -1 and topicTag is null, since the topic branch is tested first. For
     * example, contentId 0 falls through to requestAsset, which goes straight to
     * directContent(null).
     */
    public static Intent getPushAlertAssociatedUrlIntent(Context context, int notificationId, long contentId, String alertMessage, String alertId, String alertDescription, String topicTag, boolean isTopicsType, String urlToShow, String category) {
        Intent intent = new Intent(context, ActivityPushAlertReceiver.class);
        intent.putExtra(FROM_PUSH_ALERT, true);

        // intent extras
        intent.putExtra(StringTags.ALERT_NOTIFICATION_ID, notificationId);
        intent.putExtra(StringTags.ARTICLE_ID, contentId);
        intent.putExtra("com.urbanairship.push.ALERT", alertMessage);
        intent.putExtra(StringTags.ALERT_ID, alertId);
        intent.putExtra(StringTags.ALERT_DESCRIPTION, alertDescription);
        intent.putExtra(StringTags.ALERT_TOPIC_TAG, topicTag);
        intent.putExtra(StringTags.ALERT_IS_TOPICS_TYPE, isTopicsType);
        intent.putExtra(StringTags.ALERT_CATEGORY, category);
        intent.putExtra(INTENT_TYPE_TAG, FROM_PUSH_ALERT);
        intent.putExtra(StringTags.ASSOCIATED_URL, urlToShow);

        // When set, and when a new instance of an application Activity is started, all other Activities on top of it will
        // be closed and this Intent will be delivered to the (now on top) old Activity as a new Intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return intent;
    }

    /**
     * Carries no ARTICLE_ID, so onCreate sees articleId -1 and, with topicTag non-null, takes the
     * showTopic branch.
     */
    public static Intent getPushAlertTopicIntent(Context context, String alertId, String alertMessage, String topicTag, String topicDisplayName) {
        Intent intent = new Intent(context, ActivityPushAlertReceiver.class);
        intent.putExtra(FROM_PUSH_ALERT, true);

        // intent extras
        intent.putExtra("com.urbanairship.push.ALERT", alertMessage);
        intent.putExtra(StringTags.ALERT_ID, alertId);
        intent.putExtra(StringTags.ALERT_TOPIC_TAG, topicTag);
        intent.putExtra(StringTags.ALERT_CATEGORY, "");
        intent.putExtra(StringTags.ALERT_TOPIC_DISPLAY_NAME, topicDisplayName);
        intent.putExtra(INTENT_TYPE_TAG, FROM_PUSH_ALERT);

        // When set, and when a new instance of an application Activity is started, all other Activities on top of it will
        // be closed and this Intent will be delivered to the (now on top) old Activity as a new Intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return intent;
    }

    /**
     * isAction chooses whether showMyTopics records an action or a tap event.
     */
    public static Intent getPushAlertMyTopicsIntent(Context context, String alertId, Long articleId, String alertMessage, boolean isAction) {
        Intent intent = new Intent(context, ActivityPushAlertReceiver.class);
        intent.putExtra(FROM_PUSH_ALERT, true);

        // intent extras
        intent.putExtra("com.urbanairship.push.ALERT", alertMessage);
        intent.putExtra(StringTags.ALERT_EVENT_IS_ACTION, isAction);
        intent.putExtra(StringTags.ALERT_ID, alertId);
        intent.putExtra(StringTags.ARTICLE_ID, articleId);
        intent.putExtra(StringTags.ALERT_CATEGORY, "");
        intent.putExtra(StringTags.ALERT_MY_TOPICS_TAG, true);
        intent.putExtra(INTENT_TYPE_TAG, FROM_PUSH_ALERT);
        // When set, and when a new instance of an application Activity is started, all other Activities on top of it will
        // be closed and this Intent will be delivered to the (now on top) old Activity as a new Intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return intent;
    }

    /**
     * The ALERT_MANAGE_TOPICS_TAG flag makes onCreate open the manage-topics screen before any
     * other branch is considered.
     */
    public static Intent getPushAlertManageTopicsIntent(Context context, String alertId, Long articleId, String alertMessage) {
        Intent intent = new Intent(context, ActivityPushAlertReceiver.class);
        intent.putExtra(FROM_PUSH_ALERT, true);

        // intent extras
        intent.putExtra("com.urbanairship.push.ALERT", alertMessage);
        intent.putExtra(StringTags.ALERT_ID, alertId);
        intent.putExtra(StringTags.ARTICLE_ID, articleId);
        intent.putExtra(StringTags.ALERT_CATEGORY, "");
        intent.putExtra(StringTags.ALERT_MANAGE_TOPICS_TAG, true);
        intent.putExtra(INTENT_TYPE_TAG, FROM_PUSH_ALERT);
        // When set, and when a new instance of an application Activity is started, all other Activities on top of it will
        // be closed and this Intent will be delivered to the (now on top) old Activity as a new Intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When a target PendingIntent is present, the alert is handed back to the notification
        // receiver code together with the delete flag, the bundle and the notification id. None of
        // the remaining extras are read, and no screen is chosen here.
        PendingIntent targetIntent = getIntent().getParcelableExtra(StringTags.ALERT_TARGET_INTENT);
        boolean actionIsDelete = getIntent().getBooleanExtra(StringTags.ALERT_ACTION_IS_DELETE, false);
        Bundle uaBundle = getIntent().getBundleExtra(StringTags.ALERT_UA_BUNDLE);
        int notificationId = getIntent().getIntExtra(StringTags.ALERT_NOTIFICATION_ID, 0);
        if(targetIntent != null) {
            NotificationReceiverKt.sendIntentAfterInitialization(this, targetIntent, actionIsDelete, uaBundle, notificationId);
            return;
        }

        alertMessage = getIntent().getStringExtra("com.urbanairship.push.ALERT");
        alertId = getIntent().getStringExtra(StringTags.ALERT_ID);
        alertDescription = getIntent().getStringExtra(StringTags.ALERT_DESCRIPTION);
        articleId = getIntent().getLongExtra(StringTags.ARTICLE_ID, -1);
        isTopicsType = getIntent().getBooleanExtra(StringTags.ALERT_IS_TOPICS_TYPE, false);
        associatedUrl = getIntent().getStringExtra(StringTags.ASSOCIATED_URL);
        category = getIntent().getStringExtra(StringTags.ALERT_CATEGORY);

        String topicTag = getIntent().getStringExtra(StringTags.ALERT_TOPIC_TAG);
        String topicName = getIntent().getStringExtra(StringTags.ALERT_TOPIC_DISPLAY_NAME);
        boolean myTopicsAlert = getIntent().getBooleanExtra(StringTags.ALERT_MY_TOPICS_TAG, false);
        boolean manageTopicsAlert = getIntent().getBooleanExtra(StringTags.ALERT_MANAGE_TOPICS_TAG, false);
        boolean alertIsAction = getIntent().getBooleanExtra(StringTags.ALERT_EVENT_IS_ACTION, false);

        // Topic-related intents carry no ALERT_NOTIFICATION_ID, so a fixed id is dismissed instead
        // of notificationId.
        if (manageTopicsAlert || myTopicsAlert || topicTag != null) {
            NotificationView.notificationDismissed(this, 42);
        }

        // The branch order matters: manage topics wins over my topics, which wins over a topic
        // tag. Because article alerts also carry a topic tag, that branch requires articleId -1.
        if (manageTopicsAlert) {
            showManageTopics(alertId);
            return;
        }
        if (myTopicsAlert) {
            showMyTopics(alertId, alertIsAction);
            return;
        }

        if (articleId == -1 && topicTag != null) {
            showTopic(alertId, topicTag, topicName);
            return;
        }

        // A null or empty URL, or any article id other than -1, skips this branch, and the alert
        // is treated as an article alert.
        if(associatedUrl != null && !associatedUrl.isEmpty() && articleId == -1){
            showAssociatedUrl(associatedUrl);
            return;
        }

        // Only article alerts dismiss their own notification id here; each earlier branch returned
        // after the fixed-id dismissal above, or without dismissing anything.
        NotificationView.notificationDismissed(this, notificationId);
        requestAsset(articleId);
    }

    /**
     * Returns no content because this screen only routes the alert and shows nothing of its own.
     */
    @Override
    protected Content getContent() {
        return null;
    }

    @Override
    protected ActivityUpBehavior getActivityNavType() {
        return ActivityUpBehavior.CUSTOM;
    }

    /**
     * Left empty, so with CUSTOM navigation the up action does nothing on this routing screen.
     */
    @Override
    protected void onUpCustom() {
    }

    /**
     * async request the asset
     * will call delegate when asset is retrieved (or failed)
     */
    private void requestAsset(long articleId) {
        // Ids of 0 or below, including the -1 default, skip the network load and go straight to
        // the standalone news screen with null content.
        if (articleId > 0) {
            ContentApiKt.loadContent(ApiEnvironmentManager.isProduction(getApplicationContext()), articleId, ContentRetriever.CachePolicy.PREFER_FRESH, new StandaloneNewsRetriever(this));
            // Recorded as read when the request is issued, before the load has succeeded.
            UtilNews.rememberReadAsset(articleId);
        } else {
            directContent(null);
        }
    }

    /**
     * Holds the activity weakly so a pending load does not keep a destroyed activity alive; if it
     * has been collected, the result is dropped and nothing is launched.
     */
    private static class StandaloneNewsRetriever implements ContentRetrievalListener<Content> {

        private WeakReference<ActivityPushAlertReceiver> activityRef;

        StandaloneNewsRetriever(ActivityPushAlertReceiver activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onResponse(Content content) {
            ActivityPushAlertReceiver activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.directContent(content);
        }

        @Override
        public void onError(Exception e) {
            ActivityPushAlertReceiver activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // A failed load is treated like missing content, so the user still reaches the
            // standalone news screen for the article id.
            activity.directContent(null);
        }
    }

    /**
     * Picks the destination from the loaded content, records launch and tap analytics, starts the
     * screen in a new task with CLEAR_TOP, then finishes. Null content always ends in
     * ActivityStandaloneNews, which receives only the id and alert text.
     */
    private void directContent(Content content) {

        // True when the app has never been started before, so the launch is reported as coming
        // from a cold first start.
        boolean launchFromSplash = !PreferencesManager.hasEverStarted(getApplicationContext());

        AnalyticsUtility.trackPushAlertLaunch(alertId, articleId, launchFromSplash);
        AnalyticsUtility.trackPushAlertTap(alertId, String.valueOf(articleId), alertMessage, isTopicsType, getApplicationContext(), category);

        // An article whose URL contains "/in-depth/" is wrapped in a PromoImpl so it opens in the
        // promo screen instead of the news reader.
        if(content!=null && content.getUrl()!=null && content.getUrl().contains("/in-depth/")
                && content instanceof ArticleImpl) {

            ArticleImpl article = (ArticleImpl)content;
            PromoImpl promo = new PromoImpl(article);
            Intent intent = ActivityPromo.getPromoArticleIntent(getApplicationContext(), promo, currentModule.getAnalyticsTrackingName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else if(content!=null && content.getContentType() == Content.ContentType.EXTERNAL_URL){
            // Relies on content of type EXTERNAL_URL also implementing Promo; any other
            // implementation would fail this cast.
            Promo promo = (Promo) content;
            Intent intent = ActivityPromo.getPromoArticleIntent(getApplicationContext(), promo, currentModule.getAnalyticsTrackingName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            Intent intent = ActivityStandaloneNews.getPushAlertIntent(getApplicationContext(), articleId, alertMessage, alertId, alertDescription);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    private void showManageTopics(String alertId) {
        // Logged as an action labelled "managetopics", and the launch is logged with article id -1
        // whatever articleId holds.
        AnalyticsUtility.trackPushAlertAction(alertId, String.valueOf(articleId), alertMessage, true, "managetopics", getApplicationContext(), category);
        boolean launchFromSplash = !PreferencesManager.hasEverStarted(getApplicationContext());
        AnalyticsUtility.trackPushAlertLaunch(alertId, -1, launchFromSplash);

        // ACTION_CLOSE_SYSTEM_DIALOGS collapses the notification shade so the new screen is
        // visible when it opens.
        Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        sendBroadcast(it);
        Intent intent = new Intent(this, ManageFollowTopicsActivity.class);

        startActivity(intent);
        finish();
    }

    private void showMyTopics(String alertId, boolean alertIsAction) {
        // An action-button press and a tap on the notification body are logged as different
        // events, but both open the same screen.
        if (alertIsAction) {
            AnalyticsUtility.trackPushAlertAction(alertId, String.valueOf(articleId), alertMessage, true, "mytopics", getApplicationContext(), category);
        } else {
            AnalyticsUtility.trackPushAlertTap(alertId, String.valueOf(articleId), alertMessage, true, getApplicationContext(), category);
        }
        boolean launchFromSplash = !PreferencesManager.hasEverStarted(getApplicationContext());
        AnalyticsUtility.trackPushAlertLaunch(alertId, -1, launchFromSplash);

        Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        sendBroadcast(it);
        Intent intent = new Intent(this, ActivityNavigation.class);
        // Tells ActivityNavigation to open on its alerts destination.
        intent.putExtra("ALERTS_TARGET", true);
        startActivity(intent);
        finish();
    }

    private void showAssociatedUrl(String urlToShow) {
        boolean launchFromSplash = !PreferencesManager.hasEverStarted(getApplicationContext());
        AnalyticsUtility.trackPushAlertLaunch(alertId, -1, launchFromSplash);
        // The URL is logged in the place where other paths log the article id.
        AnalyticsUtility.trackPushAlertTap(alertId, urlToShow, alertMessage, true, getApplicationContext(), category);

        // Navigation is started first and the branded content second, so the content screen ends
        // up above the navigation screen in the back stack.
        startActivity(new Intent(this, ActivityNavigation.class));
        startActivity(ActivityPromo.getBrandedContentLaunchIntent(this, urlToShow));
        finish();
    }

    /**
     * Logs analytics, then opens the topic screen for the tag in a new task with CLEAR_TOP and
     * finishes.
     */
    private void showTopic(String alertId, String topicTag, String topicName) {
        boolean launchFromSplash = !PreferencesManager.hasEverStarted(getApplicationContext());
        AnalyticsUtility.trackPushAlertLaunch(alertId, -1, launchFromSplash);
        AnalyticsUtility.trackPushAlertTap(alertId, String.valueOf(articleId), alertMessage, true, getApplicationContext(), category);

        Intent intent = ActivityTopic.getTopicTagIntent(this, topicTag, topicName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
