package com.alravik.android.news.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alravik.android.news.ui.activity.ActivityPushAlertReceiver;

/**
 * Receives the push service's broadcasts for an opened push alert and hands the alert, with all
 * its extras, to ActivityPushAlertReceiver, which opens what the alert points to. Broadcasts
 * without an alert are ignored.
 */
public class PushIntentReceiver extends BroadcastReceiver {

    static final String EXTRA_ALERT = "com.urbanairship.push.ALERT";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getExtras() == null || !intent.hasExtra(EXTRA_ALERT)) {
            return;
        }
        Intent alert = new Intent(context, ActivityPushAlertReceiver.class)
                .putExtras(intent.getExtras())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(alert);
    }
}
