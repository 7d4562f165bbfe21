/*
 * Checks ForcedUpdateUtility's version rules, its part-by-part version comparison and the notice
 * dialog it builds. The rules are checked against the version DeviceInfoUtility reports for the
 * test build. Each case builds its ForceUpgradeConfig with config, so only the minimum and latest
 * versions change between cases. The tests share nothing but the Robolectric application and, in
 * the dialog test, a plain started Activity.
 */
package com.alravik.android.news.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;

import com.alravik.android.ads.DeviceInfoUtility;
import com.alravik.android.news.entities.ForceUpgradeConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The forced-upgrade rules: below the minimum version the app is expired, from the minimum up to
 * the latest it is in its grace period, and the notice lets only a grace-period reader go on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ForcedUpdateUtilityTest {

    /**
     * Anonymous ForceUpgradeConfig that returns the two versions exactly as passed, null included,
     * so a case can test a missing version; title, message and store Uri are fixed.
     */
    private static ForceUpgradeConfig config(final String minimum, final String latest) {
        return new ForceUpgradeConfig() {
            @Override public String getMinimumVersion() { return minimum; }
            @Override public String getLatestVersion() { return latest; }
            @Override public String getTitle() { return "Update"; }
            @Override public String getMessage() { return "A new version is out."; }
            @Override public Uri getStoreLink() { return Uri.parse("market://details?id=app"); }
        };
    }

    @Test
    public void versionRules() {
        Application app = RuntimeEnvironment.getApplication();
        // The cases depend on the installed version being above "1.0" and below "99.0"; installed
        // itself is used to place a case exactly on a boundary.
        String installed = DeviceInfoUtility.getVersion(app);

        // A minimum above the installed version means expired, and an expired version is not also
        // in its grace period.
        assertTrue(ForcedUpdateUtility.isVersionExpired(app, config("99.0", "99.1")));
        assertFalse(ForcedUpdateUtility.isVersionInGracePeriod(app, config("99.0", "99.1")));

        assertFalse(ForcedUpdateUtility.isVersionExpired(app, config("1.0", "99.0")));
        assertTrue(ForcedUpdateUtility.isVersionInGracePeriod(app, config("1.0", "99.0")));

        // Equal to the minimum is not expired. Equal to the latest is not in grace, so grace runs
        // from the minimum up to, but not including, the latest.
        assertFalse(ForcedUpdateUtility.isVersionExpired(app, config(installed, installed)));
        assertFalse(ForcedUpdateUtility.isVersionInGracePeriod(app, config("1.0", installed)));
        // Null versions count as not expired rather than throwing.
        assertFalse(ForcedUpdateUtility.isVersionExpired(app, config(null, null)));
    }

    @Test
    public void versionsCompareByNumberPerPart() {
        // Parts compare as numbers: 9 < 10 gives -1, where a string comparison would put "5.9"
        // after "5.10".
        assertEquals(-1, ForcedUpdateUtility.compareVersions("5.9", "5.10"));
        // A missing trailing part counts as zero, so "5.24" equals "5.24.0".
        assertEquals(0, ForcedUpdateUtility.compareVersions("5.24", "5.24.0"));
        // A part with a text suffix does not stop the comparison; here the third parts, 1 against
        // "0-beta", decide it.
        assertEquals(1, ForcedUpdateUtility.compareVersions("5.24.1", "5.24.0-beta"));
        // An empty version sorts below "0.1" instead of failing.
        assertEquals(-1, ForcedUpdateUtility.compareVersions("", "0.1"));
    }

    @Test
    public void onlyAGracePeriodNoticeCanBeDismissed() {
        // showNoticeDialog returns the dialog it shows, so its shadow and buttons can be read
        // straight away.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        AlertDialog expired = ForcedUpdateUtility.showNoticeDialog(activity, config("99.0", "99.1"));
        // The expired notice can't be cancelled and its negative button is hidden, leaving no way
        // to dismiss it.
        assertFalse(shadowOf(expired).isCancelable());
        assertEquals(View.GONE, expired.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

        AlertDialog grace = ForcedUpdateUtility.showNoticeDialog(activity, config("1.0", "99.0"));
        // The grace-period notice is cancelable, and its negative button reads "Not now".
        assertTrue(shadowOf(grace).isCancelable());
        assertEquals("Not now", grace.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    }
}
