/*
 * Builds a list of qualifier checks from a configuration map and reports whether the current
 * device and user pass them. transform adds one qualifier for each recognised key that is present,
 * each holding that key's value, and qualifies runs them later against a Context, so before
 * transform the behavior passes with no checks.
 */
package com.alravik.android.news.impl.targeting.module_components

import android.content.Context
import com.alravik.android.news.entities.targeting.Behavior
import com.alravik.android.news.impl.targeting.TransformUtil
import com.alravik.android.news.utils.AdFreeAccessUtility
import com.alravik.android.news.utils.ContentAccessUtility
import com.alravik.android.news.utils.PreferencesManager
import com.alravik.android.news.utils.supports

class BehaviorImpl : Behavior {
    var qualifiers = mutableListOf<Behavior.Qualifier>()

    companion object {
        // When set, this value replaces the ContentAccessUtility lookup in every subscribed
        // qualifier.
        var testSubscribed: Boolean? = null
    }

    override fun qualifies(context: Context): Boolean {
        // Every qualifier must pass, and a behavior with no qualifiers always qualifies.
        return qualifiers.all { it.qualifies(context) } || qualifiers.isEmpty()
    }

    override fun transform(input: Map<String, Any>?): Behavior {
        TransformUtil.transform({ data ->
            data["adFreeMode"]?.also {
                qualifiers.add(object : Behavior.Qualifier {
                    // Passes when the configured value equals the negated notAdFree support, for
                    // example true on a device without notAdFree.
                    override fun qualifies(context: Context): Boolean = it == !supports("notAdFree")
                })
            }

            data["subscribed"]?.also {
                qualifiers.add(object : Behavior.Qualifier {
                    override fun qualifies(context: Context): Boolean {
                        // The configured value must be a Boolean; this cast runs each time the
                        // qualifier is checked, not during transform.
                        it as Boolean
                        if (testSubscribed != null) {
                            return it == testSubscribed
                        } else {
                            if (ContentAccessUtility.isEnabled(context)) {
                                val isSubscribed =
                                    !ContentAccessUtility.getInstance(context).isSubscriptionPurchasable
                                return it == isSubscribed
                            }
                        }
                        // With no test value and content access disabled, this fails for any
                        // configured value.
                        return false
                    }
                })
            }

            data["secondCadence"]?.also {
                qualifiers.add(object : Behavior.Qualifier {
                    override fun qualifies(context: Context): Boolean =
                        CapabilityImpl().apply {
                            name = "secondCadence"
                            // Passes when the secondCadence capability result matches the
                            // configured value.
                            isCapable = it as Boolean
                        }.canPerform(context)
                })
            }

            data["recentSubscriptionCancellation"]?.also {
                qualifiers.add(object : Behavior.Qualifier {
                    override fun qualifies(context: Context): Boolean {
                        val adFreeUserSubscription = PreferencesManager.getAdFreeUserSubscription(context)
                        val eligibleForRetarget = AdFreeAccessUtility.isEligibleForRetarget(context)
                        // Only the key's presence matters here; its value is never read.
                        return supports("notAdFree") && adFreeUserSubscription && eligibleForRetarget
                    }
                }
                )
            }
        }, input, this.javaClass.simpleName)

        return this
    }
}
