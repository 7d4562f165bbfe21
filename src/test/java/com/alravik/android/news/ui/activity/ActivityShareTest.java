/*
 * Registers a messaging activity with Robolectric's package manager, opens a story from the home
 * front and clicks the share menu item. It then checks the app list dialog and the intent that
 * picking an app starts. When no ACTION_SEND handler is registered, the dialog shows the no-apps
 * message instead.
 */
package com.alravik.android.news.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.alravik.android.news.R;
import com.alravik.testsupport.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Sharing a story through an app of the device that sends text. */
@RunWith(RobolectricTestRunner.class)
public class ActivityShareTest {

    @Test
    public void aStorySharedFromItsToolbarGoesToThePickedAppWithItsLink() throws Exception {
        Application app = AppHost.createApp();
        // a messaging app on the device
        ComponentName messages = new ComponentName("com.example.messages", "com.example.messages.Send");
        // The label set here is the text that the dialog's first list entry must show.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(messages).nonLocalizedLabel = "Messages";
        // Implicit SEND intents resolve only against filters that have the action, the default
        // category and the text/plain type together. With all three, the messaging app is offered.
        IntentFilter sendsText = new IntentFilter(Intent.ACTION_SEND);
        sendsText.addCategory(Intent.CATEGORY_DEFAULT);
        sendsText.addDataType("text/plain");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(messages, sendsText);

        Activity home = AppHost.followToHome(app, (screen, page) -> { });
        AppHost.tap(home.getWindow().getDecorView(), "Solar ferry makes its first crossing");
        Activity reader = AppHost.launchNext(app);
        shadowOf(reader).clickMenuItem(R.id.button_articleShare);
        AppHost.launchNext(app);

        ListView apps = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Messages", apps.getAdapter().getItem(0).toString());
        // Clicking row 0 picks Messages. The intent this starts is read back from the application
        // shadow.
        apps.performItemClick(apps.getChildAt(0), 0, 0);
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.example.messages", sent.getComponent().getPackageName());
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text must contain the story's link.
        assertTrue(text, text.contains("https://pali.example/10002"));
    }

    @Test
    public void withNoAppToSendTextItSaysSo() throws Exception {
        Application app = AppHost.createApp();
        Activity home = AppHost.followToHome(app, (screen, page) -> { });
        AppHost.tap(home.getWindow().getDecorView(), "Solar ferry makes its first crossing");
        // No text/plain handler is registered here, so the dialog must show share_no_apps instead
        // of a list of apps.
        shadowOf(AppHost.launchNext(app)).clickMenuItem(R.id.button_articleShare);
        AppHost.launchNext(app);

        assertTrue(AppHost.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(app.getString(R.string.share_no_apps)));
    }
}
