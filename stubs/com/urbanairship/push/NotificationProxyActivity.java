// Stand-in for the Airship (Urban Airship) SDK: where a tapped or dismissed notification goes first
// (the service would count it). It fires the app's own intent that the notification carried, then closes.
package com.urbanairship.push;

import android.app.Activity;
import android.app.PendingIntent;
import android.os.Bundle;
import android.util.Log;

public class NotificationProxyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String key = "com.urbanairship.push.ACTION_NOTIFICATION_DISMISSED".equals(getIntent().getAction())
                ? "com.urbanairship.push.EXTRA_NOTIFICATION_DELETE_INTENT"
                : "com.urbanairship.push.EXTRA_NOTIFICATION_CONTENT_INTENT";
        PendingIntent intent = getIntent().getParcelableExtra(key);
        if (intent != null) {
            try {
                intent.send();
            } catch (PendingIntent.CanceledException e) {
                Log.w("Airship", "Notification intent was cancelled", e);
            }
        }
        finish();
    }
}
