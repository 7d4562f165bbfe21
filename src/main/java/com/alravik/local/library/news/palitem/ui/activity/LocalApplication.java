/*
 * Specializes the shared application class by naming this app's push receiver as the broadcast
 * receiver class it should use.
 */
package com.alravik.local.library.news.palitem.ui.activity;

import android.content.BroadcastReceiver;

import com.alravik.android.news.ui.activity.MyApplication;
import com.alravik.local.library.news.palitem.receiver.PushIntentReceiver;

public class LocalApplication extends MyApplication {
    /**
     * Hands the base class this package's receiver subclass rather than the shared receiver class.
     */
    @Override
    protected Class<? extends BroadcastReceiver> getIntentReceiver() {
        return PushIntentReceiver.class;
    }

}
