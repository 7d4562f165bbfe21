/*
 * The same connected-network check as Network.isNetworkAvailable, for the content-access flows; a
 * missing connectivity service or no active network gives false.
 */
package com.alravik.news.local.contentaccess;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Helpers of the content-access flows.
 */
class Utils {

    static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
