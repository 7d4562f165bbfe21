/*
 * Exposes consent checks as static, Java-callable helpers, each creating a fresh OTPublishersSDK
 * from the given Context and asking it for a consent status. When isOneTrustEnabled is false, both
 * status queries skip the SDK and return AUTHORIZED. The companion's status codes, group ids and
 * per-SDK id strings are all mutable @JvmField fields. init registers three of the groups for
 * CCPA, and getPrivacyString reads the stored US privacy string straight from default shared
 * preferences.
 */
package com.alravik.android.ads

import android.content.Context
import android.preference.PreferenceManager
import com.onetrust.otpublisherssdk.OTPublishersSDK

class ConsentService {
    companion object {
        /**
         * Status codes to compare with the SDK's answers; because they are vars, reassigning
         * AUTHORIZED also changes what the disabled path returns.
         */
        @JvmField
        var DENIED = 0

        @JvmField
        var AUTHORIZED = 1

        @JvmField
        var NOT_DETERMINED = -1

        /**
         * Group ids, passed as groupId to authorizationStatusForGroupId and used in the group list
         * built by init.
         */
        @JvmField
        var STRICTLY_NECESSARY  = "1"
        @JvmField
        var ANALYTICS_TOOLS  = "2"
        @JvmField
        var FUNCTIONAL_TOOLS  = "3"
        @JvmField
        var ADVERTISING_TOOLS  = "4"
        @JvmField
        var SOCIAL_MEDIA_TOOLS  = "5"

        /**
         * Per-SDK ids for authorizationStatus; they are handed to the SDK as opaque strings.
         */
        @JvmField
        var FACEBOOK_ID = "5b804337-22c8-46b8-8c83-09dd1adea8b0"
        @JvmField
        var DTB_ID = "0dcd9818-8b8e-4fd5-a59a-0a7e3b67b9de"
        @JvmField
        var HEARTBEAT_ID = "cfbf2ec2-b579-492d-a29f-31361b754f22"
        @JvmField
        var UA_ID = "026a58fb-9184-4676-9b9a-4bd2e8848088"
        @JvmField
        var KRUX_ID = "3c2a0ee5-4398-4ee4-b7e8-5e76cd2ca5b5"
        @JvmField
        var IMA_ID = "7efb664e-93fa-4d5d-8b77-69f549fa3832"
        @JvmField
        var ADOBE_ID = "85372bf1-ee8e-400a-8deb-722e2d5ba2ea"
        @JvmField
        var COMSCORE_ID = "826f9296-1e5d-4542-89ca-7dddef6d8e45"
        @JvmField
        var DFP_ID = "e66f38aa-05dc-4c33-89e2-7ece0813ea8a"
        @JvmField
        var ADJUST_ID = "847343f0-dda7-4a8a-bdf6-971513794432"
        @JvmField
        var CRASHLYTICS_ID = "d64bd596-7936-4f6f-9be5-99c2675c9c6b"
        @JvmField
        var TABOOLA_ID = "c6c93014-3995-4a43-ab6c-ab248d3d92b0"
        @JvmField
        var FIREBASE_ID = "c8becf7f-3e0e-42d8-9648-cc66db56682b"
        @JvmField
        var OM_ID = "d6c602a5-21bc-4ec8-95f3-6e948c9ed37f"
        @JvmField
        var PARSELY_ID = "f6ff286a-91a8-4cc4-885d-b830d41c664b"

        /**
         * Only the two status queries check this flag; optIn, optOut and init call the SDK
         * regardless.
         */
        @JvmField
        var isOneTrustEnabled = true

        @JvmStatic
        fun authorizationStatusForGroupId(context: Context, groupId: String) : Int {
            // A new SDK instance is built on every call, so nothing is cached between queries.
            return if (isOneTrustEnabled) {
                OTPublishersSDK(context).getConsentStatusForGroupId(groupId)
            } else {
                AUTHORIZED
            }
        }

        @JvmStatic
        fun optOut(context: Context) {
            // Like the other helpers, no SDK instance is kept, so the Context only needs to be
            // valid for the call.
            OTPublishersSDK(context).optOutOfSaleOfData()
        }

        @JvmStatic
        fun optIn(context: Context) {
            OTPublishersSDK(context).optIntoSaleOfData()
        }

        @JvmStatic
        fun authorizationStatus(context: Context, id: String): Int {
            return if (isOneTrustEnabled) {
                OTPublishersSDK(context).getConsentStatusForSDKId(id)
            } else {
                AUTHORIZED
            }
        }

        @JvmStatic
        fun getPrivacyString(context: Context): String? {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            // Returns "1---" only when the key is absent from default preferences.
            return prefs.getString("IABUSPrivacy_String", "1---")
        }

        @JvmStatic
        fun init(context: Context) {
            val sdk = OTPublishersSDK(context)
            // Only the advertising, analytics and social media groups are registered;
            // STRICTLY_NECESSARY and FUNCTIONAL_TOOLS are left out.
            val groups = arrayOf(
                ADVERTISING_TOOLS,
                ANALYTICS_TOOLS,
                SOCIAL_MEDIA_TOOLS
            )

            sdk.initializeCCPA(groups, "ca", false, true)
        }
    }
}
