/*
 * Stores local usage tracking in a Realm database and answers questions about it through static
 * methods. initializeRealmInstance must run first, since it sets the file name and version read by
 * getRealmConfig and installs the default configuration that every Realm.getDefaultInstance call
 * here uses. initTracking then seeds one TrackingEntry per RealmKeys key. Page views, per-session
 * swipe counts and the follow-topic flag are keyed by the id of the last Session row. The static
 * currentId links the latest content page view to trackViewedContent, which marks it consumed.
 * Most public methods catch every Throwable and fall back to a default such as 0, false or doing
 * nothing.
 */
package com.alravik.android.news.usertracking;

import android.content.Context;
import android.util.Log;

import com.alravik.android.content.news.articles.entities.Categorization;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.news.articles.entities.Topic;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.tracking.models.PageView;
import com.alravik.android.news.tracking.models.PerSessionTracking;
import com.alravik.android.news.tracking.models.Session;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmQuery;
import io.realm.exceptions.RealmFileException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

public class RealmDb {
    /**
     * Copied from the application configuration in initTracking; stays false until that runs.
     */
    public static boolean identifyViewedContentEnabled = false;
    /**
     * Id of the PageView written for the latest page with a positive contentId; the empty string
     * means none has been written yet.
     */
    public static String currentId = "";

