/*
 * Resolves VIEW intents against the app's own manifest and checks that ActivityDeepLink receives
 * them. It then runs that activity and returns the next screen it starts, so each test can check
 * the target class and extras. Short links, section links, android-app scheme links and AR links
 * are covered. A section link also leaves a dynamic shortcut that reopens the same front.
 */
package com.alravik.android.news.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;

import com.alravik.android.news.staticvalues.StringTags;
import com.alravik.testsupport.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Links that the system hands to the app (the manifest's VIEW filters): ActivityDeepLink decodes
 * short links and DeepLinkUtilities picks the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    /**
     * Created again before each test, so every link resolves against a new app instance.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.createApp();
    }

    /** Opens the link as the system would and returns the screen that the app starts, if any. */
    private Intent open(String url) throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(app.getPackageName());
        // Setting the package and resolving explicitly means only this app's filters can match.
        // The assertion then requires ActivityDeepLink to be the handler.
        view.setComponent(view.resolveActivity(app.getPackageManager()));
        assertEquals(ActivityDeepLink.class.getName(), view.getComponent().getClassName());
        // Empties the started-activity queue, so the intent returned below can only be one that
        // the link started.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // screens asked for before the link was opened
        }
        AppHost.launch(view);
        // The wait lets ActivityDeepLink handle the link before the started intent is read. A null
        // return means it started nothing.
        AppHost.run(3000);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void shortLinkOpensTheStory() throws Exception {
        Intent target = open("https://shortlink.example/gulls");

        assertEquals(ActivityStandaloneNews.class.getName(), target.getComponent().getClassName());
        // The short link must resolve to story 10004, passed under ARTICLE_ID. The 0 is the
        // default used when the extra is missing.
        assertEquals(10004L, target.getLongExtra(StringTags.ARTICLE_ID, 0));
        Activity story = AppHost.launch(target);
        AppHost.run(2000);
        assertTrue(AppHost.visibleTexts(story).contains("Harbor City Gulls rally late to win home opener"));
    }

    @Test
    public void sectionLinkOpensItsFrontWhichBecomesAShortcut() throws Exception {
        Intent target = open("https://www.palitem.example/news/");

        assertEquals("news-top", target.getStringExtra(StringTags.MODULE));
        Activity front = AppHost.launch(target);
        AppHost.run(4000);
        assertTrue(AppHost.visibleTexts(front).contains("Nation"));

        // The first dynamic shortcut is the one the section link added. Its VIEW intent must
        // reopen the same front.
        ShortcutInfo shortcut = app.getSystemService(ShortcutManager.class).getDynamicShortcuts().get(0);
        assertEquals("News", shortcut.getShortLabel().toString());
        assertEquals(Intent.ACTION_VIEW, shortcut.getIntent().getAction());
        Activity fromShortcut = AppHost.launch(shortcut.getIntent());
        AppHost.run(4000);
        assertTrue(AppHost.visibleTexts(fromShortcut).contains("Nation"));
    }

    @Test
    public void appSchemeLinkReachesItsTarget() throws Exception {
        // The android-app form puts the scheme and the host as path segments after the package
        // name.
        Intent target = open("android-app://" + app.getPackageName() + "/https/www.palitem.example/settings/alerts/");

        assertEquals(ActivityNavigation.class.getName(), target.getComponent().getClassName());
        assertEquals("alerts", target.getStringExtra("SETTINGS_TARGET"));
    }

    @Test
    public void arLinkWithoutArSupportOpensNothing() throws Exception {
        // Without AR support on this host, the AR experience link starts no screen at all.
        assertNull(open("https://www.palitem.example/ar_experience/?experienceID=7"));
    }
}
