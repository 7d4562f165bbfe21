/*
 * Relays subscription events from SubscriptionAccessManager to an AdFreeAccessListener and records
 * a completed subscription in preferences. The listener is held through a WeakReference, so each
 * callback is dropped without error once the listener has been garbage collected. Only the
 * application context is stored, not the activity.
 */
package com.alravik.android.news.utils

import android.app.Activity
import android.content.Context
import com.alravik.news.local.contentaccess.SubscriptionAccessManager
import java.lang.ref.WeakReference

class AdFreeAccessHandler(activity: Activity, listener: AdFreeAccessHandler.AdFreeAccessListener) :
    SubscriptionAccessManager.SubscriptionEventListener {
    private val listenerWeakReference: WeakReference<AdFreeAccessListener?> = WeakReference(listener)
    private val appContext: Context

    /**
     * Uses the activity itself as the listener and throws IllegalArgumentException when it does
     * not implement AdFreeAccessListener.
     */
    constructor(activity: Activity) : this(activity, if (activity is AdFreeAccessListener) activity else throw IllegalArgumentException())

    interface AdFreeAccessListener {
        fun adFreeAccessInitialized(success: Boolean)
        fun adFreeSubscriptionError()
        fun adFreeAccessStateChanged()
    }

    init {
        appContext = activity.applicationContext
    }


    override fun initComplete(success: Boolean) {
        val listener = listenerWeakReference.get()
        if (listener != null) {
            listener.adFreeAccessInitialized(success)
        }
    }

    override fun userSubscribed() {
        AnalyticsUtility.trackSubscribeSuccess(appContext)
        // The first subscription sets the ad-free flag. A later one sets the retarget flag only if
        // a retarget SKU is available and that flag is still false. In every other case no
        // preference changes, but the subscribe success is still tracked and the listener still
        // notified.
        if (!PreferencesManager.getAdFreeUserSubscription(appContext)) {
            PreferencesManager.setAdFreeUserSubscription(appContext, true)
        } else if (AdFreeAccessUtility.isReTargetSkuAvailable(appContext)
            && !PreferencesManager.getReTargetAdFreeUserSubscription(appContext)) {
            PreferencesManager.setReTargetAdFreeUserSubscription(appContext, true)
        }

        val listener = listenerWeakReference.get()
        if (listener != null) {
            listener.adFreeAccessStateChanged()
        }
    }

    override fun userSubscriptionFailedSoFailOpen() {
        val listener = listenerWeakReference.get()
        if (listener != null) {
            listener.adFreeSubscriptionError()
        }
    }

    /**
     * These events are received but ignored.
     */
    override fun accessStateUpdated(hasAccess: Boolean) {}
    override fun accountCreatedAndUserLoggedIn(userId: String) {}
    override fun userLoggedIn(userId: String) {}
    override fun onError(exception: Exception) {}
    override fun subscriptionFlowRequested() {}
    override fun subscriptionPurchasableStateChanged() {}
}
