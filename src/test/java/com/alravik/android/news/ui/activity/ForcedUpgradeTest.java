/*
 * Writes an edited copy of the bundled dynamic config into the app's files directory and resets
 * the process-wide config. It then starts home and checks that ActivityForcedUpgrade is the next
 * started screen. That screen's notice is a non-cancelable dialog whose positive button starts a
 * VIEW of the config's store link. Back does not close the screen.
 */
package com.alravik.android.news.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import com.alravik.android.news.R;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.testsupport.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A config whose forceUpgradeConfiguration puts the installed version below the minimum sends the
 * reader to the forced-upgrade screen, whose notice only leads to the store.
 */
@RunWith(RobolectricTestRunner.class)
public class ForcedUpgradeTest {

    /**
     * Set by the test, and torn down in restoreConfig together with the config reset.
     */
    private ActivityController<ActivityNavigation> navigation;

    /** The config is process-wide: the next test starts from the bundled one. */
    @After
    public void restoreConfig() {
        navigation.pause().stop().destroy();
        ApplicationConfiguration.setAppConfig(null);
    }

    @Test
    public void anExpiredVersionIsSentToTheStore() throws Exception {
        Application app = AppHost.createApp();
        // the app config as the remote one is kept, with a minimum version above the installed one
        String config;
        try (InputStream in = app.getResources().openRawResource(R.raw.dynamic_config)) {
            // String.replace changes only this exact text. If the bundled file wrote the minimum
            // differently, nothing would change and the forced-upgrade check below would fail.
            config = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("\"minimumVersion\": \"1.0.0\"", "\"minimumVersion\": \"99.0\"");
        }
        // Takes the file name from ApplicationConfiguration, so the file is written under the name
        // the config is loaded from.
        Files.write(new File(app.getFilesDir(), ApplicationConfiguration.getFileName(app)).toPath(), config.getBytes(StandardCharsets.UTF_8));
        // Resets the process-wide config, so the launch below loads it again and finds the written
        // file.
        ApplicationConfiguration.setAppConfig(null);

        navigation = AppHost.startHome(new Intent(app, ActivityNavigation.class));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityForcedUpgrade.class.getName(), next.getComponent().getClassName());

        Activity upgrade = AppHost.launch(next);
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(notice.isShowing());
        assertEquals("Update available", shadowOf(notice).getTitle().toString());
        // The notice cannot be dismissed, which leaves the store button as the only way out.
        assertFalse(shadowOf(notice).isCancelable());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(100);
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The started intent's data must equal the store link of the config now in effect.
        assertEquals(ApplicationConfiguration.getAppConfig(app).getForceUpdateConfig().getStoreLink(), store.getData());

        upgrade.onBackPressed();
        // Back is absorbed: the upgrade screen must not start finishing.
        assertFalse(upgrade.isFinishing());
    }
}
