/*
 * Evaluates one named device or user capability and compares it with a configured expected value.
 * transform reads the name, the expected flag and a subscription type from a map. canPerform
 * computes the capability by name and returns whether it equals isCapable, so enabled false
 * inverts the result: arSupported on an AR device then gives false.
 */
package com.alravik.android.news.impl.targeting.module_components

import android.content.Context
import com.alravik.android.news.entities.AdFreeToastConfig
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.entities.targeting.Audience
import com.alravik.android.news.utils.ContentAccessUtility
import com.alravik.android.news.utils.PreferencesManager
import com.alravik.android.news.utils.supports

class CapabilityImpl : Audience.Segments.Capability {
    var isCapable = false
    var name: String = ""
    var subType: String = ""
    companion object {
        /**
         * When set, used instead of the app configuration's secondary toast config.
         */
        var testCadenceConfig : AdFreeToastConfig? = null
        fun transformList(data: List<Any>): MutableList<Audience.Segments.Capability> {
            // Each element must be a map, or the cast throws ClassCastException.
            return data.map { CapabilityImpl().transform(it as Map<String, Any>) }.toMutableList()
        }
    }

    override fun canPerform(context: Context?) :Boolean {
        val res :Boolean = when(name){
            "secondCadence"->{
                val cadenceConfig = testCadenceConfig ?: ApplicationConfiguration.getAppConfig(context).adFreePromptConfig.secondaryAdFreeToastConfig
                val primaryFinished = PreferencesManager.isPrimaryAdFreeToastComplete(context)
                // True only when the primary toast is complete and the secondary view count is
                // below the limit, for example count 2 with limit 3.
                val viewLimitReached = primaryFinished && PreferencesManager.getSecondaryAdFreeToastCount(context) < cadenceConfig.toastViewLimit
                val dismissalsLimitReached = primaryFinished && PreferencesManager.getSecondaryAdFreeToastDismissalCount(context) < cadenceConfig.toastDismissalCount
                viewLimitReached && dismissalsLimitReached
            }
            "adFreeMode" -> !supports("notAdFree") && supports("Device capable of subscribing to Ad-Free")
            "subscribed" -> {
                if (ContentAccessUtility.isEnabled(context)
                    && !ContentAccessUtility.isEligibleForRetarget(context)){
                    !ContentAccessUtility.getInstance(context).isSubscriptionPurchasable
                }else{
                    // Counts as subscribed when content access is disabled or the user is eligible
                    // for retarget.
                    true
                }
            }
            "arSupported" -> supports("AR")
            "adFreeSupported" -> supports("Device capable of subscribing to Ad-Free")
            else -> false
        }
        return this.isCapable == res
    }
    override fun transform(input: Map<String, Any>?): Audience.Segments.Capability {
        // Absent keys keep their defaults; a value of the wrong type throws ClassCastException.
        input?.get("enabled")?.also { isCapable = it as Boolean }
        input?.get("name")?.also {  name = it as String }
        input?.get("subscriptionType")?.also { subType = it as String }

        return this
    }
}
