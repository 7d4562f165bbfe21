/*
 * Keeps static, process-wide state that decides whether navigation should return to the user's
 * home after a period of inactivity. The period must be set first, then update records each access
 * and shouldRestart compares elapsed time against the period.
 */
package com.alravik.android.news.utils;

/**
 * Tracks time since last access and whether home election should be triggered upon navigation initiation.
 *
 */
public class AutoNavUserHomeTracker {

  @SuppressWarnings("unused")
  protected static final String LOG_TAG = AutoNavUserHomeTracker.class.getSimpleName();

  public AutoNavUserHomeTracker() {
    throw new AssertionError();
  }

  static long epochLastAccessed = System.currentTimeMillis();

  static long inactivityPeriod = -1;

  static boolean enabled = false;

  public static void setAutoNavUserHomeInactivityPeriod(long inactivityPeriodMillis) {
    inactivityPeriod = inactivityPeriodMillis;
    // Only a positive period turns the feature on; zero or a negative value disables it.
    enabled = (inactivityPeriod > 0);
  }

  public static boolean isAutoNavUserHomeConfigurationSet() {
    return enabled;
  }

  public static void update() {
    epochLastAccessed = System.currentTimeMillis();
  }

  public static boolean shouldRestart() {
    if (!enabled) {
      throw new IllegalStateException("setAutoNavUserHomeInactivityPeriod() must be called before shouldRestartAndUpdate()");
    }

    long curTime = System.currentTimeMillis();
    // True once more than the period has passed, e.g. period 600000 ms, last access at T, true
    // from T+600001.
    return (epochLastAccessed + inactivityPeriod < curTime);
  }
}
