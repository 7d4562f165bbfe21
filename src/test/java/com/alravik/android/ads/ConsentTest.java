package com.alravik.android.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.alravik.android.news.ui.activity.ActivityNavigation;
import com.alravik.android.news.utils.PreferencesManager;
import com.alravik.testsupport.AppHost;
import com.onetrust.otpublisherssdk.OTPublishersSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * CCPA "Do not sell": the settings item opens OneTrust's consent screen, and what the reader
 * decides there for advertising is applied to every CCPA group when the app comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsentTest {

    @Test
    public void doNotSellOptsOutOfEveryCcpaGroup() throws Exception {
        Application app = AppHost.createApp();
        ActivityController<ActivityNavigation> controller = Robolectric.buildActivity(ActivityNavigation.class,
                new Intent(app, ActivityNavigation.class).putExtra("SETTINGS_TARGET", "about")).setup();
        AppHost.run(3000);

        AppHost.tap(controller.get().getWindow().getDecorView(), "Do not sell my personal information");
        ShadowActivity.IntentForResult consentScreen = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals("com.onetrust.otpublisherssdk.CONSENT", consentScreen.intent.getAction());
        assertEquals(1, consentScreen.requestCode);

        // the reader opts out of advertising on the consent screen, then comes back
        new OTPublishersSDK(app).setConsentStatus(ConsentService.ADVERTISING_TOOLS, ConsentService.DENIED);
        controller.pause().resume();

        assertEquals(ConsentService.DENIED, ConsentService.authorizationStatusForGroupId(app, ConsentService.ANALYTICS_TOOLS));
        assertEquals(ConsentService.DENIED, ConsentService.authorizationStatusForGroupId(app, ConsentService.SOCIAL_MEDIA_TOOLS));
        assertEquals(ConsentService.DENIED, PreferencesManager.getCurrentOneTrustAuthStatus(app));
    }
}
