// Stand-in for the OneTrust publishers SDK (not served). There is no consent service here: consent
// is kept on the device, per group or SDK id (DENIED 0, AUTHORIZED 1, NOT_DETERMINED -1 until set).
// Opting out of or into the sale of data sets the groups named to initializeCCPA.
package com.onetrust.otpublisherssdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class OTPublishersSDK {
    private static final String PREFS = "OTPublishersSDK";
    private static final String CCPA_GROUPS = "ccpa.groups";
    private final SharedPreferences prefs;

    public OTPublishersSDK(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public int getConsentStatusForGroupId(String groupId) {
        return prefs.getInt(groupId, -1);
    }

    public int getConsentStatusForSDKId(String sdkId) {
        return prefs.getInt(sdkId, -1);
    }

    /** What the consent screen records when the user decides for a group or an SDK. */
    public void setConsentStatus(String id, int status) {
        prefs.edit().putInt(id, status).apply();
    }

    public void initializeCCPA(String[] groups, String region, boolean lspaCovered, boolean noticeGiven) {
        prefs.edit().putStringSet(CCPA_GROUPS, new HashSet<>(Arrays.asList(groups))).apply();
    }

    public void optOutOfSaleOfData() {
        setCcpaGroups(0);
    }

    public void optIntoSaleOfData() {
        setCcpaGroups(1);
    }

    private void setCcpaGroups(int status) {
        SharedPreferences.Editor editor = prefs.edit();
        for (String group : prefs.getStringSet(CCPA_GROUPS, new HashSet<String>())) {
            editor.putInt(group, status);
        }
        editor.apply();
    }

    /** The intent of the consent screen; no screen answers it here. */
    public Intent getInstance(String jsUrl, String appId, boolean showBanner) {
        return new Intent("com.onetrust.otpublisherssdk.CONSENT").putExtra("jsUrl", jsUrl).putExtra("appId", appId);
    }
}
