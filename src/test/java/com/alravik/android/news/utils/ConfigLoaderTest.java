package com.alravik.android.news.utils;

import android.app.Activity;
import android.app.Application;

import com.alravik.android.news.R;
import com.alravik.testsupport.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The start's configuration load (ActivityLoading's ConfigLoader) fetches the configurations from
 * the config CDN's development copy (the stand-in, with the dev-CDN setting on), and the app uses
 * them in place of its bundled ones.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ConfigLoaderTest {

    @Test
    public void theSectionsAreTheServedNavConfigs() throws Exception {
        Application app = AppHost.createNewInstall();
        Activity home = AppHost.followToHome(app, (screen, page) -> { });
        home.findViewById(R.id.sections_tab).performClick();
        AppHost.run(500);
        // the bundled nav config names the section "Photos"; the served one (config_changes.json) renames it
        AppHost.scrollTo(home.getWindow().getDecorView(), "PHOTO GALLERIES");
    }
}
