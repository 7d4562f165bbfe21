/*
 * Relays subscription and login events from SubscriptionAccessManager to a ContentAccessListener,
 * and adds analytics tracking, local subscription flags and follow-up UI along the way. The
 * activity and the listener are held weakly, so a callback quietly skips them once they have been
 * collected. The application context stays available for analytics and preferences. Most events
 * end by telling the listener that access changed, while initialization reports its result through
 * contentAccessInitialized instead.
 */
package com.alravik.android.news.utils

import android.app.Activity
import android.content.Context
import com.alravik.android.news.ui.activity.ActivitySam
import com.alravik.news.local.contentaccess.ContentAccessManager
import com.alravik.news.local.contentaccess.SubscriptionAccessManager
import java.lang.ref.WeakReference

class DefaultAccessHandler(activity: Activity, listener: ContentAccessListener) : SubscriptionAccessManager.SubscriptionEventListener {

    private val activityWeakReference: WeakReference<Activity> = WeakReference(activity)
    private val listenerWeakReference: WeakReference<ContentAccessListener> = WeakReference(listener)
    private val appContext: Context = activity.applicationContext

    /**
     * The one-argument form needs the activity itself to implement ContentAccessListener and
     * throws IllegalArgumentException otherwise.
     */
    constructor(activity: Activity) : this(activity, activity as? ContentAccessListener ?: throw IllegalArgumentException())

    override fun initComplete(success: Boolean) {
        listenerWeakReference.get()?.contentAccessInitialized(success)
    }

    override fun accessStateUpdated(hasAccess: Boolean) {
        //no-op
    }

    override fun userSubscribed() {
        AnalyticsUtility.trackSubscribeSuccess(appContext)
        // The first purchase sets the local subscription flag. A later purchase sets the retarget
        // flag only when a retarget SKU is available and that flag is still unset.
        if (!PreferencesManager.getLocalSubscription(appContext)) {
            PreferencesManager.setLocalSubscription(appContext, true)
        } else if (ContentAccessUtility.isReTargetSkuAvailable(appContext) && !PreferencesManager.getReTargetLocalSubscription(appContext)) {
            PreferencesManager.setReTargetLocalSubscription(appContext, true)
        }
        listenerWeakReference.get()?.accessStateChanged()

        // Account creation starts only while the activity is still alive, and only after the
        // listener has been told that access changed.
        if (!ContentAccessManager.isLoggedIn(appContext)) {
            activityWeakReference.get()?.apply {
                startActivity(ActivitySam.getAccountCreationIntent(activityWeakReference.get()))
            }
        }
    }

    override fun userSubscriptionFailedSoFailOpen() {
        AnalyticsUtility.trackSubscribeFailed(appContext)
        // The alert appears only if the activity still exists, but the listener is notified either
        // way.
        activityWeakReference.get()
            ?.let { ContentAccessUtility.getAlertDialog(it)
            .show() }
        listenerWeakReference.get()?.accessStateChanged()
    }

    override fun userLoggedIn(userId: String) {
        AnalyticsUtility.trackSignInSuccess(userId, appContext)
        listenerWeakReference.get()?.accessStateChanged()

    }

    override fun accountCreatedAndUserLoggedIn(userId: String) {
        AnalyticsUtility.trackAccountCreated(userId)
        listenerWeakReference.get()?.accessStateChanged()

    }

    override fun subscriptionPurchasableStateChanged() {
        listenerWeakReference.get()?.accessStateChanged()
    }

    override fun subscriptionFlowRequested() {
        // no-op
    }

    override fun onError(exception: Exception) {
        // no-op
    }

    interface ContentAccessListener {
        fun contentAccessInitialized(success: Boolean)
        fun accessStateChanged()
    }
}
