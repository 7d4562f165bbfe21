/*
 * Runs when one of the two daily alarms set by setServiceAlarm fires. It fetches the most popular
 * content for the selected local site and posts up to five text articles as a bundled group of
 * notifications with a summary, using wearable extensions. onHandleIntent returns early without
 * background data or a network, and otherwise hands a callback to
 * ChartbeatSearchUtilsKt.loadMostPopular. The callback keeps only text articles and cancels the
 * app's existing notifications. On a separate thread it downloads the first article's promo image
 * as the group background, then posts the summary and one notification per article. Each article
 * notification offers READ, which opens ActivityStandaloneNews, and SAVE, which starts
 * SavedArticlesService.
 */
package com.alravik.android.news.services;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.ContentRetriever;
import com.alravik.android.content.news.articles.entities.Article;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.news.articles.entities.ContentFeed;
import com.alravik.android.news.R;
import com.alravik.android.news.entities.SavedArticles;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.entities.appconfig.LocalProperty;
import com.alravik.android.news.staticvalues.SectionEnum;
import com.alravik.android.news.staticvalues.StringTags;
import com.alravik.android.news.ui.activity.ActivityStandaloneNews;
import com.alravik.android.news.utils.ApiEnvironmentManager;
import com.alravik.android.news.utils.ChartbeatSearchUtilsKt;
import com.alravik.android.news.utils.NewsUiHelper;
import com.alravik.android.news.utils.PreferencesManager;
import com.alravik.android.news.utils.UrlProducer;
import com.alravik.android.news.utils.Utils;
import com.alravik.android.utils.MinimogrifierUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TopContentService extends IntentService {

    private static final String TAG = "TopContentService";

    /**
     * Base request code for each article's PendingIntents. Adding the article index gives codes
     * 234578 to 234582, so the five articles' intents stay separate instead of replacing one
     * another.
     */
    private static final int NOTIFICATION_ID_CONSTANT = 234578;
    /**
     * Passed to setColor on the summary notification, and only on Lollipop and later.
     */
    private static final int ICON_BACKGROUND_COLOR = 44031;
    /**
     * Only TEXT items pass the filter, and the cast to Article in the callback depends on that.
     */
    private static final Content.ContentType[] CONTENT_ALLOWED_TYPES = new Content.ContentType[]{Content.ContentType.TEXT};
    /**
     * Shared by the summary and every article notification so the system shows them as one bundle.
     */
    private static final String TOP_ARTICLES_GROUP_KEY = "top_articles_group_key";

    public TopContentService() {
        super("TopContentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ConnectivityManager connMgr = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean backgroundDataPreference = connMgr.getBackgroundDataSetting();
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // With background data turned off or no active network the run does nothing; the repeating
        // alarm tries again at the same time the next day.
        boolean hasNetworkConnection = backgroundDataPreference && (networkInfo != null);
        if (!hasNetworkConnection) {
            return;
        }


        ContentRetrievalListener topArticleContentRetrievalListener = new ContentRetrievalListener<ContentFeed>() {
            @Override
            public void onResponse(ContentFeed result) {
                List<Content> contents = result.getContents();
                List<Content> filteredContents = NewsUiHelper.filterHeadlines(contents, CONTENT_ALLOWED_TYPES);
                final List<Article> articles = new ArrayList<Article>();


                for (Content c : filteredContents) {
                    // The cast holds because filterHeadlines was given only the TEXT type.
                    articles.add((Article) c);
                }
                // Clears every notification this app has posted, not just this group, and does so
                // before the empty check below. An empty result therefore leaves no notifications
                // showing.
                NotificationManagerCompat.from(getApplicationContext()).cancelAll();

                // Downloading the image is blocking network I/O, so it runs on its own thread
                // rather than inside the callback.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {

                        if (articles.isEmpty()) {
                            return;
                        }
                        List<Notification> notifications = new ArrayList<Notification>();
                        Bitmap backgroundImage = null;
                        try {
                            // The first article's 4:3 promo image, resized to 640 by 400, becomes
                            // the group background. If the URL is malformed or the download fails,
                            // backgroundImage stays null and the notifications are still posted
                            // without a background.
                            URL url = new URL(MinimogrifierUtils.produceImageResizerUrl(NewsUiHelper.get4x3ImageUrl(articles.get(0).getPromoImage()), 640, 400));
                            HttpURLConnection connection = null;
                            InputStream input = null;
                            try {
                                connection = (HttpURLConnection) url.openConnection();

                                connection.setDoInput(true);
                                connection.connect();
                                input = connection.getInputStream();
                                backgroundImage = BitmapFactory.decodeStream(input);
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                if (input != null) {
                                    try {
                                        input.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (connection != null) {
                                    connection.disconnect();
                                }
                            }
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }

                        // Walks backwards from the last of at most five articles. With 7 articles
                        // it visits indices 4, 3, 2, 1, 0, so list position 0 holds article 4 and
                        // position 4 holds article 0.
                        for (int i = Math.min(articles.size(), 5) - 1; i >= 0; i--) {
                            notifications.add(createWearableNotification(articles.get(i), i));
                        }

                        final NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender();
                        wearableExtender.setBackground(backgroundImage);

                        // Lollipop and later get notification_icon with a color; older versions
                        // get wear_notification_icon with no color. The title and text say five
                        // even when fewer articles are posted.
                        Notification notif = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? new NotificationCompat.Builder(getApplicationContext())
                                .setSmallIcon(R.drawable.notification_icon)
                                .setContentTitle("5 Daily Herald Notifications")
                                .setContentText("Daily Herald's Top 5 Articles")
                                .setGroup(TOP_ARTICLES_GROUP_KEY)
                                .setGroupSummary(true)
                                .extend(wearableExtender)
                                .setColor(ICON_BACKGROUND_COLOR)
                                .build()
                                : new NotificationCompat.Builder(getApplicationContext())
                                .setSmallIcon(R.drawable.wear_notification_icon)
                                .setContentTitle("5 Daily Herald Notifications")
                                .setContentText("Daily Herald's Top 5 Articles")
                                .setGroup(TOP_ARTICLES_GROUP_KEY)
                                .setGroupSummary(true)
                                .extend(wearableExtender)
                                .build();

                        // The summary always uses id 1, and the article ids start at 2, so none
                        // collide. Fixed ids mean the next run replaces the same notifications.
                        NotificationManagerCompat.from(getApplicationContext()).notify(1, notif);

                        for (Notification n : notifications) {
                            // Each Notification is a separate object, so indexOf returns its list
                            // position and ids run from 2 to 6. In the 7-article example, article
                            // 4 gets id 2 and article 0 gets id 6.
                            NotificationManagerCompat.from(getApplicationContext()).notify(notifications.indexOf(n) + 2, n);
                        }

                        Log.d("Wearable Service", "Notify has been called");
                    }
                });
                thread.start();
            }


            // On error nothing is posted and nothing is cancelled, so the previous run's
            // notifications stay.
            @Override
            public void onError(Exception error) {

            }
        };

        ApplicationConfiguration.getAppConfig(getApplicationContext());
        LocalProperty lp = Utils.getCurrentlySelectedLocalProperty(getApplicationContext());
        // With no selected local property, a null site code is passed both as the site and into
        // the search parameters.
        String siteCode = lp != null ? lp.getSiteCode() : null;

        // Asks for production or non-production data depending on the current API environment,
        // with STRICT_FRESHNESS and a five-minute value (5 × 60,000 ms = 300,000 ms).
        ChartbeatSearchUtilsKt.loadMostPopular(ApiEnvironmentManager.isProduction(getApplicationContext()),
                topArticleContentRetrievalListener,
                ContentRetriever.CachePolicy.STRICT_FRESHNESS,
                5 * DateUtils.MINUTE_IN_MILLIS,
                siteCode,
                ChartbeatSearchUtilsKt.popularFrontSearchParams(siteCode));
    }

    /**
     * Both PendingIntents start this same service with identical intents. Request codes 0 and 1
     * are all that keep them distinct, so each can be armed and cancelled on its own. Cancelling
     * both first means calling this again replaces the alarms instead of adding to them.
     */
    public static void setServiceAlarm(Context context, boolean isOn) {
        // Service Alarm for morning notification
        Intent morningIntent = new Intent(context, TopContentService.class);
        PendingIntent pendingIntentMorning = PendingIntent.getService(context, 0, morningIntent, 0);

        // Service Alarm for evening notification
        Intent eveningIntent = new Intent(context, TopContentService.class);
        PendingIntent pendingIntentEvening = PendingIntent.getService(context, 1, eveningIntent, 0);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Start by disabling all old alarms
        alarmManager.cancel(pendingIntentMorning);
        alarmManager.cancel(pendingIntentEvening);

        if (isOn) {

            // When no time is stored, the defaults are today at 09:00 for the morning and 18:00
            // for the evening.
            long morningTime = PreferencesManager.getWearableNotificationMorningTime(context, getTodayAtHour(9).getTimeInMillis());
            long eveningTime = PreferencesManager.getWearableNotificationEveningTime(context, getTodayAtHour(18).getTimeInMillis());

            if (PreferencesManager.getWearableNotificationActive(context)) {
                // Each alarm first fires at the next coming of its stored time of day, and then
                // every 24 hours. For example, a stored 09:00 with the clock at 10:30 first fires
                // tomorrow at 09:00, whatever day the time was stored on.
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, getNextTimeOfDay(morningTime), AlarmManager.INTERVAL_DAY, pendingIntentMorning);
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, getNextTimeOfDay(eveningTime), AlarmManager.INTERVAL_DAY, pendingIntentEvening);
            } else {
                alarmManager.cancel(pendingIntentMorning);
                alarmManager.cancel(pendingIntentEvening);
                pendingIntentMorning.cancel();
                pendingIntentEvening.cancel();
            }

        } else {
            // Cancelling the PendingIntents themselves, not only the alarms, invalidates them; the
            // next call creates fresh ones.
            pendingIntentMorning.cancel();
            pendingIntentEvening.cancel();
        }
    }


    /**
     * tag is the article's index, 0 to 4, and is added to the base request code so each article's
     * READ and SAVE intents are kept apart.
     */
    private Notification createWearableNotification(Article a, int tag) {

        Intent faqIntent = new Intent(getApplicationContext(), ActivityStandaloneNews.class);
        faqIntent.putExtra(StringTags.ARTICLE_ID, a.getId());
        faqIntent.putExtra("ARTICLE_FROM_WEAR", true);
        PendingIntent readIntent = PendingIntent.getActivity(getApplicationContext(), NOTIFICATION_ID_CONSTANT + tag, faqIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent saveIntent = new Intent(getApplicationContext(), SavedArticlesService.class);
        saveIntent.putExtra(StringTags.ARTICLE_ID, a.getId());
        // The article goes into the shared SavedArticles instance now, when the notification is
        // built, before any SAVE tap. That whole instance then travels as an extra on the save
        // intent.
        SavedArticles savedArticles = SavedArticles.getInstance();
        savedArticles.put(a.getId(), a);
        saveIntent.putExtra("SAVED_ARTICLES_TAG_ARRAY_NAME", savedArticles);
        saveIntent.putExtra("SAVED_ARTICLES_TAG_FILE_NAME", UrlProducer.getSavedArticlesFilePath(getApplicationContext()));
        saveIntent.putExtra("SAVED_ARTICLES_SAVE_TYPE", SavedArticlesService.SaveType.ADD);
        saveIntent.putExtra("ARTICLE_FROM_WEAR", true);
        saveIntent.putExtra("SAVED_ARTICLE_ID", a.getId());
        saveIntent.putExtra("articleTitle", a.getTitle());
        saveIntent.putExtra("imageUrl", MinimogrifierUtils.produceImageResizerUrl(NewsUiHelper.get4x3ImageUrl(a.getPromoImage()), 640, 400));

        // Uses the same request code as readIntent, but one is an activity PendingIntent and the
        // other a service PendingIntent, so they do not replace each other.
        PendingIntent savePendingIntent = PendingIntent.getService(getApplicationContext(), NOTIFICATION_ID_CONSTANT + tag, saveIntent, Intent.FLAG_ACTIVITY_NEW_TASK);


        // Maps the article's section to a color resource; if that resource is missing, the header
        // falls back to black.
        int sectionHeaderid = SectionEnum.toUpperCaseValueOf(a.getSection(), getApplicationContext()).getNavVerticalLineDividerColor();
        int sectionColor = Color.BLACK;
        try {
            sectionColor = ContextCompat.getColor(getApplicationContext(), sectionHeaderid);
        } catch (Resources.NotFoundException e) {
            //Do Nothing
        }

        // Create the actions
        NotificationCompat.Action readAction = new NotificationCompat.Action(R.drawable.action_open, "READ", readIntent);
        NotificationCompat.Action saveAction = new NotificationCompat.Action(R.drawable.action_save, "SAVE", savePendingIntent);


        final NotificationCompat.WearableExtender wearableExtender =
                new NotificationCompat.WearableExtender();

        Notification notif = new NotificationCompat.Builder(getApplicationContext())
                .setSmallIcon(R.drawable.wear_notification_icon)
                .extend(wearableExtender)
                .addAction(readAction)
                .addAction(saveAction)
                .setGroup(TOP_ARTICLES_GROUP_KEY)
                .setContentText(a.getTitle())
                .setContentTitle(createSectionHeader(sectionColor, a.getSection().toUpperCase()))
                .build();

        return notif;
    }

    /**
     * Wraps the upper-cased section name in a single ForegroundColorSpan, so the notification
     * title is drawn in the section's color.
     */
    private CharSequence createSectionHeader(int headerColor, CharSequence process) {
        return apply(new CharSequence[]{process}, new Object[]{new ForegroundColorSpan(headerColor)});
    }


    /**
     * Places each span at zero width at the start, appends the text, then widens each span to
     * cover all of it. For "SPORTS" the span ends up covering 0 to 6.
     */
    private static CharSequence apply(CharSequence[] chars, Object... spans) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        openTags(text, spans);
        for (CharSequence item : chars) {
            text.append(item);
        }
        closeTags(text, spans);
        return text;
    }

    private static void openTags(Spannable text, Object[] spans) {
        for (Object span : spans) {
            // A zero-width INCLUSIVE_EXCLUSIVE span at position 0 marks the opening; closeTags
            // later resets its range.
            text.setSpan(span, 0, 0, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
    }

    private static void closeTags(Spannable text, Object[] spans) {
        int len = text.length();

        for (Object span : spans) {
            // An empty result cannot hold a span across it, so the span is removed instead.
            if (len > 0) {
                text.setSpan(span, 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                text.removeSpan(span);
            }
        }
    }

    /**
     * Clears hour, minute and second but not MILLISECOND, so the result still carries the current
     * millisecond, from 0 to 999.
     */
    private static Calendar getTodayAtMidnight() {
        Calendar c = Calendar.getInstance();

        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);

        return c;
    }

    /**
     * The hour and minute of time, today or, once that is past, tomorrow. A time picked in the
     * settings keeps the day it was loaded on, often the epoch day.
     */
    private static long getNextTimeOfDay(long time) {
        Calendar stored = Calendar.getInstance();
        stored.setTimeInMillis(time);
        Calendar next = getTodayAtHour(stored.get(Calendar.HOUR_OF_DAY));
        next.add(Calendar.MINUTE, stored.get(Calendar.MINUTE));
        // A moment earlier than now moves to tomorrow, while an exactly equal one stays today.
        // Example: stored 18:30 on 1 January 1970 with the clock at 20:00 gives today 18:30, which
        // has passed, so the result is tomorrow at 18:30.
        if (next.getTimeInMillis() < Calendar.getInstance().getTimeInMillis()) {
            next.add(Calendar.DAY_OF_YEAR, 1);
        }
        return next.getTimeInMillis();
    }

    private static Calendar getTodayAtHour(int hour) {
        Calendar c = getTodayAtMidnight();
        // Adds the hours to midnight rather than setting the field, so 9 gives 09:00 on an
        // ordinary day.
        c.add(Calendar.HOUR_OF_DAY, hour);

        return c;
    }


}
