package com.alravik.android.news.staticvalues;

import android.content.Context;

/**
 * The app store that the app is installed from, and the app's page there.
 */
public class StoreData {

    private static final String PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=";

    private static StoreData storeData;

    public static StoreData getStoreData(Context context) {
        if (storeData == null) {
            storeData = new StoreData();
        }
        return storeData;
    }

    public String getAppUrl(Context context) {
        return PLAY_STORE_URL + context.getPackageName();
    }
}
