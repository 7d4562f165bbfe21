package com.alravik.android.news.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.alravik.android.news.ui.activity.ActivityNavigation;
import com.alravik.android.news.ui.activity.ActivitySam;
import com.alravik.testsupport.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The subscription and ad-free purchases stay behind the purchase check: this build holds no
 * store key and the billing stand-in answers unpaid, so the reader is an unpaid, signed-out one.
 * The app then fails open (no paywall) and keeps its ads, and its purchase links open neither a
 * purchase nor a sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseGateTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.createApp();
    }

    private List<String> openTarget(String target) throws Exception {
        Activity home = AppHost.launch(new Intent(app, ActivityNavigation.class).putExtra("FRONT_TARGET", target));
        AppHost.run(3000);
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertFalse(String.valueOf(started.getComponent()).contains(ActivitySam.class.getName()));
        }
        return AppHost.visibleTexts(home);
    }

    @Test
    public void subscribeLinkLeavesTheUnpaidReaderOnTheOpenFront() throws Exception {
        assertTrue(openTarget("subscribe").contains("Solar ferry makes its first crossing"));
        assertFalse(ContentAccessUtility.isEnabled(app));
        assertTrue(ContentAccessUtility.hasAccess(app));
    }

    @Test
    public void adFreeLinkStartsNoPurchaseAndTheAdsStay() throws Exception {
        openTarget("ad_free_subscribe");
        assertFalse(AdFreeAccessUtility.isEnabled(app));
        assertFalse(AdFreeAccessUtility.doesAdFreedomRing(app));
    }

    @Test
    public void settingsOfferNoSignInOrPurchase() throws Exception {
        List<String> settings = openTarget("settings");
        assertTrue(settings.contains("General"));
        assertFalse(settings.contains("Account"));
        assertFalse(settings.contains("Ad-free"));
    }
}
