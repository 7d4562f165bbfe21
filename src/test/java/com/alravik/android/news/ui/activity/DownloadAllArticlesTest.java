/*
 * Taps the download screen's button and runs until a toast appears. It then checks the success
 * text, the absence of an error dialog and the last-updated label. Finally it walks the bundled
 * navigation and confirms that every HEADLINES module has a front entry in the content disk cache.
 * The key is built from the lowercased site code and the module id, so it has to match the names
 * under which the download stores its entries.
 */
package com.alravik.android.news.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.alravik.android.content.ContentRetriever;
import com.alravik.android.content.ObjectCacheKt;
import com.alravik.android.content.nav.entities.NavModule;
import com.alravik.android.content.news.articles.NewsContent;
import com.alravik.android.news.R;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.staticvalues.StringTags;
import com.alravik.android.news.utils.UrlProducer;
import com.alravik.testsupport.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Offline reading: the settings' download screen fetches the front of every section into the
 * content cache.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadAllArticlesTest {

    @Test
    public void downloadFetchesEverySectionFront() throws Exception {
        Application app = AppHost.createApp();
        Activity screen = AppHost.launch(new Intent(app, ActivityDownloadAllArticles.class));
        AppHost.tap(screen.getWindow().getDecorView(), app.getString(R.string.download_all_articles_button));
        // The initializing text shown right after the tap proves the download started before any
        // result arrives.
        assertTrue(AppHost.visibleTexts(screen).contains(app.getString(R.string.download_all_articles_initializing)));

        // Up to two minutes of run time is allowed for the whole download. The first toast is
        // taken as its end.
        assertTrue(AppHost.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 120000));
        assertEquals(app.getString(R.string.download_all_articles_complete), ShadowToast.getTextOfLatestToast());
        // no error dialog (the device's own Play-services notice is not one of the app's)
        screen.getFragmentManager().executePendingTransactions();
        // A fragment under this tag would be the dialog shown when a download fails.
        assertNull("no download failed", screen.getFragmentManager().findFragmentByTag(StringTags.DIALOG_FRAGMENT));
        assertTrue(AppHost.visibleTexts(screen).stream().anyMatch(text -> text.startsWith("Last updated: ")));

        // every headlines front of the navigation, top-level or in a section, is in the cache
        String site = ApplicationConfiguration.getAppConfig(app).getSiteCode().toLowerCase(Locale.US);
        List<String> fronts = new ArrayList<>();
        // Only one level is checked: each top-level module and its direct children, no deeper.
        for (NavModule module : NewsContent.getNavigation(app, R.raw.nav_config, null).getAllModules()) {
            List<NavModule> modules = new ArrayList<>();
            modules.add(module);
            // A top-level module may have no children, so a null list is skipped.
            if (module.getChildren() != null) {
                modules.addAll(module.getChildren());
            }
            for (NavModule headlines : modules) {
                if (headlines.getNavigationType() == NavModule.NavType.HEADLINES) {
                    fronts.add(UrlProducer.getModuleId(app, headlines));
                    // A HEADLINES module must be cached under "staging-", the site code, "-front-"
                    // and its module id. The module name labels any failure.
                    assertTrue(headlines.getName(), ObjectCacheKt.hasEntry(ContentRetriever.getContentDiskCache(),
                            "staging-" + site + "-front-" + UrlProducer.getModuleId(app, headlines)));
                }
            }
        }
        // Two known fronts must be among those found, so the walk cannot pass by checking nothing.
        assertTrue(fronts.toString(), fronts.contains("sports-nfl") && fronts.contains("opinion"));
    }
}