    /**
     * Each call reloads the config flag, but tracking entries are inserted only when the
     * TrackingEntry table is empty, so restarts do not duplicate them; any failure is swallowed.
     */
    public static void initTracking(Context ctx) {
        identifyViewedContentEnabled = ApplicationConfiguration.getAppConfig(ctx).isIdentifyViewedContentEnabled();
        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();
            List<TrackingEntry> trackingEntries = getAllTrackingEntries(realm);
            // getAllTrackingEntries returns null for an empty table rather than an empty list, so
            // null here means first run.
            if (trackingEntries == null) {
                final List<TrackingEntry> trackingEntryList = RealmKeys.getTrackingEntryList();
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        realm.insert(trackingEntryList);
                    }
                });
            }
        } catch (Throwable e) {
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }



    /**
     * Records one PageView with a random UUID id and the current time, attached to the latest
     * session or to session 0 when no Session row exists.
     */
    public static void trackPageView(final String pageName, final Topic primaryTag, final Categorization ssts,final long contentId, final String contentType, final String originatingSection) {
        Realm realm =null;
        try {
            realm = Realm.getDefaultInstance();
            String id = UUID.randomUUID().toString();
            // Only content pages (contentId above 0) become the target that trackViewedContent
            // later marks consumed; other pages leave currentId unchanged.
            if (contentId > 0) {
                currentId = id;
            }
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    PageView pageView = new PageView();
                    pageView.setId(id);
                    pageView.setName(pageName);
                    pageView.setTime(System.currentTimeMillis());
                    if (!realm.where(Session.class).findAll().isEmpty()) {
                        // The session id is taken from the last element of the unsorted Session
                        // results, the same rule the other readers here use.
                        pageView.setSession(realm.where(Session.class).findAll().get(realm.where(Session.class).findAll().toArray().length - 1).getId());
                    } else {
                        pageView.setSession(0);
                    }
                    // A null tag or categorization leaves those columns null instead of failing
                    // the insert.
                    if (primaryTag != null) {
                        pageView.setPrimaryTagId(primaryTag.getId());
                        pageView.setPrimaryTagName(primaryTag.getDisplayName());
                    }
                    if (ssts != null) {

                        pageView.setSection(ssts.getSection());
                        pageView.setSubsection(ssts.getSubsection());
                        pageView.setTopic(ssts.getTopic());
                        pageView.setSubtopic(ssts.getSubtopic());
                    }
                    pageView.setContentId(contentId);
                    pageView.setContentType(contentType);
                    pageView.setOriginatingSection(originatingSection);
                    realm.insert(pageView);

                }
            });
        } catch (Throwable e) {
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    /**
     * Counts consumed PageViews of one content type across the latest session and the sessionRange
     * sessions before it; for example range 5 with latest session 12 covers session ids 7 to 12,
     * since between is inclusive.
     */
    public static int totalContentViewed(int sessionRange, Content.ContentType contentType) {
        Realm realm = null;
        int viewedContent = 0;
        try {
            realm = Realm.getDefaultInstance();
            // No sessions means nothing can be in range, so 0 is returned before the latest id is
            // looked up.
            if (realm.where(Session.class).findAll().isEmpty()) {
                return 0;
            }
            long current = realm.where(Session.class).findAll().get(realm.where(Session.class).findAll().toArray().length - 1).getId();
            // contentType is matched by its canonical name, so PageViews must store that same
            // string for the count to include them.
            viewedContent = realm.where(PageView.class)
                    .between("session", current - sessionRange, current)
                    .findAll().where().equalTo("contentType", contentType.getCanonicalName()).findAll().where().equalTo("consumed", true).findAll().size();
        } catch (Throwable e) {
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return viewedContent;
    }

    /**
     * Sums swipeCount over PerSessionTracking rows whose session lies between current minus
     * sessionRange and current; with no Session rows the lookup throws, the error is swallowed and
     * 0 is returned.
     */
    public static int totalGallerySwipes(int sessionRange) {
        int total = 0;
        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();
            int current = (int) realm.where(Session.class).findAll().get(realm.where(Session.class).findAll().toArray().length - 1).getId();
            for (PerSessionTracking perSessionTracking : realm.where(PerSessionTracking.class)
                    .between("session", current - sessionRange, current).findAll()) {
                // Each row's long count is cast to int before it is added.
                total += (int) perSessionTracking.getSwipeCount();
            }
        } catch (Throwable e) {
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return total;
    }





    /**
     * Adds one swipe to the current session's row inside a transaction, creating the row when this
     * is the session's first swipe.
     */
    public static void updateGallerySwipeCount() {
        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    int current = (int) realm.where(Session.class).findAll().get(realm.where(Session.class).findAll().toArray().length - 1).getId();
                    PerSessionTracking tracking = realm.where(PerSessionTracking.class).equalTo("session", current).findFirst();
                    if (tracking == null) {
                        // A new row starts with swipeCount 0, so the increment below makes the
                        // first swipe count as 1.
                        tracking = new PerSessionTracking();
                        tracking.setSession(current);
                    }
                    tracking.setSwipeCount(tracking.getSwipeCount() + 1);
                    tracking.setTime(System.currentTimeMillis());
                    // The logged total covers the latest session and the five before it.
                    Log.d( RealmDb.class.getName(), "updateGallerySwipeCount: " + tracking.getSwipeCount() + " total(5)= " + totalGallerySwipes(5));
                    // insertOrUpdate writes both a newly built row and a changed existing one.
                    realm.insertOrUpdate(tracking);
                }
            });
        } catch (Throwable e) {
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }


    /**
     * Content id 0 is ignored; any other id gets a TrackingEntry keyed by its decimal string,
     * created once, which isViewed then detects.
     */
    public static void trackViewedContent (final long contentId) {
        if (contentId == 0) return;
        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    TrackingEntry trackingEntry = realm.where(TrackingEntry.class).equalTo("id", String.valueOf(contentId)).findFirst();
                    if (trackingEntry == null) {
                        realm.insert(new TrackingEntry(String.valueOf(contentId)));
                    }
                    // Marks consumed the PageView recorded for the latest content page, whichever
                    // content id is passed here.
                    if (!currentId.equals("")) {
                        PageView pv = realm.where(PageView.class).equalTo("id", currentId).findFirst();
                        pv.setConsumed(true);
                        realm.insertOrUpdate(pv);
                    }
                }
            });
        } catch (Throwable e) {
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    };

    /**
     * True when a TrackingEntry keyed by the id's decimal string exists; a Realm failure leaves te
     * null and yields false.
     */
    public static  boolean isViewed(long contentId) {
        TrackingEntry te = null;
        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();
            te = realm.where(TrackingEntry.class).equalTo("id",String.valueOf(contentId))
                    .findFirst();
        } catch (Throwable e) {
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return te != null;
    }

    /**
     * Unlike isViewed, this looks for a PageView for the content that trackViewedContent has
     * marked consumed.
     */
    public static boolean isConsumed(long contentId) {
        Realm realm = null;
        PageView pv = null;
        try {
            realm = Realm.getDefaultInstance();
            pv = realm.where(PageView.class).equalTo("contentId", contentId).equalTo("consumed", true).findFirst();
        } catch (Throwable e) {
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return !(pv == null);
    }

    /**
     * The async path commits in the background, then on success re-reads the entry through the
     * caller's realm for the listener and reports failures through onError; the sync path writes
     * inside the caller's call and notifies no listener.
     */
    private static void updateTrackingEntry(final Realm realm,
                                            boolean async,
                                            final String key,
                                            final int counterDelta,
                                            final long timeLastUpdated,
                                            final long timeAccumulatedDelta,
                                            final UserTrackingUtility.TrackingEntryWriteListener trackingEntryWriteListener) {
        if (async) {

            realm.executeTransactionAsync(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    queryAndUpdateTrackingEntry(realm, key, counterDelta, timeLastUpdated, timeAccumulatedDelta);
                }
            }, new Realm.Transaction.OnSuccess() {
                @Override
                public void onSuccess() {
                    if (trackingEntryWriteListener != null) {
                        TrackingEntry trackingEntry = getTrackingEntryByKey(realm, key);
                        trackingEntryWriteListener.onTrackingEntryWritten(trackingEntry);
                    }
                }
            }, new Realm.Transaction.OnError() {
                @Override
                public void onError(Throwable error) {
                    if (trackingEntryWriteListener != null) {
                        trackingEntryWriteListener.onError();
                    }
                }
            });
        } else {
            queryAndUpdateTrackingEntry(realm, key, counterDelta, timeLastUpdated, timeAccumulatedDelta);
        }
    }

    /**
     * A key with no row is skipped without error, so only keys already seeded by initTracking or
     * trackViewedContent are updated.
     */
    private static void queryAndUpdateTrackingEntry(Realm realm, String key, int counterDelta, long timeLastUpdated, long timeAccumulatedDelta) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                TrackingEntry trackingEntry = getTrackingEntryByKey(realm, key);
                if (trackingEntry != null) {
                    // TrackingEntry.update receives the three deltas, and the returned object is
                    // written back with insertOrUpdate.
                    realm.insertOrUpdate(TrackingEntry.update(trackingEntry, counterDelta, timeLastUpdated, timeAccumulatedDelta));
                }
            }
        });
    }

    /**
     * Counter delta 1; a zero time and zero accumulated delta are passed for the other two values.
     */
    public static void incrementCounterByKey(final Realm realm, boolean async, String key, final UserTrackingUtility.TrackingEntryWriteListener trackingEntryWriteListener) {
        updateTrackingEntry(realm, async, key, 1, 0, 0, trackingEntryWriteListener);
    }

    /**
     * Same counter step as incrementCounterByKey, plus the current time from getNow as the
     * last-updated value.
     */
    public static void incrementCounterAndLastUpdated(final Realm realm, boolean async, String key, final UserTrackingUtility.TrackingEntryWriteListener trackingEntryWriteListener) {
        updateTrackingEntry(realm, async, key, 1, getNow(), 0, trackingEntryWriteListener);
    }

    /**
     * Adds only to the accumulated time; the counter delta and last-updated value are passed as 0.
     */
    public static void incrementAccumulatedTime(final Realm realm, boolean async, String key, long timeAccumulatedDelta,
                                         final UserTrackingUtility.TrackingEntryWriteListener trackingEntryWriteListener) {
        updateTrackingEntry(realm, async, key, 0, 0, timeAccumulatedDelta, trackingEntryWriteListener);
    }

    /**
     * Current time in milliseconds, read from a Calendar created for the America/New_York zone.
     */
    private static long getNow() {
        return Calendar.getInstance(TimeZone.getTimeZone("America/New_York")).getTimeInMillis();
    }

    /**
     * Checks count() before findFirst so that a missing key returns null explicitly.
     */
    public static TrackingEntry getTrackingEntryByKey(Realm realm, String key) {
        RealmQuery<TrackingEntry> trackingEntryByKey = realm.where(TrackingEntry.class).equalTo("id", key);
        if (trackingEntryByKey.count() > 0) {
            return trackingEntryByKey.findFirst();
        } else {
            return null;
        }
    }

    /**
     * Returns null rather than an empty list for an empty table; initTracking relies on this to
     * decide whether to seed.
     */
    public static List<TrackingEntry> getAllTrackingEntries(Realm realm) {
        RealmQuery<TrackingEntry> trackingEntryRealmQuery = realm.where(TrackingEntry.class);
        if (trackingEntryRealmQuery.count() > 0) {
            return trackingEntryRealmQuery.findAll();
        } else {
            return null;
        }
    }

    /**
     * Production entry point using usertracking.realm at schema version 3.
     */
    public static void  initializeRealmInstance(Context context) {
        initializeRealmInstance(context, REALM_SCHEMA_NAME, REALM_SCHEMA_VERSION);
    }

    /**
     * Same setup on a separate usertrackingtest.realm file, so test data stays apart from the
     * production file.
     */
    public static void initializeRealmInstanceTest(Context context) {
        initializeRealmInstance(context, REALM_SCHEMA_TEST_NAME, REALM_SCHEMA_VERSION);
    }

    private static void initializeRealmInstance(Context context, String dbName, long dbVersion) {
        // These statics must be set before getRealmConfig runs, because it builds the
        // configuration from them.
        realmName = dbName;
        realmVersion = dbVersion;
        try {
            Realm.init(context);

            RealmConfiguration realmConfig = getRealmConfig();
            // Installing the default configuration is what lets every Realm.getDefaultInstance
            // call here open this file.
            Realm.setDefaultConfiguration(realmConfig);
            try {
                // When compaction reports failure or throws RealmFileException, the file is
                // deleted, so all stored tracking starts over from empty on the next open.
                boolean compactSuccessful = Realm.compactRealm(realmConfig);
                if (!compactSuccessful) {
                    Realm.deleteRealm(getRealmConfig());
                }
            } catch (RealmFileException ex) {
                Realm.deleteRealm(getRealmConfig());
            }
        } catch (Throwable error) {
        }
    }

    private static String realmName;
    private static long realmVersion;
    private static final String REALM_SCHEMA_TEST_NAME = "usertrackingtest.realm";
    private static final String REALM_SCHEMA_NAME = "usertracking.realm";
    /**
     * Must equal the version MyMigration upgrades to; raising it needs a matching migration step.
     */
    private static final long REALM_SCHEMA_VERSION = 3;
    private static final String PRIMARY_KEY_FIELD_NAME = "id";
    /**
     * Each call builds a fresh configuration with a new MyMigration, which still compares equal
     * because of its equals override.
     */
    public static RealmConfiguration getRealmConfig() {
        return new RealmConfiguration.Builder().name(realmName).schemaVersion(realmVersion).migration(new MyMigration()).build();
    }

    /**
     * True when at least n consumed PageViews carry the topic's id as primaryTagId; for example
     * n=3 with two such views gives false, and any failure, including a null topic, also gives
     * false.
     */
    public static boolean isViewedN(int n, Topic topic) {
        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();
            return realm.where(PageView.class)
                    .equalTo("primaryTagId", topic.getId())
                    .findAll().where().equalTo("consumed", true).findAll().size() >= n;
        } catch (Throwable e) {
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return false;
    }

    /**
     * Reads the flag for the current session, and returns false when there is no session yet or
     * its row is missing. An IllegalStateException re-runs initializeRealmInstance with the
     * production file and still returns false. Other exceptions reach the caller.
     */
    public static boolean isFollowTopicPromptedForCurrentSession(Context context) {
        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();
            if (realm.where(Session.class).findAll().isEmpty()) {
                return false;
            }
            long session = realm.where(Session.class).findAll().get(realm.where(Session.class).findAll().toArray().length - 1).getId();
            // The session id is cast to int to match the value stored by
            // setFollowTopicPromptedForCurrentSession.
            PerSessionTracking perSessionTracking = realm.where(PerSessionTracking.class).equalTo("session", (int) session).findFirst();
            if (perSessionTracking == null) return false;
            return perSessionTracking.getFollowTopicPromptDisplayed();
        } catch (IllegalStateException e) {
            initializeRealmInstance(context);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return false;
    }

    /**
     * Sets the flag on the current session's row, creating the row with swipeCount 0 when missing;
     * with no Session rows the lookup throws and the error is swallowed.
     */
    public static void setFollowTopicPromptedForCurrentSession() {
        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    int session = (int) realm.where(Session.class).findAll().get(realm.where(Session.class).findAll().toArray().length - 1).getId();
                    PerSessionTracking perSessionTracking = realm.where(PerSessionTracking.class).equalTo("session", session).findFirst();
                    if (perSessionTracking == null) {
                        perSessionTracking = new PerSessionTracking();
                        perSessionTracking.setSession(session);
                    }
                    perSessionTracking.setFollowTopicPromptDisplayed(true);
                    realm.insertOrUpdate(perSessionTracking);
                }
            });
        } catch (Throwable e) {
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    /**
     * String keys for the counters kept as TrackingEntry rows; each constant is also a row id
     * seeded by getTrackingEntryList.
     */
    public static class RealmKeys {
        // Content tracking keys
        public static final String GALLERY_COUNT = "galleryCount";
        public static final String GALLERY_SWIPES_COUNT = "gallerySwipesCount";
        public static final String ARTICLE_COUNT = "articleCount";

        // Engagement tracking keys
        public static final String SESSIONS_COUNT = "sessionsCount";
        public static final String OVERALL_TIME_IN_APP = "overallTimeInApp";
        public static final String PAGE_SCROLL_UP_TO_10_PERCENT = "pageScrollUpTo10Percent";
        public static final String PAGE_SCROLL_UP_TO_20_PERCENT = "pageScrollUpTo20Percent";
        public static final String PAGE_SCROLL_UP_TO_30_PERCENT = "pageScrollUpTo30Percent";
        public static final String PAGE_SCROLL_UP_TO_40_PERCENT = "pageScrollUpTo40Percent";
        public static final String PAGE_SCROLL_UP_TO_50_PERCENT = "pageScrollUpTo50Percent";
        public static final String PAGE_SCROLL_UP_TO_60_PERCENT = "pageScrollUpTo60Percent";
        public static final String PAGE_SCROLL_UP_TO_70_PERCENT = "pageScrollUpTo70Percent";
        public static final String PAGE_SCROLL_UP_TO_80_PERCENT = "pageScrollUpTo80Percent";
        public static final String PAGE_SCROLL_UP_TO_90_PERCENT = "pageScrollUpTo90Percent";
        public static final String PAGE_SCROLL_UP_TO_100_PERCENT = "pageScrollUpTo100Percent";
        public static final String SESSION_TIME_UP_TO_10_SECONDS = "sessionTimeUpTo10Seconds";
        public static final String SESSION_TIME_UP_TO_30_SECONDS = "sessionTimeUpTo30Seconds";
        public static final String SESSION_TIME_UP_TO_60_SECONDS = "sessionTimeUpTo60Seconds";
        public static final String SESSION_TIME_UP_TO_180_SECONDS = "sessionTimeUpTo180Seconds";
        public static final String SESSION_TIME_UP_TO_600_SECONDS = "sessionTimeUpTo600Seconds";
        public static final String SESSION_TIME_INFINITY = "sessionTimeInfinity";
        public static final String VIDEO_COMPLETION_UP_TO_25_PERCENT = "videoCompletionUpTo25Percent";
        public static final String VIDEO_COMPLETION_UP_TO_50_PERCENT = "videoCompletionUpTo50Percent";
        public static final String VIDEO_COMPLETION_UP_TO_75_PERCENT = "videoCompletionUpTo75Percent";
        public static final String VIDEO_COMPLETION_UP_TO_100_PERCENT = "videoCompletionUpTo100Percent";
        public static final String OFFLINE_COUNT = "offlineCount";
        public static final String BOOKMARKING_COUNT = "bookmarkingCount";

        // Settings key
        public static final String NIGHT_MODE_COUNT = "nightModeCount";
        public static final String SETTINGS_COUNT = "settingsCount";
        public static final String TEXT_SIZE_COUNT = "textSizeCount";
        public static final String LOCAL_MARKET_SELECTION_COUNT = "localMarketSelectionCount";

        // Notification tracking keys
        public static final String BREAKING_NEWS_NOTIFICATIONS_COUNT = "breakingNewsNotificationsCount";
        public static final String NEWS_NOTIFICATIONS_COUNT = "newsNotificationsCount";
        public static final String SPORTS_NOTIFICATIONS_COUNT = "sportsNotificationsCount";
        public static final String LIFE_NOTIFICATIONS_COUNT = "lifeNotificationsCount";
        public static final String MONEY_NOTIFICATIONS_COUNT = "moneyNotificationsCount";
        public static final String TECH_NOTIFICATIONS_COUNT = "techNotificationsCount";

        /**
         * Builds a new list with one fresh TrackingEntry per key constant above, 37 in all, for
         * initTracking to insert on first run.
         */
        public static List<TrackingEntry> getTrackingEntryList(){
            List<TrackingEntry> trackingEntries = new ArrayList<>();
            // Content tracking keys
            trackingEntries.add(new TrackingEntry(RealmKeys.GALLERY_COUNT));
            trackingEntries.add(new TrackingEntry(RealmKeys.GALLERY_SWIPES_COUNT));
            trackingEntries.add(new TrackingEntry(RealmKeys.ARTICLE_COUNT));

            // Engagement tracking keys
            trackingEntries.add(new TrackingEntry(RealmKeys.SESSIONS_COUNT));
            trackingEntries.add(new TrackingEntry(RealmKeys.OVERALL_TIME_IN_APP));
            trackingEntries.add(new TrackingEntry(RealmKeys.PAGE_SCROLL_UP_TO_10_PERCENT));
            trackingEntries.add(new TrackingEntry(RealmKeys.PAGE_SCROLL_UP_TO_20_PERCENT));
            trackingEntries.add(new TrackingEntry(RealmKeys.PAGE_SCROLL_UP_TO_30_PERCENT));
            trackingEntries.add(new TrackingEntry(RealmKeys.PAGE_SCROLL_UP_TO_40_PERCENT));
            trackingEntries.add(new TrackingEntry(RealmKeys.PAGE_SCROLL_UP_TO_50_PERCENT));
            trackingEntries.add(new TrackingEntry(RealmKeys.PAGE_SCROLL_UP_TO_60_PERCENT));
            trackingEntries.add(new TrackingEntry(RealmKeys.PAGE_SCROLL_UP_TO_70_PERCENT));
            trackingEntries.add(new TrackingEntry(RealmKeys.PAGE_SCROLL_UP_TO_80_PERCENT));
            trackingEntries.add(new TrackingEntry(RealmKeys.PAGE_SCROLL_UP_TO_90_PERCENT));
            trackingEntries.add(new TrackingEntry(RealmKeys.PAGE_SCROLL_UP_TO_100_PERCENT));
            trackingEntries.add(new TrackingEntry(RealmKeys.SESSION_TIME_UP_TO_10_SECONDS));
            trackingEntries.add(new TrackingEntry(RealmKeys.SESSION_TIME_UP_TO_30_SECONDS));
            trackingEntries.add(new TrackingEntry(RealmKeys.SESSION_TIME_UP_TO_60_SECONDS));
            trackingEntries.add(new TrackingEntry(RealmKeys.SESSION_TIME_UP_TO_180_SECONDS));
            trackingEntries.add(new TrackingEntry(RealmKeys.SESSION_TIME_UP_TO_600_SECONDS));
            trackingEntries.add(new TrackingEntry(RealmKeys.SESSION_TIME_INFINITY));
            trackingEntries.add(new TrackingEntry(RealmKeys.VIDEO_COMPLETION_UP_TO_25_PERCENT));
            trackingEntries.add(new TrackingEntry(RealmKeys.VIDEO_COMPLETION_UP_TO_50_PERCENT));
            trackingEntries.add(new TrackingEntry(RealmKeys.VIDEO_COMPLETION_UP_TO_75_PERCENT));
            trackingEntries.add(new TrackingEntry(RealmKeys.VIDEO_COMPLETION_UP_TO_100_PERCENT));
            trackingEntries.add(new TrackingEntry(RealmKeys.OFFLINE_COUNT));
            trackingEntries.add(new TrackingEntry(RealmKeys.BOOKMARKING_COUNT));

            // Settings key
            trackingEntries.add(new TrackingEntry(RealmKeys.NIGHT_MODE_COUNT));
            trackingEntries.add(new TrackingEntry(RealmKeys.SETTINGS_COUNT));
            trackingEntries.add(new TrackingEntry(RealmKeys.TEXT_SIZE_COUNT));
            trackingEntries.add(new TrackingEntry(RealmKeys.LOCAL_MARKET_SELECTION_COUNT));

            // Notification tracking keys
            trackingEntries.add(new TrackingEntry(RealmKeys.BREAKING_NEWS_NOTIFICATIONS_COUNT));
            trackingEntries.add(new TrackingEntry(RealmKeys.NEWS_NOTIFICATIONS_COUNT));
            trackingEntries.add(new TrackingEntry(RealmKeys.SPORTS_NOTIFICATIONS_COUNT));
            trackingEntries.add(new TrackingEntry(RealmKeys.LIFE_NOTIFICATIONS_COUNT));
            trackingEntries.add(new TrackingEntry(RealmKeys.MONEY_NOTIFICATIONS_COUNT));
            trackingEntries.add(new TrackingEntry(RealmKeys.TECH_NOTIFICATIONS_COUNT));

            return trackingEntries;
        }
    }
}
