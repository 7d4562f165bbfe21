package com.alravik.android.news.tracking;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.alravik.android.news.tracking.models.Session;
import com.alravik.android.news.usertracking.RealmDb;

import io.realm.Realm;
import io.realm.RealmResults;

/**
 * Opens the user-tracking Realm and keeps its sessions: a session starts when the app comes to the
 * foreground (its first screen is created or started) after being away longer than
 * SESSION_TIMEOUT_MS (or for the first time) and ends when the app last leaves the foreground.
 * Each new session counts in RealmKeys.SESSIONS_COUNT, and the time spent in the foreground adds
 * up in RealmKeys.OVERALL_TIME_IN_APP.
 */
public class SessionTracker implements Application.ActivityLifecycleCallbacks {

    static final long SESSION_TIMEOUT_MS = 30 * 60 * 1000L;

    private int startedActivities;
    private long foregroundSince;

    public static SessionTracker initialize(Application application) {
        RealmDb.initializeRealmInstance(application);
        RealmDb.initTracking(application);
        SessionTracker tracker = new SessionTracker();
        application.registerActivityLifecycleCallbacks(tracker);
        return tracker;
    }

    void onForeground(long now) {
        foregroundSince = now;
        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();
            final Session last = lastSession(realm);
            if (last != null && now - last.getEnd() <= SESSION_TIMEOUT_MS) {
                return;
            }
            final long id = last == null ? 1 : last.getId() + 1;
            realm.executeTransaction(r -> r.insertOrUpdate(new Session(id, now)));
            RealmDb.incrementCounterAndLastUpdated(realm, false, RealmDb.RealmKeys.SESSIONS_COUNT, null);
        } catch (Throwable e) {
            // tracking never stops the app
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    void onBackground(long now) {
        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();
            final Session last = lastSession(realm);
            if (last != null) {
                realm.executeTransaction(r -> last.setEnd(now));
            }
            RealmDb.incrementAccumulatedTime(realm, false, RealmDb.RealmKeys.OVERALL_TIME_IN_APP, now - foregroundSince, null);
        } catch (Throwable e) {
            // tracking never stops the app
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    private static Session lastSession(Realm realm) {
        RealmResults<Session> sessions = realm.where(Session.class).findAll();
        return sessions.isEmpty() ? null : sessions.get(sessions.size() - 1);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (startedActivities++ == 0) {
            onForeground(System.currentTimeMillis());
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedActivities > 0 && --startedActivities == 0) {
            onBackground(System.currentTimeMillis());
        }
    }

    /**
     * A screen whose content is cached tracks its page view while it is created, before it starts:
     * the session begins here already.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (startedActivities == 0) {
            onForeground(System.currentTimeMillis());
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
